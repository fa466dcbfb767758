/*
 * Stand-in for the JNIOR device (not the device, not its firmware): a plain program that keeps
 * a device's state in memory and answers the protocol of the JalvoVo replacement, so that the
 * monitor can be run and tested on a machine without a JNIOR.
 *
 *   java -cp target/jr310.jar StandIn.JniorDevice [--port N] [--model 310|312|314|410|412|414]
 *        [--address A] [--connect HOST:PORT]
 *
 * Protocol (this stand-in's own, plain text over TCP, one message a line, UTF-8):
 *   request   <id> <COMMAND> <word>...     id > 0, chosen by the client
 *   reply     <id> OK <word>...            or  <id> ERR <reason>
 *   report    0 <TYPE> <word>...           sent by the device on its own
 * Every word is URL-encoded (java.net.URLEncoder, UTF-8); "~~" is the empty string and "~" no
 * value (a key the registry does not hold).
 *
 *   ANONYMOUS                  -> level of anonymous logins (JniorServer/Anonymous, -1 when off)
 *   LOGIN user password        -> level, or ERR
 *   READ key...                -> one value a key
 *   SUBSCRIBE key...           -> one value a key; later changes come as  0 REGISTRY key value
 *   UNSUBSCRIBE key...         -> nothing
 *   WRITE key value...         -> nothing; the empty value deletes the key; a write to a key
 *                                 the device computes ($...) changes nothing        (login)
 *   LIST folder                -> the names in the folder, sub-folders ending in "/"
 *   REMOVEFOLDER folder        -> nothing; deletes every key below the folder        (login)
 *   REBOOT                     -> nothing; a second later every session is dropped and none
 *                                 is taken for a few seconds                         (login)
 * The commands of the I/O, of the expansion modules and of the command line (telnet, port 23)
 * are documented in Io.java, Modules.java and CommandLine.java beside this file.
 * Standard input takes commands that change the device as wiring would (see Io.java).
 *
 * With --connect HOST:PORT the device listens for no protocol session: it opens one itself from
 * its --address to a program listening there, counts it as logged in (level 256) with monitor
 * packets on, and opens it again a few seconds after it drops.
 */
package StandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class JniorDevice {

    /** a command of the protocol: the reply's words, or an exception whose message is the refusal */
    public interface Handler {
        String[] handle(Session session, String[] args) throws Exception;
    }

    public static final int REBOOT_MILLIS = 3000;
    /** how long the device takes to go down after it is told to reboot */
    public static final int SHUTDOWN_MILLIS = 1000;

    public final int m_port;
    public final String m_model;
    public final String m_address;
    public final String m_connect;
    public final int m_inputs;
    public final int m_outputs;
    public volatile String m_bootTime;
    /** the registry: lower-case key to {key, value} */
    private final TreeMap<String, String[]> m_registry = new TreeMap<>();
    /** keys the device computes itself: lower-case key to {key, value supplier} */
    private final Map<String, Object[]> m_dynamic = new ConcurrentHashMap<>();
    private final Map<String, Handler> m_handlers = new ConcurrentHashMap<>();
    private final Set<String> m_needsLogin = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> m_console = new ConcurrentHashMap<>();
    private final List<Runnable> m_onBoot = new CopyOnWriteArrayList<>();
    private final List<Runnable> m_onShutdown = new CopyOnWriteArrayList<>();
    public final List<Session> m_sessions = new CopyOnWriteArrayList<>();
    private volatile ServerSocket m_server;
    /** the thread that keeps the session of --connect open, null when none should */
    private volatile Thread m_connector;
    private volatile boolean m_stopped = false;

    public static void main(String[] args) throws Exception {
        JniorDevice device = new JniorDevice(args);
        device.start();
        device.readConsole(new BufferedReader(new InputStreamReader(System.in)));
    }

    public JniorDevice(String... args) {
        int port = 9200;
        String model = "310", address = "127.0.0.1", connect = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--model": model = args[i + 1]; break;
                case "--address": address = args[i + 1]; break;
                case "--connect": connect = args[i + 1]; break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        m_port = port;
        m_model = model;
        m_address = address;
        m_connect = connect;
        m_inputs = model.endsWith("12") ? 4 : model.endsWith("14") ? 12 : 8;
        m_outputs = model.endsWith("12") ? 12 : model.endsWith("14") ? 4 : 8;
        m_bootTime = new Date().toString();
        String serial = "6" + model + String.format("%05d", Math.abs(address.hashCode()) % 100000);
        dynamic("$SerialNumber", () -> serial);
        dynamic("$Model", () -> m_model);
        dynamic("$Version", () -> "v1.0 (stand-in)");
        dynamic("$BootTime", () -> m_bootTime);
        handle("ANONYMOUS", false, (s, a) -> words(Integer.toString(anonymousLevel())));
        handle("LOGIN", false, this::login);
        handle("READ", false, (s, a) -> read(a));
        handle("SUBSCRIBE", false, (s, a) -> {
            for (String key : a) {
                s.m_subscribed.add(key.toLowerCase());
            }
            return read(a);
        });
        handle("UNSUBSCRIBE", false, (s, a) -> {
            for (String key : a) {
                s.m_subscribed.remove(key.toLowerCase());
            }
            return words();
        });
        handle("WRITE", true, (s, a) -> {
            for (int i = 0; i + 1 < a.length; i += 2) {
                if (!isDynamic(a[i])) {
                    write(a[i], a[i + 1]);
                }
            }
            return words();
        });
        handle("LIST", false, (s, a) -> list(a[0]));
        handle("REMOVEFOLDER", true, (s, a) -> {
            String prefix = folder(a[0]);
            for (String key : keys()) {
                if (key.toLowerCase().startsWith(prefix)) {
                    write(key, "");
                }
            }
            return words();
        });
        handle("REBOOT", true, (s, a) -> {
            rebootLater();
            return words();
        });
        Io.install(this);
        Modules.install(this);
        CommandLine.install(this);
    }

    // ---- for the parts beside this file ----

    public void handle(String command, boolean needsLogin, Handler handler) {
        m_handlers.put(command, handler);
        if (needsLogin) {
            m_needsLogin.add(command);
        }
    }

    /** a command of the standard input: "<name> <word>..." */
    public void console(String name, Handler handler) {
        m_console.put(name, handler);
    }

    /** what runs at every boot, the first included */
    public void onBoot(Runnable r) {
        m_onBoot.add(r);
        r.run();
    }

    /** what runs when the device goes down, for a reboot or a stop */
    public void onShutdown(Runnable r) {
        m_onShutdown.add(r);
    }

    public void dynamic(String key, Supplier<String> value) {
        m_dynamic.put(key.toLowerCase(), new Object[]{key, value});
    }

    public static String[] words(String... words) {
        return words;
    }

    /** sends a report to every session for which the filter holds */
    public void report(java.util.function.Predicate<Session> filter, String type, String... args) {
        for (Session s : m_sessions) {
            if (filter.test(s)) {
                s.send("0 " + type, args);
            }
        }
    }

    // ---- the registry ----

    public synchronized String get(String key) {
        Object[] dynamic = m_dynamic.get(key.toLowerCase());
        if (dynamic != null) {
            return ((Supplier<?>) dynamic[1]).get().toString();
        }
        String[] entry = m_registry.get(key.toLowerCase());
        return entry == null ? null : entry[1];
    }

    public String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    /** writes a key ("" deletes it) and reports the change to the sessions that subscribed it */
    public void write(String key, String value) {
        synchronized (this) {
            if (value == null || value.isEmpty()) {
                if (m_registry.remove(key.toLowerCase()) == null) {
                    return;
                }
                value = null;
            } else {
                m_registry.put(key.toLowerCase(), new String[]{key, value});
            }
        }
        changed(key, value);
    }

    /** reports the value of a key to the sessions that subscribed it */
    public void changed(String key, String value) {
        report(s -> s.m_subscribed.contains(key.toLowerCase()), "REGISTRY", key, value);
    }

    private boolean isDynamic(String key) {
        return m_dynamic.containsKey(key.toLowerCase()) || key.substring(key.lastIndexOf('/') + 1).startsWith("$");
    }

    private synchronized List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (String[] entry : m_registry.values()) {
            keys.add(entry[0]);
        }
        for (Object[] entry : m_dynamic.values()) {
            keys.add((String) entry[0]);
        }
        return keys;
    }

    private String[] read(String[] keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = get(keys[i]);
        }
        return values;
    }

    private static String folder(String path) {
        path = path.toLowerCase();
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.isEmpty() ? "" : path + "/";
    }

    String[] list(String path) {
        String prefix = folder(path);
        Set<String> lower = new HashSet<>();
        Set<String> names = new LinkedHashSet<>();
        for (String key : keys()) {
            if (key.toLowerCase().startsWith(prefix)) {
                String rest = key.substring(prefix.length());
                int slash = rest.indexOf('/');
                String name = slash < 0 ? rest : rest.substring(0, slash + 1);
                if (lower.add(name.toLowerCase())) {
                    names.add(name);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    // ---- users ----

    private int anonymousLevel() {
        try {
            return Integer.parseInt(get("JniorServer/Anonymous", "").trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private String[] login(Session session, String[] args) throws Exception {
        int level = level(args[0], args[1]);
        if (level < 0) {
            throw new Exception("Login failed");
        }
        session.m_level = level;
        return words(Integer.toString(level));
    }

    /** the level of a user, or -1 when the user name and password do not match */
    public int level(String user, String password) {
        if (user == null || user.isEmpty()) {
            return anonymousLevel();
        }
        if (user.equals("jnior") && "jnior".equals(password)) {
            return 256;
        }
        if (user.equals("user") && "user".equals(password)) {
            return 64;
        }
        return -1;
    }

    // ---- sessions ----

    public void start() throws IOException {
        if (m_connect != null) {
            Thread connector = new Thread(this::connectOut, "connect " + m_connect);
            m_connector = connector;
            connector.start();
            return;
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        // after a reboot the device listens on the port it had (the one the system chose for 0)
        server.bind(new InetSocketAddress(InetAddress.getByName(m_address), m_server != null ? m_server.getLocalPort() : m_port));
        m_server = server;
        Thread accept = new Thread(() -> accept(server), "accept " + m_port);
        accept.start();
        System.out.println("JNIOR " + m_model + " stand-in on " + m_address + ":" + server.getLocalPort());
    }

    /** the port the protocol listens on (the one given, or the one the system chose for 0) */
    public int getLocalPort() {
        return m_server.getLocalPort();
    }

    private void accept(ServerSocket server) {
        try {
            while (true) {
                serve(server.accept());
            }
        } catch (IOException ex) {
            // closed for a reboot or a stop
        }
    }

    /** --connect: opens the session to the listening program, and again a while after it drops */
    private void connectOut() {
        int colon = m_connect.lastIndexOf(':');
        InetSocketAddress program = new InetSocketAddress(m_connect.substring(0, colon), Integer.parseInt(m_connect.substring(colon + 1)));
        System.out.println("JNIOR " + m_model + " stand-in on " + m_address + ", connecting to " + m_connect);
        while (m_connector == Thread.currentThread()) {
            try {
                Socket socket = new Socket();
                socket.bind(new InetSocketAddress(InetAddress.getByName(m_address), 0));
                socket.connect(program);
                Session session = serve(socket);
                session.m_level = 256;
                session.m_monitor = true;
                while (m_sessions.contains(session)) {
                    sleep(200);
                }
            } catch (IOException ex) {
                // nothing listens there yet
            }
            sleep(REBOOT_MILLIS);
        }
    }

    /** serves one protocol session on its own thread */
    public Session serve(Socket socket) throws IOException {
        Session session = new Session(socket);
        m_sessions.add(session);
        Thread t = new Thread(() -> session.run(), "session");
        t.setDaemon(true);
        t.start();
        return session;
    }

    /** reboots on a thread of its own, which keeps the program alive while the device is down */
    public void rebootLater() {
        Thread reboot = new Thread(() -> {
            sleep(SHUTDOWN_MILLIS);
            reboot();
        }, "reboot");
        reboot.setDaemon(false);
        reboot.start();
    }

    public void reboot() {
        shutdown();
        sleep(REBOOT_MILLIS);
        m_bootTime = new Date().toString();
        for (Runnable r : m_onBoot) {
            r.run();
        }
        if (!m_stopped) {
            try {
                start();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void stop() {
        m_stopped = true;
        shutdown();
    }

    private void shutdown() {
        m_connector = null;
        try {
            if (m_server != null) {
                m_server.close();
            }
        } catch (IOException ex) {
            // it is going anyway
        }
        for (Session s : m_sessions) {
            s.close();
        }
        for (Runnable r : m_onShutdown) {
            r.run();
        }
    }

    public void readConsole(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            Handler handler = m_console.get(words[0].toLowerCase());
            if (handler == null) {
                if (!words[0].isEmpty()) {
                    System.out.println("Unknown command " + words[0]);
                }
                continue;
            }
            try {
                String[] args = new String[words.length - 1];
                System.arraycopy(words, 1, args, 0, args.length);
                handler.handle(null, args);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** one connection of the protocol */
    public class Session {

        private final Socket m_socket;
        private final OutputStream m_out;
        public volatile int m_level = -1;
        public final Set<String> m_subscribed = ConcurrentHashMap.newKeySet();
        /** the session asked for monitor packets */
        public volatile boolean m_monitor = false;

        Session(Socket socket) throws IOException {
            m_socket = socket;
            m_out = socket.getOutputStream();
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    answer(line.split(" "));
                }
            } catch (IOException ex) {
                // the client went away
            }
            close();
        }

        private void answer(String[] words) {
            String[] args = new String[words.length - 2];
            for (int i = 0; i < args.length; i++) {
                args[i] = decode(words[i + 2]);
            }
            Handler handler = m_handlers.get(words[1]);
            try {
                if (handler == null) {
                    throw new Exception("Unknown command " + words[1]);
                }
                if (m_needsLogin.contains(words[1]) && m_level < 0) {
                    throw new Exception("Not logged in");
                }
                send(words[0] + " OK", handler.handle(this, args));
            } catch (Exception ex) {
                send(words[0] + " ERR", String.valueOf(ex.getMessage()));
            }
        }

        public synchronized void send(String head, String... args) {
            StringBuilder line = new StringBuilder(head);
            for (String arg : args) {
                line.append(' ').append(encode(arg));
            }
            line.append('\n');
            try {
                m_out.write(line.toString().getBytes(StandardCharsets.UTF_8));
                m_out.flush();
            } catch (IOException ex) {
                close();
            }
        }

        public void close() {
            m_sessions.remove(this);
            try {
                m_socket.close();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    static String encode(String s) {
        if (s == null) {
            return "~";
        }
        return s.isEmpty() ? "~~" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        if (s.equals("~")) {
            return null;
        }
        return s.equals("~~") ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
