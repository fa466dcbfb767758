// Replacement of the JalvoVo library (not the original): a telnet client of the device's command line (port 23).
package JalvoVo.Helpers.Telnet;

import java.io.IOException;

public class TelnetProtocol {

    private final String m_host;

    public TelnetProtocol(String host) {
        m_host = host;
    }

    public void addTelnetListener(TelnetListener l) {
    }

    public void send(String s) {
    }

    public void sendCommand(String s) {
    }

    public String getUnprocessedData() {
        return "";
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() throws IOException {
    }
}
