/*
 * Checks JNIORTable's change tracking and ConfigBase.getEmailValue on tables built directly over a
 * DefaultTableModel, with no device or window. Each table reports its ConfigListener callbacks
 * into heard. The tests poll heard with waitFor instead of checking it straight after an edit.
 */
package RalveTor.Configure;

import RalveTor.Configure.Table.JNIORTable;

import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import static RalveTor.DeviceFixture.waitFor;
import static org.junit.Assert.*;

/** The rules the configuration tabs rest on: a table's change tracking and undo, and the e-mail setting of a row. */
public class ConfigRulesTest {

    /**
     * A Vector, because the listener may add entries on another thread while the test reads them.
     */
    private final List<String> heard = new Vector<>();

    private JNIORTable table(Object[][] rows) {
        JNIORTable table = new JNIORTable();
        table.setModel(new DefaultTableModel(rows, new Object[]{"name", "enabled", "profile"}));
        table.addConfigListener(new ConfigListener() {
            public void onChangeMade(EventObject evt) {
                heard.add("change");
            }

            public void onChangesUndone(EventObject evt) {
                heard.add("undone");
            }
        });
        return table;
    }

    @Test
    public void aTableTracksEditsNotLoadsAndUndoesThem() {
        JNIORTable table = table(new Object[][]{{"din 1", null, null}});
        // setDataAt is the loading path: the value becomes the loaded one and is not counted in
        // the undo buffer, unlike setValueAt.
        table.setDataAt(0, 2, "loaded");
        assertEquals(0, table.getUndoBufferSize());
        table.setValueAt("edited", 0, 2);
        assertEquals(1, table.getUndoBufferSize());
        waitFor("the change", () -> heard.contains("change"));
        table.setDataAt(0, 2, "loaded again");
        assertEquals("a load does not overwrite an edit", "edited", table.getValueAt(0, 2));
        table.setValueAt("loaded", 0, 2);
        assertEquals("editing back to the loaded value undoes the change", 0, table.getUndoBufferSize());
        waitFor("the undo", () -> heard.contains("undone"));
        table.setValueAt("again", 0, 2);
        // revert restores the loaded value and leaves getDataChange null, so nothing is pending.
        table.revert();
        assertEquals("loaded", table.getValueAt(0, 2));
        assertNull(table.getDataChange());
    }

    @Test
    public void aRowAddedOrAColumnShownAgainKeepsTheLoadedValues() {
        JNIORTable table = table(new Object[][]{{"din 1", null, null}});
        table.setDataAt(0, 2, "loaded");
        ((DefaultTableModel) table.getModel()).addRow(new Object[]{"din 2", null, null});
        table.setValueAt("edited", 0, 2);
        table.setValueAt("loaded", 0, 2);
        assertEquals(0, table.getUndoBufferSize());
        // Hiding and then showing column 2 must bring back the same column, with its name and its
        // loaded value.
        table.hideColumn(2);
        table.showColumn(2);
        assertEquals("profile", table.getColumnName(2));
        table.setValueAt("edited", 0, 2);
        table.setValueAt("loaded", 0, 2);
        assertEquals(0, table.getUndoBufferSize());
    }

    @Test
    public void theEmailValueJoinsEnabledAndProfile() {
        JNIORTable table = table(new Object[][]{
            {"a", true, "alerts"}, {"b", true, "<default>"}, {"c", false, "alerts"}, {"d", false, null}, {"e", true, null}});
        // A ConfigBase built only to reach getEmailValue; its abstract methods do nothing.
        ConfigBase pane = new ConfigBase(null) {
            public void getConfig(boolean explicit) {
            }

            public void unloadConfig() {
            }

            public boolean saveChanges() {
                return true;
            }

            public void cancelChanges() {
            }
        };
        // Traced row by row: enabled gives "enabled", and a profile that is neither null nor
        // "<default>" follows a comma. So row c, disabled with "alerts", gives ",alerts", and row
        // d, disabled with none, gives an empty string.
        String[] expected = {"enabled,alerts", "enabled", ",alerts", "", "enabled"};
        for (int row = 0; row < expected.length; row++) {
            // Column 1 holds the enabled flags; the profiles are in column 2.
            assertEquals(expected[row], pane.getEmailValue(table, row, 1));
        }
    }
}
