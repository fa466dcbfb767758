// Replacement of the JalvoVo library (not the original): one of the device's own inputs.
package JalvoVo.Devices;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;

public class Jr310InternalInput extends Device {

    /** rising edges counted by the device */
    public long m_count;
    /** 1 while the count has reached Count/Limit1 (Limit2) with the alarm on */
    public int m_countAlarm1;
    public int m_countAlarm2;
    /** 1 closed (or latched), 0 open */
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
        send("RESETLATCH");
    }

    public void clearCounter() throws NotYetConnectedException, NotLoggedInException {
        send("CLEARCOUNTER");
    }

    public void clearUsageMeter() throws NotYetConnectedException, NotLoggedInException {
        send("CLEARUSAGE");
    }

    private void send(String action) throws NotYetConnectedException, NotLoggedInException {
        m_session.command("INPUT", Long.toString(m_address), action);
    }
}
