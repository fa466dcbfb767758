// Replacement of the JalvoVo library (not the original): the slaving of a relay output, the key IO/Outputs/rout<n>/Slave.
// Its value is "<io point>" for a point of this device, "<io point>,<user>,<password>,<host>:<port>"
// for a point of another JNIOR; slaving starts at boot, so commit() ends in a RequiresRebootException.
package JalvoVo.Helpers.Slaving;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.RequiresRebootException;
import JalvoVo.JniorSession;

public class Slaving {

    private final JniorSession m_session;
    private int m_channel;
    private String m_remoteIo = "";
    private String m_username = "";
    private String m_password = "";
    private String m_host = "";
    private int m_port = 0;

    public Slaving(JniorSession session) {
        m_session = session;
    }

    private String key() {
        return "IO/Outputs/rout" + m_channel + "/Slave";
    }

    /** reads the slaving of the output (1-based) from the device */
    public void get(int channel) throws CommandTimeoutException, NotYetConnectedException {
        m_channel = channel;
        String value = m_session.call("READ", key())[0];
        String[] parts = (value == null ? "" : value).split(",", -1);
        if (parts.length < 4) {
            set(channel, parts[0]);
            return;
        }
        String host = parts[3];
        int port = 0;
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            port = Integer.parseInt(host.substring(colon + 1).trim());
            host = host.substring(0, colon);
        }
        set(channel, host, port, parts[1], parts[2], parts[0]);
    }

    /** slaves the output to a point of this device */
    public void set(int channel, String remoteIo) {
        set(channel, "", 0, "", "", remoteIo);
    }

    /** slaves the output to a point of the JNIOR at host:port */
    public void set(int channel, String host, int port, String username, String password, String remoteIo) {
        m_channel = channel;
        m_host = host;
        m_port = port;
        m_username = username;
        m_password = password;
        m_remoteIo = remoteIo;
    }

    /** the key's value, in the form given at the top of this file */
    private String value() {
        if (m_host.isEmpty()) {
            return m_remoteIo;
        }
        return m_remoteIo + "," + m_username + "," + m_password + "," + m_host + ":" + m_port;
    }

    /** writes the key; the device takes it at its next boot */
    public void commit() throws NotYetConnectedException, RequiresRebootException, NotLoggedInException, CommandTimeoutException {
        m_session.callLoggedIn("WRITE", key(), value());
        throw new RequiresRebootException("Slaving of rout" + m_channel + " starts at the next boot");
    }

    public String getHost() {
        return m_host;
    }

    public int getPort() {
        return m_port;
    }

    public String getUsername() {
        return m_username;
    }

    public String getPassword() {
        return m_password;
    }

    public String getRemoteIoPoint() {
        return m_remoteIo;
    }
}
