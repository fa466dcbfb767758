// Replacement of the JalvoVo library (not the original): a batch of registry keys, its listeners and its progress.
package JalvoVo.Registry;

import JalvoVo.Listeners.RegistryListener;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class RegistryRequest {

    final Vector<RegistryKey> m_keys = new Vector<>();
    final Vector<RegistryListener> m_listeners = new Vector<>();
    private final Set<RegistryKey> m_received = new HashSet<>();

    public void addKey(RegistryKey key) {
        m_keys.add(key);
    }

    public void addRegistryListener(RegistryListener l) {
        m_listeners.add(l);
    }

    public RegistryKey[] getAllKeys() {
        return m_keys.toArray(new RegistryKey[0]);
    }

    public double getPercentReceived() {
        return m_keys.isEmpty() ? 100.0 : 100.0 * received() / m_keys.size();
    }

    synchronized int received() {
        return m_received.size();
    }

    synchronized void restart() {
        m_received.clear();
    }

    synchronized void received(RegistryKey key) {
        m_received.add(key);
    }
}
