// Replacement of the JalvoVo library (not the original): credentials of a login and the level it gave.
package JalvoVo.Properties;

public class LoginProperties {

    private final String m_username;
    private final String m_password;
    private int m_loginLevel = -1;

    public LoginProperties(String username, String password, boolean anonymousOff) {
        m_username = username;
        m_password = password;
    }

    public String getUsername() {
        return m_username;
    }

    public String getPassword() {
        return m_password;
    }

    public int getLoginLevel() {
        return m_loginLevel;
    }

    public void setLoginLevel(int level) {
        m_loginLevel = level;
    }
}
