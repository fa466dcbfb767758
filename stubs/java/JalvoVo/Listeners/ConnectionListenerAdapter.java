// Replacement of the JalvoVo library (not the original): a ConnectionListener that ignores every event.
package JalvoVo.Listeners;

import java.util.EventObject;

public class ConnectionListenerAdapter implements ConnectionListener {

    public void onConnectionSuccess(EventObject evt, boolean reconnected) {
    }

    public void onConnectionAttempt(EventObject evt, boolean retry) {
    }

    public void onConnectionFailed(EventObject evt) {
    }

    public void onConnectionLost(EventObject evt, boolean reconnect) {
    }

    public void onQueryForPortAttempt(EventObject evt) {
    }

    public void onQueryForPortSuccess(EventObject evt, int port) {
    }
}
