// Replacement of the JalvoVo library (not the original): the 4-relay module.
package JalvoVo.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.JniorSession;

public class ExternalTypeFB extends Device {

    public ExternalTypeFB(JniorSession session, long address) {
        super(session, address);
    }

    public int getState(int channel) {
        return 0;
    }

    public void open(int channel) throws NotYetImplementedException, CommandTimeoutException, NotYetConnectedException {
    }

    public void close(int channel) throws NotYetImplementedException, CommandTimeoutException, NotYetConnectedException {
    }

    public void toggle(int channel) throws NotYetImplementedException, NotYetConnectedException {
    }

    public void pulse(int channel, int states, int millis) throws NotYetImplementedException, CommandTimeoutException, NotYetConnectedException {
    }
}
