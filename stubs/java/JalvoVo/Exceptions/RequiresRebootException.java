// Replacement of the JalvoVo library (not the original): the setting is saved but takes effect after a reboot.
package JalvoVo.Exceptions;

public class RequiresRebootException extends Exception {

    public RequiresRebootException(String message) {
        super(message);
    }
}
