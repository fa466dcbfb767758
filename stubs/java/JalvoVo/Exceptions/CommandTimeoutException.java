// Replacement of the JalvoVo library (not the original): a command was sent but no answer came in time.
package JalvoVo.Exceptions;

public class CommandTimeoutException extends Exception {

    public CommandTimeoutException(String message) {
        super(message);
    }
}
