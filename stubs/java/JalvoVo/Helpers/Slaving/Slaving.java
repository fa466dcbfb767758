// Replacement of the JalvoVo library (not the original): the slaving of a relay output, the key IO/Outputs/rout<n>/Slave.
package JalvoVo.Helpers.Slaving;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.RequiresRebootException;
import JalvoVo.JniorSession;

public class Slaving {

    private final JniorSession m_session;

    public Slaving(JniorSession session) {
        m_session = session;
    }

    public void get(int channel) throws CommandTimeoutException, NotYetConnectedException {
    }

    public void set(int channel, String remoteIo) {
    }

    public void set(int channel, String host, int port, String username, String password, String remoteIo) {
    }

    public void commit() throws NotYetConnectedException, RequiresRebootException, NotLoggedInException, CommandTimeoutException {
    }

    public String getHost() {
        return "";
    }

    public int getPort() {
        return 0;
    }

    public String getUsername() {
        return "";
    }

    public String getPassword() {
        return "";
    }

    public String getRemoteIoPoint() {
        return "";
    }
}
