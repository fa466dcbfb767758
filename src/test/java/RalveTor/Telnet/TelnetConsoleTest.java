/*
 * Drives the Command Line tab, and the command-line logins behind the Misc. and Slaving saves,
 * against a simulated device, and also talks to that device's command line directly through
 * TelnetProtocol. Each test starts its own device through the fixture, and tearDown closes it.
 * Changes to the Swing UI run on the event thread through invokeAndWait or invokeLater. Results
 * are polled with waitFor, because the device and the program answer asynchronously. The helpers
 * answerLogin, until and ps read the raw output of the command line, and saveSlave and saveSmtp
 * edit a configuration table and press Save.
 */
package RalveTor.Telnet;

import JalvoVo.Helpers.Telnet.TelnetProtocol;

import RalveTor.Configure.ConfigMisc;
import RalveTor.Configure.ConfigSlaving;
import RalveTor.Configure.Table.JNIORTable;
import RalveTor.DeviceFixture;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static RalveTor.DeviceFixture.*;
import static org.junit.Assert.*;

/**
 * The telnet paths: the Command Line tab, the SMTP credentials of Misc. on 4xx models, and the
 * rules of the device's command line they rest on.
 */
public class TelnetConsoleTest {

    private final DeviceFixture f = new DeviceFixture();

    @After
    public void tearDown() throws Exception {
        f.close();
    }

    @Test
    public void theTabLogsInByItselfAndShowsTheAnswerOfATypedCommand() throws Exception {
        TelnetConsole console = openConsole();
        JTextArea terminal = field(console, "txt_terminal");
        SwingUtilities.invokeAndWait(() -> {
            for (char c : "frob\n".toCharArray()) {
                // Calls each key listener directly with a KEY_PRESSED event. A newline becomes
                // VK_ENTER and every other character its extended key code.
                int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
                for (KeyListener l : terminal.getKeyListeners()) {
                    l.keyPressed(new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0, code, c));
                }
            }
        });
        // The expected text is the echoed command, CRLF, the device's error and a new prompt.
        waitFor("the answer", () -> terminal.getText().endsWith("frob\r\nfrob: unknown command\r\njnior /> "));
        click(console, "Clear Window");
        // trim() allows for line breaks around the one prompt left after clearing.
        waitFor("a fresh prompt", () -> terminal.getText().trim().equals("jnior />"));
        click(console, "Disconnect");
        click(console, "Connect");
        // The new session has to show "login: jnior", so the tab answers the login prompt without
        // help after reconnecting.
        waitFor("a new session", () -> terminal.getText().contains("login: jnior") && terminal.getText().endsWith("jnior /> "));
    }

    @Test
    public void savingTheSmtpCredentialsOnA410SetsThemThroughIpconfig() throws Exception {
        f.startDevice("--model", "410");
        f.connect();
        login("jnior", "jnior");
        waitFor("the login", () -> f.main.m_session.getLoginProperties().getLoginLevel() == 256);
        waitFor("the model", () -> f.main.m_session.getInternalsInstance().m_model.equals("JR410"));
        ConfigMisc misc = field(f.main, "m_configMisc");
        JNIORTable table = field(misc, "table_config_general");
        JButton save = field(f.main, "btnSaveConfig");
        SwingUtilities.invokeAndWait(() -> {
            // Rows 22 and 23 of column 1 hold the SMTP user name and password, as the
            // IpConfig/Username and IpConfig/Password checks below confirm.
            table.setValueAt("mailer", 22, 1);
            table.setValueAt("s3cret", 23, 1);
        });
        // Save is enabled only once the program has noticed the table change. Clicking earlier
        // would do nothing.
        waitFor("the change", save.getModel()::isEnabled);
        SwingUtilities.invokeAndWait(save::doClick);
        waitFor("the credentials", () -> "mailer".equals(f.device.get("IpConfig/Username"))
                && "s3cret".equals(f.device.get("IpConfig/Password")));
    }

    @Test
    public void slavingOnA410RebootsOverTelnetOnlyWhileTheSlavingServiceDoesNotRun() throws Exception {
        f.startDevice("--model", "410");
        // Output 1 is slaved before the program connects, so the Slaving tab loads "din2" in row
        // 0.
        f.device.write("IO/Outputs/rout1/Slave", "din2");
        f.connect(cp -> cp.setRetryTimeout(300));
        login("jnior", "jnior");
        // The boot time is kept so that a change in it shows the reboot has happened.
        String boot = f.device.m_bootTime;
        saveSlave("din2", "din3");
        // The first save finds the slaving service not running, so it asks to reboot.
        answer(dialog("The JNIOR must reboot to start the slaving service"), null, null, "OK");
        waitFor("the reboot", () -> !boot.equals(f.device.m_bootTime));
        // The reboot ends the session, so the program has to log in again.
        login("jnior", "jnior");
        saveSlave("din3", "din4");
        // After that reboot the check finds the service running, so no reboot is asked for, and
        // the new slave is still written.
        waitFor("the check", () -> text(f.main.m_details).contains("Reboot not needed"));
        assertEquals("din4", f.device.get("IO/Outputs/rout1/Slave"));
    }

    /** changes the input output 1 is slaved to in the Slaving tab, once it is loaded, and saves */
    private void saveSlave(String from, String to) throws Exception {
        waitFor("the login", () -> f.main.m_session.getLoginProperties().getLoginLevel() == 256);
        // away and back, so that the tab loads what the device holds now
        f.open("I/O Control", null, "tabsMain");
        JNIORTable table = f.<ConfigSlaving>open("Configuration", "Slaving", "m_configSlaving").table_config_slaved;
        // Waits until no save is running (the blur is hidden), all 8 outputs are listed, and row 0
        // shows the value the device holds. This keeps the change from landing on a stale table.
        waitFor("the slaves", () -> !f.main.m_blur.isVisible() && table.getRowCount() == 8 && from.equals(table.getValueAt(0, 1)));
        SwingUtilities.invokeAndWait(() -> table.setValueAt(to, 0, 1));
        waitFor("the change", f.main.btnSaveConfig.getModel()::isEnabled);
        // invokeLater rather than invokeAndWait, so that a modal dialog the save may open does not
        // hold up the test thread, which must answer it.
        SwingUtilities.invokeLater(f.main.btnSaveConfig::doClick);
    }

    @Test
    public void aWrongPasswordIsAnsweredAndTheLoginAskedAgain() throws Exception {
        f.startDevice();
        TelnetProtocol t = new TelnetProtocol(f.address);
        until(t, "login:");
        // After a failed login the device asks for the login again on the same connection, so the
        // correct password can follow on it.
        assertTrue(answerLogin(t, "wrong").contains("Login incorrect"));
        assertTrue(answerLogin(t, "jnior").endsWith("jnior /> "));
    }

    @Test
    public void psListsTheRunProgramsAsTheRegistryStoodAtTheLastBoot() throws Exception {
        f.startDevice();
        f.device.write("Run/TaskManager", "/flash/task.jar");
        // The Run key was written after the last boot, so ps does not list it yet.
        assertFalse(ps().contains("task.jar"));
        f.device.reboot();
        // This key is written after the reboot (in lower case), so it too must stay out of the
        // listing.
        f.device.write("run/slaving", "flash/slaveservice.jar");
        String ps = ps();
        assertTrue(ps.contains("/flash/task.jar"));
        assertFalse(ps.contains("slaveservice"));
    }

    private String ps() throws Exception {
        // Each call opens its own connection, logs in, runs ps and disconnects.
        TelnetProtocol t = new TelnetProtocol(f.address);
        until(t, "login:");
        answerLogin(t, "jnior");
        t.sendCommand("ps");
        String ps = until(t, "/> ");
        t.disconnect();
        return ps;
    }

    /** answers the prompts as user jnior; what the device says after the password */
    private static String answerLogin(TelnetProtocol t, String password) {
        t.sendCommand("jnior");
        until(t, "password:");
        t.sendCommand(password);
        // The regex stops at a new login prompt (a failed login) or at the shell prompt (a
        // successful one).
        return until(t, "login: |/> ");
    }

    /** what the command line sent since the last command, once the pattern shows in it */
    private static String until(TelnetProtocol t, String pattern) {
        // The pattern is a regex, compiled again on every poll.
        waitFor(pattern, () -> Pattern.compile(pattern).matcher(t.getUnprocessedData()).find());
        // The data is read again after the match, so it holds at least the matched text.
        return t.getUnprocessedData();
    }

    private static void click(TelnetConsole console, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Clicks every button in the console whose text matches, not only the first.
            for (AbstractButton b : all(console, AbstractButton.class)) {
                if (b.getText().equals(text)) {
                    b.doClick();
                }
            }
        });
    }

    @Test
    public void aSaveWhoseCommandLineLoginFailsEndsAndSaysSo() throws Exception {
        f.connectAnonymous(256, "--model", "410");
        waitFor("the model", () -> f.main.m_session.getInternalsInstance().m_model.equals("JR410"));
        // the slaving check logs in on the same path
        saveSlave("", "din1");
        // Cancelling the password prompt has to make the slaving check fail with a dialog.
        answer(dialog("Password"), null, null, "cancel");
        answer(dialog("Checking for the slaving service failed"), null, null, "OK");
        saveSmtp("a");
        answer(dialog("Password"), null, null, "cancel");
        long cancelled = System.currentTimeMillis();
        answer(dialog("SMTP username and password failed"), null, null, "OK");
        // Measures from the cancel until the failure dialog is answered. A cancelled login must
        // not wait for a timeout.
        assertTrue("a cancelled login ends at once", System.currentTimeMillis() - cancelled < 5000);
        saveSmtp("b");
        // A wrong password also ends the save with the failure dialog, and the user name is never
        // written to the device.
        login("jnior", "wrong");
        answer(dialog("SMTP username and password failed"), null, null, "OK");
        assertNull(f.device.get("IpConfig/Username"));
    }

    /** sets the SMTP user name and password in Misc. and saves, once no other save runs */
    private void saveSmtp(String value) throws Exception {
        JNIORTable table = field(field(f.main, "m_configMisc"), "table_config_general");
        waitFor("no save", () -> !f.main.m_blur.isVisible());
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt(value, 22, 1);
            table.setValueAt(value, 23, 1);
        });
        waitFor("the change", f.main.btnSaveConfig.getModel()::isEnabled);
        SwingUtilities.invokeLater(f.main.btnSaveConfig::doClick);
    }

    @Test
    public void aKeyWithoutACharacterSendsNothing() throws Exception {
        JTextArea terminal = field(openConsole(), "txt_terminal");
        SwingUtilities.invokeAndWait(() -> {
            // Control, with CHAR_UNDEFINED, comes first. The expected text has "x" right after the
            // prompt, so that key sent nothing.
            for (KeyEvent e : new KeyEvent[]{new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED),
                    new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'x'), new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')}) {
                for (KeyListener l : terminal.getKeyListeners()) {
                    l.keyPressed(e);
                }
            }
        });
        waitFor("the answer", () -> terminal.getText().endsWith("jnior /> x\r\nx: unknown command\r\njnior /> "));
    }

    /** starts a device, logs in as jnior and opens the Command Line tab, once its prompt shows */
    private TelnetConsole openConsole() throws Exception {
        f.startDevice();
        f.connect();
        login("jnior", "jnior");
        waitFor("the login", () -> f.main.m_session.getLoginProperties().getLoginLevel() == 256);
        // The tab logs itself in, so the helper only waits until the terminal ends with the
        // prompt.
        TelnetConsole console = f.open("Command Line", null, "m_telnetConsole");
        JTextArea terminal = field(console, "txt_terminal");
        waitFor("the prompt", () -> terminal.getText().endsWith("jnior /> "));
        return console;
    }
}
