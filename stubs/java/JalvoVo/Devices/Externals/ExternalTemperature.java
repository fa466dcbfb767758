// Replacement of the JalvoVo library (not the original): a temperature probe.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.JniorSession;

public class ExternalTemperature extends Device {

    private double m_celsius;

    public ExternalTemperature(JniorSession session, long address) {
        super(session, address);
    }

    public double getCelsius() {
        return m_celsius;
    }

    @Override
    protected void update(double[] values) {
        m_celsius = values[0];
    }
}
