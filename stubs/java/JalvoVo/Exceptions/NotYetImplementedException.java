// Replacement of the JalvoVo library (not the original): the feature is not implemented for this device.
package JalvoVo.Exceptions;

public class NotYetImplementedException extends Exception {

    public NotYetImplementedException(String message) {
        super(message);
    }
}
