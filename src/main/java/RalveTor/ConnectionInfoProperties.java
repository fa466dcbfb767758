package RalveTor;

/**
 * Host and port of a JNIOR, as entered in the connection dialog.
 */
public class ConnectionInfoProperties {

    private final String host;
    private final int port;

    public ConnectionInfoProperties(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
