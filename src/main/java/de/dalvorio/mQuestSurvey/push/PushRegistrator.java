/*
 * Keeps the app's GCM registration in step with its gateway settings, stored as push_* properties
 * in the properties DAO. applyPushNotification, called from an activity, starts a
 * PushRegistrationCommand when the stored snapshot, app version or token is out of date, or
 * unregisters when push is off but a token remains. requestDeviceToken returns the stored token or
 * asks GCM for a new one, and storePushConfig then records the current mandator, user, host,
 * participation key, app version and token. hasConfigurationChanged and appVersionHasChanged
 * compare against that snapshot, and unregisterGCM clears the token so isDeviceTokenSet turns
 * false.
 */
package de.dalvorio.mQuestSurvey.push;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.PushRegistrationCommand;
import de.dalvorio.mQuestSurvey.utils.ApplicationUtils;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;

import java.io.IOException;

public class PushRegistrator {

	/**
	 * Sender ID passed to GoogleCloudMessaging.register when a new token is requested.
	 */
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request codes given to the Play Services error dialogs; each branch of checkPlayServices
	 * uses its own.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final int REQUEST_RESOLVE_ERROR = 1001;

	/**
	 * Filled lazily with a logger only when an IOException is caught.
	 */
	private static IMQuestLoggingAdaptor cat;

	/**
	 * Starts the push registration if it is necessary, or unregisters from GCM if push is disabled but a device token
	 * is still set.
	 * 
	 * @param context
	 *            The current activity
	 * @param baseFactory
	 *            The base factory
	 * @return true if a registration command was started
	 */
	public static boolean applyPushNotification(Activity context, AbstractQuestioningBaseFactory baseFactory) {
		boolean waitForRegistration = false;
		// Without the C2D_MESSAGE permission or on API level 8 and below nothing happens and false
		// is returned.
		if (hasPermissionToUsePush(context) && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {

			// If push is enabled but Play Services are missing, checkPlayServices may show a
			// dialog and the else-branch does not run either, so nothing is registered or
			// unregistered.
			if (isPushEnabled(baseFactory) && checkPlayServices(context)) {
				// Computed once so the same value drives both the condition and the command.
				boolean appVersionChanged = appVersionHasChanged(context, baseFactory);

				// Example: if the gateway host changed since the last registration,
				// hasConfigurationChanged is true and registration restarts even though a token is
				// stored.
				if (hasConfigurationChanged(baseFactory) || !isDeviceTokenSet(baseFactory) || appVersionChanged) {
					// registration on gateway is necessary
					PushRegistrationCommand pushRegistrationCmd = new PushRegistrationCommand(context, appVersionChanged);

					// When a login is needed first the command is not started and false is
					// returned, so the caller does not wait for it.
					if (!pushRegistrationCmd.isLoginNecessary()) {
						waitForRegistration = true;
						pushRegistrationCmd.startCommand();
					}
				}
			} else if (!isPushEnabled(baseFactory) && isDeviceTokenSet(baseFactory)) {
				// Runs in a background command; context must be an AbstractMQuestBaseActivity
				// because unregisterGCMAsync casts it.
				unregisterGCMAsync(context, baseFactory);
			}
		}
		return waitForRegistration;
	}

	/**
	 * The stored token is read through MQuest.getInstance(context), not the passed factory; only
	 * an empty one triggers gcm.register, a synchronous network call, and on IOException the error
	 * is logged and "" is returned.
	 */
	public static String requestDeviceToken(Context context, AbstractQuestioningBaseFactory baseFactory) {
		String deviceToken = getDeviceToken(context);
		if (hasPermissionToUsePush(context) && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			try {
				// Never null here, since getDeviceToken maps null to "".
				if (deviceToken.length() == 0) {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					deviceToken = gcm.register(GCM_SENDER_ID);
				}
			} catch (IOException ex) {
				cat = baseFactory.getLoggingAdaptor(PushRegistrator.class.getName());
				cat.error("Error on register client on Google Cloud Messaging service:" + ex);
			}
		}
		return deviceToken;
	}

	/**
	 * The snapshot is stored even if the returned token is empty, in which case isDeviceTokenSet
	 * stays false and the next call requests again.
	 */
	public static void requestDeviceTokenBeforeSyncIfPushIsEnabled(final Context context, final AbstractQuestioningBaseFactory baseFactory) {
		if (isPushEnabled(baseFactory)) {
			if (!isDeviceTokenSet(baseFactory)) {
				String deviceToken = requestDeviceToken(context, baseFactory);
				storePushConfig(deviceToken, context, baseFactory);
			}
		}
	}

	public static void unregisterGCMAsync(final Context context, final AbstractQuestioningBaseFactory baseFactory) {
		// Passing a context that is not an AbstractMQuestBaseActivity throws ClassCastException
		// here.
		AbstractMQuestCommand<Void, Void> mQuestCmd = new AbstractMQuestCommand<Void, Void>((AbstractMQuestBaseActivity) context) {

			@Override
			public void runCmd() {
				PushRegistrator.unregisterGCM(context, baseFactory);
			}
		};
		mQuestCmd.startCommand();
	}

	public static void unregisterGCM(Context context, AbstractQuestioningBaseFactory baseFactory) {
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			gcm.unregister();
		} catch (IOException e) {
			cat = baseFactory.getLoggingAdaptor(PushRegistrator.class.getName());
			cat.error("Error on unregister client on GCMS: " + e);
		}
		// The token is cleared even when unregister failed, so later checks treat the device as
		// unregistered.
		baseFactory.getMQuestPropertiesDAO().setUTF("push_device_token", "", false);
	}

	/** Get the stored device token, or an empty string if none is stored */
	private static String getDeviceToken(Context context) {
		String deviceToken = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().getUTF("push_device_token", true, false);

		if (deviceToken == null || deviceToken.length() == 0) {
			deviceToken = "";
		}
		return deviceToken;
	}

	/** Check if the current app version differs from the one registered for push service */
	private static boolean appVersionHasChanged(Context context, AbstractQuestioningBaseFactory baseFactory) {
		String registeredVersionString = baseFactory.getMQuestPropertiesDAO().getUTF("push_app_version", true, false);
		// A missing stored version counts as "0", so any real app version reports a change; a
		// non-numeric stored value makes Integer.valueOf throw.
		if (registeredVersionString == null) {
			registeredVersionString = "0";
		}
		int registeredVersion = Integer.valueOf(registeredVersionString);
		int currentVersion = ApplicationUtils.getAppVersion(context);
		// Example: stored "12" and current version 13 give true.
		return (registeredVersion == currentVersion) ? false : true;
	}

	/** Check if the configuration has changed or the GCM was not applied yet */
	public static boolean hasConfigurationChanged(AbstractQuestioningBaseFactory baseFactory) {
		boolean pushConfigMatch = false;
		IMQuestPropertiesDAO propDAO = baseFactory.getMQuestPropertiesDAO();
		String currentMandator = propDAO.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, false);
		String currentUser = propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false);
		String currentHost = propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, false);
		String currentParticipationKey = propDAO.getUTF(MQuestConfigurationKeys.PARTICIPATION_KEY, true, false);

		// Missing values are treated as "", so an unset setting matches an unset snapshot.
		currentMandator = currentMandator != null ? currentMandator : "";
		currentUser = currentUser != null ? currentUser : "";
		currentHost = currentHost != null ? currentHost : "";
		currentParticipationKey = currentParticipationKey != null ? currentParticipationKey : "";

		String pushMandator = propDAO.getUTF("push_mandator", true, false);
		String pushUser = propDAO.getUTF("push_user", true, false);
		String pushHost = propDAO.getUTF("push_host", true, false);
		String pushParticipationKey = propDAO.getUTF("push_participation_key", true, false);

		pushMandator = pushMandator != null ? pushMandator : "";
		pushUser = pushUser != null ? pushUser : "";
		pushHost = pushHost != null ? pushHost : "";
		pushParticipationKey = pushParticipationKey != null ? pushParticipationKey : "";

		// All four must match; example: a gateway user set now while push_user was never stored
		// gives a mismatch and a true result.
		pushConfigMatch = currentMandator.equals(pushMandator) && currentUser.equals(pushUser) && currentHost.equals(pushHost) && currentParticipationKey.equals(pushParticipationKey);

		return !pushConfigMatch;
	}

	/** Stores the actual configuration for push and device id */
	public static void storePushConfig(String deviceToken, Context context, AbstractQuestioningBaseFactory baseFactory) {
		IMQuestPropertiesDAO propDAO = baseFactory.getMQuestPropertiesDAO();
		// Values are stored as read, possibly null; hasConfigurationChanged reads null back as "".
		String currentMandator = propDAO.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, false);
		String currentUser = propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false);
		String currentHost = propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, false);
		String currentParticipationKey = propDAO.getUTF(MQuestConfigurationKeys.PARTICIPATION_KEY, true, false);

		propDAO.setUTF("push_mandator", currentMandator, true);
		propDAO.setUTF("push_user", currentUser, true);
		propDAO.setUTF("push_host", currentHost, true);
		propDAO.setUTF("push_app_version", String.valueOf(ApplicationUtils.getAppVersion(context)), true);
		propDAO.setUTF("push_device_token", deviceToken, true);
		propDAO.setUTF("push_participation_key", currentParticipationKey, true);
	}

	/** Check the device for a compatible Google Play Services APK. */
	private static boolean checkPlayServices(Activity activity) {
		boolean playServiceAvailable = false;
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		// Only SUCCESS yields true; resolvable errors and SERVICE_INVALID show a dialog, any other
		// error returns false silently.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
				GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else if (resultCode == ConnectionResult.SERVICE_INVALID) {
				GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, REQUEST_RESOLVE_ERROR).show();
			}
		} else {
			playServiceAvailable = true;
		}
		return playServiceAvailable;
	}

	/** Check if push is enabled in the properties */
	public static boolean isPushEnabled(AbstractQuestioningBaseFactory baseFactory) {
		return baseFactory.getMQuestPropertiesDAO().getBoolean("push_enabled", true, false);
	}

	/** Check if a device token is already set */
	public static boolean isDeviceTokenSet(AbstractQuestioningBaseFactory baseFactory) {
		String deviceToken = baseFactory.getMQuestPropertiesDAO().getUTF("push_device_token", true, false);
		// True only for a non-null, non-empty stored token.
		return deviceToken == null || deviceToken.length() == 0 ? false : true;
	}

	private static boolean hasPermissionToUsePush(Context context) {
		return PermissionsHandler.hasPermission(context, "de.dalvorio.mQuestSurvey.permission.C2D_MESSAGE");
	}
}
