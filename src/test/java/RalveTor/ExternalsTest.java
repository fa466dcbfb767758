/*
 * Tests for expansion modules. Most tests drive the External tab of a connected main window
 * through Swing events. Others build module objects straight from the session, to check which
 * class each address gets and how reports are delivered. Each test owns a DeviceFixture that
 * connects at a chosen login level, and tearDown closes it. UI tests select tab index 1, wait
 * until the display pane holds eight panels, then pick panels by class and work their buttons and
 * popup menus. Updates arrive asynchronously, so every check polls with waitFor rather than
 * reading once.
 */
package RalveTor;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Externals.ExternalTemperature;
import JalvoVo.Devices.Externals.ExternalTypeF9;
import JalvoVo.Devices.Externals.ExternalTypeFA;
import JalvoVo.Devices.Externals.ExternalTypeFB;
import JalvoVo.Devices.Externals.ExternalTypeFC;
import JalvoVo.Devices.Externals.ExternalTypeFD;
import JalvoVo.Devices.Externals.ExternalTypeFE;
import JalvoVo.Devices.Jr310Externals;
import JalvoVo.Devices.Jr310Internals;
import JalvoVo.JniorSession;
import JalvoVo.Listeners.StateListener;

import RalveTor.Devices.Externals.ExternalDevice;
import RalveTor.Devices.Externals.ExternalDisplayPane;
import RalveTor.Devices.Externals.ExternalOutput;
import RalveTor.Devices.Externals.Type10Device;
import RalveTor.Devices.Externals.TypeF9Device;
import RalveTor.Devices.Externals.TypeFBDevice;
import RalveTor.Devices.Externals.TypeFDDevice;
import RalveTor.Devices.Externals.UnknownDevice;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static RalveTor.DeviceFixture.*;
import static org.junit.Assert.*;

/** Expansion modules: the External tab, and the rules of the module classes it rests on. */
public class ExternalsTest {

    /**
     * JUnit makes one instance per test method, so each test gets its own fixture and nothing
     * carries over between tests.
     */
    private final DeviceFixture f = new DeviceFixture();

    @After
    public void tearDown() throws Exception {
        // Runs even after a failed assertion, so a failing test does not leave its connection or
        // window behind for the next one.
        f.close();
    }

    @Test
    public void theExternalTabShowsOnePanelPerModuleAndAWrittenOutputComesBack() throws Exception {
        f.connectAnonymous(256);
        // The addresses come from the device itself, so the pane is checked against the device's
        // own list and not against what the UI built.
        String[] addresses = f.main.m_session.call("ENUMERATE");
        JTabbedPane tabs = field(f.main, "tabsIo");
        // Index 1 is the External tab; the panels are only awaited once it is selected.
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        ExternalDisplayPane pane = field(f.main, "pnlExternalDevices");
        // Waiting for all eight panels keeps the text checks below from running on a half-built
        // pane.
        waitFor("the panels", () -> pane.getDevices().size() == 8);
        for (String address : addresses) {
            assertTrue(address, text(pane).contains(address));
        }
        // the RTD module's channels without a sensor
        waitFor("the module values", () -> text(pane).contains("NC") && text(pane).contains("23.50 C"));
        // units and precision of the analog modules' output channels, read anew by Search Again
        f.device.write("OneWire/B3000000A1B2C7FD/AoutUnits", "V,V");
        f.device.write("OneWire/B3000000A1B2C7FD/AoutPrecision", "3,3");
        f.device.write("OneWire/0F000000A1B2C8FE/IoutUnits", "mA,mA");
        f.device.write("OneWire/0F000000A1B2C8FE/IoutPrecision", "4,4");
        // The units and precision are written before this click so that Search Again reads them
        // anew. The label is sent a MOUSE_CLICKED event directly, since it reacts to the mouse and
        // not to an action.
        JLabel searchAgain = field(f.main, "labelSearchAgain");
        SwingUtilities.invokeAndWait(() -> searchAgain.dispatchEvent(new MouseEvent(searchAgain, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        // A zero output with precision 3 and unit V reads "0.000 V"; precision 4 and mA reads
        // "0.0000 mA". This proves both settings were picked up.
        waitFor("the output channels' settings", () -> text(pane).contains("0.000 V") && text(pane).contains("0.0000 mA"));
        // The FB panel's ExternalOutput rows come in order, so index 0 is relay A, 1 is relay B
        // and 2 is relay C.
        TypeFBDevice fb = (TypeFBDevice) pane.getDevices().stream().filter(d -> d instanceof TypeFBDevice).findFirst().get();
        List<ExternalOutput> outputs = all(fb, ExternalOutput.class);
        // a click toggles relay A, a right click opens the menu of relay B instead of toggling it
        release(outputs.get(0), MouseEvent.BUTTON1);
        waitFor("relay A closed", () -> text(outputs.get(0)).contains("Closed"));
        release(outputs.get(1), MouseEvent.BUTTON3);
        JMenuItem close = menuItem("Close");
        SwingUtilities.invokeAndWait(() -> close.doClick());
        waitFor("relay B closed", () -> text(outputs.get(1)).contains("Closed"));
        // Relay C was never touched, so it still reading Open shows that neither click reached any
        // other relay.
        assertTrue(text(outputs.get(2)).contains("Open"));
    }

    /**
     * Finds the button labelled Toggle inside the output row and sends it a release at (5,5) on
     * the event thread. The button argument decides between a toggle and a popup.
     */
    private static void release(ExternalOutput output, int button) throws Exception {
        JButton toggle = all(output, JButton.class).stream().filter(b -> "Toggle".equals(b.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(() -> toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, button)));
    }

    /**
     * Looks through every window, because a popup may sit in a window of its own, for a showing
     * item with exactly this text. The one-element array carries the match out of the lambda.
     */
    private static JMenuItem menuItem(String text) {
        JMenuItem[] found = new JMenuItem[1];
        waitFor("the menu item " + text, () -> {
            for (Window w : Window.getWindows()) {
                for (JMenuItem m : all(w, JMenuItem.class)) {
                    if (m.isShowing() && text.equals(m.getText())) {
                        found[0] = m;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void theFamilyCodeInTheLowByteChoosesTheClass() {
        // The family code is the last byte of the hex address: "...F9" builds ExternalTypeF9, and
        // both "...10" and "...28" build ExternalTemperature. "...1D" matches no module class and
        // falls back to plain Device. Results come back in input order, which the loop relies on.
        Device[] devices = new Jr310Externals(new JniorSession()).build(new String[]{
            "7E0000012345A110", "0100000000000028", "02000000000000F9", "03000000000000FA", "04000000000000FB",
            "05000000000000FC", "06000000000000FD", "07000000000000FE", "080000000000001D"});
        Class<?>[] expected = {ExternalTemperature.class, ExternalTemperature.class, ExternalTypeF9.class, ExternalTypeFA.class,
            ExternalTypeFB.class, ExternalTypeFC.class, ExternalTypeFD.class, ExternalTypeFE.class, Device.class};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], devices[i].getClass());
        }
        // The address comes back unchanged, high byte included.
        assertEquals("7E0000012345A110", devices[0].getHexAddress());
        assertEquals("07000000000000FE", devices[7].getHexAddress());
    }

    /** opens the External tab and gives the panel of the given class once every module shows */
    private <T> T module(Class<T> type) throws Exception {
        JTabbedPane tabs = field(f.main, "tabsIo");
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        ExternalDisplayPane pane = field(f.main, "pnlExternalDevices");
        waitFor("the panels", () -> pane.getDevices().size() == 8);
        return type.cast(pane.getDevices().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void belowLevel64NoDimmerChannelCanBeSet() throws Exception {
        // Level 32 is below the 64 that the test name sets as the limit.
        f.connectAnonymous(32);
        TypeF9Device dimmer = module(TypeF9Device.class);
        // The test waits for all four buttons first, because an empty list would pass the loop
        // below without checking anything.
        waitFor("the buttons", () -> all(dimmer, JButton.class).size() == 4);
        for (JButton set : all(dimmer, JButton.class)) {
            assertFalse(set.isEnabled());
        }
    }

    @Test
    public void aChannelLimitThatIsNoNumberIsRefusedAndChangesNothing() throws Exception {
        f.connectAnonymous(256);
        TypeFDDevice analog = module(TypeFDDevice.class);
        // A right-button release on the panel itself opens its popup menu.
        SwingUtilities.invokeAndWait(() -> analog.dispatchEvent(new MouseEvent(analog, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3)));
        JMenuItem edit = menuItem("Edit Input Channel 1");
        // invokeLater and not invokeAndWait, because the edit dialog is modal and would block the
        // event call until it closed; the test answers it from its own thread.
        SwingUtilities.invokeLater(() -> edit.doClick());
        JDialog d = dialog("Edit Channel 1");
        SwingUtilities.invokeAndWait(() -> {
            // Field 0 gets a new description and field 2 a non-number. The asserts below show the
            // description is not kept either, so one bad field refuses the whole save.
            all(d, JTextField.class).get(0).setText("Pump");
            all(d, JTextField.class).get(2).setText("ten");
        });
        answer(d, null, null, "Save");
        answer(dialog("Invalid Value"), null, null, "OK");
        assertEquals("Channel 1", ((String[]) field(analog, "inputDescriptions"))[0]);
        assertEquals(10.0, ((double[]) field(analog, "inputMax"))[0], 0);
    }

    @Test
    public void theScaleOfANegativeTemperatureStartsBelowIt() throws Exception {
        // This subclass fixes the reading at -7.3 C, so no device or connection is needed.
        ExternalTemperature probe = new ExternalTemperature(new JniorSession(), 0x7E0000012345A110L) {
            public double getCelsius() {
                return -7.3;
            }
        };
        Type10Device t = new Type10Device(null, probe);
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JCheckBox) field(t, "chkFahrenheit")).setSelected(false);
                t.onStateChange(null, probe);
                JPanel draw = field(t, "pnlDraw");
                // The low label is only checked after a paint, so the panel has to be sized and
                // painted first.
                draw.setSize(100, 10);
                draw.paint(new BufferedImage(100, 10, BufferedImage.TYPE_INT_RGB).getGraphics());
                // -7.3 gives a low end of -8, the next whole degree below the value; -7 would sit
                // above it.
                assertEquals("-8", ((JLabel) field(t, "labelDisplayLo")).getText());
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
    }

    @Test
    public void writesComeBackAsReportsUntilUnsubscribed() throws Exception {
        f.connectAnonymous(256);
        JniorSession session = f.main.m_session;
        Jr310Externals externals = session.getExternalsInstance();
        // These Device objects come from a fresh ENUMERATE and are separate from the ones the UI
        // panels hold.
        Device[] devices = externals.build(session.call("ENUMERATE"));
        ExternalTypeFD fd = (ExternalTypeFD) Arrays.stream(devices).filter(d -> d instanceof ExternalTypeFD).findFirst().get();
        ExternalTypeFB fb = (ExternalTypeFB) Arrays.stream(devices).filter(d -> d instanceof ExternalTypeFB).findFirst().get();
        List<String> heard = new Vector<>();
        // One string is recorded per report: FD output 1's value or FB relay 2's state. This lets
        // the content and order be compared as lists.
        StateListener listener = new StateListener() {
            public void onStateChange(EventObject evt, Device device) {
                heard.add(device == fd ? "out " + fd.getOut(1) : "relay " + fb.getState(2));
            }

            public void onMonitorPacketReceived(EventObject evt, Jr310Internals internals) {
            }
        };
        fd.addStateListener(listener);
        fb.addStateListener(listener);
        // Subscribing first brings the current states, which the next wait expects, and then
        // reports of later changes.
        externals.subscribe(new Device[]{fd, fb});
        waitFor("the current states", () -> heard.containsAll(Arrays.asList("out 0.0", "relay 0")));
        // percent in, counts of 0..65520 out
        fd.setOut(1, 50);
        fd.write();
        waitFor("the written output", () -> heard.contains("out 32760.0"));
        // a pulse closes the relay and opens it again after its time
        heard.clear();
        fb.pulse(2, 1, 300);
        fb.write();
        waitFor("the pulse", () -> heard.equals(Arrays.asList("relay 1", "relay 0")));
        externals.unsubscribe(new Device[]{fd, fb});
        fd.setOut(1, 10);
        fd.write();
        // the device answers in order: a report of the write would come before this reply
        session.call("ENUMERATE");
        CompletableFuture<Void> delivered = new CompletableFuture<>();
        session.event(() -> delivered.complete(null));
        delivered.get();
        // Only the two pulse entries remain, so the write after unsubscribe produced no report.
        assertEquals(Arrays.asList("relay 1", "relay 0"), heard);
    }

    @Test
    public void aModuleIsNotLaidOverTheCellsOfAnother() throws Exception {
        // The pane is built and laid out on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            ExternalDisplayPane pane = new ExternalDisplayPane();
            ExternalDevice tall = new UnknownDevice(null, null);
            ExternalDevice wide = new UnknownDevice(null, null);
            // Height and width are set before add, because placement is decided when a module is
            // added.
            tall.height = 2;
            wide.width = 2;
            pane.add(new UnknownDevice(null, null));
            pane.add(tall);
            pane.add(wide);
            // the tall module takes the second column of rows 0 and 1, so the wide one goes to row 2
            assertEquals(2, ((GridBagLayout) pane.getLayout()).getConstraints(wide).gridy);
        });
    }
}
