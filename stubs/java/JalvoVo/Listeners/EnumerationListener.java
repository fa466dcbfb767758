// Replacement of the JalvoVo library (not the original): the expansion modules a device reports.
package JalvoVo.Listeners;

import JalvoVo.Devices.Device;
import java.util.EventObject;

public interface EnumerationListener {

    void enumerationReceived(EventObject evt, Device[] devices);
}
