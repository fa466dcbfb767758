// Replacement of the JalvoVo library (not the original): the device's registry, read, written,
// listed and subscribed through the session.  Values reach the keys on the session's reader
// thread, so a blocking read returns with them; the listeners hear of them on the session's
// registry thread, and a request counts a key as received once its listeners have heard of it.
package JalvoVo.Registry;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;
import JalvoVo.Listeners.RegistryListener;

import java.util.Vector;
import java.util.concurrent.CompletableFuture;

public class Registry {

    private final JniorSession m_session;
    private final Vector<RegistryListener> m_listeners = new Vector<>();
    private final Vector<RegistryRequest> m_subscribed = new Vector<>();

    public Registry(JniorSession session) {
        m_session = session;
        session.setUnsolicitedHandler("REGISTRY", this::changed);
    }

    public RegistryKey getRegKey(String key) {
        return new RegistryKey(key, "", "");
    }

    public RegistryKey getRegKey(String key, String value) {
        return new RegistryKey(key, value, value);
    }

    public RegistryKey getRegKey(String key, String defaultValue, boolean useDefault) {
        return new RegistryKey(key, defaultValue, useDefault ? defaultValue : "");
    }

    public void addRegistryListener(RegistryListener l) {
        if (!m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    public String readRegistry(String key) throws CommandTimeoutException, NotYetConnectedException {
        return readRegistry(key, "");
    }

    public String readRegistry(String key, String defaultValue) throws CommandTimeoutException, NotYetConnectedException {
        String value = m_session.call("READ", key)[0];
        return value != null ? value : defaultValue;
    }

    public void readRegistry(RegistryRequest request) throws CommandTimeoutException, NotYetConnectedException {
        readRegistry(request, false, false);
    }

    public void readRegistry(RegistryRequest request, boolean subscribe, boolean blocking) throws CommandTimeoutException, NotYetConnectedException {
        request(subscribe ? "SUBSCRIBE" : "READ", request, blocking);
    }

    public void subscribeRegistry(RegistryKey key) throws CommandTimeoutException, NotYetConnectedException {
        RegistryRequest request = new RegistryRequest();
        request.addKey(key);
        subscribeRegistry(request);
    }

    public void subscribeRegistry(RegistryRequest request) throws CommandTimeoutException, NotYetConnectedException {
        m_subscribed.add(request);
        request("SUBSCRIBE", request, false);
    }

    public void unsubscribeRegistry(RegistryRequest request) throws CommandTimeoutException, NotYetConnectedException {
        for (RegistryRequest subscribed : m_subscribed.toArray(new RegistryRequest[0])) {
            for (RegistryKey key : request.getAllKeys()) {
                subscribed.m_keys.removeIf(k -> k.getKey().equalsIgnoreCase(key.getKey()));
            }
            if (subscribed.m_keys.isEmpty()) {
                m_subscribed.remove(subscribed);
            }
        }
        m_session.call(words("UNSUBSCRIBE", request, false));
    }

    public void writeRegistry(String key, String value) throws CommandTimeoutException, NotYetConnectedException, NotLoggedInException {
        m_session.callLoggedIn("WRITE", key, value);
    }

    public void writeRegistry(RegistryRequest request, boolean blocking) throws CommandTimeoutException, NotYetConnectedException, NotLoggedInException {
        String[] words = words("WRITE", request, true);
        if (blocking) {
            m_session.callLoggedIn(words);
        } else {
            m_session.command(words);
        }
    }

    public String[] listRegistry(String path) throws CommandTimeoutException, NotYetConnectedException {
        return listRegistry(path, false);
    }

    /** lists a folder (folders end with "/"); the listeners hear of it too */
    public String[] listRegistry(final String path, boolean blocking) throws CommandTimeoutException, NotYetConnectedException {
        final CompletableFuture<String[]> result = new CompletableFuture<>();
        m_session.send(nodes -> {
            if (nodes != null) {
                for (final RegistryListener l : m_listeners.toArray(new RegistryListener[0])) {
                    m_session.registryEvent(() -> l.onRegistryListReceived(m_session.event(), path, nodes.clone()));
                }
            }
            result.complete(nodes);
        }, "LIST", path);
        return blocking ? JniorSession.await(result, "LIST") : null;
    }

    public void removeFolder(String path) throws CommandTimeoutException, NotYetConnectedException, NotLoggedInException {
        m_session.callLoggedIn("REMOVEFOLDER", path);
    }

    /** the session is new: the device holds none of the old subscriptions */
    public void reset() {
        m_subscribed.clear();
    }

    private void request(String command, final RegistryRequest request, boolean blocking) throws CommandTimeoutException, NotYetConnectedException {
        request.restart();
        final RegistryKey[] keys = request.getAllKeys();
        final CompletableFuture<String[]> result = new CompletableFuture<>();
        m_session.send(values -> {
            for (int i = 0; values != null && i < keys.length; i++) {
                keys[i].received(values[i]);
            }
            for (RegistryKey key : keys) {
                deliver(request, key);
            }
            result.complete(values);
        }, words(command, request, false));
        if (blocking) {
            JniorSession.await(result, command);
        }
    }

    private void deliver(final RegistryRequest request, final RegistryKey key) {
        m_session.registryEvent(() -> {
            for (RegistryListener l : request.m_listeners.toArray(new RegistryListener[0])) {
                l.onRegistryKeyReceived(m_session.event(), key);
            }
            for (RegistryListener l : key.m_listeners.toArray(new RegistryListener[0])) {
                l.onRegistryKeyReceived(m_session.event(), key);
            }
            request.received(key);
        });
    }

    /** the device reports a change of a subscribed key */
    private void changed(String[] change) {
        for (RegistryRequest request : m_subscribed.toArray(new RegistryRequest[0])) {
            for (RegistryKey key : request.getAllKeys()) {
                if (key.getKey().equalsIgnoreCase(change[0])) {
                    key.received(change[1]);
                    deliver(request, key);
                }
            }
        }
    }

    private static String[] words(String command, RegistryRequest request, boolean values) {
        RegistryKey[] keys = request.getAllKeys();
        String[] words = new String[1 + keys.length * (values ? 2 : 1)];
        words[0] = command;
        for (int i = 0, w = 1; i < keys.length; i++) {
            words[w++] = keys[i].getKey();
            if (values) {
                words[w++] = keys[i].getValue();
            }
        }
        return words;
    }
}
