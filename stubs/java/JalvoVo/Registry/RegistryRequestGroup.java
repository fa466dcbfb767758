// Replacement of the JalvoVo library (not the original): the progress of several registry requests together.
package JalvoVo.Registry;

import java.util.Vector;

public class RegistryRequestGroup {

    private final Vector<RegistryRequest> m_requests = new Vector<>();

    public void add(RegistryRequest request) {
        m_requests.add(request);
    }

    public double getPercentReceived() {
        int keys = 0, received = 0;
        for (RegistryRequest request : m_requests.toArray(new RegistryRequest[0])) {
            keys += request.m_keys.size();
            received += request.received();
        }
        return keys == 0 ? 100.0 : 100.0 * received / keys;
    }
}
