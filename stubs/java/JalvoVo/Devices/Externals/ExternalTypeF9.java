// Replacement of the JalvoVo library (not the original): the 3-channel dimmer module.
package JalvoVo.Devices.Externals;

import JalvoVo.JniorSession;

public class ExternalTypeF9 extends ExternalAnalog {

    public ExternalTypeF9(JniorSession session, long address) {
        super(session, address, 0, 3);
    }
}
