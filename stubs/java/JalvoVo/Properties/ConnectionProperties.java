// Replacement of the JalvoVo library (not the original): where a session connects and how often it retries.
package JalvoVo.Properties;

public class ConnectionProperties {

    private final String m_host;
    private int m_port;
    private int m_retryCount;
    private int m_retryTimeout = 10000;
    private int m_retriesLeft;

    public ConnectionProperties(String host, int port) {
        m_host = host;
        m_port = port;
    }

    public String getHostAddress() {
        return m_host;
    }

    public int getPort() {
        return m_port;
    }

    public void setPort(int port) {
        m_port = port;
    }

    public void setRetryCount(int count) {
        m_retryCount = count;
        m_retriesLeft = count;
    }

    public int getRetryCount() {
        return m_retryCount;
    }

    public void setRetryTimeout(int millis) {
        m_retryTimeout = millis;
    }

    public int getRetryTimeout() {
        return m_retryTimeout;
    }

    public int getRetriesLeft() {
        return m_retriesLeft;
    }

    public void setRetriesLeft(int retriesLeft) {
        m_retriesLeft = retriesLeft;
    }
}
