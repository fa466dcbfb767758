// Replacement of the JalvoVo library (not the original): the device's expansion (1-Wire) modules.
package JalvoVo.Devices;

import JalvoVo.Devices.Externals.ExternalTemperature;
import JalvoVo.Devices.Externals.ExternalTypeF9;
import JalvoVo.Devices.Externals.ExternalTypeFA;
import JalvoVo.Devices.Externals.ExternalTypeFB;
import JalvoVo.Devices.Externals.ExternalTypeFC;
import JalvoVo.Devices.Externals.ExternalTypeFD;
import JalvoVo.Devices.Externals.ExternalTypeFE;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.JniorSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Jr310Externals {

    private final JniorSession m_session;
    /** the subscribed modules by hex address */
    private final Map<String, Device> m_subscribed = new ConcurrentHashMap<>();

    public Jr310Externals(JniorSession session) {
        m_session = session;
        session.setUnsolicitedHandler("MODULE", this::reported);
    }

    /** builds the module objects from the device's answer to ENUMERATE: one hex address a module */
    public Device[] build(String[] reply) {
        Device[] devices = new Device[reply.length];
        for (int i = 0; i < reply.length; i++) {
            devices[i] = create(Long.parseUnsignedLong(reply[i], 16));
        }
        return devices;
    }

    /** the class of the module's 1-Wire family code, the low byte of its address */
    private Device create(long address) {
        switch ((int) (address & 0xFF)) {
            case 0x10:
            case 0x28:
                return new ExternalTemperature(m_session, address);
            case 0xF9:
                return new ExternalTypeF9(m_session, address);
            case 0xFA:
                return new ExternalTypeFA(m_session, address);
            case 0xFB:
                return new ExternalTypeFB(m_session, address);
            case 0xFC:
                return new ExternalTypeFC(m_session, address);
            case 0xFD:
                return new ExternalTypeFD(m_session, address);
            case 0xFE:
                return new ExternalTypeFE(m_session, address);
            default:
                return new Device(m_session, address);
        }
    }

    /** asks the device for the state reports of the modules; their current state comes at once */
    public void subscribe(Device[] devices) throws NotYetConnectedException, NotYetImplementedException {
        for (Device device : devices) {
            m_subscribed.put(device.getHexAddress(), device);
        }
        m_session.send(null, words("MODULESUBSCRIBE", devices));
    }

    public void unsubscribe(Device[] devices) throws NotYetConnectedException, NotYetImplementedException {
        for (Device device : devices) {
            m_subscribed.remove(device.getHexAddress(), device);
        }
        m_session.send(null, words("MODULEUNSUBSCRIBE", devices));
    }

    private static String[] words(String command, Device[] devices) {
        String[] words = new String[devices.length + 1];
        words[0] = command;
        for (int i = 0; i < devices.length; i++) {
            words[i + 1] = devices[i].getHexAddress();
        }
        return words;
    }

    /** a state report: the module's hex address and its values */
    private void reported(String[] words) {
        Device device = m_subscribed.get(words[0]);
        if (device == null) {
            return;
        }
        double[] values = new double[words.length - 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = Double.parseDouble(words[i + 1]);
        }
        device.update(values);
        device.fireStateChange();
    }
}
