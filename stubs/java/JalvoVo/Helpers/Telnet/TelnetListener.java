// Replacement of the JalvoVo library (not the original): what arrives on a telnet connection.
package JalvoVo.Helpers.Telnet;

import java.util.EventObject;

public interface TelnetListener {

    void GetResponse(String txt, boolean echo);

    void Message(String txt);

    void connectionLost(EventObject evt);
}
