/*
 * Recognises intents that carry app configuration and hands their query parameters to
 * MQuestConfigurationInitializer. Two link forms are accepted: the build's custom scheme with host
 * "configuration", and https links on host app.example whose path ends in "configuration" or
 * app/cfg/<scheme>. applyIntentConfiguration flattens the URI query into a map and returns the
 * initializer's status code unchanged.
 */
package de.dalvorio.mQuestSurvey._mq.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.dalvorio.mQuestSurvey.BuildConfig;
import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IntentConfig {

    public static boolean isAppSchemeAppConfigIntent(Intent intent) {
        if (intent == null) return false;
        String scheme = intent.getScheme();
        if (scheme == null) return false;
        if (!scheme.equals(BuildConfig.CONFIG_SCHEME)) return false;
        // getData is non-null here, because Intent.getScheme takes the scheme from the data URI
        // and a null scheme has already returned false.
        String intentHost = intent.getData().getHost();
        return "configuration".equals(intentHost);
    }

    public static boolean isHttpAppConfigIntent(Intent intent) {
        if (intent == null) return false;
        String scheme = intent.getScheme();
        if (scheme == null) return false;
        if (!scheme.equals("https")) return false;
        Uri intentUri = intent.getData();
        String intentHost = intentUri.getHost();
        String intentDataPart = intentUri.getLastPathSegment();
        boolean validHost = "app.example".equals(intentHost)
                && "configuration".equals(intentDataPart);
        // the configuration path counts on that host only
        boolean validPath = "app.example".equals(intentHost)
                && intentUri.getPath().endsWith("app/cfg/" + BuildConfig.CONFIG_SCHEME);
        validHost = validHost || validPath;
        return validHost;
    }

    public static int applyIntentConfiguration(Uri fromIntent, Context ctx) {
        return MQuestConfigurationInitializer.applyExternalConfiguration(mapQueryParams(fromIntent), ctx);
    }

    /**
     * A URI without a query yields an empty map rather than null, so applyExternalConfiguration
     * does not report INVALID_APP_CONFIG for it. For a name given twice, getQueryParameter returns
     * the first value, e.g. ?a=1&a=2 stores a=1.
     */
    private static Map<String, String> mapQueryParams(final Uri uri) {
        if (uri == null) return Collections.emptyMap();

        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames.isEmpty()) return Collections.emptyMap();

        Map<String, String> params = new HashMap<>();
        for (String name : queryParameterNames) {
            String queryParameter = uri.getQueryParameter(name);
            if (queryParameter == null) continue;
            params.put(name, queryParameter);
        }

        return params;
    }
}
