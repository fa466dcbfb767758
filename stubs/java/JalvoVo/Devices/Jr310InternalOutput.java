// Replacement of the JalvoVo library (not the original): one of the device's own relay outputs.
package JalvoVo.Devices;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;

public class Jr310InternalOutput extends Device {

    int m_state;

    public Jr310InternalOutput(JniorSession session, int channel) {
        super(session, channel);
    }

    public int getState() throws NotYetConnectedException, CommandTimeoutException {
        return m_state;
    }

    public void open() throws NotYetConnectedException, CommandTimeoutException, NotLoggedInException {
    }

    public void close() throws NotYetConnectedException, CommandTimeoutException, NotLoggedInException {
    }

    public void toggle() throws NotYetConnectedException, CommandTimeoutException, NotLoggedInException {
    }

    public void clearUsageMeter() throws NotYetConnectedException, NotLoggedInException {
    }
}
