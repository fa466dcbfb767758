// Replacement of the JalvoVo library (not the original): the 10 V analog module.
package JalvoVo.Devices.Externals;

import JalvoVo.JniorSession;

public class ExternalTypeFD extends ExternalAnalog {

    public ExternalTypeFD(JniorSession session, long address) {
        super(session, address, 4, 2);
    }
}
