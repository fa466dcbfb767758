// Replacement of the JalvoVo library (not the original): one of the device's own relay outputs.
package JalvoVo.Devices;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;

public class Jr310InternalOutput extends Device {

    /** 1 closed, 0 open */
    int m_state;

    public Jr310InternalOutput(JniorSession session, int channel) {
        super(session, channel);
    }

    public int getState() throws NotYetConnectedException, CommandTimeoutException {
        return m_state;
    }

    public void open() throws NotYetConnectedException, CommandTimeoutException, NotLoggedInException {
        send("OPEN");
    }

    public void close() throws NotYetConnectedException, CommandTimeoutException, NotLoggedInException {
        send("CLOSE");
    }

    public void toggle() throws NotYetConnectedException, CommandTimeoutException, NotLoggedInException {
        send("TOGGLE");
    }

    public void clearUsageMeter() throws NotYetConnectedException, NotLoggedInException {
        send("CLEARUSAGE");
    }

    private void send(String action) throws NotYetConnectedException, NotLoggedInException {
        m_session.command("OUTPUT", Long.toString(m_address), action);
    }
}
