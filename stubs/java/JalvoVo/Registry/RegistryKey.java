// Replacement of the JalvoVo library (not the original): one registry key, its value and its listeners.
package JalvoVo.Registry;

import JalvoVo.Listeners.RegistryListener;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistryKey {

    private static final Pattern INPUT = Pattern.compile("^IO/Inputs/din(\\d+)/", Pattern.CASE_INSENSITIVE);
    private static final Pattern OUTPUT = Pattern.compile("^IO/Outputs/rout(\\d+)/", Pattern.CASE_INSENSITIVE);

    private final String m_key;
    private final String m_default;
    private volatile String m_value;
    final Vector<RegistryListener> m_listeners = new Vector<>();

    RegistryKey(String key, String value, String defaultValue) {
        m_key = key;
        m_value = value;
        m_default = defaultValue;
    }

    public String getKey() {
        return m_key;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    /** takes the value the device reported; a key the device does not have gets the default */
    void received(String value) {
        m_value = value != null ? value : m_default;
    }

    public int getInputChannelNumber() {
        return channel(INPUT);
    }

    public int getOutputChannelNumber() {
        return channel(OUTPUT);
    }

    private int channel(Pattern pattern) {
        Matcher m = pattern.matcher(m_key);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    public void addRegistryListener(RegistryListener l) {
        m_listeners.add(l);
    }

    @Override
    public String toString() {
        return m_key + " = " + m_value;
    }
}
