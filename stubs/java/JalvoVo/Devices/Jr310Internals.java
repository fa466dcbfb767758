// Replacement of the JalvoVo library (not the original): the device's own inputs and outputs.
package JalvoVo.Devices;

import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;

public class Jr310Internals {

    public String m_model = "JR310";
    public int INPUTS = 8;
    private final JniorSession m_session;
    private final Jr310InternalInput[] m_inputs = new Jr310InternalInput[16];
    private final Jr310InternalOutput[] m_outputs = new Jr310InternalOutput[16];

    public Jr310Internals(JniorSession session) {
        m_session = session;
        for (int i = 0; i < 16; i++) {
            m_inputs[i] = new Jr310InternalInput(session, i + 1);
            m_outputs[i] = new Jr310InternalOutput(session, i + 1);
        }
    }

    public Jr310InternalInput getInput(int channel) {
        return m_inputs[channel - 1];
    }

    public Jr310InternalOutput getOutput(int channel) {
        return m_outputs[channel - 1];
    }

    public void requestMonitorPacket() throws NotYetConnectedException {
    }

    public void blockSetRelay(int mask, int states) throws NotLoggedInException, NotYetConnectedException {
    }

    public void blockPulseRelay(int mask, int states, int millis) throws NotLoggedInException, NotYetConnectedException {
    }
}
