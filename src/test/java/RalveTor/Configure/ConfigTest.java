/*
 * Drives the configuration tabs of a Jr310Main that is logged in anonymously at level 256 to a
 * fresh device. Each test opens a tab with DeviceFixture.open and waits until the pane's table
 * holds its loaded rows. It then edits cells on the event thread, as a user would, and saves with
 * the shared Save button or the pane's own. The dialogs that a click raises are found with dialog
 * and answered with answer. Results are read back from the device's registry keys. Several tests
 * drop the session to check that loads still end and that failed saves keep their edits.
 */
package RalveTor.Configure;

import RalveTor.Configure.Table.JNIORTable;
import RalveTor.DeviceFixture;

import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static RalveTor.DeviceFixture.answer;
import static RalveTor.DeviceFixture.dialog;
import static RalveTor.DeviceFixture.field;
import static RalveTor.DeviceFixture.waitFor;
import static org.junit.Assert.*;

/** The configuration tabs, the Applications tab and the About tab's Reboot, as Jr310Main joins them. */
public class ConfigTest {

    private final DeviceFixture f = new DeviceFixture();

    @Before
    public void setUp() throws Exception {
        // Anonymous login at 256, then a wait until the program has enabled Reboot and its queued
        // session events have run. Every test starts from that settled window.
        f.connectAnonymous(256);
        f.loggedIn();
    }

    @After
    public void tearDown() throws Exception {
        f.close();
    }

    /** a cell edited as the user would */
    private static void edit(JNIORTable table, Object value, int row, int col) throws Exception {
        // setValueAt is the path the table counts as an edit, unlike the setDataAt that loading
        // uses.
        SwingUtilities.invokeAndWait(() -> table.setValueAt(value, row, col));
    }

    private static void click(AbstractButton b) throws Exception {
        // A click on a disabled button does nothing, so the button is waited for first.
        // invokeLater lets the click open a modal dialog without blocking this thread.
        waitFor(b.getText() + " enabled", b.getModel()::isEnabled);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** saves, and answers the reboot prompt with "No" */
    private static void saveAndRebootLater(AbstractButton save) throws Exception {
        click(save);
        // Answering No brings a second notice, and it has to be dismissed as well.
        answer(dialog("requires a reboot"), null, null, "No");
        answer(dialog("By selecting no"), null, null, "OK");
    }

    @Test
    public void aPaneShowsWhatTheDeviceHolds() throws Exception {
        f.device.write("Snmp/TrapHost", "trap.lab");
        ConfigMisc misc = f.open("Configuration", "Misc.", "m_configMisc");
        JNIORTable table = field(misc, "table_config_general");
        // Row 16, column 1 of the general table shows Snmp/TrapHost.
        waitFor("the trap host", () -> "trap.lab".equals(table.getValueAt(16, 1)));
    }

    @Test
    public void editsOfTwoTabsReachTheDeviceWithOneSave() throws Exception {
        ConfigIo io = f.open("Configuration", "Input / Output", "m_configIo");
        // Eight rows, with the last cell filled, show that the load has reached the end of the
        // table before anything is edited.
        waitFor("the outputs", () -> io.table_config_output.getRowCount() == 8 && io.table_config_output.getValueAt(7, 5) != null);
        edit(io.table_config_output, "Fan", 0, 1);
        ConfigMisc misc = f.open("Configuration", "Misc.", "m_configMisc");
        JNIORTable table = field(misc, "table_config_general");
        waitFor("the misc. settings", () -> table.getValueAt(16, 1) != null);
        edit(table, "trap.lab", 16, 1);
        // One click of the shared Save writes the pending edits of both the Input / Output tab and
        // the Misc. tab.
        click(f.main.btnSaveConfig);
        waitFor("the description", () -> "Fan".equals(f.device.get("IO/Outputs/rout1/Desc")));
        waitFor("the trap host", () -> "trap.lab".equals(f.device.get("Snmp/TrapHost")));
        // The saved description also shows on the Internal panel's first output.
        waitFor("the Internal panel", () -> DeviceFixture.text(f.main.getOutput(1)).contains("Fan"));
        waitFor("nothing left to save", () -> !f.main.btnSaveConfig.isEnabled());
    }

    @Test
    public void cancelRestoresTheLoadedValues() throws Exception {
        ConfigDisplay display = f.open("Configuration", "Display", "m_configDisplay");
        JNIORTable table = display.table_config_dispopts;
        waitFor("the display options", () -> table.getRowCount() == 8 && table.getValueAt(7, 8) != null);
        Object loaded = table.getValueAt(0, 2);
        // Flips the loaded Boolean, so the edit always differs from the loaded value.
        edit(table, !(Boolean) loaded, 0, 2);
        click(field(f.main, "btnCancelConfig"));
        waitFor("the old value", () -> loaded.equals(table.getValueAt(0, 2)));
        waitFor("nothing to save", () -> !f.main.btnSaveConfig.isEnabled());
    }

    @Test
    public void anEmailProfileIsCreatedSavedAndDeleted() throws Exception {
        ConfigEvents events = f.open("Configuration", "Events Management", "m_configEvents");
        JList list = field(events, "lst_profiles");
        JNIORTable profile = field(events, "table_config_profiles");
        waitFor("the default profile", () -> list.getSelectedIndex() == 0);
        click(field(events, "btn_add_profile"));
        // Types the new profile's name into the prompt. Once the profile is selected, its name
        // becomes the header of column 1.
        answer(dialog("name of the new profile"), null, "alerts", "OK");
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue("alerts", false));
        waitFor("the new profile", () -> "alerts".equals(profile.getColumnModel().getColumn(1).getHeaderValue()));
        // Row 0 of the profile table is saved as the profile's ToAddress.
        edit(profile, "boss@example.com", 0, 1);
        click(f.main.btnSaveConfig);
        waitFor("the profile", () -> "boss@example.com".equals(f.device.get("Email/alerts/ToAddress")));
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue("alerts", false));
        click(field(events, "btn_remove_profile"));
        // After confirmation, the selected profile's keys are deleted from the device.
        answer(dialog("delete the email profile"), null, null, "OK");
        waitFor("the profile gone", () -> f.device.get("Email/alerts/ToAddress") == null);
    }

    @Test
    public void slavingLoadsAndSavesLocalAndRemoteSlavesAndAsksToReboot() throws Exception {
        // The registry value is channel, user, password, then host:port. The table shows it in
        // columns 1 to 5 as channel, host, port as an Integer, user and password.
        f.device.write("IO/Outputs/rout2/Slave", "din3,jnior,pw,10.0.0.9:9200");
        ConfigSlaving slaving = f.open("Configuration", "Slaving", "m_configSlaving");
        JNIORTable table = slaving.table_config_slaved;
        waitFor("the slaves", () -> table.getRowCount() == 8 && table.getValueAt(7, 1) != null);
        assertArrayEquals(new Object[]{"din3", "10.0.0.9", 9200, "jnior", "pw"},
            new Object[]{table.getValueAt(1, 1), table.getValueAt(1, 2), table.getValueAt(1, 3), table.getValueAt(1, 4), table.getValueAt(1, 5)});
        // A local slave is only a channel name and is saved with nothing after it.
        edit(table, "din1", 0, 1);
        Object[] remote = {"rout4", "10.0.0.8", "9201", "u", "p"};
        // Row 2 is rout3; its five columns are filled one at a time, the port as a String.
        for (int col = 1; col <= 5; col++) {
            edit(table, remote[col - 1], 2, col);
        }
        saveAndRebootLater(f.main.btnSaveConfig);
        assertEquals("din1", f.device.get("IO/Outputs/rout1/Slave"));
        assertEquals("rout4,u,p,10.0.0.8:9201", f.device.get("IO/Outputs/rout3/Slave"));
        // Saving slaves also writes the slave service into run/slaving.
        assertEquals("flash/slaveservice.jar", f.device.get("run/slaving"));
    }

    @Test
    public void applicationsCancelReloadsAndSaveWritesTheBootProgramsAndAsksToReboot() throws Exception {
        // Set beforehand, so the load ticks SerialControl and the save has to keep it.
        f.device.write("Run/SerialControl", "/flash/serialcontrol.jnior");
        ConfigApplications apps = f.open("Applications", null, "m_configApplications");
        AbstractButton serial = field(apps, "cbSerialControl");
        AbstractButton tasks = field(apps, "cbTaskManager");
        waitFor("the boot programs", serial::isSelected);
        SwingUtilities.invokeAndWait(tasks::doClick);
        // The pane's own Cancel reloads from the device, which drops the unsaved TaskManager tick.
        click(field(apps, "btnCancel"));
        waitFor("the reload", () -> !tasks.isSelected());
        SwingUtilities.invokeAndWait(tasks::doClick);
        AbstractButton save = field(apps, "btnSave");
        saveAndRebootLater(save);
        assertEquals("/flash/task.jnior", f.device.get("Run/TaskManager"));
        assertEquals("/flash/serialcontrol.jnior", f.device.get("Run/SerialControl"));
        waitFor("the save", () -> !save.isEnabled());
        SwingUtilities.invokeAndWait(tasks::doClick);
        assertTrue("taking back a saved change is a change", save.isEnabled());
        // With the session dropped, the save reports that it failed, and Save stays enabled so the
        // change can be saved again.
        f.main.m_session.disconnect();
        click(save);
        answer(dialog("failed"), null, null, "OK");
        assertTrue(save.isEnabled());
    }

    @Test
    public void aboutRebootReconnectsLogsInAgainAndShowsTheNewBootTime() throws Exception {
        JLabel bootTime = field(f.main, "lblBootTime");
        String before = f.device.m_bootTime;
        waitFor("the boot time", () -> before.equals(bootTime.getText()));
        // Shortens the wait between reconnect attempts after the reboot.
        f.main.m_session.getConnectionProperties().setRetryTimeout(300);
        f.open("About", null, "pnlAbout");
        click(field(f.main, "btnReboot"));
        answer(dialog("Are you sure you wish to reboot"), null, null, "Yes");
        waitFor("Rebooting...", () -> DeviceFixture.text(f.main.m_details).contains("Rebooting..."));
        // The label must move off the old boot time and match the time the device now reports.
        waitFor("the new boot time", () -> !before.equals(bootTime.getText()) && f.device.m_bootTime.equals(bootTime.getText()));
        // 256 is the anonymous level set up in setUp, so a session at that level shows the program
        // has logged in again.
        waitFor("a new login", () -> f.device.m_sessions.stream().anyMatch(s -> s.m_level == 256));
    }

    /** runs the pane's load and waits for the threads it started */
    private static void loadEnds(ConfigBase pane) throws Exception {
        // invalidateConfig forces getConfig to load afresh. The loader threads are the new ones
        // with default "Thread-" names; each is joined for up to 15 seconds, and one still alive
        // fails the test.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        pane.invalidateConfig();
        pane.getConfig(false);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(15000);
                assertFalse(pane.getClass().getSimpleName() + " still loading", t.isAlive());
            }
        }
    }

    @Test
    public void withoutTheConnectionLoadsEndAndSavesKeepTheEdits() throws Exception {
        ConfigMisc misc = f.open("Configuration", "Misc.", "m_configMisc");
        JNIORTable general = field(misc, "table_config_general");
        waitFor("the misc. settings", () -> general.getValueAt(16, 1) != null);
        // With the session dropped, each load below must still end.
        f.main.m_session.disconnect();
        ConfigAlarms alarms = field(f.main, "m_configAlarms");
        ConfigEvents events = field(f.main, "m_configEvents");
        for (ConfigBase pane : new ConfigBase[]{alarms, events, field(f.main, "m_configApplications")}) {
            loadEnds(pane);
        }
        JNIORTable profile = field(events, "table_config_profiles");
        JNIORTable eventTable = field(events, "table_config_events");
        edit(alarms.table_config_alarms, true, 0, 2);
        edit(general, "trap.lab", 16, 1);
        edit(profile, "boss@example.com", 0, 1);
        for (ConfigBase pane : new ConfigBase[]{alarms, misc, events}) {
            // Without the connection, each saveChanges returns false.
            assertFalse(pane.getClass().getSimpleName() + " saved", pane.saveChanges());
        }
        // An edit made after a failed save must also fail to save.
        edit(eventTable, true, 0, 1);
        assertFalse("the events saved", events.saveChanges());
        // Every edit is still pending after the failed saves.
        for (JNIORTable table : new JNIORTable[]{alarms.table_config_alarms, general, profile, eventTable}) {
            assertNotNull("the edits kept", table.getDataChange());
        }
    }

    @Test
    public void aSaveThatCannotReachTheDeviceKeepsTheChangesToSaveAgain() throws Exception {
        JNIORTable display = ((ConfigDisplay) field(f.main, "m_configDisplay")).table_config_dispopts;
        List<Boolean> onEventThread = new Vector<>();
        // Records, for each model event, whether it came on the event thread. It is added before
        // the tab opens, so it sees the whole load.
        SwingUtilities.invokeAndWait(() -> display.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread())));
        f.open("Configuration", "Display", "m_configDisplay");
        waitFor("the display options", () -> display.getRowCount() == 8 && display.getValueAt(7, 8) != null);
        assertTrue("loaded on the event thread", !onEventThread.isEmpty() && !onEventThread.contains(false));
        edit(display, !(Boolean) display.getValueAt(0, 2), 0, 2);
        JNIORTable output = f.<ConfigIo>open("Configuration", "Input / Output", "m_configIo").table_config_output;
        waitFor("the outputs", () -> output.getRowCount() == 8 && output.getValueAt(7, 3) != null);
        edit(output, "Fan", 0, 1);
        JNIORTable slaved = f.<ConfigSlaving>open("Configuration", "Slaving", "m_configSlaving").table_config_slaved;
        waitFor("the slaves", () -> slaved.getRowCount() == 8 && slaved.getValueAt(7, 1) != null);
        edit(slaved, "din1", 0, 1);
        f.main.m_session.disconnect();
        // The save is clicked only after the program shows that the connection is lost.
        waitFor("the loss", () -> DeviceFixture.text(f.main.m_details).contains("Connection Lost"));
        click(f.main.btnSaveConfig);
        // m_blur is shown while the save runs, so its hiding marks the save's end.
        waitFor("the save", () -> !f.main.m_blur.isVisible());
        // Each of the three tables keeps its one edit for a later save.
        assertArrayEquals(new int[]{1, 1, 1},
            new int[]{display.getUndoBufferSize(), output.getUndoBufferSize(), slaved.getUndoBufferSize()});
    }
}
