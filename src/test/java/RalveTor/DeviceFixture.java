package RalveTor;

import JalvoVo.Properties.ConnectionProperties;
import StandIn.JniorDevice;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.Assert.fail;

/**
 * A device stand-in on a loopback address of its own (so that its port 23 is its own) and a
 * free protocol port, and the program's main panel in a window, joined as Jr310Main.main joins
 * them.  Tests answer the program's dialogs through the helpers below.
 */
public class DeviceFixture {

    public JniorDevice device;
    public Jr310Main main;
    public JFrame frame;
    public String address;
    public int port;

    /** starts a stand-in with the given options */
    public JniorDevice startDevice(String... options) throws Exception {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // A random address in 127/8, giving 127.1-254.1-254.2-254, so each device has port 23 on
        // its own address.
        address = "127." + r.nextInt(1, 255) + "." + r.nextInt(1, 255) + "." + r.nextInt(2, 255);
        String[] args = new String[options.length + 4];
        // Port 0 lets the system pick a free port, read back below; the test's own options come
        // after these defaults, so a given --port is the later one.
        System.arraycopy(new String[]{"--port", "0", "--address", address}, 0, args, 0, 4);
        System.arraycopy(options, 0, args, 4, options.length);
        device = new JniorDevice(args);
        device.start();
        port = device.getLocalPort();
        return device;
    }

    /** starts a stand-in that lets anonymous logins in at the given level, and connects to it */
    public Jr310Main connectAnonymous(int level, String... options) throws Exception {
        startDevice(options);
        // Written before the connection, so the login is anonymous and no dialog appears.
        device.write("JniorServer/Anonymous", Integer.toString(level));
        connect();
        waitFor("the login", () -> main.m_session.getLoginProperties().getLoginLevel() == level);
        return main;
    }

    /** opens the program's window and connects it to the stand-in */
    public Jr310Main connect() throws Exception {
        return connect(cp -> { });
    }

    /** the same, with the connection properties changed as given before the connection starts */
    public Jr310Main connect(Consumer<ConnectionProperties> change) throws Exception {
        // Built on the event thread, and the properties are changed before startConnection so the
        // first attempt already uses them.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("test");
            main = new Jr310Main();
            frame.getContentPane().add(main);
            frame.setSize(700, 625);
            frame.setVisible(true);
            main.setConnection(address, port);
            change.accept(main.m_session.getConnectionProperties());
            main.startConnection();
        });
        return main;
    }

    /** waits until the program has done its part of the login (it enables Reboot, then selects the first tab) */
    public void loggedIn() throws Exception {
        AbstractButton reboot = field(main, "btnReboot");
        // Reboot is enabled before the first tab is selected, so wait for the queued events as
        // well.
        waitFor("the login", reboot::isEnabled);
        eventsHeard();
    }

    /** selects a tab of the main window, and one of the configuration tabs; gives the named field of Jr310Main */
    public <T> T open(String mainTab, String configTab, String pane) throws Exception {
        JTabbedPane tabsMain = field(main, "tabsMain");
        JTabbedPane tabsConfig = field(main, "tabsConfig");
        SwingUtilities.invokeAndWait(() -> {
            tabsMain.setSelectedIndex(tabsMain.indexOfTab(mainTab));
            if (configTab != null) {
                tabsConfig.setSelectedIndex(tabsConfig.indexOfTab(configTab));
            }
        });
        // Read after the selection has run on the event thread.
        return field(main, pane);
    }

    /** waits until the session's listeners have heard every event queued so far */
    public void eventsHeard() throws Exception {
        java.util.concurrent.CompletableFuture<Object> done = new java.util.concurrent.CompletableFuture<>();
        // The marker queues behind every event before it; get has no timeout.
        main.m_session.event(() -> done.complete(null));
        done.get();
    }

    public void close() throws Exception {
        // Open dialogs go first, while the main panel and window still exist.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                SwingUtilities.invokeAndWait(() -> w.dispose());
            }
        }
        if (main != null) {
            // The panel closes its session before its frame goes and before the device stops.
            main.close();
        }
        if (frame != null) {
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
        if (device != null) {
            device.stop();
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 50 ms up to 15 seconds; fail throws AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            JniorDevice.sleep(50);
        }
    }

    /** the showing dialog whose title or text contains the given words, once it shows */
    public static JDialog dialog(String containing) {
        // A one-element array, because the lambda cannot assign a local.
        JDialog[] found = new JDialog[1];
        waitFor("a dialog with " + containing, () -> {
            for (Window w : Window.getWindows()) {
                // Matches the title and all visible text together.
                if (w instanceof JDialog && w.isShowing() && (((JDialog) w).getTitle() + text(w)).contains(containing)) {
                    found[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** types into the dialog's text field (the one named, or the first) and presses its button */
    public static void answer(JDialog dialog, String field, String value, String button) throws Exception {
        // On the event thread; a failure inside reaches the test wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            if (value != null) {
                JTextComponent text = find(dialog, JTextComponent.class, field);
                text.setText(value);
            }
            for (AbstractButton b : all(dialog, AbstractButton.class)) {
                // A button matches by name or by text.
                if (button.equals(b.getName()) || button.equals(b.getText())) {
                    b.doClick();
                    return;
                }
            }
            fail("no button " + button);
        });
    }

    /** answers the login dialog */
    public static void login(String user, String password) throws Exception {
        JDialog d = dialog("Password");
        // The username is set apart; answer then fills the password and presses "ok".
        SwingUtilities.invokeAndWait(() -> find(d, JTextComponent.class, "username").setText(user));
        answer(d, "password", password, "ok");
    }

    /** the text of every label and text component under c */
    public static String text(Component c) {
        StringBuilder s = new StringBuilder();
        // Button text counts too, and children follow their parent depth first.
        if (c instanceof JLabel) {
            s.append(((JLabel) c).getText()).append('\n');
        } else if (c instanceof JTextComponent) {
            s.append(((JTextComponent) c).getText()).append('\n');
        } else if (c instanceof AbstractButton) {
            s.append(((AbstractButton) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                s.append(text(child));
            }
        }
        return s.toString();
    }

    public static <T> java.util.List<T> all(Component c, Class<T> type) {
        java.util.List<T> list = new java.util.ArrayList<>();
        // c itself comes first, then its descendants depth first.
        if (type.isInstance(c)) {
            list.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                list.addAll(all(child, type));
            }
        }
        return list;
    }

    /** the component of the type with the name (or the first of the type for a null name) */
    public static <T extends Component> T find(Component c, Class<T> type, String name) {
        for (T t : all(c, type)) {
            // A null name takes the first match in depth-first order.
            if (name == null || name.equals(t.getName())) {
                return t;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + name);
    }

    /** a private field of the program's own classes */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // Walks up the superclasses, so fields declared in a base class such as ConfigBase are
        // found.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // Unchecked: a wrong T only fails with ClassCastException where the caller uses
                // the value.
                return (T) f.get(o);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
