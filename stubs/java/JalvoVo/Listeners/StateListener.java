// Replacement of the JalvoVo library (not the original): state changes of inputs, outputs and modules.
package JalvoVo.Listeners;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Jr310Internals;
import java.util.EventObject;

public interface StateListener {

    void onStateChange(EventObject evt, Device device);

    void onMonitorPacketReceived(EventObject evt, Jr310Internals internals);
}
