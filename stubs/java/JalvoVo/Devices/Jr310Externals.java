// Replacement of the JalvoVo library (not the original): the device's expansion (1-Wire) modules.
package JalvoVo.Devices;

import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.JniorSession;

public class Jr310Externals {

    private final JniorSession m_session;

    public Jr310Externals(JniorSession session) {
        m_session = session;
    }

    /** builds the module objects from the device's answer to ENUMERATE */
    public Device[] build(String[] reply) {
        return new Device[0];
    }

    public void subscribe(Device[] devices) throws NotYetConnectedException, NotYetImplementedException {
    }

    public void unsubscribe(Device[] devices) throws NotYetConnectedException, NotYetImplementedException {
    }
}
