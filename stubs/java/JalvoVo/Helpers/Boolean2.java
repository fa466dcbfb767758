// Replacement of the JalvoVo library (not the original): lenient boolean of registry and table values.
package JalvoVo.Helpers;

public class Boolean2 {

    private final boolean m_value;

    public Boolean2(Object value, int mode) {
        m_value = value instanceof Boolean ? (Boolean) value : parseBoolean(String.valueOf(value));
    }

    public boolean booleanValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return Boolean.toString(m_value);
    }

    public static boolean parseBoolean(String s) {
        if (s == null) {
            return false;
        }
        s = s.trim().toLowerCase();
        return s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("on") || s.equals("enabled");
    }
}
