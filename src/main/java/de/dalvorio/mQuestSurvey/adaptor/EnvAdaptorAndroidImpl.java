/*
 * Answers the core's questions about the Android device, its storage, language, error log, network
 * and sockets, taking each answer from the application context that MQuest holds. Every storage
 * path resolves to the app's files directory, so the external configuration, the storage card and
 * the log file all live there. The log file is the one LoggingAdaptorAndroidImpl appends errors
 * to; clearLog, isLogEmpty and the two writeLog methods read or remove that same file.
 * MQuest.getInstance must have run before any member that needs the context.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import de.dalvorio.mQuest.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.BuildConfig;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

/**
 * The environment adaptor of Android (environment 7). Members that the app does not use on
 * Android do nothing and answer null, 0 or false.
 */
public class EnvAdaptorAndroidImpl implements EnvAdapterInterface {

    /**
     * MQuest.getContext reads its static instance directly, so a call before MQuest.getInstance
     * ends in a NullPointerException.
     */
    private Context context() {
        return MQuest.getContext();
    }

    public String getDeviceId() {
        // The id comes from the device's secure settings; the app neither creates nor stores it.
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean existsExternConfiguration() {
        // Because the base storage path is the files directory, this is true only when the
        // properties file was placed there.
        return new File(getExternConfigPropetiesPath()).exists();
    }

    public String getExternConfigPropetiesPath() {
        // Built on the base storage path, so moving that path also moves where the configuration
        // is looked for.
        return new File(getMQuestBaseStoragePath(), "MQuestExternConfig.properties").getPath();
    }

    public boolean isWM5Device() {
        return false;
    }

    public String getMQuestBaseStoragePath() {
        return context().getFilesDir().getPath();
    }

    public String getStorageCardDir() {
        // The storage card maps to the internal files directory, so anything written "to the card"
        // stays inside the app.
        return getMQuestBaseStoragePath();
    }

    /** @return "de" on a German device, else "en" */
    public String getDefaultApplicationLanguage() {
        // Only the language code is compared, so a device set to de_AT also gives "de", while any
        // other language, such as "fr", falls back to "en".
        return "de".equals(Locale.getDefault().getLanguage()) ? "de" : "en";
    }

    public String getFullLangauageSpec(String language) {
        // The name is shown in the app language, e.g. "fr" gives "Französisch" on a German device
        // and "French" on any other.
        return new Locale(language).getDisplayLanguage(new Locale(getDefaultApplicationLanguage()));
    }

    public void initCoreI18nTexts() {
        // The core texts follow the same de-or-en choice as getDefaultApplicationLanguage.
        I18NTexts.setSystemLanguage(getDefaultApplicationLanguage());
    }

    public String getDeviceType() {
        return "android";
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPushIdentifier() {
        // The package name serves as the push identifier, so it is the same on every device
        // running this app.
        return context().getPackageName();
    }

    public void printStackTrace(Throwable throwable, PrintStream ps) {
        throwable.printStackTrace(ps);
    }

    public void setNameOfThread(Thread thread, String name) {
        thread.setName(name);
    }

    public void interruptThread(Thread thread) {
        thread.interrupt();
    }

    public int copyFile(String source, String target) {
        return 0;
    }

    public void copyFile(File source, File target) {
    }

    public OutputStream getDataMoveOutputStream(File fileName, boolean append) {
        return null;
    }

    public void beep() {
    }

    public void setSystemTime(int year, int month, int day, int hour, int min, int sec) {
    }

    public String moveMQuestData() {
        return null;
    }

    public String backupMQuestData(String suffix) {
        return null;
    }

    public String restoreBackup(String suffix) {
        return null;
    }

    public String syncBackup(boolean replaceExisting) {
        return null;
    }

    public String[] listBackups() {
        return new String[0];
    }

    public String getCustomFontFolderPath() {
        return null;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void closeUSBConnection() {
    }

    public void initPersistence() {
    }

    public int getResoultionHeigth() {
        // In pixels, from the display metrics of the application context's resources.
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public int getResoultionWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    /** @return the error log of the app, which the sync uploads */
    public static File getLogFile() {
        // The file may not exist yet; it is created by the first appended error.
        return new File(MQuest.getContext().getFilesDir(), "mQuest.log");
    }

    public void clearLog() {
        getLogFile().delete();
    }

    public boolean isLogEmpty() {
        // File.length gives 0 for a missing file, so a log that was never written or was cleared
        // counts as empty.
        return getLogFile().length() == 0;
    }

    public void setTitle(String title) {
    }

    public InetAddress getInetAddressForUsb0() {
        return null;
    }

    public boolean hasWifiConnectivity() {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        // With no active network, getActiveNetwork gives null and so do the capabilities, which
        // makes the answer false.
        NetworkCapabilities network = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return network != null && network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public int showSip(boolean show) {
        return 0;
    }

    public int showSipIfNotBlocked(boolean show) {
        return 0;
    }

    public int showSipAndBlock(boolean block) {
        return 0;
    }

    public void unBlockSip() {
    }

    /** Writes the length of the log and the log. */
    public void writeLogToStream(DataOutput output) throws IOException {
        // The whole log is read into memory; an empty or missing log sends a length of 0 followed
        // by no bytes, so the reader always finds a four-byte length first.
        byte[] log = isLogEmpty() ? new byte[0] : Files.readAllBytes(getLogFile().toPath());
        output.writeInt(log.length);
        output.write(log);
    }

    public void createNoMediaFile(File path) {
    }

    public InputStream getMediaDummy(String string) {
        return null;
    }

    public void rollingBackup() {
    }

    public void restoreDatabaseBackupOnCorruption() {
    }

    public void writeLogToStringBuffer(StringBuffer logStringBuffer) {
        try {
            if (!isLogEmpty()) {
                // Decoded as UTF-8, the charset the logging adaptor writes the file in.
                logStringBuffer.append(new String(Files.readAllBytes(getLogFile().toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // On a read failure the exception's text goes into the buffer instead of the log, so
            // the caller still gets something to send.
            logStringBuffer.append(e);
        }
    }

    public void copyRollingBackups(File traceTempDir) {
    }

    public void copyMQuestDB(File traceTempDir) {
    }

    public void copyTrafficDatabase(File traceTempDir) {
    }

    public void copyMQuestLog(File traceTempDir) {
    }

    public void initSSL(InputStream in) {
    }

    public SSLSocketFactory getHTTPSSocketFactory() {
        return null;
    }

    /** A plain socket, or with SSL one of the default SSL socket factory. */
    public Socket getSocket(InetAddress host, int port, int timeout, boolean useSSL) throws IOException {
        Socket socket;
        if (useSSL) {
            // An unconnected socket is created first so that the timeout can be applied to connect
            // below.
            socket = SSLSocketFactory.getDefault().createSocket();
        } else {
            socket = new Socket();
        }
        try {
            // The timeout is in milliseconds; per java.net.Socket, 0 waits without limit.
            socket.connect(new InetSocketAddress(host, port), timeout);
        } catch (IOException e) {
            // The socket is closed before the exception is rethrown, so a failed connect does not
            // leave it open.
            socket.close();
            throw e;
        }
        return socket;
    }
    public String getOpenIDConnectAuthToken() {
        return null;
    }

    public String getAppVersion() {
        // Both values are fixed into BuildConfig by the build.
        return BuildConfig.VERSION_NAME;
    }

    public String getBuildDate() {
        return BuildConfig.BUILD_TIME;
    }
}
