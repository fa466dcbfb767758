// Replacement of the JalvoVo library (not the original): the 4-channel RTD module; a channel
// without a sensor reads 0xFFFF.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.JniorSession;

public class ExternalTypeFC extends Device {

    private final double[] m_celsius = new double[4];

    public ExternalTypeFC(JniorSession session, long address) {
        super(session, address);
    }

    /** channel 1..4 */
    public double getCelsius(int channel) {
        return m_celsius[channel - 1];
    }

    public double getFahrenheit(int channel) {
        return m_celsius[channel - 1] * 9 / 5 + 32;
    }

    @Override
    protected void update(double[] values) {
        System.arraycopy(values, 0, m_celsius, 0, m_celsius.length);
    }
}
