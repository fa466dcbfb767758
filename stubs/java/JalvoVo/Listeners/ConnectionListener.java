// Replacement of the JalvoVo library (not the original): events of a session's connection.
package JalvoVo.Listeners;

import java.util.EventObject;

public interface ConnectionListener {

    void onConnectionSuccess(EventObject evt, boolean reconnected);

    void onConnectionAttempt(EventObject evt, boolean retry);

    void onConnectionFailed(EventObject evt);

    void onConnectionLost(EventObject evt, boolean reconnect);

    void onQueryForPortAttempt(EventObject evt);

    void onQueryForPortSuccess(EventObject evt, int port);
}
