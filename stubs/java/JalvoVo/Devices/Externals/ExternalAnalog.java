// Replacement of the JalvoVo library (not the original): an analog expansion module, values in counts of 0..65520.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.JniorSession;

public class ExternalAnalog extends Device {

    /** the full scale of the module's counts */
    private static final double FULL_SCALE = 65520;

    private final double[] m_in;
    private final double[] m_out;

    protected ExternalAnalog(JniorSession session, long address, int inputs, int outputs) {
        super(session, address);
        m_in = new double[inputs];
        m_out = new double[outputs];
    }

    /** an input in counts, channel 1.. */
    public double getIn(int channel) {
        return m_in[channel - 1];
    }

    /** an output in counts, channel 1.. */
    public double getOut(int channel) {
        return m_out[channel - 1];
    }

    /** sets an output in percent of the full scale; write() sends it */
    public void setOut(int channel, double value) {
        m_out[channel - 1] = Math.round(value * FULL_SCALE / 100);
    }

    @Override
    protected String[] outputWords() {
        String[] words = new String[m_out.length];
        for (int i = 0; i < words.length; i++) {
            words[i] = Long.toString((long) m_out[i]);
        }
        return words;
    }

    /** the inputs, then the outputs */
    @Override
    protected void update(double[] values) {
        System.arraycopy(values, 0, m_in, 0, m_in.length);
        System.arraycopy(values, m_in.length, m_out, 0, m_out.length);
    }
}
