/*
 * Tests the Registry Editor tab on a device logged in anonymously, with Test/A written before the
 * editor opens. setUp waits until the list shows the top keys. select walks the tree by node
 * names, keeping the last node in a field so that later calls continue below it. Buttons are
 * clicked with invokeLater and the dialogs they raise are answered. Waits check both that the veil
 * (m_blur) is hidden and that the list shows the expected "key = value" entries.
 */
package RalveTor.Registry;

import RalveTor.DeviceFixture;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static RalveTor.DeviceFixture.answer;
import static RalveTor.DeviceFixture.dialog;
import static RalveTor.DeviceFixture.field;
import static RalveTor.DeviceFixture.waitFor;

/** The Registry Editor tab against the device. */
public class RegistryEditorTest {

    private final DeviceFixture f = new DeviceFixture();
    private RegistryEditor editor;
    private JList list;
    /** the node of the tree clicked last */
    private DefaultMutableTreeNode selected;

    @Before
    public void setUp() throws Exception {
        f.connectAnonymous(256);
        f.loggedIn();
        // Written before the editor opens, so the first listing of Test/ already holds it.
        f.device.write("Test/A", "1");
        editor = f.open("Registry Editor", null, "m_registryEditor");
        list = field(editor, "lst_registry");
        waitFor("the top of the registry", () -> shows("$Model = 310"));
    }

    @After
    public void tearDown() throws Exception {
        f.close();
    }

    /**
     * A linear scan with an exact string match on the full "key = value" text.
     */
    private boolean shows(String entry) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (list.getModel().getElementAt(i).equals(entry)) {
                return true;
            }
        }
        return false;
    }

    private void click(String button) throws Exception {
        AbstractButton b = field(editor, button);
        // The button is awaited until enabled, and clicked later because it may open a modal
        // dialog that the test then answers.
        waitFor(button, b::isEnabled);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** clicks the nodes of the tree one after the other, below the last one clicked, each once it has come and the veil is gone */
    private void select(String... nodes) throws Exception {
        JTree tree = field(editor, "tree_registry");
        if (selected == null) {
            selected = (DefaultMutableTreeNode) tree.getModel().getRoot();
        }
        for (String name : nodes) {
            waitFor(name, () -> {
                // While the veil is showing the tree may be reloading, so its children are not
                // searched.
                if (f.main.m_blur.isVisible()) {
                    return false;
                }
                for (Enumeration<?> e = selected.children(); e.hasMoreElements(); ) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
                    if (child.getUserObject().equals(name)) {
                        selected = child;
                        return true;
                    }
                }
                return false;
            });
            // Selecting on the event thread is what makes the editor list that node.
            SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(selected.getPath())));
        }
    }

    @Test
    public void listsAFolderAndAddsAKeyToIt() throws Exception {
        select("Test/");
        waitFor("the folder", () -> shows("Test/A = 1"));
        click("btn_add_key");
        answer(dialog("Enter the registry key"), null, "B", "OK");
        answer(dialog("Enter the value for Test/B"), null, "2", "OK");
        waitFor("the new key", () -> "2".equals(f.device.get("Test/B")) && shows("Test/B = 2"));
    }

    @Test
    public void staysInUseAfterDeletingAKeyInAFolderAndRefreshingOverAKey() throws Exception {
        // The hour meter line is built from the device's current value before any edits, so it can
        // be found again after each reload.
        String hours = "IO/Inputs/din3/$HourMeter = " + f.device.get("IO/Inputs/din3/$HourMeter");
        f.device.write("IO/Inputs/din3/Desc", "Door");
        select("IO/", "Inputs/", "din3/");
        waitFor("the folder", () -> shows("IO/Inputs/din3/Desc = Door"));
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue("IO/Inputs/din3/Desc = Door", false));
        click("btn_delete_key");
        answer(dialog("Are you sure you want to delete"), null, null, "Yes");
        // The empty task lets the event thread handle the answered dialog before the wait below
        // starts.
        SwingUtilities.invokeAndWait(() -> { });
        waitFor("the editor back", () -> !f.main.m_blur.isVisible() && shows(hours) && !shows("IO/Inputs/din3/Desc = Door"));
        // a key chosen in the tree, then Refresh twice
        select("$HourMeter");
        // Refresh is clicked twice with a key chosen in the tree, and the editor must come back in
        // use each time.
        for (int i = 0; i < 2; i++) {
            AbstractButton refresh = field(editor, "btn_registry_refresh");
            SwingUtilities.invokeAndWait(refresh::doClick);
            waitFor("the refresh", () -> !f.main.m_blur.isVisible() && shows(hours));
        }
    }

    @Test
    public void refusesToEditDollarKeys() throws Exception {
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue("$Model = 310", false));
        click("btn_edit_key");
        answer(dialog("Dynamic Keys are not editable"), null, null, "OK");
    }

    @Test
    public void aDeleteOrRefreshTheDeviceRefusesIsToldAndLeavesTheEditorInUse() throws Exception {
        select("Test/");
        waitFor("the folder", () -> shows("Test/A = 1"));
        // Every WRITE and LIST now throws, so both the delete and the refresh below fail on the
        // device.
        f.device.handle("WRITE", true, (s, a) -> { throw new Exception("refused"); });
        f.device.handle("LIST", false, (s, a) -> { throw new Exception("refused"); });
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue("Test/A = 1", false));
        click("btn_delete_key");
        answer(dialog("Are you sure you want to delete"), null, null, "Yes");
        answer(dialog("Removing Key failed"), null, null, "OK");
        // After the error dialog, the veil must lift again so the editor is usable.
        waitFor("the editor back", () -> !f.main.m_blur.isVisible());
        click("btn_registry_refresh");
        answer(dialog("Updating Registry Editor failed"), null, null, "OK");
        waitFor("the editor back", () -> !f.main.m_blur.isVisible());
    }
}
