// Replacement of the JalvoVo library (not the original): a temperature probe.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.JniorSession;

public class ExternalTemperature extends Device {

    public ExternalTemperature(JniorSession session, long address) {
        super(session, address);
    }

    public double getCelsius() {
        return 0;
    }
}
