// Replacement of the JalvoVo library (not the original): the session has no connection.
package JalvoVo.Exceptions;

public class NotYetConnectedException extends Exception {

    public NotYetConnectedException(String message) {
        super(message);
    }
}
