// Replacement of the JalvoVo library (not the original): shows the hint of a component in the status bar label.
package JalvoVo.Helpers.StatusBar;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Keeps the hint text registered for each component and shows it in the
 * status bar label when asked to (the components call setStatusBarText and
 * clearStatusBarText from their own mouse handlers).
 */
public class StatusBarInfo {

    private final JLabel label;
    // components that are gone (e.g. panels rebuilt on reconnect) drop out by themselves
    private final Map<Object, String> hints = Collections.synchronizedMap(new WeakHashMap<Object, String>());

    public StatusBarInfo(JLabel label) {
        this.label = label;
    }

    public void addStatusBarInfo(StatusBarData data) {
        if (data != null && data.component != null) {
            hints.put(data.component, data.text);
        }
    }

    public void setStatusBarText(Object source) {
        String text = source == null ? null : hints.get(source);
        show(text == null ? " " : text);
    }

    /** a blank, not an empty text, which would leave the status row no height */
    public void clearStatusBarText() {
        show(" ");
    }

    private void show(final String text) {
        if (label == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            label.setText(text);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    label.setText(text);
                }
            });
        }
    }
}
