// Replacement of the JalvoVo library (not the original): events of a login.
package JalvoVo.Listeners;

import JalvoVo.Properties.LoginProperties;
import java.util.EventObject;

public interface LoginListener {

    void onLoginSent(EventObject evt, LoginProperties loginProperties);

    void onLoginSuccess(EventObject evt, LoginProperties loginProperties);

    void onLoginFailed(EventObject evt, LoginProperties loginProperties);
}
