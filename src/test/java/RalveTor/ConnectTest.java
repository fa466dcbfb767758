/*
 * Covers connecting and logging in through Jr310Main's status panel and dialogs. This includes
 * wrong passwords, cancel and retry, anonymous logins, connection failures with their retry
 * counts, recovery after a dropped session, and two program windows at once. The status line is
 * read from m_details with text. eventsHeard is called wherever a check must come after every
 * queued session event has run.
 */
package RalveTor;

import JalvoVo.Helpers.Effects.DetailView;
import StandIn.JniorDevice;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static RalveTor.DeviceFixture.*;
import static org.junit.Assert.*;

public class ConnectTest {

    private final DeviceFixture f = new DeviceFixture();

    @After
    public void tearDown() throws Exception {
        f.close();
    }

    private String status() {
        return text(f.main.m_details);
    }

    @Test
    public void connectsAndLogsInThroughTheDialogAndShowsTheDevice() throws Exception {
        f.startDevice();
        f.connect();
        login("jnior", "wrong");
        // a wrong password brings the dialog back
        login("jnior", "jnior");
        waitFor("the login", () -> status().contains("Login Success.  Login Level is 256"));
        assertEquals(256, f.main.m_session.getLoginProperties().getLoginLevel());
        JLabel model = field(f.main, "lblModel");
        JLabel serial = field(f.main, "lblSerialNumber");
        // The About tab's labels, filled from the device: model 310 and a serial number beginning
        // with 6310.
        waitFor("the About tab", () -> "310".equals(model.getText()) && serial.getText().startsWith("6310"));
    }

    @Test
    public void cancelAfterAWrongPasswordOffersTheLoginAgain() throws Exception {
        f.startDevice();
        f.connect();
        login("jnior", "wrong");
        // Cancelling the second password prompt ends the login but leaves a link to try again.
        answer(dialog("Password"), null, null, "cancel");
        waitFor("the cancel", () -> status().contains("Login Canceled by User") && status().contains("Click here to Login"));
        // no event of the session's that was still on its way takes the link away
        f.eventsHeard();
        assertTrue(status(), status().contains("Click here to Login"));
        DetailView details = f.main.m_details;
        // Runs the sub-status label's first mouse listener, as a click on the link would, to open
        // the login dialog again.
        SwingUtilities.invokeLater(() -> details.lblSubStatus.getMouseListeners()[0].mouseClicked(null));
        login("user", "user");
        // The user account logs in at level 64.
        waitFor("the login", () -> f.main.m_session.getLoginProperties().getLoginLevel() == 64);
    }

    @Test
    public void logsInAnonymouslyWhereTheDeviceAllowsIt() throws Exception {
        f.connectAnonymous(0);
        assertEquals("", f.main.m_session.getLoginProperties().getUsername());
    }

    @Test
    public void aPortWhereNothingListensShowsTheRetriesLeft() throws Exception {
        f.startDevice();
        // With the device stopped, nothing listens on its port, so every attempt fails.
        f.device.stop();
        f.connect();
        waitFor("the failure", () -> status().contains("Connection Failed.  29 retries remaining"));
    }

    @Test
    public void aPortOutOfRangeFailsLikeAnyAttemptUntilNoRetryIsLeft() throws Exception {
        f.address = "127.0.0.1";
        // 99999 is above the highest TCP port, 65535; it must fail at each attempt and keep
        // retrying, not stop at once.
        f.port = 99999;
        // Two retries, with a short timeout between them, so the count reaches 0 quickly.
        f.connect(cp -> {
            cp.setRetryCount(2);
            cp.setRetryTimeout(100);
        });
        waitFor("the last failure", () -> status().contains("Connection Failed.  0 retries remaining"));
        // After the last failure, no further attempt changes the status.
        StandIn.JniorDevice.sleep(600);
        assertTrue(status(), status().contains("Connection Failed.  0 retries remaining"));
    }

    @Test
    public void aRegistryEditorOpenedWhileTheSessionIsDownIsToldAndLeavesNoVeilOnceItIsBack() throws Exception {
        f.connectAnonymous(256);
        f.loggedIn();
        f.main.m_session.disconnect();
        f.eventsHeard();
        JTabbedPane tabs = field(f.main, "tabsMain");
        // invokeLater, because selecting the tab raises a modal failure dialog.
        SwingUtilities.invokeLater(() -> tabs.setSelectedIndex(tabs.indexOfTab("Registry Editor")));
        answer(dialog("Loading Registry Editor failed"), null, null, "OK");
        // Reconnecting must log in again and remove the veil that the failed editor load left.
        f.main.m_session.connect();
        waitFor("the session back", () -> f.main.m_session.getLoginProperties().getLoginLevel() == 256 && !f.main.m_blur.isVisible());
    }

    @Test
    public void backOnTheInternalTabBeforeTheModulesAreKnownTheMonitorPacketsComeAgain() throws Exception {
        f.connectAnonymous(256);
        f.loggedIn();
        // Delays the ENUMERATE reply by 500 ms, so the tab switches below happen before the
        // modules are known.
        f.device.handle("ENUMERATE", false, (s, a) -> {
            JniorDevice.sleep(500);
            return JniorDevice.words();
        });
        JTabbedPane tabs = field(f.main, "tabsIo");
        // Leaves the Internal tab and returns to it within one event-thread run.
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedIndex(1);
            tabs.setSelectedIndex(0);
        });
        // a reply to a later request: the device has taken the tabs' requests
        f.main.m_session.call("READ", "$Model");
        // The first session on the device must be in monitor mode again.
        assertTrue(f.device.m_sessions.get(0).m_monitor);
    }

    @Test
    public void twoTabsOfOtherModelsEachKeepTheirOwnChannels() throws Exception {
        // A second fixture with its own model 412 device and its own window, closed in finally
        // even if the first fails.
        DeviceFixture g = new DeviceFixture();
        try {
            f.connectAnonymous(256);
            f.loggedIn();
            g.connectAnonymous(256, "--model", "412");
            g.loggedIn();
            javax.swing.JTable table = field(f.open("Configuration", "Display", "m_configDisplay"), "table_config_dispopts");
            // The first window's display pane has to load fully while the second window is also
            // connected.
            waitFor("the first tab's display", () -> !f.main.m_blur.isVisible() && table.getRowCount() == 8);
        } finally {
            g.close();
        }
    }
}
