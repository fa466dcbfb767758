/*
 * Tests the top-level window made by Jr310Main.main, which holds one Jr310Main per session as a
 * tab. startMain finds that frame as the showing JFrame with an empty title, and tab(i) casts a
 * tab's component back to its Jr310Main. One test has a device connect in to the window and then
 * drop its session. The other opens tabs for two devices and removes them through Escape and the
 * tab popup. tearDown closes the frame if it is still open, then both fixtures.
 */
package RalveTor;

import RalveTor.Devices.Jr310Input;
import StandIn.JniorDevice;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static RalveTor.DeviceFixture.*;
import static org.junit.Assert.*;

/** The main window as Jr310Main.main makes it: its tabs, and devices that connect to it. */
public class MainWindowTest {

    private final DeviceFixture f = new DeviceFixture();
    /** a second device */
    private final DeviceFixture g = new DeviceFixture();
    /**
     * Set by startMain; a test that closes the frame itself sets it back to null so tearDown does
     * not close it twice.
     */
    private JFrame m_frame;
    private JTabbedPane m_tabs;

    @After
    public void tearDown() throws Exception {
        if (m_frame != null) {
            // A WINDOW_CLOSING event goes through the frame's own close handling, as the close
            // button would.
            SwingUtilities.invokeAndWait(() -> m_frame.dispatchEvent(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING)));
        }
        f.close();
        g.close();
    }

    private void startMain(String... args) {
        Jr310Main.main(args);
        waitFor("the main window", () -> {
            for (Window w : Window.getWindows()) {
                // The empty title is what picks the main window out from other showing frames.
                if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getTitle().isEmpty()) {
                    m_frame = (JFrame) w;
                    m_tabs = find(m_frame, JTabbedPane.class, null);
                    return true;
                }
            }
            return false;
        });
    }

    private Jr310Main tab(int i) {
        return (Jr310Main) m_tabs.getComponentAt(i);
    }

    /** right-click on the tab strip, then the item of its popup */
    private void popup(String item) throws Exception {
        // A BUTTON3 release with the popup-trigger flag set is what opens the tab strip's menu.
        SwingUtilities.invokeAndWait(() -> m_tabs.dispatchEvent(new MouseEvent(m_tabs, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
        for (JMenuItem m : all(m_frame.getLayeredPane(), JMenuItem.class)) {
            if (m.isShowing() && m.getText().equals(item)) {
                // invokeLater because the item may open a modal dialog, which the caller then
                // answers.
                SwingUtilities.invokeLater(m::doClick);
                return;
            }
        }
        fail("no " + item + " in the popup");
    }

    @Test
    public void aDeviceThatConnectsGetsATabWithItsDataAndClosingTheWindowDropsIt() throws Exception {
        startMain();
        answer(dialog("Connect to JNIOR"), "host", "", "ok");
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Each octet is in 1..254. The random address lets the tab title identify this device.
        String address = "127." + r.nextInt(1, 255) + "." + r.nextInt(1, 255) + ".1";
        // The device connects in to the window on port 9200, instead of the window dialling out to
        // it.
        f.device = new JniorDevice("--address", address, "--connect", "127.0.0.1:9200");
        // The description is written before start, so it is in the device's I/O from its first
        // session.
        f.device.write("IO/Inputs/din1/Desc", "Door");
        f.device.start();
        waitFor("the device's tab", () -> m_tabs.getTabCount() == 1 && m_tabs.getTitleAt(0).equals(address));
        Jr310Main main = tab(0);
        JLabel serial = field(main, "lblSerialNumber");
        waitFor("its About data", () -> serial.getText().startsWith("6310"));
        waitFor("its I/O", () -> main.getInput(1) != null && "Door".equals(main.getInput(1).getDescription()));
        // the device drops the session: its tab shows it, and the device's next session gets a tab of its own
        f.device.m_sessions.get(0).close();
        waitFor("the loss", () -> main.m_blur.isShowing() && text(main.m_details).contains("Connection Lost."));
        // The lost tab stays in place and the device's next session gets its own tab, so the count
        // becomes 2.
        waitFor("the next session's tab", () -> m_tabs.getTabCount() == 2);
        SwingUtilities.invokeAndWait(() -> m_frame.dispatchEvent(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING)));
        m_frame = null;
        waitFor("the disconnect", () -> f.device.m_sessions.isEmpty());
    }

    @Test
    public void newTabKeepsTheFirstEscRemovesTheFirstAndCloseTabTheSelected() throws Exception {
        f.startDevice("--model", "412");
        f.device.write("JniorServer/Anonymous", "256");
        g.startDevice();
        g.device.write("JniorServer/Anonymous", "256");
        // Passing the address and port makes main open the first tab itself, without a dialog.
        startMain(f.address, Integer.toString(f.port));
        waitFor("the first tab's login", () -> m_tabs.getTabCount() == 1 && tab(0).m_session.getLoginProperties().getLoginLevel() == 256);
        Jr310Main first = tab(0);
        popup("New Tab");
        javax.swing.JDialog connect = dialog("Connect to JNIOR");
        // a port that is not a number keeps the dialog open
        answer(connect, "port", "92x1", "ok");
        assertTrue(connect.isShowing());
        SwingUtilities.invokeAndWait(() -> find(connect, JTextField.class, "port").setText(Integer.toString(g.port)));
        answer(connect, "host", g.address, "ok");
        waitFor("the second tab's login", () -> m_tabs.getTabCount() == 2
                && tab(1).m_session.getLoginProperties().getLoginLevel() == 256);
        // The new tab is added after the first one, and the first tab's panel stays the same
        // object.
        assertSame(first, tab(0));
        Jr310Main second = tab(1);
        // each tab is laid out for its own model: 4 inputs and 12 outputs, then 8 and 8
        assertEquals(4, all(first, Jr310Input.class).size());
        assertEquals(8, all(second, Jr310Input.class).size());

        // The key event is handed straight to each listener, so it does not depend on which
        // component has focus.
        KeyEvent esc = new KeyEvent(m_tabs, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
        SwingUtilities.invokeAndWait(() -> {
            for (KeyListener l : m_tabs.getKeyListeners()) {
                l.keyPressed(esc);
            }
        });
        // Escape removes the first tab even though it may not be the selected one, and disconnects
        // its session.
        waitFor("the first tab to go", () -> m_tabs.getTabCount() == 1 && tab(0) == second);
        assertFalse(first.m_session.isConnected());

        popup("Close Tab");
        waitFor("the second tab to go", () -> m_tabs.getTabCount() == 0 && !second.m_session.isConnected());
        // Both devices report no sessions, showing that the disconnects reached the device side.
        waitFor("the devices to see both go", () -> f.device.m_sessions.isEmpty() && g.device.m_sessions.isEmpty());
    }
}
