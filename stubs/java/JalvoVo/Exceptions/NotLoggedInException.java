// Replacement of the JalvoVo library (not the original): the operation needs a login.
package JalvoVo.Exceptions;

public class NotLoggedInException extends Exception {

    public NotLoggedInException(String message) {
        super(message);
    }
}
