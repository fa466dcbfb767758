// Replacement of the JalvoVo library (not the original): one of the device's own inputs.
package JalvoVo.Devices;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;

public class Jr310InternalInput extends Device {

    public long m_count;
    public int m_countAlarm1;
    public int m_countAlarm2;
    int m_state;

    public Jr310InternalInput(JniorSession session, int channel) {
        super(session, channel);
    }

    public int getState() throws NotYetConnectedException, CommandTimeoutException {
        return m_state;
    }

    @Override
    public void fireStateChange() {
        super.fireStateChange();
    }

    public void resetLatch() throws NotYetConnectedException, NotLoggedInException {
    }

    public void clearCounter() throws NotYetConnectedException, NotLoggedInException {
    }

    public void clearUsageMeter() throws NotYetConnectedException, NotLoggedInException {
    }
}
