/*
 * Stand-in for the JNIOR device (not the device): the command line on port 23 (telnet) of the
 * device's address.  It opens at every boot and closes, with its connections, when the device
 * goes down.
 *
 * A connection starts with IAC WILL ECHO (the device echoes what is typed), then asks
 * "login: " and "password: " (the device's users; a wrong pair answers "Login incorrect" and
 * asks "login: " again).  Logged in, it prompts "jnior /> " and takes the lines:
 *   help                 the commands
 *   ps                   the programs running: the values under run/ in the registry as it
 *                        stood at the last boot
 *   reboot               asks "[Y/N]"; the key y reboots the device, any other key does not
 *   ipconfig -u NAME     asks "Enter password: " and "Reenter password: ", then sets
 *                        IpConfig/Username and IpConfig/Password
 *   ipconfig -x          clears IpConfig/Username and IpConfig/Password
 *   quit                 closes the connection
 * Anything else answers "<command>: unknown command".  Lines end with CR, LF or CR LF; telnet
 * commands (IAC and two bytes) and the arrow keys (ESC [ x) are passed over.
 */
package StandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class CommandLine {

    static final int PORT = 23;
    static final String PROMPT = "jnior /> ";
    private static final char IAC = 255, WILL = 251, ECHO = 1, ESC = 27;
    private static final String HELP = "help                 this list\r\n"
            + "ps                   the programs running\r\n"
            + "reboot               reboots the device\r\n"
            + "ipconfig -u NAME     sets the SMTP user name and password\r\n"
            + "ipconfig -x          clears the SMTP user name and password\r\n"
            + "quit                 ends this session\r\n";

    private final JniorDevice m_device;
    private volatile ServerSocket m_server;
    private final List<Socket> m_clients = new CopyOnWriteArrayList<>();
    private volatile List<String> m_programs = new ArrayList<>();

    private CommandLine(JniorDevice device) {
        m_device = device;
    }

    static void install(JniorDevice device) {
        CommandLine commandLine = new CommandLine(device);
        device.onBoot(commandLine::boot);
        device.onShutdown(commandLine::shutdown);
    }

    private void boot() {
        List<String> programs = new ArrayList<>();
        for (String name : m_device.list("run")) {
            if (!name.endsWith("/")) {
                programs.add(m_device.get("run/" + name));
            }
        }
        m_programs = programs;
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(m_device.m_address), PORT));
            m_server = server;
            Thread accept = new Thread(() -> accept(server), "command line");
            accept.setDaemon(true);
            accept.start();
        } catch (IOException ex) {
            System.out.println("No command line on " + m_device.m_address + ":" + PORT + ": " + ex.getMessage());
        }
    }

    private void shutdown() {
        try {
            if (m_server != null) {
                m_server.close();
            }
        } catch (IOException ex) {
            // it is going anyway
        }
        for (Socket s : m_clients) {
            close(s);
        }
    }

    private void accept(ServerSocket server) {
        try {
            while (true) {
                Socket socket = server.accept();
                m_clients.add(socket);
                Thread t = new Thread(() -> new Client(socket).run(), "command line session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ex) {
            // closed for a reboot or a stop
        }
    }

    private void close(Socket socket) {
        m_clients.remove(socket);
        try {
            socket.close();
        } catch (IOException ex) {
            // closed
        }
    }

    /** one connection: what it waits for and the line typed so far */
    private class Client {

        private final Socket m_socket;
        private OutputStream m_out;
        /** login, password, command, reboot, new password, reenter */
        private String m_state = "login";
        private final StringBuilder m_line = new StringBuilder();
        private String m_user;
        private String m_name;
        private String m_password;
        /** bytes still to pass over (of a telnet command or an escape sequence) */
        private int m_skip = 0;
        private boolean m_cr = false;

        Client(Socket socket) {
            m_socket = socket;
        }

        void run() {
            try {
                m_out = m_socket.getOutputStream();
                InputStream in = m_socket.getInputStream();
                write("" + IAC + WILL + ECHO + "\r\nJNIOR " + m_device.m_model + " stand-in command line\r\n\r\nlogin: ");
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    StringBuilder out = new StringBuilder();
                    for (int i = 0; i < n && !m_socket.isClosed(); i++) {
                        typed((char) (buffer[i] & 0xff), out);
                    }
                    write(out.toString());
                }
            } catch (IOException ex) {
                // the client went away, or the device goes down
            }
            close(m_socket);
        }

        private void write(String s) throws IOException {
            if (!s.isEmpty()) {
                m_out.write(s.getBytes(StandardCharsets.ISO_8859_1));
                m_out.flush();
            }
        }

        private void typed(char c, StringBuilder out) throws IOException {
            boolean lf = c == '\n' && m_cr;
            m_cr = c == '\r';
            if (m_skip > 0) {
                m_skip--;
            } else if (c == IAC || c == ESC) {
                m_skip = 2;
            } else if (lf) {
                // the LF of a CR LF
            } else if (m_state.equals("reboot")) {
                confirm(c, out);
            } else if (c == '\r' || c == '\n') {
                out.append("\r\n");
                String line = m_line.toString();
                m_line.setLength(0);
                entered(line, out);
            } else if (c == '\b' || c == 127) {
                if (m_line.length() > 0) {
                    m_line.setLength(m_line.length() - 1);
                    out.append(echoes() ? "\b \b" : "");
                }
            } else if (c >= ' ') {
                m_line.append(c);
                out.append(echoes() ? String.valueOf(c) : "");
            }
        }

        private boolean echoes() {
            return m_state.equals("login") || m_state.equals("command");
        }

        private void entered(String line, StringBuilder out) {
            switch (m_state) {
                case "login":
                    m_user = line.trim();
                    m_state = "password";
                    out.append("password: ");
                    break;
                case "password":
                    if (!m_user.isEmpty() && m_device.level(m_user, line) >= 0) {
                        m_state = "command";
                        out.append("\r\n").append(PROMPT);
                    } else {
                        m_state = "login";
                        out.append("Login incorrect\r\n\r\nlogin: ");
                    }
                    break;
                case "new password":
                    m_password = line;
                    m_state = "reenter";
                    out.append("Reenter password: ");
                    break;
                case "reenter":
                    if (line.equals(m_password)) {
                        m_device.write("IpConfig/Username", m_name);
                        m_device.write("IpConfig/Password", m_password);
                        out.append("SMTP user name and password set\r\n");
                    } else {
                        out.append("The passwords do not match\r\n");
                    }
                    m_state = "command";
                    out.append(PROMPT);
                    break;
                default:
                    command(line.trim().split("\\s+"), out);
            }
        }

        private void command(String[] words, StringBuilder out) {
            switch (words[0]) {
                case "":
                    break;
                case "help":
                    out.append(HELP);
                    break;
                case "ps":
                    out.append("PID  PROGRAM\r\n");
                    for (int i = 0; i < m_programs.size(); i++) {
                        out.append(String.format("%3d  %s\r\n", i + 1, m_programs.get(i)));
                    }
                    break;
                case "reboot":
                    m_state = "reboot";
                    out.append("Reboot the JNIOR? [Y/N] ");
                    return;
                case "ipconfig":
                    if (words.length == 3 && words[1].equals("-u")) {
                        m_name = words[2];
                        m_state = "new password";
                        out.append("Enter password: ");
                        return;
                    } else if (words.length == 2 && words[1].equals("-x")) {
                        m_device.write("IpConfig/Username", "");
                        m_device.write("IpConfig/Password", "");
                        out.append("SMTP user name and password cleared\r\n");
                    } else {
                        out.append("usage: ipconfig -u NAME | ipconfig -x\r\n");
                    }
                    break;
                case "quit":
                    close(m_socket);
                    return;
                default:
                    out.append(words[0]).append(": unknown command\r\n");
            }
            out.append(PROMPT);
        }

        private void confirm(char c, StringBuilder out) throws IOException {
            out.append(c >= ' ' ? String.valueOf(c) : "").append("\r\n");
            if (c == 'y' || c == 'Y') {
                write(out.append("Rebooting...\r\n").toString());
                out.setLength(0);
                close(m_socket);
                m_device.rebootLater();
            } else {
                m_state = "command";
                out.append("Reboot canceled\r\n").append(PROMPT);
            }
        }
    }
}
