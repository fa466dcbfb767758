// Replacement of the JalvoVo library (not the original): the 4-20 mA analog module.
package JalvoVo.Devices.Externals;

import JalvoVo.JniorSession;

public class ExternalTypeFE extends ExternalAnalog {

    public ExternalTypeFE(JniorSession session, long address) {
        super(session, address, 4, 2);
    }
}
