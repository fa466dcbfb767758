// Replacement of the JalvoVo library (not the original): accepts devices that open a session to this program.
package JalvoVo;

import JalvoVo.Listeners.ConnectionListener;

public class SessionServer {

    private final int m_port;

    public SessionServer(int port) {
        m_port = port;
    }

    public void addConnectionListener(ConnectionListener l) {
    }

    public void start() {
    }

    public void stop() {
    }
}
