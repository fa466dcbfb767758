// Replacement of the JalvoVo library (not the original): a telnet client of the device's command line (port 23).
package JalvoVo.Helpers.Telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects on a daemon thread.  What arrives goes to the listeners' GetResponse; while there is
 * no listener it waits in the unprocessed data (given to the first listener added), which
 * getUnprocessedData shows until the next command is sent.  Telnet commands are taken out of the
 * text: the device's WILL ECHO (its echo of what is typed, passed on as GetResponse's echo) is
 * answered DO, anything else is refused.  A connection the device closes goes to connectionLost.
 */
public class TelnetProtocol {

    private static final int PORT = 23;
    private static final int IAC = 255, WILL = 251, WONT = 252, DO = 253, DONT = 254, ECHO = 1;

    private final String m_host;
    private final List<TelnetListener> m_listeners = new CopyOnWriteArrayList<>();
    private final StringBuilder m_unprocessed = new StringBuilder();
    private volatile Socket m_socket;
    private volatile boolean m_closed = false;
    private volatile boolean m_lost = false;
    private boolean m_echo = false;
    /** IAC, or the command after it (WILL, WONT, DO, DONT) whose option comes next; 0 in text */
    private int m_command = 0;

    public TelnetProtocol(String host) {
        m_host = host;
        Thread reader = new Thread(this::read, "telnet " + host);
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        try {
            Socket socket = new Socket(m_host, PORT);
            m_socket = socket;
            if (m_closed) {
                socket.close();
            }
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                received(text(buffer, n));
            }
        } catch (IOException ex) {
            // refused, or closed
        }
        m_lost = true;
        if (!m_closed) {
            for (TelnetListener l : m_listeners) {
                l.connectionLost(new EventObject(this));
            }
        }
    }

    /** the text in what was read, answering the telnet commands in it */
    private String text(byte[] buffer, int n) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) {
            int b = buffer[i] & 0xff;
            if (m_command == IAC) {
                m_command = b >= WILL && b != IAC ? b : 0;
                if (b == IAC) {
                    text.append((char) b);
                }
            } else if (m_command != 0) {
                if (b == ECHO && (m_command == WILL || m_command == WONT)) {
                    m_echo = m_command == WILL;
                }
                if (m_command == WILL) {
                    send("" + (char) IAC + (char) (b == ECHO ? DO : DONT) + (char) b);
                } else if (m_command == DO) {
                    send("" + (char) IAC + (char) WONT + (char) b);
                }
                m_command = 0;
            } else if (b == IAC) {
                m_command = IAC;
            } else {
                text.append((char) b);
            }
        }
        return text.toString();
    }

    private synchronized void received(String text) {
        if (text.isEmpty()) {
            return;
        }
        if (m_listeners.isEmpty()) {
            m_unprocessed.append(text);
        }
        for (TelnetListener l : m_listeners) {
            l.GetResponse(text, m_echo);
        }
    }

    public synchronized void addTelnetListener(TelnetListener l) {
        m_listeners.add(l);
        String pending = getUnprocessedData();
        m_unprocessed.setLength(0);
        if (!pending.isEmpty()) {
            l.GetResponse(pending, m_echo);
        }
    }

    /** sends the characters as they are (one byte each) */
    public void send(String s) {
        Socket socket = m_socket;
        if (socket == null) {
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (out) {
                out.write(s.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (IOException ex) {
            // the reader sees the connection go
        }
    }

    /** sends a line; what arrived before it is no longer unprocessed */
    public void sendCommand(String s) {
        synchronized (this) {
            m_unprocessed.setLength(0);
        }
        send(s + "\r\n");
    }

    /** what arrived since the last command sent (while no listener took it) */
    public synchronized String getUnprocessedData() {
        return m_unprocessed.toString();
    }

    public boolean isConnected() {
        return m_socket != null && !m_lost && !m_closed;
    }

    public void disconnect() throws IOException {
        m_closed = true;
        Socket socket = m_socket;
        if (socket != null) {
            socket.close();
        }
    }
}
