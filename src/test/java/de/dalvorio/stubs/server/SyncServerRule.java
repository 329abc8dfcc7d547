/*
 * Gives each test its own copy of the server data and a running server, then points the app's
 * gateway settings at it; after the test it stops the server and deletes the copy. In before() the
 * data is copied before the server starts, and the server is started before its port goes into the
 * settings. Tests use the public fields, call setPassword to change the stored password, and call
 * received to find files the server wrote.
 */
package de.dalvorio.stubs.server;

import android.provider.Settings;

import de.dalvorio.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * A fresh app whose settings point at the replacement sync server, started on a free loopback
 * port over a copy of the shipped data folder stubs/data (user demo/interviewer, password secret).
 */
public class SyncServerRule extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    public SyncStubServer server;
    public File data;
    public IMQuestPropertiesDAO settings;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.newFolder("data");
        Path shipped = Paths.get("stubs", "data");
        try (Stream<Path> files = Files.walk(shipped)) {
            // The walk also yields folders; only regular files are copied, each after its parent
            // folders are made, and anything under received/ is skipped so every test starts
            // without earlier server output.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path relative = shipped.relativize(file);
                if (!relative.startsWith("received") && Files.isRegularFile(file)) {
                    Files.createDirectories(data.toPath().resolve(relative).getParent());
                    Files.copy(file, data.toPath().resolve(relative));
                }
            }
        }
        server = new SyncStubServer(0, data);
        server.start();

        MQuest.getInstance(AppTestSupport.freshApp());
        // Sets the static baseFactory field to null by reflection, so a factory left from an
        // earlier test is not reused with the fresh app.
        Field admin = MQuestAdminBaseFactory.class.getDeclaredField("baseFactory");
        admin.setAccessible(true);
        admin.set(null, null);
        Settings.Secure.putString(MQuest.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        settings = AppTestSupport.properties();
        settings.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", true);
        // The port is read from the started server because it was created with port 0.
        settings.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, String.valueOf(server.getPort()), true);
        settings.setMandator("demo");
        settings.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "interviewer", true);
        setPassword("secret");
    }

    public void setPassword(String password) throws Exception {
        // The password is kept encrypted by CxStringEncoder, not as plain text.
        settings.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, new CxStringEncoder().encrypt(password), true);
    }

    /** @return a file that the server wrote under received/demo/ */
    public File received(String path) {
        return new File(data, "received/demo/" + path);
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }
}
