// Replacement of the JalvoVo library (not the original): accepts devices that open a session to this program.
package JalvoVo;

import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Listeners.ConnectionListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

public class SessionServer {

    private final int m_port;
    private final Vector<ConnectionListener> m_listeners = new Vector<>();
    private volatile ServerSocket m_server;

    /** binds nothing yet: the program makes one at every start, also when it connects out */
    public SessionServer(int port) {
        m_port = port;
    }

    public void addConnectionListener(ConnectionListener l) {
        m_listeners.add(l);
    }

    /** listens on the port, on all interfaces; each device that connects gets a session of its own */
    public void start() {
        try {
            ServerSocket server = new ServerSocket(m_port);
            m_server = server;
            Thread accept = new Thread(() -> accept(server), "SessionServer " + m_port);
            accept.setDaemon(true);
            accept.start();
            Debug.log("Waiting for JNIORs on port " + m_port);
        } catch (IOException ex) {
            Debug.log("Cannot listen on port " + m_port + ": " + ex.getMessage());
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final JniorSession session = new JniorSession(server.accept());
                session.fire(m_listeners, l -> l.onConnectionSuccess(session.event(), false));
            } catch (IOException ex) {
                // stopped, or that device went away at once
            }
        }
    }

    public void stop() {
        ServerSocket server = m_server;
        if (server != null) {
            try {
                server.close();
            } catch (IOException ex) {
                // closed anyway
            }
        }
    }
}
