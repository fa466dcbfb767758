// Replacement of the JalvoVo library (not the original): a session with one JNIOR over TCP.
// It speaks the plain-text line protocol of the device stand-in, documented at the top of
// stubs/java/StandIn/JniorDevice.java.  A reader thread takes the device's lines; the
// listeners are called on two daemon threads of the session, one for the registry and one
// for everything else, so a listener may block (a modal dialog, a blocking read) without
// stopping the session.
package JalvoVo;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Jr310Externals;
import JalvoVo.Devices.Jr310InternalInput;
import JalvoVo.Devices.Jr310InternalOutput;
import JalvoVo.Devices.Jr310Internals;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Listeners.ConnectionListener;
import JalvoVo.Listeners.EnumerationListener;
import JalvoVo.Listeners.LoginListener;
import JalvoVo.Listeners.ProtocolListener;
import JalvoVo.Properties.ConnectionProperties;
import JalvoVo.Properties.LoginProperties;
import JalvoVo.Registry.Registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class JniorSession {

    /** the JNIOR protocol's port, taken when the port is not known */
    public static final int DEFAULT_PORT = 9200;
    private static final int COMMAND_TIMEOUT = 10000;

    private ConnectionProperties m_connectionProperties;
    private LoginProperties m_loginProperties = new LoginProperties("", "", false);
    private final int m_direction;
    private Socket m_socket;
    private OutputStream m_out;
    private volatile boolean m_connected = false;
    private volatile boolean m_stopped = false;
    private volatile boolean m_loggedIn = false;
    private volatile boolean m_displayPackets = false;
    private boolean m_everConnected = false;
    private Thread m_connector;
    private int m_nextId = 1;
    private int m_writes, m_reads;
    private long m_bytesWritten, m_bytesRead;
    private final Map<Integer, Consumer<String[]>> m_pending = new ConcurrentHashMap<>();
    private final Map<String, Consumer<String[]>> m_unsolicited = new ConcurrentHashMap<>();
    private final Vector<ConnectionListener> m_connectionListeners = new Vector<>();
    private final Vector<ProtocolListener> m_protocolListeners = new Vector<>();
    private final Vector<EnumerationListener> m_enumerationListeners = new Vector<>();
    private final ExecutorService m_events = Executors.newSingleThreadExecutor(JniorSession::daemon);
    private final ExecutorService m_registryEvents = Executors.newSingleThreadExecutor(JniorSession::daemon);
    private final Registry m_registry = new Registry(this);
    private final Jr310Internals m_internals = new Jr310Internals(this);
    private final Jr310Externals m_externals = new Jr310Externals(this);

    public JniorSession() {
        m_direction = 0;
    }

    /** a session on a socket that the device opened to us (SessionServer); the device counts
     *  a session it opened itself as logged in, and so does this side */
    JniorSession(Socket socket) throws IOException {
        m_direction = 1;
        m_connectionProperties = new ConnectionProperties(socket.getInetAddress().getHostAddress(), socket.getPort());
        open(socket);
        m_loggedIn = true;
    }

    public static String getVersion() {
        return "1.0 (replacement)";
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "JniorSession");
        t.setDaemon(true);
        return t;
    }

    public void addProtocolListener(ProtocolListener l) {
        m_protocolListeners.add(l);
    }

    public void addConnectionListener(ConnectionListener l) {
        if (!m_connectionListeners.contains(l)) {
            m_connectionListeners.add(l);
        }
    }

    public void addEnumerationListener(EnumerationListener l) {
        if (!m_enumerationListeners.contains(l)) {
            m_enumerationListeners.add(l);
        }
    }

    public void setConnectionProperties(ConnectionProperties cp) {
        m_connectionProperties = cp;
    }

    public ConnectionProperties getConnectionProperties() {
        return m_connectionProperties;
    }

    public void setLoginProperties(LoginProperties lp) {
        m_loginProperties = lp;
    }

    public LoginProperties getLoginProperties() {
        return m_loginProperties;
    }

    public void setCodebase(String codebase) {
        // the code base only tells where the applet came from: it changes nothing here
        Debug("Code base " + codebase);
    }

    public void setDisplayPackets(boolean b) {
        m_displayPackets = b;
    }

    public String getHost() {
        return m_connectionProperties.getHostAddress();
    }

    public int getDirection() {
        return m_direction;
    }

    public boolean isConnected() {
        return m_connected;
    }

    /** connects on a worker thread; the outcome goes to the ConnectionListeners */
    public synchronized void connect() {
        m_stopped = false;
        m_connectionProperties.setRetriesLeft(m_connectionProperties.getRetryCount());
        m_connector = new Thread(this::connectLoop, "JniorSession connect");
        m_connector.setDaemon(true);
        m_connector.start();
    }

    private void connectLoop() {
        ConnectionProperties cp = m_connectionProperties;
        if (cp.getPort() == 0) {
            fire(m_connectionListeners, l -> l.onQueryForPortAttempt(event()));
            cp.setPort(DEFAULT_PORT);
            fire(m_connectionListeners, l -> l.onQueryForPortSuccess(event(), DEFAULT_PORT));
        }
        boolean retry = false;
        while (!m_stopped) {
            final boolean isRetry = retry;
            fire(m_connectionListeners, l -> l.onConnectionAttempt(event(), isRetry));
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(cp.getHostAddress(), cp.getPort()), cp.getRetryTimeout());
                synchronized (this) {
                    if (m_stopped) {
                        socket.close();
                        return;
                    }
                    open(socket);
                }
                final boolean reconnected = m_everConnected;
                m_everConnected = true;
                fire(m_connectionListeners, l -> l.onConnectionSuccess(event(), reconnected));
                return;
            } catch (IOException | IllegalArgumentException ex) {
                cp.setRetriesLeft(cp.getRetriesLeft() - 1);
                fire(m_connectionListeners, l -> l.onConnectionFailed(event()));
                if (cp.getRetriesLeft() <= 0) {
                    return;
                }
            }
            retry = true;
            sleep(cp.getRetryTimeout());
        }
    }

    private void open(Socket socket) throws IOException {
        m_socket = socket;
        m_out = socket.getOutputStream();
        m_loggedIn = false;
        m_registry.reset();
        m_connected = true;
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> read(socket, in), "JniorSession reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket socket, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                received(line);
            }
        } catch (IOException ex) {
            // the connection is gone
        }
        synchronized (this) {
            if (socket != m_socket) {
                return;
            }
            m_connected = false;
            m_loggedIn = false;
        }
        m_pending.clear();
        if (!m_stopped) {
            boolean reconnect = m_direction == 0;
            fire(m_connectionListeners, l -> l.onConnectionLost(event(), reconnect));
            if (reconnect) {
                connect();
            }
        }
    }

    private void received(String line) {
        m_reads++;
        m_bytesRead += line.length() + 1;
        if (m_displayPackets) {
            Debug("<< " + line);
        }
        fire(m_protocolListeners, l -> l.onBytesRead(event(), m_reads, m_bytesRead));
        String[] words = line.split(" ");
        if (words.length < 2) {
            return;
        }
        String[] args = new String[words.length - 2];
        for (int i = 0; i < args.length; i++) {
            args[i] = decode(words[i + 2]);
        }
        if (words[0].equals("0")) {
            Consumer<String[]> handler = m_unsolicited.get(words[1]);
            if (handler != null) {
                handler.accept(args);
            }
            return;
        }
        Consumer<String[]> reply = m_pending.remove(Integer.valueOf(words[0]));
        if (reply != null) {
            reply.accept(words[1].equals("OK") ? args : null);
        }
    }

    /** closes the connection; the listeners hear that it is lost and not coming back */
    public void disconnect() throws IOException {
        Socket socket;
        synchronized (this) {
            m_stopped = true;
            m_connected = false;
            m_loggedIn = false;
            socket = m_socket;
            m_socket = null;
        }
        if (m_connector != null) {
            m_connector.interrupt();
        }
        fire(m_connectionListeners, l -> l.onConnectionLost(event(), false));
        if (socket != null) {
            socket.close();
        }
    }

    public int getAnonymousStatus() throws CommandTimeoutException, NotYetConnectedException {
        return Integer.parseInt(call("ANONYMOUS")[0]);
    }

    /** sends the login; its outcome goes to the LoginListener */
    public void login(final LoginProperties lp, final LoginListener l) throws NotYetConnectedException {
        checkConnected();
        // queued before the request goes out, so it comes before the reply's event
        event(() -> l.onLoginSent(event(), lp));
        send(reply -> {
            if (reply != null) {
                lp.setLoginLevel(Integer.parseInt(reply[0]));
                m_loginProperties = lp;
                m_loggedIn = true;
                event(() -> l.onLoginSuccess(event(), lp));
            } else {
                event(() -> l.onLoginFailed(event(), lp));
            }
        }, "LOGIN", lp.getUsername(), lp.getPassword());
    }

    public void reboot() throws NotLoggedInException, NotYetConnectedException {
        command("REBOOT");
    }

    public void setUnsolicitedMessages(boolean b) throws NotLoggedInException, NotYetConnectedException {
        command("MONITOR", b ? "1" : "0");
    }

    /** asks the device for its expansion modules; they go to the EnumerationListeners */
    public void enumerate(int x) throws CommandTimeoutException {
        try {
            send(reply -> {
                final Device[] devices = m_externals.build(reply == null ? new String[0] : reply);
                fire(m_enumerationListeners, l -> l.enumerationReceived(event(), devices));
            }, "ENUMERATE");
        } catch (NotYetConnectedException ex) {
            throw new CommandTimeoutException("Not connected");
        }
    }

    public Registry getRegistryInstance() {
        return m_registry;
    }

    public Jr310Internals getInternalsInstance() {
        return m_internals;
    }

    public Jr310Externals getExternalsInstance() {
        return m_externals;
    }

    public Jr310InternalInput getInput(int channel) {
        return m_internals.getInput(channel);
    }

    public Jr310InternalOutput getOutput(int channel) {
        return m_internals.getOutput(channel);
    }

    // ---- the protocol, for the other classes of the library ----

    /** the handler of the device's unsolicited messages of one type */
    public void setUnsolicitedHandler(String type, Consumer<String[]> handler) {
        m_unsolicited.put(type, handler);
    }

    /** sends a request; the reply's words, or null for an error, go to the handler on the reader thread */
    public void send(Consumer<String[]> handler, String... words) throws NotYetConnectedException {
        int id;
        synchronized (this) {
            if (!m_connected) {
                throw new NotYetConnectedException("Not connected");
            }
            id = m_nextId++;
            if (handler != null) {
                m_pending.put(id, handler);
            }
            StringBuilder line = new StringBuilder(Integer.toString(id));
            for (String word : words) {
                line.append(' ').append(encode(word));
            }
            if (m_displayPackets) {
                Debug(">> " + line);
            }
            line.append('\n');
            byte[] bytes = line.toString().getBytes(StandardCharsets.UTF_8);
            try {
                m_out.write(bytes);
                m_out.flush();
            } catch (IOException ex) {
                m_pending.remove(id);
                throw new NotYetConnectedException("Connection lost");
            }
            m_writes++;
            m_bytesWritten += bytes.length;
        }
        fire(m_protocolListeners, l -> l.onBytesSent(event(), m_writes, m_bytesWritten));
    }

    /** sends a request and waits for its reply */
    public String[] call(String... words) throws CommandTimeoutException, NotYetConnectedException {
        CompletableFuture<String[]> reply = new CompletableFuture<>();
        send(reply::complete, words);
        return await(reply, words[0]);
    }

    /** waits for a reply: none in time, or a refusal, is a CommandTimeoutException */
    public static String[] await(CompletableFuture<String[]> reply, String command) throws CommandTimeoutException {
        String[] result;
        try {
            result = reply.get(COMMAND_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            throw new CommandTimeoutException(command + " not answered");
        }
        if (result == null) {
            throw new CommandTimeoutException(command + " refused");
        }
        return result;
    }

    /** sends a request that needs a login and waits for its reply */
    public String[] callLoggedIn(String... words) throws CommandTimeoutException, NotYetConnectedException, NotLoggedInException {
        checkLogin();
        return call(words);
    }

    /** sends a command that needs a login, without waiting */
    public void command(String... words) throws NotYetConnectedException, NotLoggedInException {
        checkLogin();
        send(null, words);
    }

    private void checkConnected() throws NotYetConnectedException {
        if (!m_connected) {
            throw new NotYetConnectedException("Not connected");
        }
    }

    private void checkLogin() throws NotYetConnectedException, NotLoggedInException {
        checkConnected();
        if (!m_loggedIn) {
            throw new NotLoggedInException("Not logged in");
        }
    }

    /** runs a registry listener call on the registry's event thread */
    public void registryEvent(Runnable r) {
        m_registryEvents.execute(r);
    }

    /** runs a listener call on the session's event thread */
    public void event(Runnable r) {
        m_events.execute(r);
    }

    public EventObject event() {
        return new EventObject(this);
    }

    /** calls each of the listeners, as they are now, on the session's event thread */
    public <L> void fire(List<L> listeners, Consumer<L> call) {
        for (L l : new ArrayList<>(listeners)) {
            event(() -> call.accept(l));
        }
    }

    public static String encode(String s) {
        if (s == null) {
            return "~";
        }
        return s.isEmpty() ? "~~" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public static String decode(String s) {
        if (s.equals("~")) {
            return null;
        }
        return s.equals("~~") ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // disconnect() wakes the connector
        }
    }

    private static void Debug(String s) {
        JalvoVo.Helpers.Debug.Debug.log(s);
    }
}
