// Replacement of the JalvoVo library (not the original): counts of the protocol's traffic.
package JalvoVo.Listeners;

import java.util.EventObject;

public interface ProtocolListener {

    void onBytesSent(EventObject evt, int writes, long bytesWritten);

    void onBytesRead(EventObject evt, int reads, long bytesRead);
}
