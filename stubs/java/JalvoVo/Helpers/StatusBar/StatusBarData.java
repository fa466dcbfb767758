// Replacement of the JalvoVo library (not the original): a component and its status bar hint.
package JalvoVo.Helpers.StatusBar;

import java.awt.Component;

public class StatusBarData {

    final Component component;
    final String text;

    public StatusBarData(Component component, String text) {
        this.component = component;
        this.text = text;
    }
}
