package de.dalvorio.stubs.server;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.QuestioningBaseDefaultFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the mQuest sync server ("QuestServer"), which can't be had here: the server side
 * of the socket protocol that MQuestClientSyncProxySocketImpl / SocketAdaptorProxy speak
 * (service de.dalvorio.mQuest.services.MQuestClientSyncBDProxyAdaptor, method StreamIO).
 * <p>
 * It listens on 127.0.0.1 only and answers each connection with a SyncStubSession: request
 * header (mandator, user and password checked against users.properties of its data folder),
 * device id, then one command after the other until SYNC_DONE. What it receives is kept under
 * received/&lt;mandator&gt;/ of the data folder (see SyncStubData).
 * <p>
 * Start: {@code mvn -q compile exec:java -Dexec.classpathScope=compile -Dexec.mainClass=de.dalvorio.stubs.server.SyncStubServer -Dexec.args="9100 stubs/data"}
 * (the compile class path holds the org.json under de.dalvorio.json). Started on its own it
 * registers a base factory of the core whose logging goes to the console, because the
 * project's serializers log through it.
 */
public class SyncStubServer {

    private final ServerSocket serverSocket;
    private final SyncStubData data;
    private Thread acceptThread;

    /**
     * Binds the server to 127.0.0.1.
     * @param port the port, 0 for any free one (see getPort)
     */
    public SyncStubServer(int port, File dataFolder) throws IOException {
        this.data = new SyncStubData(dataFolder);
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts connections in a background thread, one session thread per connection. */
    public synchronized void start() {
        acceptThread = new Thread(this::acceptConnections, "sync-stub-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Stops accepting connections; running sessions end with their connection. */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(new SyncStubSession(socket, data), "sync-stub-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    SyncStubData.log("accept failed: " + e);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: SyncStubServer <port> <data folder>");
            System.exit(2);
        }
        File dataFolder = new File(args[1]);
        if (!new File(dataFolder, SyncStubData.USERS_FILE).isFile()) {
            System.err.println("no " + SyncStubData.USERS_FILE + " in " + dataFolder.getAbsolutePath());
            System.exit(2);
        }
        if (AbstractQuestioningBaseFactory.getInstance() == null) {
            AbstractQuestioningBaseFactory.setInstance(new QuestioningBaseDefaultFactory() {
                public IMQuestLoggingAdaptor getLoggingAdaptor(String className) {
                    return new ConsoleLogger();
                }
            });
        }
        SyncStubServer server = new SyncStubServer(Integer.parseInt(args[0]), dataFolder);
        SyncStubData.log("listening on 127.0.0.1:" + server.getPort() + ", data folder " + dataFolder.getAbsolutePath());
        server.acceptConnections();
    }

    /** The log of the core's classes when the server runs on its own: errors to the console. */
    static class ConsoleLogger implements IMQuestLoggingAdaptor {

        public void initialize(String className) {
        }

        public void error(Object message) {
            SyncStubData.log("error: " + message);
        }

        public void error(Object message, Throwable t) {
            SyncStubData.log("error: " + message + ": " + t);
        }

        public void info(Object message) {
        }

        public void debug(Object message) {
        }

        public boolean isDebugEnabled() {
            return false;
        }
    }
}
