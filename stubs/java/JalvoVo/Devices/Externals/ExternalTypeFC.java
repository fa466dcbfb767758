// Replacement of the JalvoVo library (not the original): the 4-channel RTD module.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.JniorSession;

public class ExternalTypeFC extends Device {

    public ExternalTypeFC(JniorSession session, long address) {
        super(session, address);
    }

    public double getCelsius(int channel) {
        return 0;
    }

    public double getFahrenheit(int channel) {
        return 0;
    }
}
