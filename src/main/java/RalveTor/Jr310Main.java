/*
 * Builds the main Swing panel for one network session to a remote I/O device, and a launcher that
 * shows one such panel per connection as a tab in a frame. A JniorSession carries all device
 * traffic. The inner ConnectionManager reacts to connect, retry and loss events, builds the input
 * and output widgets once the model is read, requests the About data and starts login. The inner
 * LoginManager then enables tabs and controls according to the login level. Tab change handlers
 * load configuration panes, the registry editor, the command line or external devices only when
 * their tab is selected. A shared BlurPane with a DetailView covers the panel and reports progress
 * during long steps, while configuration panes report edits through ConfigListener callbacks into
 * a pending-change list that the Save and Cancel buttons act on.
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
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.Helpers.Boolean2;
import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Helpers.Dialogs.LoginDialog;
import JalvoVo.Helpers.Effects.BlurPane;
import JalvoVo.Helpers.Effects.DetailView;
import JalvoVo.Helpers.Email.EmailBlock;
import JalvoVo.Helpers.StatusBar.StatusBarInfo;
import JalvoVo.JniorSession;
import JalvoVo.Listeners.ConnectionListener;
import JalvoVo.Listeners.ConnectionListenerAdapter;
import JalvoVo.Listeners.EnumerationListener;
import JalvoVo.Listeners.LoginListener;
import JalvoVo.Listeners.ProtocolListener;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Properties.ConnectionProperties;
import JalvoVo.Properties.LoginProperties;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;
import JalvoVo.SessionServer;

import RalveTor.Configure.ConfigAlarms;
import RalveTor.Configure.ConfigApplications;
import RalveTor.Configure.ConfigBase;
import RalveTor.Configure.ConfigDisplay;
import RalveTor.Configure.ConfigEvents;
import RalveTor.Configure.ConfigIo;
import RalveTor.Configure.ConfigIp;
import RalveTor.Configure.ConfigListener;
import RalveTor.Configure.ConfigMisc;
import RalveTor.Configure.ConfigSlaving;
import RalveTor.Devices.Externals.ExternalDevice;
import RalveTor.Devices.Externals.ExternalDisplayPane;
import RalveTor.Devices.Externals.Type10Device;
import RalveTor.Devices.Externals.TypeF9Device;
import RalveTor.Devices.Externals.TypeFADevice;
import RalveTor.Devices.Externals.TypeFBDevice;
import RalveTor.Devices.Externals.TypeFCDevice;
import RalveTor.Devices.Externals.TypeFDDevice;
import RalveTor.Devices.Externals.TypeFEDevice;
import RalveTor.Devices.Externals.UnknownDevice;
import RalveTor.Devices.Jr310Input;
import RalveTor.Devices.Jr310Output;
import RalveTor.General.AssemblyInfo;
import RalveTor.Registry.RegistryEditor;
import RalveTor.Telnet.TelnetConsole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Receives external device lists as an EnumerationListener, byte counters as a ProtocolListener
 * and pane edits as a ConfigListener. Several fields are read and written both on the Swing event
 * thread and on the plain threads started for connecting, saving and loading configuration, so an
 * added field used in those paths is shared the same way.
 */
public class Jr310Main extends javax.swing.JPanel implements EnumerationListener, ProtocolListener, ConfigListener {
    /**
     * Read once when the class loads; it is shown on the About tab and written to the device
     * registry as Device/AppletVersion after every successful login.
     */
    private static final String APPLET_VERSION = AssemblyInfo.getVersion();
    private static final boolean DEBUG = false;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, which is ten minutes.
     */
    private static final int DIRTY_CONFIG_TIMEOUT = 10 * 60 * 1000;
    /**
     * The defaults 310, 8 and 8 hold until onConnectionSuccess reads the $Model key and overwrites
     * MODEL, OUTPUTS and INPUTS; getInput and getOutput check their index against these counts.
     */
    public String MODEL = "310";
    public int OUTPUTS = 8;
    public int INPUTS = 8;

    public JniorSession m_session = null;
    /**
     * Set by close() before disconnecting, so onConnectionLost returns early instead of showing
     * "Connection Lost" and locking the overlay on a panel that is being torn down.
     */
    public boolean closed = false;
    private LoginDialog loginDialog = null;
    public static final String DEMO_STRING = "Demo Version";
    /**
     * When true, the Save Configuration handler shows DEMO_STRING in an error dialog and saves
     * nothing.
     */
    public boolean m_demo = false;
    private TelnetConsole m_telnetConsole = null;
    private RegistryEditor m_registryEditor = null;
    /**
     * Becomes a connection listener of the session in setConnection, or in main for sessions
     * accepted by the SessionServer.
     */
    public ConnectionManager m_connection = new ConnectionManager();
    private LoginManager m_login = new LoginManager();
    /**
     * Stays -1 until onConnectionSuccess asks the device for its anonymous status. A value of 0 or
     * more makes the panel log in with an empty user name and password; a negative value opens the
     * login dialog instead. onLoginFailed treats Integer.MIN_VALUE as a special case and grants
     * level 128.
     */
    private int m_anonymousLevel = -1;
    /**
     * Both arrays get 16 slots in initMyComponents, but only slots 0 to INPUTS-1 or OUTPUTS-1 are
     * filled, once the model is known.
     */
    private Jr310Input m_inputs[] = null;
    private Jr310Output m_outputs[] = null;
    public DetailView m_details;
    public BlurPane m_blur;
    /**
     * Holds each configuration pane with unsaved edits at most once, because onChangeMade skips
     * any pane already present. Vector methods are synchronized, which matters because the save
     * thread removes entries while event handlers may add them.
     */
    private Vector m_configChanges = new Vector();
    /**
     * True from a successful reboot request until the next connection success. While it is true,
     * connection events write to the sub-status line so the "Rebooting..." headline stays in view.
     */
    private boolean m_rebooting = false;
    /**
     * The profile list starts with an empty entry and "<default>", is shared by m_cmbEmailProfile
     * and the events pane, and grows through addProfile.
     */
    private DefaultComboBoxModel m_model_profile = new DefaultComboBoxModel(new Object[]{"", "<default>"});
    public JComboBox m_cmbEmailProfile = new JComboBox(m_model_profile);
    /**
     * Maps each email profile name to its EmailBlock; filled by loadEmailProfiles and addProfile.
     */
    public Hashtable emailBlockHash = new Hashtable();
    private Object m_selectedConfigPane = null;
    /**
     * Becomes true once a request group reports 100 percent received; updateRequestStatus then
     * stops rewriting the progress text.
     */
    private boolean m_configReceived = false;
    /**
     * False until an enumeration of external devices completes without an exception, and reset by
     * every login success, so the next visit to the External tab enumerates again.
     */
    private boolean m_expansionIoEnumerated = false;
    private ConfigDisplay m_configDisplay = new ConfigDisplay(this);
    private ConfigIo m_configIo = new ConfigIo(this);
    private ConfigEvents m_configEvents = new ConfigEvents(this);
    private ConfigAlarms m_configAlarms = new ConfigAlarms(this);
    private ConfigSlaving m_configSlaving = new ConfigSlaving(this);
    private ConfigIp m_configIp = new ConfigIp(this);
    private ConfigMisc m_configMisc = new ConfigMisc(this);
    private ConfigApplications m_configApplications = new ConfigApplications(this);
    public StatusBarInfo m_statusBar = null;
    public boolean ioColorInverted = false;
    private Timer m_configTimer;
    private ExternalDisplayPane pnlExternalDevices = new ExternalDisplayPane();
    /**
     * Copy of the device array from the last enumeration; it is used to unsubscribe and
     * resubscribe when the user switches between the Internal and External tabs.
     */
    private Device m_externalDevices[];
    /**
     * When true, a lost connection removes this panel from its parent and hides the overlay
     * instead of reporting the loss.
     */
    public boolean m_clientCancel = false;

    /**
     * Creates a panel with a new, unconnected session; setConnection and startConnection must
     * follow before anything reaches a device.
     */
    public Jr310Main() {
        this(new JniorSession());
    }

    /**
     * Registers for protocol byte counters before the UI exists, then builds the form and the
     * extra tabs. The detail view and the blur overlay are created last, so any handler that fires
     * during component setup sees m_blur as null.
     */
    public Jr310Main(JniorSession session) {
        m_session = session;
        m_session.addProtocolListener(this);
        initComponents();
        // Runs after initComponents because it fills labels and tab panes that initComponents
        // creates.
        initMyComponents();
        m_details = new DetailView();
        m_blur = new BlurPane(this, m_details);
    }

    /**
     * Sets the version labels, hides the protocol section of the About tab, and wraps lblStatus in
     * a StatusBarInfo. It also inserts the registry editor, command line and applications tabs,
     * adds the configuration panes, sizes the I/O arrays and hands the shared profile model to the
     * events pane.
     */
    private void initMyComponents() {
        lblAppletVersion.setText(APPLET_VERSION);
        lblProtocolLibraryVersion.setText(JniorSession.getVersion());
        Debug.log("Applet: " + APPLET_VERSION);
        Debug.log("Jnior Library: " + JniorSession.getVersion());
        pnlProtocolTitle.setVisible(false);
        pnlProtocol.setVisible(false);
        m_statusBar = new StatusBarInfo(lblStatus);
        m_registryEditor = new RegistryEditor(this);
        // initComponents leaves I/O Control at 0, Configuration at 1 and About at 2. These three
        // inserts push About to index 5, so About stays last. LoginManager finds these tabs by
        // title, not by index.
        tabsMain.insertTab("Registry Editor", null, m_registryEditor, null, 2);
        m_telnetConsole = new TelnetConsole(this);
        tabsMain.insertTab("Command Line", null, m_telnetConsole, null, 3);
        tabsMain.insertTab("Applications", null, m_configApplications, null, 4);
        // Adding the first pane selects it and fires tabsConfigStateChanged; loadSelectedConfig
        // returns at once because m_blur is not yet created.
        tabsConfig.add("Display", m_configDisplay);
        tabsConfig.add("Input / Output", m_configIo);
        tabsConfig.add("Alarm Management", m_configAlarms);
        tabsConfig.add("Events Management", m_configEvents);
        tabsConfig.add("Slaving", m_configSlaving);
        tabsConfig.add("IP Config", m_configIp);
        tabsConfig.add("Misc.", m_configMisc);
        // Sixteen slots hold the largest count any model sets, which is 12.
        m_inputs = new Jr310Input[16];
        m_outputs = new Jr310Output[16];
        pnlDevices.add(pnlExternalDevices, BorderLayout.NORTH);
        m_configEvents.setProfilesModel(m_model_profile);
    }

    /**
     * Uses 1-based channel numbers. getInput(1) returns m_inputs[0], and getInput(9) on an 8-input
     * model throws IllegalArgumentException. The slot can still be null before the model has been
     * read.
     */
    public Jr310Input getInput(int i) {
        if (!(i >= 1 && i <= INPUTS)) {
            throw new IllegalArgumentException("Input out of range");
        } else {
            return m_inputs[--i];
        }
    }

    /**
     * Same 1-based mapping as getInput, checked against OUTPUTS; getOutput(12) on a 312 model
     * returns m_outputs[11].
     */
    public Jr310Output getOutput(int i) {
        if (!(i >= 1 && i <= OUTPUTS)) {
            throw new IllegalArgumentException("Output out of range");
        } else {
            return m_outputs[--i];
        }
    }

    /**
     * Must be called before startConnection, because it installs the host, port and retry settings
     * and attaches m_connection as a listener. Each call adds the listener again.
     */
    public void setConnection(String host, int port) {
        ConnectionProperties cp = new ConnectionProperties(host, port);
        // Allows 30 retries with a retry timeout of 10000; onConnectionFailed later reports how
        // many retries remain.
        cp.setRetryCount(30);
        cp.setRetryTimeout(10000);
        System.out.println("retry count: " + cp.getRetryCount());
        System.out.println("retry timeout: " + cp.getRetryTimeout());

        m_session.setConnectionProperties(cp);
        m_session.addConnectionListener(m_connection);
    }

    public void setCodebase(String codebase) {
        m_session.setCodebase(codebase);
    }

    /**
     * Shows "Connecting..." on the overlay and installs it as the glass pane of the enclosing root
     * pane. The glass pane can only be installed if the panel has already been added to a window,
     * which main ensures by adding the tab first.
     */
    public void startConnection() {
        m_details.setStatusText("Connecting...");
        JRootPane root = SwingUtilities.getRootPane(Jr310Main.this);
        if (root != null) {
            root.setGlassPane(m_blur);
        }
        m_blur.setVisibleWithLock(true, this);

        // connect() runs on its own thread so the Swing event thread is not held while the session
        // connects and retries; the outcome arrives through the ConnectionManager callbacks.
        Thread nets = new Thread(new Runnable() {

            public void run() {
                m_session.setDisplayPackets(false);
                m_session.connect();
            }
        });
        nets.start();
    }

    /**
     * Marks the panel closed before disconnecting the session and the command line console. An
     * IOException from either disconnect is only printed, so close() never throws it to the window
     * or tab handlers that call it.
     */
    public void close() {
        try {
            closed = true;
            Debug.log("Window Closed, Disconnecting.");
            m_session.disconnect();
            m_telnetConsole.disconnect();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void setDeviceDesc(String desc) {
        lblDeviceDesc.setText(desc);

    }

    public String getDeviceDesc() {
        return lblDeviceDesc.getText();
    }

    /**
     * Static shortcut that forwards a message to Debug.log.
     */
    public static void Debug(String msg) {
        Debug.log(msg);
    }

    /**
     * Clears the external device panel, shows "No Devices" and locks the overlay, then asks the
     * session to enumerate. On success the overlay stays locked until enumerationReceived removes
     * it. On a timeout or any other exception the overlay is released here and an error dialog is
     * shown, and m_expansionIoEnumerated stays false.
     */
    private void enumerateExpansionIo() {
        m_session.addEnumerationListener(this);
        try {
            pnlExternalDevices.removeAll();
            lblNoDevices.setVisible(true);
            m_details.setStatusText("Enumerating External IO");
            m_details.clearSubStatus();
            m_blur.setVisibleWithLock(true, this);
            m_session.enumerate(2);
            // Reached only when enumerate returns without throwing, so later visits to the
            // External tab resubscribe to the known devices instead of enumerating again.
            m_expansionIoEnumerated = true;
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
            m_blur.setVisibleWithLock(false, this);
            JOptionPane.showMessageDialog(this, "Enumerating External IO failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
            m_blur.setVisibleWithLock(false, this);
            JOptionPane.showMessageDialog(this, "Enumerating External IO failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the modal login dialog on the panel's window, whether that window is a Frame or a
     * Dialog, and hands the entered credentials to the session with m_login as the callback. A
     * second call while a dialog is open returns at once, because loginDialog is only non-null
     * during that time.
     */
    private void promptForLogin() {
        if (loginDialog != null) {
            return;
        }
        m_details.setStatusText("Prompting for Login");
        try {
            Window window = SwingUtilities.getWindowAncestor(Jr310Main.this);
            if (window instanceof Frame) {
                loginDialog = new LoginDialog((Frame) window, true);
            } else {
                loginDialog = new LoginDialog((Dialog) window, true);
            }
            loginDialog.centerParent();

            // The dialog is modal, so this call returns only after the user closes it.
            loginDialog.setVisible(true);
            // A result of 1 is taken as acceptance; any other result counts as a cancel.
            if (loginDialog.getResult() == 1) {
                // The third argument is true when the device reported a negative anonymous level,
                // which is also the only case that led to this prompt from onConnectionSuccess.
                LoginProperties lp = new LoginProperties(loginDialog.getUsername(), loginDialog.getPassword(), m_anonymousLevel < 0);
                try {
                    m_session.login(lp, m_login);
                } catch (NotYetConnectedException ex) {
                    ex.printStackTrace();
                }
                loginDialog = null;
            } else {
                loginDialog = null;
                m_details.setStatusText("Login Canceled by User");

                m_details.setSubStatusText("Click here to Login");
                // Removes every existing mouse listener first, so repeated cancels leave exactly
                // one click handler that reopens the prompt instead of stacking several.
                while (m_details.lblSubStatus.getMouseListeners().length > 0) {
                    m_details.lblSubStatus.removeMouseListener(m_details.lblSubStatus.getMouseListeners()[0]);
                }
                m_details.lblSubStatus.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        promptForLogin();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows a modal host and port dialog, pre-filled with port 9200, and returns the entered
     * values, or null on cancel. A port that Integer.parseInt rejects throws
     * NumberFormatException, which the catch prints before the method returns null.
     */
    private ConnectionInfoProperties promptForConnectionInfo(JFrame frame ) {
        m_details.setStatusText("Prompting for Connection Information");
        try {
            ConnectionInfoDlg cid = null;
            Window window = SwingUtilities.getWindowAncestor(frame.getRootPane());
            if (window instanceof Frame) {
                cid = new ConnectionInfoDlg((Frame) window, true);
            } else {
                cid = new ConnectionInfoDlg((Dialog) window, true);
            }
            cid.setPort(9200);
            cid.centerParent();

            cid.setVisible(true);
            if (cid.getResult() == 1) {
                return new ConnectionInfoProperties(cid.getHost(),Integer.parseInt(cid.getPort()));
            } else {
                m_details.setStatusText("Connection Canceled by User");

                // On cancel the sub-status becomes a clickable line whose single mouse handler
                // calls promptForLogin.
                m_details.setSubStatusText("Click here to Connect");
                while (m_details.lblSubStatus.getMouseListeners().length > 0) {
                    m_details.lblSubStatus.removeMouseListener(m_details.lblSubStatus.getMouseListeners()[0]);
                }
                m_details.lblSubStatus.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        promptForLogin();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * Public so configuration panes can ask for a reboot after a change. Choosing Yes reboots at
     * once; choosing No only tells the user to reboot later from the About tab.
     */
    public void promptForReboot() {
        if (JOptionPane.showConfirmDialog(Jr310Main.this, "This action requires a reboot.  Would you like to reboot now?\nPress no if you are going to reboot later.", "Reboot Now", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            reboot();
        } else {
            JOptionPane.showMessageDialog(this, "By selecting no, you must reboot for these changes to take effect.\nYou can reboot the JNIOR under the 'About' tab.");
        }
    }

    /**
     * Sends the reboot command and, only if it does not throw, marks the panel as rebooting and
     * locks the overlay with a dark red status. When the device comes back, onConnectionSuccess
     * clears m_rebooting. Not being logged in or connected just prints the exception.
     */
    private void reboot() {
        try {
            m_session.reboot();
            m_rebooting = true;
            m_details.setStatusText("Rebooting...", new Color(0x66, 0, 0, 200));
            m_details.setSubStatusText("This may take a minute or two");
            m_blur.setVisibleWithLock(true, this);
        } catch (NotLoggedInException ex) {
            ex.printStackTrace();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the percentage of the group received with no fraction digits: 42.7 percent displays as
     * "43%".
     */
    public void updateRequestStatus(RegistryRequestGroup requestGroup) {
        NumberFormat nf = NumberFormat.getInstance();

        nf.setMaximumFractionDigits(0);
        if (!m_configReceived) {
            m_details.setStatusText("Retrieving I/O Configuration... " + nf.format(requestGroup.getPercentReceived()) + "%");
        }
        // Recomputed on every call, so the text stops updating once a group reaches 100 percent,
        // and starts again if a later group reports less.
        m_configReceived = requestGroup.getPercentReceived() >= 100;
    }


    /**
     * Appends the name to the combo model only if no entry's text equals it, and creates an
     * EmailBlock only if the map has no entry for that name. Calling it twice with "Alerts" leaves
     * one list entry and one block.
     */
    public void addProfile(String new_profile) {
        boolean found = false;
        for (int i = 0; i < m_model_profile.getSize(); i++) {
            if (m_model_profile.getElementAt(i).toString().equals(new_profile)) {
                found = true;
            }
        }
        if (!found) {
            m_model_profile.addElement(new_profile);
        }
        if (!emailBlockHash.containsKey(new_profile)) {
            emailBlockHash.put(new_profile, new EmailBlock(m_session, new_profile));
        }
    }

    /**
     * Removes the name from the combo model if present and hands the model to the events pane
     * again; emailBlockHash is left unchanged.
     */
    public void removeProfile(String new_profile) {
        boolean found = false;
        for (int i = 0; i < m_model_profile.getSize(); i++) {
            if (m_model_profile.getElementAt(i).toString().equals(new_profile)) {
                found = true;
            }
        }
        if (found) {
            m_model_profile.removeElement(new_profile);
        }
        m_configEvents.setProfilesModel(m_model_profile);
    }

    /**
     * Asks a configuration pane for its data and remembers it as the selected pane. In foreground
     * mode the overlay is locked with the pane as owner, but only when the pane reports its
     * configuration as invalid. Background mode never touches the overlay.
     */
    private void loadSelectedConfig(ConfigBase selected, boolean background) {
        // m_blur is null while the constructor is still building tabs, and adding the first
        // configuration tab already fires a selection change.
        if (selected == null || m_blur == null) {
            return;
        }
        if (!background) {
            if (selected.isInvalidConfig()) {
                m_blur.setVisibleWithLock(true, selected);
            }
        }
        selected.getConfig(background);
        m_selectedConfigPane = selected;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new JPanel();
        lblDeviceDesc = new JLabel();
        tabsMain = new JTabbedPane();
        jPanel1 = new JPanel();
        tabsIo = new JTabbedPane();
        pnlInternals = new JPanel();
        jPanel15 = new JPanel();
        jLabel6 = new JLabel();
        pnlInputs = new JPanel();
        jPanel9 = new JPanel();
        jLabel14 = new JLabel();
        pnlOutputs = new JPanel();
        pnlExternals = new JPanel();
        labelSearchAgain = new JLabel();
        jScrollPane1 = new JScrollPane();
        pnlDevices = new JPanel();
        lblNoDevices = new JLabel();
        pnlConfig = new JPanel();
        jPanel26 = new JPanel();
        btnSaveConfig = new JButton();
        btnCancelConfig = new JButton();
        btnRefreshCurrentTab = new JButton();
        tabsConfig = new JTabbedPane();
        pnlAbout = new JPanel();
        jPanel4 = new JPanel();
        jPanel6 = new JPanel();
        jLabel12 = new JLabel();
        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        lblSerialNumber = new JLabel();
        jLabel2 = new JLabel();
        lblModel = new JLabel();
        jLabel7 = new JLabel();
        lblOsVersion = new JLabel();
        jLabel8 = new JLabel();
        lblBootTime = new JLabel();
        pnlProtocolTitle = new JPanel();
        jLabel15 = new JLabel();
        pnlProtocol = new JPanel();
        jLabel3 = new JLabel();
        lblConnectedTime = new JLabel();
        jLabel9 = new JLabel();
        lblSentTime = new JLabel();
        jLabel13 = new JLabel();
        lblProtocolWrites = new JLabel();
        jLabel11 = new JLabel();
        lblReceiveTime = new JLabel();
        jLabel19 = new JLabel();
        lblProtocolReads = new JLabel();
        jPanel8 = new JPanel();
        jLabel16 = new JLabel();
        jPanel10 = new JPanel();
        jLabel20 = new JLabel();
        lblAppletVersion = new JLabel();
        jLabel18 = new JLabel();
        lblProtocolLibraryVersion = new JLabel();
        jPanel11 = new JPanel();
        jLabel26 = new JLabel();
        jPanel12 = new JPanel();
        jPanel14 = new JPanel();
        btnReboot = new JButton();
        jPanel13 = new JPanel();
        jLabel17 = new JLabel();
        jPanel16 = new JPanel();
        jLabel21 = new JLabel();
        jLabel22 = new JLabel();
        jLabel24 = new JLabel();
        pnlStatus = new JPanel();
        lblStatus = new JLabel();
        lblLogin = new JLabel();

        // The panel uses a BorderLayout: the device description at the top, the main tabs in the
        // center and the status bar with the login link at the bottom.
        setLayout(new BorderLayout());

        jPanel2.setLayout(new BorderLayout());

        // Style 1 is Font.BOLD.
        lblDeviceDesc.setFont(new Font("Tahoma", 1, 18));
        lblDeviceDesc.setForeground(new Color(0, 0, 204));
        lblDeviceDesc.setHorizontalAlignment(SwingConstants.CENTER);
        lblDeviceDesc.setText("JNIOR");
        lblDeviceDesc.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        jPanel2.add(lblDeviceDesc, BorderLayout.CENTER);

        add(jPanel2, BorderLayout.NORTH);

        // The main tab change listener drives lazy loading: configuration, registry editor,
        // command line and applications fetch their data only when their tab is selected.
        tabsMain.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabsMainStateChanged(evt);
            }
        });
        tabsMain.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tabsMainMouseClicked(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout());

        tabsIo.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tabsIoMouseClicked(evt);
            }
        });
        tabsIo.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabsIoStateChanged(evt);
            }
        });

        // One row with two columns puts the inputs and outputs side by side, 8 pixels apart.
        pnlInternals.setLayout(new GridLayout(1, 2, 8, 0));

        jPanel15.setLayout(new BorderLayout());

        jLabel6.setFont(new Font("MS Sans Serif", 1, 14));
        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("INPUTS");
        jLabel6.setPreferredSize(new Dimension(50, 30));
        jPanel15.add(jLabel6, BorderLayout.NORTH);

        // Eight fixed rows with 0 columns, so the grid adds columns as needed. onConnectionSuccess
        // places eight widgets in each column for every supported model.
        pnlInputs.setLayout(new GridLayout(8, 0, 0, 3));
        jPanel15.add(pnlInputs, BorderLayout.CENTER);

        pnlInternals.add(jPanel15);

        jPanel9.setLayout(new BorderLayout());

        jLabel14.setFont(new Font("MS Sans Serif", 1, 14));
        jLabel14.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel14.setText("OUTPUTS");
        jLabel14.setPreferredSize(new Dimension(65, 30));
        // Right clicks are handled on release through jLabel14MouseReleased, which opens the block
        // command menu; the click handler does nothing.
        jLabel14.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jLabel14MouseClicked(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jLabel14MouseReleased(evt);
            }
        });
        jPanel9.add(jLabel14, BorderLayout.NORTH);

        pnlOutputs.setLayout(new GridLayout(8, 0, 0, 3));
        jPanel9.add(pnlOutputs, BorderLayout.CENTER);

        pnlInternals.add(jPanel9);

        tabsIo.addTab("Internal", pnlInternals);

        pnlExternals.setLayout(new BorderLayout());

        labelSearchAgain.setForeground(new Color(0, 0, 255));
        labelSearchAgain.setHorizontalAlignment(SwingConstants.TRAILING);
        // The HTML underline makes the label look like a link; clicking it runs a new enumeration.
        labelSearchAgain.setText("<html><u>Search Again</u></html>");
        labelSearchAgain.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2));
        labelSearchAgain.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                labelSearchAgainMouseClicked(evt);
            }
        });
        pnlExternals.add(labelSearchAgain, BorderLayout.SOUTH);

        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        pnlDevices.setLayout(new BorderLayout());

        lblNoDevices.setHorizontalAlignment(SwingConstants.CENTER);
        lblNoDevices.setText("No Devices");
        // Shown again at the start of each enumeration and hidden by enumerationReceived when at
        // least one device is found.
        pnlDevices.add(lblNoDevices, BorderLayout.CENTER);

        jScrollPane1.setViewportView(pnlDevices);

        pnlExternals.add(jScrollPane1, BorderLayout.CENTER);

        tabsIo.addTab("External", pnlExternals);

        jPanel1.add(tabsIo, BorderLayout.CENTER);

        tabsMain.addTab("I/O Control", jPanel1);

        pnlConfig.setLayout(new BorderLayout());

        jPanel26.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnSaveConfig.setBackground(new Color(200, 200, 200));
        btnSaveConfig.setText("Save Configuration");
        // Save and Cancel stay disabled until onChangeMade records a pending edit, and
        // onChangesUndone disables them again when the list becomes empty.
        btnSaveConfig.setEnabled(false);
        btnSaveConfig.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveConfigActionPerformed(evt);
            }
        });
        jPanel26.add(btnSaveConfig);

        btnCancelConfig.setBackground(new Color(200, 200, 200));
        btnCancelConfig.setText("Cancel Changes");
        btnCancelConfig.setEnabled(false);
        btnCancelConfig.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelConfigActionPerformed(evt);
            }
        });
        jPanel26.add(btnCancelConfig);

        btnRefreshCurrentTab.setBackground(new Color(200, 200, 200));
        btnRefreshCurrentTab.setText("Refresh Current Tab");
        btnRefreshCurrentTab.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRefreshCurrentTabActionPerformed(evt);
            }
        });
        jPanel26.add(btnRefreshCurrentTab);

        pnlConfig.add(jPanel26, BorderLayout.NORTH);

        tabsConfig.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tabsConfigMouseClicked(evt);
            }
        });
        tabsConfig.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabsConfigStateChanged(evt);
            }
        });
        pnlConfig.add(tabsConfig, BorderLayout.CENTER);

        tabsMain.addTab("Configuration", pnlConfig);

        pnlAbout.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 5));
        pnlAbout.setLayout(new BorderLayout());

        jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.Y_AXIS));

        jPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

        jLabel12.setFont(new Font("Tahoma", 1, 18));
        jLabel12.setForeground(new Color(102, 102, 102));
        jLabel12.setText("Device Info");
        jPanel6.add(jLabel12);

        jPanel4.add(jPanel6);

        jPanel3.setLayout(new GridLayout(0, 2, 0, 2));

        jLabel1.setText("Serial Number");
        jPanel3.add(jLabel1);
        jPanel3.add(lblSerialNumber);

        jLabel2.setText("Model");
        jPanel3.add(jLabel2);
        jPanel3.add(lblModel);

        jLabel7.setText("OS Version");
        jPanel3.add(jLabel7);
        jPanel3.add(lblOsVersion);

        jLabel8.setText("Boot Time");
        jPanel3.add(jLabel8);
        jPanel3.add(lblBootTime);

        jPanel4.add(jPanel3);

        pnlProtocolTitle.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        pnlProtocolTitle.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

        jLabel15.setFont(new Font("Tahoma", 1, 18));
        jLabel15.setForeground(new Color(102, 102, 102));
        jLabel15.setText("Protocol Info");
        pnlProtocolTitle.add(jLabel15);

        jPanel4.add(pnlProtocolTitle);

        pnlProtocol.setLayout(new GridLayout(0, 2, 0, 2));

        jLabel3.setText("Connected Time");
        pnlProtocol.add(jLabel3);
        pnlProtocol.add(lblConnectedTime);

        jLabel9.setText("Last Time Sent");
        pnlProtocol.add(jLabel9);
        pnlProtocol.add(lblSentTime);

        jLabel13.setText("Writes / BytesSent");
        pnlProtocol.add(jLabel13);
        pnlProtocol.add(lblProtocolWrites);

        jLabel11.setText("Last Time Received");
        pnlProtocol.add(jLabel11);
        pnlProtocol.add(lblReceiveTime);

        jLabel19.setText("Reads / Bytes Read");
        pnlProtocol.add(jLabel19);
        pnlProtocol.add(lblProtocolReads);

        jPanel4.add(pnlProtocol);

        jPanel8.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel8.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

        jLabel16.setFont(new Font("Tahoma", 1, 18));
        jLabel16.setForeground(new Color(102, 102, 102));
        jLabel16.setText("Version Info");
        jPanel8.add(jLabel16);

        jPanel4.add(jPanel8);

        jPanel10.setLayout(new GridLayout(0, 2, 0, 2));

        jLabel20.setText("Applet");
        jPanel10.add(jLabel20);
        jPanel10.add(lblAppletVersion);

        jLabel18.setText("Protocol Library");
        jPanel10.add(jLabel18);
        jPanel10.add(lblProtocolLibraryVersion);

        jPanel4.add(jPanel10);

        jPanel11.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel11.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

        jLabel26.setFont(new Font("Tahoma", 1, 18));
        jLabel26.setForeground(new Color(102, 102, 102));
        jLabel26.setText("Administrative");
        jPanel11.add(jLabel26);

        jPanel4.add(jPanel11);

        jPanel12.setLayout(new GridLayout(0, 1));

        jPanel14.setLayout(new FlowLayout(FlowLayout.LEFT));

        btnReboot.setBackground(new Color(200, 200, 200));
        btnReboot.setText("Reboot");
        // Enabled only by LoginManager, when the absolute login level is at least 128.
        btnReboot.setEnabled(false);
        btnReboot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRebootActionPerformed(evt);
            }
        });
        jPanel14.add(btnReboot);

        jPanel12.add(jPanel14);

        jPanel4.add(jPanel12);

        jPanel13.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel13.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

        jLabel17.setFont(new Font("Tahoma", 1, 18));
        jLabel17.setForeground(new Color(102, 102, 102));
        jLabel17.setText("Contact Info");
        jPanel13.add(jLabel17);

        jPanel4.add(jPanel13);

        jPanel16.setLayout(new GridLayout(0, 1, 0, 2));

        jLabel21.setText("Example Controls, Inc.");
        jPanel16.add(jLabel21);

        jLabel22.setText("www.vendor.example");
        jPanel16.add(jLabel22);

        jLabel24.setText("sales@vendor.example");
        jPanel16.add(jLabel24);

        jPanel4.add(jPanel16);

        pnlAbout.add(jPanel4, BorderLayout.NORTH);

        tabsMain.addTab("About", pnlAbout);

        add(tabsMain, BorderLayout.CENTER);

        pnlStatus.setLayout(new BorderLayout());

        lblStatus.setText(" ");
        lblStatus.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        pnlStatus.add(lblStatus, BorderLayout.CENTER);

        lblLogin.setForeground(new Color(0, 0, 255));
        lblLogin.setHorizontalAlignment(SwingConstants.CENTER);
        lblLogin.setText("<html><u>Login as Different User</u></html>");
        lblLogin.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        // BorderLayout.EAST uses only the preferred width, 150 pixels, and stretches the height,
        // so the 0 height has no effect.
        lblLogin.setPreferredSize(new Dimension(150, 0));
        lblLogin.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblLoginMouseClicked(evt);
            }
        });
        pnlStatus.add(lblLogin, BorderLayout.EAST);

        add(pnlStatus, BorderLayout.SOUTH);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on the Swing event thread, so the newly selected pane loads in foreground mode and may
     * lock the overlay.
     */
    private void tabsConfigStateChanged(ChangeEvent evt) {//GEN-FIRST:event_tabsConfigStateChanged
        loadSelectedConfig((ConfigBase) tabsConfig.getSelectedComponent(),false);
    }//GEN-LAST:event_tabsConfigStateChanged

    /**
     * Dispatches on the component now shown in the main tabs. Only the Configuration branch moves
     * work to a new thread.
     */
    private void tabsMainStateChanged(ChangeEvent evt) {//GEN-FIRST:event_tabsMainStateChanged
        if (tabsMain.getSelectedComponent() == pnlConfig) {
            // The configuration pane is loaded on a separate thread, so the tab switch returns to
            // the event loop right away.
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    loadSelectedConfig((ConfigBase) tabsConfig.getSelectedComponent(), false);
                }
            });
            thread.start();
        } else if (tabsMain.getSelectedComponent() == m_telnetConsole) {
            // The command line console logs in with the host, user name and password already used
            // by the protocol session.
            m_telnetConsole.connect(m_session.getConnectionProperties().getHostAddress(), m_session.getLoginProperties().getUsername(), m_session.getLoginProperties().getPassword());
        } else if (tabsMain.getSelectedComponent() == m_registryEditor) {
            m_registryEditor.loadEditor();
        } else if (tabsMain.getSelectedComponent() == m_configApplications) {
            m_configApplications.getConfig(false);
        }

    }//GEN-LAST:event_tabsMainStateChanged

    /**
     * Decides whether the session receives unsolicited messages, based on which I/O tab is shown,
     * and manages the subscriptions for external devices. It does nothing until the session is
     * connected.
     */
    private void tabsIoStateChanged(ChangeEvent evt) {//GEN-FIRST:event_tabsIoStateChanged
        if (m_session == null || !m_session.isConnected()) {
            return;
        }

        // Stays true for the Internal tab and for any other case; only the External tab turns it
        // off.
        boolean unsolicited = true;

        try {
            if (tabsIo.isEnabled()) {
                if (tabsIo.getSelectedComponent() != null) {
                    if (tabsIo.getSelectedComponent() == pnlExternals) {
                        unsolicited = false;
                        // The first visit after a login enumerates; later visits resubscribe to
                        // the devices already known.
                        if (!m_expansionIoEnumerated) {
                            enumerateExpansionIo();
                        } else {
                            if (m_externalDevices != null && m_externalDevices.length > 0) {
                                try {
                                    m_session.getExternalsInstance().subscribe(m_externalDevices);
                                } catch (NotYetConnectedException ex) {
                                    ex.printStackTrace();
                                } catch (NotYetImplementedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Builds a fresh widget for each known device, picked by the device's
                            // runtime type with UnknownDevice as the fallback, and has it queue
                            // its configuration requests into one group.
                            RegistryRequestGroup requestGroup = new RegistryRequestGroup();
                            for (int i = 0; m_externalDevices != null && i < m_externalDevices.length; i++) {
                                Device device = m_externalDevices[i];
                                ExternalDevice extDevice = null;
                                if (device instanceof ExternalTemperature) {
                                    extDevice = new Type10Device(Jr310Main.this, device);
                                } else if (device instanceof ExternalTypeFA) {
                                    extDevice = new TypeFADevice(Jr310Main.this, device);
                                } else if (device instanceof ExternalTypeFB) {
                                    extDevice = new TypeFBDevice(Jr310Main.this, device);
                                } else if (device instanceof ExternalTypeFC) {
                                    extDevice = new TypeFCDevice(Jr310Main.this, device);
                                } else if (device instanceof ExternalTypeFD) {
                                    extDevice = new TypeFDDevice(Jr310Main.this, device);
                                } else if (device instanceof ExternalTypeFE) {
                                    extDevice = new TypeFEDevice(Jr310Main.this, device);
                                } else if (device instanceof ExternalTypeF9) {
                                    extDevice = new TypeF9Device(Jr310Main.this, device);
                                } else {
                                    extDevice = new UnknownDevice(Jr310Main.this, device);
                                }
                                extDevice.getConfig(requestGroup);
                            }
                        }

                    } else if (tabsIo.getSelectedComponent() == pnlInternals) {//Internals
                        // Asks for a fresh monitor packet so the internal widgets repaint at once,
                        // then stops external updates while external devices are not shown.
                        m_session.getInternalsInstance().requestMonitorPacket();
                        if (m_externalDevices != null && m_externalDevices.length > 0) {
                            try {
                                m_session.getExternalsInstance().unsubscribe(m_externalDevices);
                            } catch (NotYetConnectedException ex) {
                                ex.printStackTrace();
                            } catch (NotYetImplementedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        for (int i = 0; m_externalDevices != null && i < m_externalDevices.length; i++) {
                            Device device = m_externalDevices[i];
                            ExternalDevice extDevice = null;
                            if (device instanceof ExternalTemperature) {
                                extDevice = new Type10Device(Jr310Main.this, device);
                            } else if (device instanceof ExternalTypeFA) {
                                extDevice = new TypeFADevice(Jr310Main.this, device);
                            } else if (device instanceof ExternalTypeFB) {
                                extDevice = new TypeFBDevice(Jr310Main.this, device);
                            } else if (device instanceof ExternalTypeFC) {
                                extDevice = new TypeFCDevice(Jr310Main.this, device);
                            } else if (device instanceof ExternalTypeFD) {
                                extDevice = new TypeFDDevice(Jr310Main.this, device);
                            } else if (device instanceof ExternalTypeFE) {
                                extDevice = new TypeFEDevice(Jr310Main.this, device);
                            } else if (device instanceof ExternalTypeF9) {
                                extDevice = new TypeF9Device(Jr310Main.this, device);
                            } else {
                                extDevice = new UnknownDevice(Jr310Main.this, device);
                            }
                        }

                    }
                }
            }
            if (unsolicited) {
                Debug.log("Subscribing to the monitor packet");
            } else {
                Debug.log("Unsubscribing from the monitor packet");
            }
            // Applies the choice from above; a disconnected or logged-out session throws, and the
            // exception is only printed.
            m_session.setUnsolicitedMessages(unsolicited);
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (NotLoggedInException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_tabsIoStateChanged

    /**
     * Opens the block command menu on a right-button release over the OUTPUTS heading.
     */
    private void jLabel14MouseReleased(MouseEvent evt) {//GEN-FIRST:event_jLabel14MouseReleased
        if(evt.getButton() == MouseEvent.BUTTON3) {
            showCommandMenu(evt);
        }
    }//GEN-LAST:event_jLabel14MouseReleased

    private void jLabel14MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jLabel14MouseClicked
    }//GEN-LAST:event_jLabel14MouseClicked

    /**
     * Builds a popup with Block Set and Block Pulse items at the mouse position; both items route
     * to command, which tells them apart by their text.
     */
    public void showCommandMenu(MouseEvent e) {
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) { //if our triggering event was a popup trigger
            JPopupMenu commandPopup = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem("Block Set");
            menuItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    command(e);

                }
            });
            commandPopup.add(menuItem);
            menuItem = new JMenuItem("Block Pulse");
            menuItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    command(e);

                }
            });
            commandPopup.add(menuItem);
            commandPopup.show(e.getComponent(), e.getX(), e.getY()); //Show the popup menu in a specefic location
        }
    }

    /**
     * Reads hex masks and a duration from input dialogs and sends a block relay command. A
     * cancelled dialog returns null and bad text fails in Integer.parseInt; both throw
     * NumberFormatException, a subclass of IllegalArgumentException, so the first catch covers
     * them.
     */
    public void command(ActionEvent e) {
        try {
            String cmdText = ((JMenuItem) e.getSource()).getText();
            if (cmdText.equals("Block Set")) {
                String mask = JOptionPane.showInputDialog("Enter the bitmap - HEX 0x");
                // Block Set passes 0xFFFF first and the parsed mask second; entering "0F" sends 15
                // as the mask.
                m_session.getInternalsInstance().blockSetRelay(0xFFFF, Integer.parseInt(mask, 16));
            } else if (cmdText.equals("Block Pulse")) {
                String mask = JOptionPane.showInputDialog("Enter the bitmap - HEX 0x");
                String duration = JOptionPane.showInputDialog("Enter the duration");
                // Block Pulse passes the parsed mask first, 0xFFFF second and the duration, parsed
                // as decimal, third.
                m_session.getInternalsInstance().blockPulseRelay(Integer.parseInt(mask, 16), 0xFFFF, Integer.parseInt(duration));
            }
        }catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        }catch (NotLoggedInException ex) {
            ex.printStackTrace();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Invalidates the selected pane first, so loadSelectedConfig locks the overlay and fetches the
     * pane again instead of keeping its cached data.
     */
    private void btnRefreshCurrentTabActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnRefreshCurrentTabActionPerformed
        ((ConfigBase) tabsConfig.getSelectedComponent()).invalidateConfig();
        loadSelectedConfig((ConfigBase) tabsConfig.getSelectedComponent(), false);
    }//GEN-LAST:event_btnRefreshCurrentTabActionPerformed

    private void btnRebootActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnRebootActionPerformed
        if (JOptionPane.showConfirmDialog(this, "Are you sure you wish to reboot", "Reboot", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            reboot();
        }
    }//GEN-LAST:event_btnRebootActionPerformed

    private void tabsConfigMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tabsConfigMouseClicked
        // Not used
    }//GEN-LAST:event_tabsConfigMouseClicked

    /**
     * Asks each pane with pending edits to cancel them; each pane's onChangesUndone callback is
     * what removes it from the list and disables the buttons.
     */
    private void btnCancelConfigActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelConfigActionPerformed
        for (int i = 0; i < m_configChanges.size(); i++) {
            Object obj = m_configChanges.get(i);
            ConfigBase config = (ConfigBase) obj;
            config.cancelChanges();
        }
    }//GEN-LAST:event_btnCancelConfigActionPerformed

    /**
     * Locks the overlay and saves on a separate thread, so the event thread stays free while each
     * pane writes to the device. Demo mode stops here with a message.
     */
    private void btnSaveConfigActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSaveConfigActionPerformed
        if (m_demo) {
            JOptionPane.showMessageDialog(this, DEMO_STRING, "Demo Applet", JOptionPane.ERROR_MESSAGE);
            return;
        }
        m_details.setStatusText("Saving Configuration Changes");
        m_blur.setVisibleWithLock(true, this);

        new Thread(new Runnable() {

            public void run() {
                // A pane that saves successfully is removed and i steps back one, so the element
                // that moved into its slot is not skipped. A pane whose save fails stays listed
                // for the next attempt.
                for (int i = 0; i < m_configChanges.size(); i++) {
                    Object obj = m_configChanges.get(i);
                    ConfigBase config = (ConfigBase) obj;
                    if (config.saveChanges()) {
                        m_configChanges.remove(obj);
                        i--;
                    }
                }

                // If a reboot started during the save, the overlay stays locked to show the reboot
                // status until the device reconnects.
                if (!m_rebooting) {
                    m_blur.setVisibleWithLock(false, Jr310Main.this);
                }
            }
        }).start();
    }//GEN-LAST:event_btnSaveConfigActionPerformed

    /**
     * Locks the overlay before prompting; a successful login unlocks it through LoginManager, and
     * a cancel leaves it showing the click-to-login line.
     */
    private void lblLoginMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblLoginMouseClicked
        m_blur.setVisibleWithLock(true, this);
        promptForLogin();
    }//GEN-LAST:event_lblLoginMouseClicked

    /**
     * Lists the entries under the Email registry key. Each entry ending in '/' is a sub-block
     * whose name, without the slash, becomes a profile: "Alerts/" yields "Alerts". A block that
     * fails to load is still stored and added. A failure to list the key prints the exception and
     * loads nothing.
     */
    public void loadEmailProfiles() {
        Registry registry = m_session.getRegistryInstance();
        String emailBlocks[] = null;
        try {
            emailBlocks = registry.listRegistry("Email", true);
            for (int i = 0; i < emailBlocks.length; i++) {
                if (emailBlocks[i].charAt(emailBlocks[i].length() - 1) == '/') {
                    String blockName = emailBlocks[i].substring(0, emailBlocks[i].length() - 1);
                    EmailBlock emailBlock = new EmailBlock(m_session, blockName);
                    try {
                        emailBlock.get();
                    } catch (NotYetConnectedException ex) {
                        ex.printStackTrace();
                    } catch (CommandTimeoutException ex) {
                        ex.printStackTrace();
                    }
                    // Stored before addProfile runs, so addProfile finds the name and keeps this
                    // loaded block instead of creating an empty one.
                    emailBlockHash.put(blockName, emailBlock);
                    addProfile(blockName);
                }
            }
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
        }
    }

    private void tabsMainMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tabsMainMouseClicked
        
    }//GEN-LAST:event_tabsMainMouseClicked

    /**
     * Marks seven configuration panes invalid so each fetches again when next shown. The
     * applications pane is not among them; it calls getConfig(false) every time its tab is
     * selected.
     */
    private void dirtyAllConfig() {
        Debug.log("Invalidating Config Panes");
        m_configDisplay.invalidateConfig();
        m_configIo.invalidateConfig();
        m_configEvents.invalidateConfig();
        m_configAlarms.invalidateConfig();
        m_configSlaving.invalidateConfig();
        m_configIp.invalidateConfig();
        m_configMisc.invalidateConfig();
    }

    private void labelSearchAgainMouseClicked(MouseEvent evt) {//GEN-FIRST:event_labelSearchAgainMouseClicked
        enumerateExpansionIo();
    }//GEN-LAST:event_labelSearchAgainMouseClicked

    private void tabsIoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tabsIoMouseClicked
    }//GEN-LAST:event_tabsIoMouseClicked
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds the launcher frame on the Swing event thread. A SessionServer on port 9200 is
        // created up front but is started only if no host is given.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                try {
                    final SessionServer server = new SessionServer(9200);
                    final JFrame f = new JFrame("");
                    Container content = f.getContentPane();
                    final JTabbedPane tabs = new JTabbedPane();
                    content.add(tabs);

                    final Jr310Main main = new Jr310Main();
                    f.setSize(700, 625);
                    f.setVisible(true);
                    // The key listener is given the first panel, the same one that holds the first
                    // connection tab.
                    CancelKeyListener KL = new CancelKeyListener();
                    KL.main = main;
                    tabs.addKeyListener(KL);

                    f.addWindowListener(new WindowAdapter() {

                        @Override
                        public void windowOpened(WindowEvent e) {
                            // The first argument is the host and the optional second the port,
                            // which defaults to "9200"; a port that is not a number throws
                            // NumberFormatException from Integer.parseInt below.
                            final String ipAddress =  args.length > 0? args[0]: null;
                            String port = args.length > 1? args[1]: "9200";

                            if(ipAddress == null) {
                                SwingUtilities.invokeLater(new Runnable() {

                                    public void run() {
                                        ConnectionInfoProperties cip = main.promptForConnectionInfo(f);
                                        // A cancelled dialog or an empty host switches to server
                                        // mode, where the frame waits for devices to connect to
                                        // it.
                                        if(cip == null || cip.getHost().equals("")) {
                                            // no host given: wait for incoming sessions instead
                                            server.addConnectionListener(new ConnectionListenerAdapter() {
                                                @Override
                                                public void onConnectionSuccess(EventObject evt, boolean reconnected) {
                                                    JniorSession session = (JniorSession) evt.getSource();
                                                    // Each accepted session gets its own panel and tab,
                                                    // named by the session's host.
                                                    Jr310Main newMain = new Jr310Main(session);
                                                    tabs.addTab(session.getHost(), newMain);
                                                    f.setGlassPane(newMain.m_blur);
                                                    session.addConnectionListener(newMain.m_connection);
                                                    // The panel's listener is attached only after this
                                                    // session has connected, so the success event is
                                                    // forwarded to it directly to run the usual setup
                                                    // and login path.
                                                    newMain.m_connection.onConnectionSuccess(evt, reconnected);
                                                }
                                            });
                                            server.start();
                                        } else {
                                            String finalHost = cip.getHost() + ":" + cip.getPort();
                                            // The tab is added before startConnection so the panel
                                            // has a root pane for its overlay.
                                            tabs.addTab(finalHost, main);

                                            main.setConnection(cip.getHost(), cip.getPort());
                                            main.startConnection();
                                        }
                                    }
                                });
                            }else {
                                String finalHost = ipAddress + ":" + port;
                                tabs.addTab(finalHost, main);
                                main.setConnection(ipAddress, Integer.parseInt(port));
                                main.startConnection();
                            }
                        }

                        @Override
                        public void windowClosing(WindowEvent e) {
                            super.windowClosing(e);
                            // Every tab is cast to Jr310Main, so tabs in this frame must hold only
                            // such panels. Each is closed before the server stops and the frame is
                            // disposed.
                            for (int i = 0; i < tabs.getTabCount(); i++) {
                                ((Jr310Main) tabs.getComponentAt(i)).close();
                            }
                            server.stop();
                            f.dispose();
                        }
                    });
                    tabs.addMouseListener(new MouseAdapter() {

                        @Override
                        public void mouseReleased(MouseEvent evt) {
                            if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3) { //if our triggering event was a popup trigger

                                JPopupMenu commandPopup = new JPopupMenu();
                                // "Close Tab" is offered only when at least one tab exists; it
                                // closes the selected panel's session before removing its tab.
                                if(tabs.getTabCount() > 0) {
                                    JMenuItem menuItem = new JMenuItem("Close Tab");
                                    menuItem.addActionListener(new ActionListener() {

                                        public void actionPerformed(ActionEvent e) {
                                            Jr310Main main = (Jr310Main) tabs.getSelectedComponent();
                                            main.close();
                                            tabs.remove(tabs.getSelectedIndex());
                                        }
                                    });
                                    commandPopup.add(menuItem);
                                }
                                JMenuItem menuItem = new JMenuItem("New Tab");
                                menuItem.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent e) {
                                        // Uses the first panel's dialog helper; a new panel
                                        // connects only when a non-empty host was entered.
                                        ConnectionInfoProperties cip = main.promptForConnectionInfo(f);
                                        if(cip != null && !cip.getHost().equals("")) {
                                            Jr310Main main = new Jr310Main();
                                            String finalHost = cip.getHost() + ":" + cip.getPort();
                                            tabs.addTab(finalHost, main);
                                            main.setConnection(cip.getHost(), cip.getPort());
                                            main.startConnection();
                                        }
                                    }
                                });
                                commandPopup.add(menuItem);
                                commandPopup.show(evt.getComponent(), evt.getX(), evt.getY()); //Show the popup menu in a specefic location
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the known external devices with a new list: it unsubscribes the old ones, copies
     * the array, builds a widget for each device by runtime type, subscribes to the new ones and
     * waits for their configuration. The overlay is released at the end in every case, including
     * an empty list, where "No Devices" stays visible.
     */
    public void enumerationReceived(EventObject evt, final Device[] devices) {
        if(m_externalDevices != null && m_externalDevices.length > 0) {
            try {
                m_session.getExternalsInstance().unsubscribe(m_externalDevices);
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            } catch (NotYetImplementedException ex) {
                ex.printStackTrace();
            }
        }
        // Copied so later changes to the caller's array do not alter the stored list.
        m_externalDevices = new Device[devices.length];
        System.arraycopy(devices, 0, m_externalDevices, 0, devices.length);
        if (devices.length > 0) {

            lblNoDevices.setVisible(false);
            RegistryRequestGroup requestGroup = new RegistryRequestGroup();
            int x = 0, y = 0;
            for (int i = 0; i < devices.length; i++) {
                Device device = devices[i];
                ExternalDevice extDevice = null;

                if (device instanceof ExternalTemperature) {
                    extDevice = new Type10Device(Jr310Main.this, device);
                } else if (device instanceof ExternalTypeFA) {
                    extDevice = new TypeFADevice(Jr310Main.this, device);
                } else if (device instanceof ExternalTypeFB) {
                    extDevice = new TypeFBDevice(Jr310Main.this, device);
                } else if (device instanceof ExternalTypeFC) {
                    extDevice = new TypeFCDevice(Jr310Main.this, device);
                } else if (device instanceof ExternalTypeFD) {
                    extDevice = new TypeFDDevice(Jr310Main.this, device);
                } else if (device instanceof ExternalTypeFE) {
                    extDevice = new TypeFEDevice(Jr310Main.this, device);
                } else if (device instanceof ExternalTypeF9) {
                    extDevice = new TypeF9Device(Jr310Main.this, device);
                } else {//UnknownDevice
                    extDevice = new UnknownDevice(Jr310Main.this, device);
                }
                extDevice.getConfig(requestGroup);

                if (x + extDevice.width > 2) {
                    y++;
                    x = 0;
                }
                pnlExternalDevices.add(extDevice);
                x += extDevice.width;
                // The widget listens to its device for state changes, and gets the absolute login
                // level so its controls follow the current permissions.
                device.addStateListener(extDevice);
                extDevice.setSecurity(Math.abs(m_session.getLoginProperties().getLoginLevel()));
            }

            try {
                m_session.getExternalsInstance().subscribe(devices);
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            } catch (NotYetImplementedException ex) {
                ex.printStackTrace();
            }
            // wait up to 30 seconds for the external configuration to arrive
            long startTime = System.currentTimeMillis();
            // Polls every 50 ms, showing the percentage truncated to an integer (99.9 shows as
            // 99). It stops when the group reaches 100 percent or 30000 ms have passed, which is
            // about 600 polls at most.
            do {
                m_details.setStatusText("Retrieving External Configuration... " + (int) requestGroup.getPercentReceived() + "%");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                }
            } while (requestGroup.getPercentReceived() < 100 && (System.currentTimeMillis() - 30000) < startTime);
        }
        m_blur.setVisibleWithLock(false, this);
    }

    /**
     * Uses strict thresholds with two fraction digits: 1024 gives "1024 bytes", 1536 gives "1.50
     * Kb" and 3145728 gives "3.00 Mb". The number separators follow the default locale.
     */
    private String getByteString(long bytes) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        if (bytes > 1024 * 1024) {
            return nf.format((double) bytes / (1024.0 * 1024.0)) + " Mb";
        } else if (bytes > 1024) {
            return nf.format((double) bytes / 1024.0) + " Kb";
        }
        return bytes + " bytes";
    }

    
    /**
     * Records the time of the latest write and the running counts for the About tab; the protocol
     * section showing them is hidden in initMyComponents.
     */
    public void onBytesSent(EventObject evt, int writes, long bytesWritten) {
        lblSentTime.setText(new Date().toString());
        lblProtocolWrites.setText(Integer.toString(writes) + " / " + getByteString(bytesWritten));
    }

    public void onBytesRead(EventObject evt, int reads, long bytesRead) {
        lblReceiveTime.setText(new Date().toString());
        lblProtocolReads.setText(Integer.toString(reads) + " / " + getByteString(bytesRead));
    }

    /**
     * Adds the pane that raised the event, unless it is null or already listed by equals, and
     * enables Save and Cancel.
     */
    public void onChangeMade(EventObject evt) {
        Object o = evt.getSource();
        if (o == null) {
            return;
        }

        for (int i = 0; i < m_configChanges.size(); i++) {
            if (m_configChanges.elementAt(i).equals(o)) {
                return;
            }
        }
        m_configChanges.add(o);
        btnSaveConfig.setEnabled(true);
        btnCancelConfig.setEnabled(true);
    }

    /**
     * Removes the pane; Save and Cancel are disabled only when no pane has pending edits left.
     */
    public void onChangesUndone(EventObject evt) {
        m_configChanges.remove(evt.getSource());
        if (m_configChanges.size() == 0) {
            btnSaveConfig.setEnabled(false);
            btnCancelConfig.setEnabled(false);
        }
    }

    /**
     * Translates session connection events into overlay status text. While a reboot is pending,
     * messages go to the sub-status line so the reboot headline remains.
     */
    class ConnectionManager implements ConnectionListener {

        /**
         * Runs the full setup after every connect or reconnect. In order it clears the reboot
         * flag, invalidates the configuration panes, subscribes to the debug key, reads the
         * anonymous level, builds the I/O widgets once, requests I/O and About data, then logs in
         * or prompts. The anonymous check and the login run only when getDirection() is 0.
         */
        public void onConnectionSuccess(EventObject evt, boolean reconnected) {
            final JniorSession session = (JniorSession) evt.getSource();

            Debug.log("Connection Successfully Made.");
            lblConnectedTime.setText(new Date().toString());
            m_rebooting = false;
            dirtyAllConfig();

            try {
                final Registry registry = session.getRegistryInstance();
                // The key defaults to "false"; the subscription lets a later change to
                // Device/AppletDebug switch packet display on or off without reconnecting.
                RegistryKey regkey = registry.getRegKey("Device/AppletDebug", "false");
                regkey.addRegistryListener(new RegistryListener() {

                    public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
                        boolean packets = Boolean2.parseBoolean(regKey.getValue());
                        session.setDisplayPackets(packets);
                    }

                    public void onRegistryListReceived(EventObject evt, String parent, String[] nodes) {
                    }
                });
                registry.subscribeRegistry(regkey);
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            }

            if (session.getDirection() == 0) {
                m_details.setStatusText("Retrieving Anonymous Status");
                try {
                    // The stored level decides further down whether to log in anonymously or show
                    // the login dialog.
                    m_anonymousLevel = m_session.getAnonymousStatus();
                } catch (CommandTimeoutException ex) {
                    ex.printStackTrace();
                } catch (NotYetConnectedException ex) {
                    ex.printStackTrace();
                }

                Debug.log("Anonymous level is " + m_anonymousLevel + ".");
            }
            Registry registry = m_session.getRegistryInstance();
            // The widgets are built only once per panel, so a reconnect reuses them instead of
            // adding a second set to the grids.
            if (!modelLoaded) {
                try {
                    String modelNumber = registry.readRegistry("$Model");
                    MODEL = modelNumber;
                    Debug.log("Model: " + modelNumber);
                    // Models 312 and 412 get 12 outputs and 4 inputs, 314 and 414 get 4 outputs
                    // and 12 inputs, and any other value, such as 310, gets 8 of each.
                    if (MODEL.equals("312") || MODEL.equals("412")) {
                        OUTPUTS = 12;
                        INPUTS = 4;
                    } else if (MODEL.equals("314") || MODEL.equals("414")) {
                        OUTPUTS = 4;
                        INPUTS = 12;
                    } else {
                        OUTPUTS = 8;
                        INPUTS = 8;
                    }
                    // channels past the eighth go into the other column
                    for (int i = 0; i < INPUTS; i++) {
                        m_inputs[i] = new Jr310Input(Jr310Main.this, (short) (i + 1));
                        // For a 312, inputs 1 to 4 fill the left column and outputs 9 to 12 are
                        // placed below them, while outputs 1 to 8 fill the right column, so each
                        // eight-row grid holds eight widgets.
                        if (i >= 8) {
                            pnlOutputs.add(m_inputs[i]);
                        } else {
                            pnlInputs.add(m_inputs[i]);
                        }
                    }
                    for (int i = 0; i < OUTPUTS; i++) {
                        m_outputs[i] = new Jr310Output(Jr310Main.this, (short) (i + 1));
                        if (i >= 8) {
                            pnlInputs.add(m_outputs[i]);
                        } else {
                            pnlOutputs.add(m_outputs[i]);
                        }
                    }
                    modelLoaded = true;
                } catch (CommandTimeoutException ex) {
                    Logger.getLogger(Jr310Main.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NotYetConnectedException ex) {
                    Logger.getLogger(Jr310Main.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Each existing widget queues its configuration requests into one group; the null and
            // length checks skip slots that were never built, for example when the model read
            // failed.
            RegistryRequestGroup requestGroup = new RegistryRequestGroup();
            for (int i = 0; i < INPUTS; i++) {
                if (i < m_inputs.length && m_inputs[i] != null) {
                    m_inputs[i].getConfig(requestGroup);
                }
            }
            for (int i = 0; i < OUTPUTS; i++) {
                if (i < m_outputs.length && m_outputs[i] != null) {
                    m_outputs[i].getConfig(requestGroup);
                }
            }
            // Requests the serial number, model, OS version, boot time, description and color
            // inversion setting, and subscribes so the About labels and colors follow later
            // changes.
            RegistryRequest request = new RegistryRequest();
            request.addKey(registry.getRegKey("$SerialNumber"));
            request.addKey(registry.getRegKey("$Model"));
            request.addKey(registry.getRegKey("$Version"));
            request.addKey(registry.getRegKey("$BootTime"));
            request.addKey(registry.getRegKey("Device/Desc"));
            request.addKey(registry.getRegKey("IO/Applet/InvertColors"));
            request.addRegistryListener(new RegistryListener() {

                public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
                    if (regKey.getKey().equals("$SerialNumber")) {
                        lblSerialNumber.setText(regKey.getValue());
                    } else if (regKey.getKey().equals("$Model")) {
                        lblModel.setText(regKey.getValue());
                    } else if (regKey.getKey().equals("$Version")) {
                        lblOsVersion.setText(regKey.getValue());
                    } else if (regKey.getKey().equals("$BootTime")) {
                        lblBootTime.setText(regKey.getValue());
                    } else if (regKey.getKey().equals("Device/Desc")) {
                        // An empty description falls back to the IpConfig/HostName key, with
                        // "JNIOR" as that key's default.
                        if (regKey.getValue().equals("")) {
                            try {
                                setDeviceDesc(registry.readRegistry("IpConfig/HostName", "JNIOR"));
                            } catch (CommandTimeoutException ex) {
                                ex.printStackTrace();
                            } catch (NotYetConnectedException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            setDeviceDesc(regKey.getValue());
                        }
                    } else if (regKey.getKey().equals("IO/Applet/InvertColors")) {
                        // Repaints every built input widget and every output in the new color
                        // scheme.
                        ioColorInverted = Boolean.parseBoolean(regKey.getValue());
                        for (int i = 1; i <= INPUTS; i++) {
                            if (getInput(i) != null) {
                                getInput(i).invertColors(ioColorInverted);
                            }
                        }
                        for (int i = 1; i <= OUTPUTS; i++) {
                            getOutput(i).invertColors(ioColorInverted);
                        }
                    }
                }

                public void onRegistryListReceived(EventObject evt, String parent, String[] nodes) {
                }
            });
            requestGroup.add(request);
            try {
                registry.subscribeRegistry(request);
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            }
            // With a non-negative anonymous level, an empty user name and password are sent;
            // otherwise the user is prompted.
            if (session.getDirection() == 0) {
                try {
                    if (m_anonymousLevel >= 0) {
                        m_session.login(new LoginProperties("", "", false), m_login);
                    } else {
                        try {
                            promptForLogin();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (NotYetConnectedException ex) {
                    ex.printStackTrace();
                }
            }

            // Resets the registry editor so it reloads from the device that just connected.
            m_registryEditor.resetEditor();
        }

        public void onConnectionAttempt(EventObject evt, boolean retry) {
            String s = (retry ? "Retrying Connection" : "Attempting to connect.");
            Debug.log(s);
            if (!m_rebooting) {
                m_details.setStatusText(s);
            } else {
                m_details.setSubStatusText(s);
            }

        }

        /**
         * Reports how many retries remain from the session's connection properties.
         */
        public void onConnectionFailed(EventObject evt) {
            JniorSession js = (JniorSession) evt.getSource();
            ConnectionProperties cp = js.getConnectionProperties();
            String s = "Connection Failed.  " + cp.getRetriesLeft() + " retries remaining";
            Debug.log(s);
            if (!m_rebooting) {
                m_details.setStatusText(s, new Color(0x66, 0, 0, 200));
            } else {
                m_details.setSubStatusText(s);
            }
        }

        /**
         * A client cancel detaches this panel from its container. Otherwise, unless the panel was
         * closed, the overlay is locked and the loss is reported.
         */
        public void onConnectionLost(EventObject evt, boolean reconnect) {
            if (m_clientCancel) {
                Container parent = Jr310Main.this.getParent();
                if (parent != null) {
                    parent.remove(Jr310Main.this);
                }
                m_blur.setVisible(false);
            } else {
                if (closed) {
                    return;
                }
                String s = "Connection Lost.  " + (reconnect ? "Reconnecting." : "");
                Debug.log(s);
                m_blur.setVisibleWithLock(true, Jr310Main.this);
                if (!m_rebooting) {
                    m_details.setStatusText(s, new Color(0x66, 0, 0, 200));
                } else {
                    m_details.setSubStatusText(s);
                }
            }
        }

        public void onQueryForPortAttempt(EventObject evt) {
            String s = "Querying the JNIOR for the correct port";
            Debug.log(s);
            if (!m_rebooting) {
                m_details.setStatusText(s);
            } else {
                m_details.setSubStatusText(s);
            }

        }

        public void onQueryForPortSuccess(EventObject evt, int port) {
            String s = "JNIOR Protocol port is port " + port;
            Debug.log(s);
            if (!m_rebooting) {
                m_details.setStatusText(s);
            } else {
                m_details.setSubStatusText(s);
            }

        }

    }

    /**
     * Reacts to the result of each login attempt and applies the granted level to tabs, controls
     * and external widgets.
     */
    class LoginManager implements LoginListener {

        public void onLoginSent(EventObject evt, LoginProperties loginProperties) {
            Debug.log("Login Sent.");
            m_details.setSubStatusText("Login Sent...");
        }

        /**
         * Unlocks the overlay, records the panel and library versions in the registry, and applies
         * the login level. It then enables unsolicited messages, returns to the Internal I/O tab
         * and resets the enumeration flag, so external devices are enumerated again on the next
         * visit.
         */
        public void onLoginSuccess(EventObject evt, LoginProperties loginProperties) {

            String s = "Login Success.  Login Level is " + loginProperties.getLoginLevel();
            Debug.log(s);
            m_details.setStatusText(s);
            m_blur.setVisibleWithLock(false, Jr310Main.this);
            try {
                Registry registry = m_session.getRegistryInstance();
                RegistryRequest request = new RegistryRequest();
                request.addKey(registry.getRegKey("Device/AppletVersion", APPLET_VERSION));
                request.addKey(registry.getRegKey("Device/ProtocolVersion", JniorSession.getVersion()));
                registry.writeRegistry(request, false);
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
            }
            int level = loginProperties.getLoginLevel();
            int i = tabsMain.indexOfTab("Configuration");
            // These four tabs are enabled only when the signed level is at least 128, found by
            // title because their indexes changed when they were inserted.
            tabsMain.setEnabledAt(i, (level >= 128));
            i = tabsMain.indexOfTab("Registry Editor");
            tabsMain.setEnabledAt(i, (level >= 128));
            i = tabsMain.indexOfTab("Command Line");
            tabsMain.setEnabledAt(i, (level >= 128));
            i = tabsMain.indexOfTab("Applications");
            tabsMain.setEnabledAt(i, (level >= 128));

            // I/O widgets receive the absolute level and decide for themselves which controls to
            // enable.
            for (i = 0; i < INPUTS; i++) {
                if (i < m_inputs.length && m_inputs[i] != null) {
                    m_inputs[i].enableControls(Math.abs(level));
                }
            }
            for (i = 0; i < OUTPUTS; i++) {
                if (i < m_outputs.length && m_outputs[i] != null) {
                    m_outputs[i].enableControls(Math.abs(level));
                }
            }

            // Reboot is allowed at an absolute level of 128 or more.
            btnReboot.setEnabled(Math.abs(loginProperties.getLoginLevel()) >= 128);

            // External widgets built before this login also get the new level; getDevices can
            // return null, which skips this step.
            Vector v = pnlExternalDevices.getDevices();
            if (v != null) {

                for (int n = 0; n < v.size(); n++) {
                    ExternalDevice ext = (ExternalDevice) v.get(n);
                    ext.setSecurity(Math.abs(level));
                }

            }
            try {
                m_session.setUnsolicitedMessages(true);
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            }

            // Selecting these tabs fires their change handlers, which may load data or switch
            // unsolicited messages again.
            tabsMain.setSelectedIndex(0);
            tabsIo.setSelectedIndex(0);
            m_expansionIoEnumerated = false;
        }

        public void onLoginFailed(EventObject evt, LoginProperties loginProperties) {
            // An anonymous level of exactly Integer.MIN_VALUE turns a failed login into a success
            // at level 128; in every other case the dialog opens again.
            if (m_anonymousLevel == Integer.MIN_VALUE) {
                loginProperties.setLoginLevel(128);
                onLoginSuccess(evt, loginProperties);
            } else {
                Debug.log("Login Failed.");
                promptForLogin();
            }
        }
    }

    private JButton btnCancelConfig;
    private JButton btnReboot;
    private JButton btnRefreshCurrentTab;
    /**
     * Public so code outside this panel can enable or disable saving.
     */
    public JButton btnSaveConfig;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel24;
    private JLabel jLabel26;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel2;
    private JPanel jPanel26;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel6;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JLabel labelSearchAgain;
    private JLabel lblAppletVersion;
    private JLabel lblBootTime;
    private JLabel lblConnectedTime;
    private JLabel lblDeviceDesc;
    private JLabel lblLogin;
    private JLabel lblModel;
    private JLabel lblNoDevices;
    private JLabel lblOsVersion;
    private JLabel lblProtocolLibraryVersion;
    private JLabel lblProtocolReads;
    private JLabel lblProtocolWrites;
    private JLabel lblReceiveTime;
    private JLabel lblSentTime;
    private JLabel lblSerialNumber;
    /**
     * Public, and wrapped by m_statusBar in initMyComponents.
     */
    public JLabel lblStatus;
    private JPanel pnlAbout;
    private JPanel pnlConfig;
    private JPanel pnlDevices;
    private JPanel pnlExternals;
    private JPanel pnlInputs;
    private JPanel pnlInternals;
    private JPanel pnlOutputs;
    private JPanel pnlProtocol;
    private JPanel pnlProtocolTitle;
    private JPanel pnlStatus;
    private JTabbedPane tabsConfig;
    private JTabbedPane tabsIo;
    private JTabbedPane tabsMain;
    /**
     * Set once the model has been read and the I/O widgets built; it is never reset, so reconnects
     * and later logins reuse the same widgets.
     */
    protected boolean modelLoaded;
}
