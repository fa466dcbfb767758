// Replacement of the JalvoVo library (not the original): the 4-relay module.  open/close/toggle
// change the states kept here and pulse asks for a pulse; write() sends them.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.JniorSession;

public class ExternalTypeFB extends Device {

    private final int[] m_states = new int[4];
    /** the pulse asked for each channel, as "state:millis", or null */
    private final String[] m_pulses = new String[4];

    public ExternalTypeFB(JniorSession session, long address) {
        super(session, address);
    }

    /** 1 closed, 0 open; channel 1..4 */
    public int getState(int channel) {
        return m_states[channel - 1];
    }

    public void open(int channel) throws NotYetImplementedException, CommandTimeoutException, NotYetConnectedException {
        m_states[channel - 1] = 0;
    }

    public void close(int channel) throws NotYetImplementedException, CommandTimeoutException, NotYetConnectedException {
        m_states[channel - 1] = 1;
    }

    public void toggle(int channel) throws NotYetImplementedException, NotYetConnectedException {
        m_states[channel - 1] ^= 1;
    }

    /** puts the channel in the state for the milliseconds, then back */
    public void pulse(int channel, int states, int millis) throws NotYetImplementedException, CommandTimeoutException, NotYetConnectedException {
        m_pulses[channel - 1] = (states == 0 ? 0 : 1) + ":" + millis;
    }

    @Override
    protected String[] outputWords() {
        String[] words = new String[4];
        for (int i = 0; i < 4; i++) {
            words[i] = m_pulses[i] != null ? m_pulses[i] : Integer.toString(m_states[i]);
            m_pulses[i] = null;
        }
        return words;
    }

    @Override
    protected void update(double[] values) {
        for (int i = 0; i < 4; i++) {
            m_states[i] = (int) values[i];
        }
    }
}
