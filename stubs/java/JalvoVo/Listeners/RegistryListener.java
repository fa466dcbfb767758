// Replacement of the JalvoVo library (not the original): registry values and folder listings.
package JalvoVo.Listeners;

import JalvoVo.Registry.RegistryKey;
import java.util.EventObject;

public interface RegistryListener {

    void onRegistryKeyReceived(EventObject evt, RegistryKey regKey);

    void onRegistryListReceived(EventObject evt, String parent, String[] nodes);
}
