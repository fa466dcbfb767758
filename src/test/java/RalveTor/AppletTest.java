/*
 * Runs the applet the way examples/AppletHost.java hosts it, against a device that DeviceFixture
 * starts. The host is compiled once per class and its main is called by reflection. host() waits
 * for the frame, keeps it for closing and returns the Jr310Main inside it. Closing that frame in
 * tearDown stops and destroys the applet before the fixture closes.
 */
package RalveTor;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static RalveTor.DeviceFixture.*;
import static org.junit.Assert.*;

/** The applet as examples/AppletHost.java (the browser's part) runs it. */
public class AppletTest {

    /**
     * Loaded through a class loader whose parent is this class's loader, so the host's RalveTor
     * classes are the ones the tests cast to and search for.
     */
    private static Method s_host;
    private final DeviceFixture f = new DeviceFixture();
    /**
     * Null until host() finds a frame and again once it is closed, so closeWindow acts at most
     * once per frame.
     */
    private JFrame m_frame;

    @BeforeClass
    public static void compileHost() throws Exception {
        Path dir = Files.createTempDirectory("applethost");
        // Compiled against target/classes into a fresh temporary directory; a nonzero return code
        // fails every test in the class.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", dir.toString(), "-cp", "target/classes", "examples/AppletHost.java");
        assertEquals(0, rc);
        ClassLoader loader = new URLClassLoader(new URL[]{dir.toUri().toURL()}, AppletTest.class.getClassLoader());
        s_host = loader.loadClass("AppletHost").getMethod("main", String[].class);
    }

    @After
    public void tearDown() throws Exception {
        // The window closes first, so the host's windowClosed stops and destroys the applet before
        // the fixture stops the device.
        closeWindow();
        f.close();
    }

    private void closeWindow() throws Exception {
        if (m_frame != null) {
            // Under DISPOSE_ON_CLOSE, WINDOW_CLOSING disposes the frame, and the host's
            // windowClosed then stops and destroys the applet.
            SwingUtilities.invokeAndWait(() -> m_frame.dispatchEvent(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING)));
            m_frame = null;
        }
    }

    /** starts the applet in its host; the panel it shows */
    private Jr310Main host(String... args) throws Exception {
        // The host's main only queues the applet's creation with invokeLater, so the frame has to
        // be waited for.
        s_host.invoke(null, (Object) args);
        waitFor("the applet's window", () -> {
            for (Window w : Window.getWindows()) {
                // The host titles its frame "Applet " plus the page address; the fixture's own
                // frame is titled "test".
                if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getTitle().startsWith("Applet")) {
                    m_frame = (JFrame) w;
                    return true;
                }
            }
            return false;
        });
        return find(m_frame, Jr310Main.class, null);
    }

    @Test
    public void theAppletWithoutAPortConnectsToTheDefaultPortLogsInAndDisconnectsWhenClosed() throws Exception {
        // The host gets no port here, so it sets no "port" parameter; the applet has to find the
        // device on 9200 by itself.
        f.startDevice("--port", "9200");
        Jr310Main main = host(f.address);
        login("jnior", "jnior");
        waitFor("the login", () -> main.m_session.getLoginProperties().getLoginLevel() == 256);
        closeWindow();
        waitFor("the disconnect", () -> f.device.m_sessions.isEmpty());
    }

    @Test
    public void demoModeRefusesToSaveAndTheDeviceKeepsItsValue() throws Exception {
        f.startDevice();
        f.device.write("JniorServer/Anonymous", "256");
        // The host maps "demo" to the "demo" parameter and the number to "port".
        Jr310Main main = host(f.address, Integer.toString(f.port), "demo");
        waitFor("the login", () -> main.m_session.getLoginProperties().getLoginLevel() == 256);
        JCheckBox invert = field(field(main, "m_configDisplay"), "chkInvertColors");
        SwingUtilities.invokeAndWait(invert::doClick);
        waitFor("the change", main.btnSaveConfig.getModel()::isEnabled);
        // invokeLater, because the click opens a modal dialog that must be answered before the
        // click returns.
        SwingUtilities.invokeLater(main.btnSaveConfig::doClick);
        answer(dialog("Demo Version"), null, null, "OK");
        assertNull(f.device.get("IO/Applet/InvertColors"));
    }
}
