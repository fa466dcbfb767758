// Replacement of the JalvoVo library (not the original): an I/O object of the device, with its state listeners.
package JalvoVo.Devices;

import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.JniorSession;
import JalvoVo.Listeners.StateListener;

import java.util.Vector;

public class Device {

    protected final JniorSession m_session;
    protected final long m_address;
    protected final Vector<StateListener> m_stateListeners = new Vector<>();

    public Device(JniorSession session, long address) {
        m_session = session;
        m_address = address;
    }

    public String getHexAddress() {
        return String.format("%016X", m_address);
    }

    public void addStateListener(StateListener l) {
        if (!m_stateListeners.contains(l)) {
            m_stateListeners.add(l);
        }
    }

    /** tells the state listeners, on the session's event thread, that this device changed */
    protected void fireStateChange() {
        m_session.fire(m_stateListeners, l -> l.onStateChange(m_session.event(), this));
    }

    /** sends the outputs set on this object to the device */
    public void write() throws NotYetConnectedException, NotYetImplementedException {
        String[] outputs = outputWords();
        if (outputs == null) {
            throw new NotYetImplementedException("This device has no outputs");
        }
        String[] words = new String[outputs.length + 2];
        words[0] = "MODULEWRITE";
        words[1] = getHexAddress();
        System.arraycopy(outputs, 0, words, 2, outputs.length);
        m_session.send(null, words);
    }

    /** the words of the outputs for write(), null for a device without outputs */
    protected String[] outputWords() {
        return null;
    }

    /** takes the values of a state report of the device */
    protected void update(double[] values) {
    }
}
