// Replacement of the JalvoVo library (not the original): the device's own inputs and outputs.
// Their states come from the device's monitor packets (0 MONITOR ..., see stubs/java/StandIn/Io.java),
// which also give the model and the number of inputs.
package JalvoVo.Devices;

import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;

public class Jr310Internals {

    /** the model as "JR" and its number, e.g. JR410, from the monitor packet */
    public volatile String m_model = "JR310";
    public volatile int INPUTS = 8;
    private final JniorSession m_session;
    private final Jr310InternalInput[] m_inputs = new Jr310InternalInput[16];
    private final Jr310InternalOutput[] m_outputs = new Jr310InternalOutput[16];

    public Jr310Internals(JniorSession session) {
        m_session = session;
        for (int i = 0; i < 16; i++) {
            m_inputs[i] = new Jr310InternalInput(session, i + 1);
            m_outputs[i] = new Jr310InternalOutput(session, i + 1);
        }
        session.setUnsolicitedHandler("MONITOR", this::received);
    }

    public Jr310InternalInput getInput(int channel) {
        return m_inputs[channel - 1];
    }

    public Jr310InternalOutput getOutput(int channel) {
        return m_outputs[channel - 1];
    }

    /** takes a monitor packet: model inputs outputs closedInputs closedOutputs alarms1 alarms2 counts... */
    private void received(String[] words) {
        m_model = "JR" + words[0];
        INPUTS = Integer.parseInt(words[1]);
        int outputs = Integer.parseInt(words[2]);
        int closedIn = Integer.parseInt(words[3]), closedOut = Integer.parseInt(words[4]);
        int alarms1 = Integer.parseInt(words[5]), alarms2 = Integer.parseInt(words[6]);
        for (int i = 0; i < INPUTS; i++) {
            Jr310InternalInput input = m_inputs[i];
            input.m_state = closedIn >> i & 1;
            input.m_countAlarm1 = alarms1 >> i & 1;
            input.m_countAlarm2 = alarms2 >> i & 1;
            input.m_count = Long.parseLong(words[7 + i]);
            input.fireStateChange();
        }
        for (int i = 0; i < outputs; i++) {
            m_outputs[i].m_state = closedOut >> i & 1;
            m_outputs[i].fireStateChange();
        }
    }

    /** asks the device for a monitor packet now */
    public void requestMonitorPacket() throws NotYetConnectedException, NotLoggedInException {
        m_session.command("MONITOR");
    }

    /** each output whose bit is set in mask (bit 0 = output 1) takes its bit of states (1 closed) */
    public void blockSetRelay(int mask, int states) throws NotLoggedInException, NotYetConnectedException {
        m_session.command("BLOCKSET", Integer.toString(mask), Integer.toString(states));
    }

    /** each output whose bit is set in mask takes its bit of states for millis, then the other state */
    public void blockPulseRelay(int mask, int states, int millis) throws NotLoggedInException, NotYetConnectedException {
        m_session.command("BLOCKPULSE", Integer.toString(mask), Integer.toString(states), Integer.toString(millis));
    }
}
