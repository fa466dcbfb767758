// Replacement of the JalvoVo library (not the original): an analog expansion module, values in counts of 0..65520.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.JniorSession;

public class ExternalAnalog extends Device {

    public ExternalAnalog(JniorSession session, long address) {
        super(session, address);
    }

    public double getIn(int channel) {
        return 0;
    }

    public double getOut(int channel) {
        return 0;
    }

    public void setOut(int channel, double value) {
    }
}
