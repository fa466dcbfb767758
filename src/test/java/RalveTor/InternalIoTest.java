/*
 * Tests the Internal panel. Input changes are fed in through the device's console reader. Output
 * commands go through the panels' command methods, with their dialogs answered. Session rules for
 * latching, counters and login are checked directly. Each test uses a DeviceFixture closed in
 * tearDown. The helpers read panel labels reflectively and turn outputs 1 to 8 into a bit string,
 * so all states can be compared in one equals.
 */
package RalveTor;

import JalvoVo.Devices.Jr310InternalInput;
import JalvoVo.Exceptions.NotLoggedInException;
import RalveTor.Devices.Jr310InternalIo;
import RalveTor.Devices.Jr310Output;
import StandIn.JniorDevice;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static RalveTor.DeviceFixture.*;
import static org.junit.Assert.*;

/** The Internal panel: live inputs and outputs, output control, and the device rules they rest on. */
public class InternalIoTest {

    private final DeviceFixture f = new DeviceFixture();

    @After
    public void tearDown() throws Exception {
        f.close();
    }

    /** a line on the stand-in's standard input */
    private void console(String line) throws Exception {
        // The reader can hold several lines joined by \n, which run as separate commands in order;
        // the latch test uses this for a close then an open.
        f.device.readConsole(new BufferedReader(new StringReader(line)));
    }

    /**
     * Reflection failures become AssertionError, so this can be called inside waitFor lambdas
     * without a checked exception.
     */
    private static String label(Jr310InternalIo panel, String name) {
        try {
            return ((JLabel) field(panel, name)).getText();
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** the states the output panels show, output 1 first, 1 for closed */
    private String outputs() {
        // Only outputs 1 to 8 are read. Output 1 is the first character, so "00010000" means only
        // output 4 is closed.
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            s.append(label(f.main.getOutput(i), "txtStateDesc").equals("Closed") ? '1' : '0');
        }
        return s.toString();
    }

    /** chooses an item of a popup menu whose items go to the command method given */
    private static void menu(Consumer<ActionEvent> command, String item) {
        // A fresh JMenuItem is the event source carrying the item text. invokeLater keeps a modal
        // dialog opened by the command from blocking the test thread.
        SwingUtilities.invokeLater(() -> command.accept(new ActionEvent(new JMenuItem(item), 0, item)));
    }

    @Test
    public void inputChangesOnTheDeviceReachTheInputPanels() throws Exception {
        f.startDevice("--model", "412");
        // The input is closed before the connect, so only the state packet sent at login can show
        // it.
        console("din 1 1");
        // Anonymous access at 256 is written before the connect, so the login gets that level
        // without a password dialog.
        f.device.write("JniorServer/Anonymous", "256");
        f.connect();
        waitFor("the login", () -> f.main.m_session.getLoginProperties().getLoginLevel() == 256);
        // the packet the program asks for at its login brings the state from before
        waitFor("input 1 closed", () -> label(f.main.getInput(1), "txtStateDesc").equals("Closed"));
        assertEquals("JR412", f.main.m_session.getInternalsInstance().m_model);
        assertEquals(4, f.main.m_session.getInternalsInstance().INPUTS);
        // A model with four inputs puts output 12's panel inside the inputs panel, so this checks
        // the layout and not only the input count.
        assertTrue(((JPanel) field(f.main, "pnlInputs")).isAncestorOf(f.main.getOutput(12)));
        console("din 3 1");
        // The state and the count are checked together: one rising edge makes the count 1.
        waitFor("input 3 closed", () -> label(f.main.getInput(3), "txtStateDesc").equals("Closed")
                && label(f.main.getInput(3), "txtCount").equals("1"));
        console("din 3 0");
        waitFor("input 3 open", () -> label(f.main.getInput(3), "txtStateDesc").equals("Open"));
    }

    @Test
    public void outputMenuClosesTogglesAndPulses() throws Exception {
        f.connectAnonymous(256);
        Jr310Output output = f.main.getOutput(4);
        // the hint of Toggle goes when the mouse leaves it, and the status row keeps its height
        JButton toggle = field(output, "btnToggle");
        SwingUtilities.invokeAndWait(() -> {
            toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
            toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_EXITED, 0, 0, 50, 50, 0, false));
        });
        SwingUtilities.invokeAndWait(f.frame::validate);
        // After the hint is cleared and the frame revalidated, the status label must keep a height
        // above 10 pixels.
        assertTrue(((JLabel) field(f.main, "lblLogin")).getHeight() > 10);
        menu(output::command, "Close");
        waitFor("output 4 closed", () -> outputs().equals("00010000"));
        menu(output::command, "Toggle");
        waitFor("output 4 open", () -> outputs().equals("00000000"));
        menu(output::command, "Pulse");
        answer(dialog("Pulse Duration"), null, "500", "OK");
        waitFor("the pulse", () -> outputs().equals("00010000"));
        // Two waits, closed and then open again, show the pulse both started and ended.
        waitFor("the pulse's end", () -> outputs().equals("00000000"));
        // a duration that is not a number sends no pulse
        List<String> pulses = new Vector<>();
        // Each BLOCKPULSE the device receives is recorded, so an empty list proves that no pulse
        // went out.
        f.device.handle("BLOCKPULSE", true, (s, a) -> {
            pulses.add(a[2]);
            return JniorDevice.words();
        });
        menu(output::command, "Pulse");
        answer(dialog("Pulse Duration"), null, "abc", "OK");
        answer(dialog("Pulse Duration Not a Valid Number"), null, null, "OK");
        // The empty task runs after any events queued before it, so a pulse the refused answer
        // might send would have been sent before the check.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of(), pulses);
    }

    @Test
    public void blockSetTakesEveryOutputAndBlockPulseTheMaskedOnesUntilItEnds() throws Exception {
        f.connectAnonymous(256);
        menu(f.main::command, "Block Set");
        // F0 sets bits 4 to 7, which are outputs 5 to 8, giving "00001111". Then 0F gives
        // "11110000", so Block Set replaces every output rather than adding to them.
        answer(dialog("Enter the bitmap"), null, "F0", "OK");
        waitFor("outputs 5-8 closed", () -> outputs().equals("00001111"));
        menu(f.main::command, "Block Set");
        answer(dialog("Enter the bitmap"), null, "0F", "OK");
        waitFor("outputs 1-4 closed", () -> outputs().equals("11110000"));
        menu(f.main::command, "Block Pulse");
        // Hex 30 sets bits 4 and 5, which are outputs 5 and 6. They read "11111100" during the
        // pulse and return to "11110000" while outputs 1 to 4 stay closed.
        answer(dialog("Enter the bitmap"), null, "30", "OK");
        answer(dialog("Enter the duration"), null, "300", "OK");
        waitFor("outputs 5 and 6 pulsed", () -> outputs().equals("11111100"));
        waitFor("the pulse's end", () -> outputs().equals("11110000"));
    }

    @Test
    public void aLatchHoldsTheInputAndTheCountRaisesItsAlarmUntilCleared() throws Exception {
        f.connectAnonymous(256);
        f.device.write("IO/Inputs/din2/Latching", "true");
        f.device.write("IO/Inputs/din2/Count/Alarm1", "true");
        // Alarm 1 is armed with a limit of 2, so the second counted edge raises it.
        f.device.write("IO/Inputs/din2/Count/Limit1", "2");
        Jr310InternalInput input = f.main.m_session.getInput(2);
        // One close and one open: the latch holds the state at 1 even though the input is open
        // again.
        console("din 2 1\ndin 2 0");
        waitFor("the first edge", () -> input.m_count == 1);
        assertEquals(1, input.getState());
        // At count 1 the limit of 2 is not reached, so there is no alarm yet.
        assertEquals(0, input.m_countAlarm1);
        console("din 2 1\ndin 2 0");
        waitFor("the alarm", () -> input.m_count == 2 && input.m_countAlarm1 == 1);
        input.resetLatch();
        // Once the latch is reset, the panel shows Open, since the input itself is open.
        waitFor("the latch reset", () -> label(f.main.getInput(2), "txtStateDesc").equals("Open"));
        input.clearCounter();
        // Clearing the counter drops the count and the alarm together.
        waitFor("the counter cleared", () -> input.m_count == 0 && input.m_countAlarm1 == 0);
    }

    @Test
    public void withoutALoginOutputCommandsAreRefused() throws Exception {
        // No anonymous level is written, so the connect brings up the Password dialog instead of
        // logging in.
        f.startDevice();
        f.connect();
        JDialog login = dialog("Password");
        try {
            // The toggle is tried while that dialog is still unanswered, so the session has no
            // login.
            f.main.m_session.getOutput(1).toggle();
            fail("toggled without a login");
        } catch (NotLoggedInException ex) {
            // as it should
        }
        // The dialog is cancelled so that it does not stay open into tearDown.
        answer(login, null, null, "cancel");
    }
}
