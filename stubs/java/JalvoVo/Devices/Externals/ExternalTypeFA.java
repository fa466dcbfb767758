// Replacement of the JalvoVo library (not the original): the control panel module.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.JniorSession;

public class ExternalTypeFA extends Device {

    public ExternalTypeFA(JniorSession session, long address) {
        super(session, address);
    }
}
