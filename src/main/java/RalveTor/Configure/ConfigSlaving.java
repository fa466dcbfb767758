package RalveTor.Configure;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.RequiresRebootException;
import JalvoVo.Helpers.Dialogs.LoginDialog;
import JalvoVo.Helpers.Slaving.Slaving;
import JalvoVo.Helpers.Telnet.TelnetProtocol;
import JalvoVo.Properties.LoginProperties;

import RalveTor.Configure.Table.JNIORTable;
import RalveTor.Jr310Main;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A panel to allow the user to configure the slaving features of the JNIOR
 *
 */
public class ConfigSlaving extends ConfigBase {

    private static final boolean DEBUG = false;

    /**
     * The column of the slave table to specify the local I/O point
     */
    private static final int REMOTE_IO_COL = 1;
    /**
     * The column of the slave table to specify the host
     */
    private static final int HOST_COL = 2;
    /**
     * The column of the slave table to specify the port
     */
    private static final int PORT_COL = 3;
    /**
     * The column of the slave table to specify the username
     */
    private static final int USERNAME_COL = 4;
    /**
     * The column of the slave table to specify the password
     */
    private static final int PASSWORD_COL = 5;

    /**
     * The size of the columns of the slave table
     */
    private static final int[] SLAVED_COL_SIZE = {100, 120, 90, 80, 115, 110};

    /**
     * The model for the combo box in the JTable for the local I/O points
     */
    private DefaultComboBoxModel model_remoteio = new DefaultComboBoxModel();

    /**
     * The combo box in the JTable for the local I/O points
     */
    private JComboBox cmbRemoteIo = new JComboBox(model_remoteio);

    /**
     * Button to remove a slaved entry
     */
    private JButton btn_remove_slave;
    /**
     * A panel for the remove button
     */
    private JPanel jPanel30;
    /**
     * A scroll pane to hand the JTable for slave configuration
     */
    private JScrollPane jScrollPane5;
    /**
     * A panel to hold all controls for configuring the slaves
     */
    private JPanel panel_config_slaving;
    /**
     * A table to allow the user to configure the remote router to slave and the
     * local I/O point that will control it
     */
    public JNIORTable table_config_slaved;

    /**
     * Creates a new form for the configuration of slaved router
     *
     * @param main The main object of the application
     */
    public ConfigSlaving(Jr310Main main) {
        super(main);
        initComponents();
        // Must follow initComponents, which creates the table.
        table_config_slaved.addConfigListener(this);
    }

    /**
     * Initializes all of the swing components
     */
    private void initComponents() {

        panel_config_slaving = new JPanel();
        jScrollPane5 = new JScrollPane();
        table_config_slaved = new JNIORTable();
        jPanel30 = new JPanel();
        btn_remove_slave = new JButton();

        setLayout(new java.awt.BorderLayout());

        panel_config_slaving.setLayout(new java.awt.BorderLayout());

        jScrollPane5.setBorder(null);
        jScrollPane5.setPreferredSize(new java.awt.Dimension(750, 300));

        table_config_slaved.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {"rout 1", null, null, null, null, null},
                    {"rout 2", null, null, null, null, null},
                    {"rout 3", null, null, null, null, null},
                    {"rout 4", null, null, null, null, null}
                },
                new String[]{
                    "Relay Output", "Slaved to I/O Point", "at IP Address", "over Port", "using User Name", "and Password"
                }
                ) {

            Class[] types = new Class[]{
                java.lang.Object.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // Column 0 holds the fixed relay label, and only the slave settings can be edited.
            boolean[] canEdit = new boolean[]{
                false, true, true, true, true, true
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Turning off auto-resize keeps the fixed widths from SLAVED_COL_SIZE, with the scroll
        // pane handling any overflow.
        table_config_slaved.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        table_config_slaved.setRowSelectionAllowed(false);
        table_config_slaved.getTableHeader().setReorderingAllowed(false);
        // SLAVED_COL_SIZE needs one entry per column. A column without a width throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < table_config_slaved.getColumnCount(); i++) {
            setColumnWidth(table_config_slaved, i, SLAVED_COL_SIZE[i]);
        }
        jScrollPane5.setViewportView(table_config_slaved);

        panel_config_slaving.add(jScrollPane5, java.awt.BorderLayout.NORTH);

        jPanel30.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btn_remove_slave.setBackground(new java.awt.Color(200, 200, 200));
        btn_remove_slave.setText("Remove Selected Slaved I/O");
        btn_remove_slave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_remove_slaveActionPerformed(evt);
            }
        });

        jPanel30.add(btn_remove_slave);

        panel_config_slaving.add(jPanel30, java.awt.BorderLayout.CENTER);

        add(panel_config_slaving, java.awt.BorderLayout.CENTER);

    }

    /**
     * Called when the user clicks the button to clear selected slaved values
     *
     * @param evt The button click event
     */
    private void btn_remove_slaveActionPerformed(java.awt.event.ActionEvent evt) {
        int row = table_config_slaved.getSelectedRow();
        // A value of -1 means no row is selected, so nothing is cleared.
        if (row >= 0) {
            // Starts at column 1, so the relay label is kept. Empty strings count as unconfigured
            // in isSomethingConfigured.
            for (int i = 1; i < table_config_slaved.getColumnCount(); i++) {
                table_config_slaved.setValueAt("", row, i);
            }
        }
    }

    /**
     * Load a slave table row with the data of the JNIOR slave
     *
     * @param slave The slave being configured
     * @param row The row of the table to set data into
     */
    private void loadSlaveRow(Slaving slave, int row) {

        setTableData(table_config_slaved, row, HOST_COL, slave.getHost());
        // A port of 0 leaves the cell blank. On save, a blank port parses back to 0.
        if (slave.getPort() != 0) {
            setTableData(table_config_slaved, row, PORT_COL, slave.getPort());
        }
        setTableData(table_config_slaved, row, USERNAME_COL, slave.getUsername());
        setTableData(table_config_slaved, row, PASSWORD_COL, slave.getPassword());
        setTableData(table_config_slaved, row, REMOTE_IO_COL, slave.getRemoteIoPoint());
    }

    /**
     * Called to tell this module to get settings from the JNIOR. This may
     * specify if the request is happening in the background silently or to
     * alert the user that the operation is happening.
     *
     * @param background A flag specifying if the operation is to happen in the
     * background
     */
    @Override
    public void getConfig(boolean background) {

        // validateConfig is called before the thread starts, so a second call does not start
        // another load. Any load failure calls invalidateConfig, so the next call retries.
        if (!isInvalidConfig()) {
            return; //already good configuration
        }
        validateConfig();

        if (!background) {
            m_main.m_details.setStatusText("Retrieving Slaving Configuration");
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                model_remoteio = new DefaultComboBoxModel();
                // Sixteen choices, din1 to din8 followed by rout1 to rout8. The model is rebuilt
                // on every load.
                for (int i = 1; i <= 8; i++) {
                    model_remoteio.addElement("din" + i);
                }
                for (int i = 1; i <= 8; i++) {
                    model_remoteio.addElement("rout" + i);
                }
                cmbRemoteIo.setModel(model_remoteio);

                //set up the table
                DefaultTableModel dtm = (DefaultTableModel) table_config_slaved.getModel();
                // The table starts with four rows and only grows, up to OUTPUTS. With 8 outputs
                // this adds "rout 5" to "rout 8".
                for (int i = dtm.getRowCount(); i < m_main.OUTPUTS; i++) {
                    dtm.addRow(new Object[]{"rout " + String.valueOf(i + 1), null, null, null, null, null});
                }

                for (int i = 0; i < m_main.OUTPUTS; i++) {

                    //try to load each slave
                    Slaving slave = new Slaving(m_main.m_session);
                    try {
                        // Slave numbers are 1-based, so table row i is output i+1.
                        slave.get(i + 1);
                        loadSlaveRow(slave, i);
                        // The combo editor is installed only after a slave loads. If every load
                        // fails, the column keeps the default text editor.
                        table_config_slaved.getColumnModel().getColumn(REMOTE_IO_COL).setCellEditor(new DefaultCellEditor(cmbRemoteIo));
                    } catch (CommandTimeoutException ex) {
                        ex.printStackTrace();
                        invalidateConfig();
                    } catch (NotYetConnectedException ex) {
                        ex.printStackTrace();
                        invalidateConfig();
                    }

                }
                m_main.m_blur.setVisibleWithLock(false, ConfigSlaving.this);
            }
        }).start();

    }

    /**
     * Called to tell this module to unload any configuration data from its
     * fields, do not flush changed configuration data
     */
    @Override
    public void unloadConfig() {
        //no implementation, config automatically overwritten with current config upon rloading
    }

    /**
     * Write the changed settings of this module to the JNIOR
     *
     * @return A flag to specify if the process was successful
     */
    @Override
    public boolean saveChanges() {

        //loop through each change and write it to device
        table_config_slaved.commitChange();
        Vector v = table_config_slaved.getDataChange();
        // A null change list means nothing was edited, so nothing is sent to the device.
        if (v == null) {
            return true;
        }
        boolean rebootNeeded = false;
        // One flag per table row, so a row with several edited cells is written once, using all of
        // that row's current cell values. Every DataChange row must be below the row count.
        boolean[] saved = new boolean[table_config_slaved.getRowCount()];
        boolean success = true;

        for (int i = 0; i < v.size(); i++) {

            //get the current row...
            DataChange dc = (DataChange) v.get(i);
            if (saved[dc.row]) {
                continue;
            }
            saved[dc.row] = true;
            try {
                //slaving is based on name, user and password (neither are required)
                String host = "";
                int port = 0;
                try {
                    // If the host cell is null, the exception skips the port parse too, leaving ""
                    // and 0. A blank or non-numeric port also leaves port 0, so the row is saved
                    // in the local form.
                    host = table_config_slaved.getValueAt(dc.row, HOST_COL).toString();
                    port = Integer.parseInt(table_config_slaved.getValueAt(dc.row, PORT_COL).toString());
                } catch (Exception iee) {
                }

                // Used when the remote I/O cell is null. For example, row 2 defaults to "din3".
                String remoteio = "din" + Integer.toString(dc.row + 1);
                try {
                    remoteio = table_config_slaved.getValueAt(dc.row, REMOTE_IO_COL).toString();
                } catch (Exception e) {
                }

                Slaving slave = new Slaving(m_main.m_session);
                // An empty host or "localhost" takes the local form, with no port or credentials.
                if (host == null || host.equals("") || host.equals("localhost")) {
                    slave.set(dc.row + 1, remoteio);
                } else {
                    // A remote host needs both credential cells to be non-null, though empty
                    // strings are accepted. A null cell throws here, and the outer catch reports
                    // the row as incomplete.
                    String username = table_config_slaved.getValueAt(dc.row, USERNAME_COL).toString();
                    String password = table_config_slaved.getValueAt(dc.row, PASSWORD_COL).toString();
                    slave.set(dc.row + 1, host, port, username, password, remoteio);
                }

                //save data to JNIOR and see what happened...
                try {
                    // A connection, login or timeout failure returns false at once. Rows committed
                    // earlier stay on the device, and the revert data and the run/slaving registry
                    // key are left untouched.
                    slave.commit();
                } catch (NotYetConnectedException ex) {
                    ex.printStackTrace();
                    return false;
                } catch (RequiresRebootException ex) {
                    // A reboot requirement still counts as a successful save. The row is reloaded
                    // from the slave and the reboot is handled after the loop.
                    loadSlaveRow(slave, dc.row);
                    rebootNeeded = true;
                } catch (NotLoggedInException ex) {
                    ex.printStackTrace();
                    return false;
                } catch (CommandTimeoutException ex) {
                    ex.printStackTrace();
                    return false;
                }

            } catch (Exception ex) {
                //expecting a ArrayIndexOutofBounds or a NullPointer
                ex.printStackTrace();
                // Stops at the first incomplete row. Later rows are not written, and success stays
                // false, so the registry write and the reboot check are skipped.
                JOptionPane.showConfirmDialog(this, "Slave Information Not Complete", "Error", JOptionPane.DEFAULT_OPTION);
                success = false;
                break;
            }
        }

        // The revert data is cleared only after a full save, so cancelChanges can still roll back
        // after a failure.
        if (success) {
            //stop listening for changes in the table...
            table_config_slaved.clearRevert();

            //if there is something configured then use the advanced service, if not then dont use run
            boolean somethingConfigured = isSomethingConfigured();
            // The whole table is checked, not only the changed rows. If nothing is configured the
            // key is set to "", and a registry failure is only logged, so success stays true.
            try {
                if (somethingConfigured) {
                    m_main.m_session.getRegistryInstance().writeRegistry("run/slaving", "flash/slaveservice.jar");
                } else {
                    m_main.m_session.getRegistryInstance().writeRegistry("run/slaving", "");
                }
            } catch (CommandTimeoutException ex) {
                Logger.getLogger(ConfigSlaving.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NotYetConnectedException ex) {
                Logger.getLogger(ConfigSlaving.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NotLoggedInException ex) {
                Logger.getLogger(ConfigSlaving.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        //only prompt if required
        if (success && rebootNeeded) {
            // Model strings containing 310, 312 or 314 get a reboot prompt. Other models are
            // checked over telnet and may be rebooted directly.
            if (!m_main.MODEL.contains("310") && !m_main.MODEL.contains("312") && !m_main.MODEL.contains("314")) {

                //use telnet to check for the slaving process and reboot if needed
                m_main.m_details.setStatusText("Checking to see if a reboot is needed");
                // The blur is shown here, and every return below hides it again.
                m_main.m_blur.setVisibleWithLock(true, this);

                //init telnet
                System.out.println("Create telnet connection");
                TelnetProtocol telnet = new TelnetProtocol(m_main.m_session.getHost());

                //log in
                System.out.println("log in to telnet connection");
                if (!login(telnet)) {
                    JOptionPane.showMessageDialog(this, "Checking for the slaving service failed: no login on the command line", "Error", JOptionPane.ERROR_MESSAGE);
                    m_main.m_blur.setVisibleWithLock(false, this);
                    return success;
                }

                //get the list of processes...
                if (!checkForSlavingProcess(telnet)) {
                    m_main.m_details.setStatusText("Rebooting...");
                    JOptionPane.showMessageDialog(this, "The JNIOR must reboot to start the slaving service");
                    rebootViaTelnet(telnet);
                    m_main.m_blur.setVisibleWithLock(false, this);
                    return success;
                } else {
                    m_main.m_details.setStatusText("Reboot not needed");
                    m_main.m_blur.setVisibleWithLock(false, this);
                    try {
                        // Blocks the calling thread for 2500 ms before returning.
                        Thread.sleep(2500);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ConfigSlaving.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    return success;
                }

            } else {
                //310, 312 and 314 models prompt for the reboot
                m_main.promptForReboot();
            }
        }

        return success;
    }

    /**
     * Checks to see if anything is configured in the slaving configuration
     *
     * @return true if something is configured
     */
    private boolean isSomethingConfigured() {
        boolean somethingConfigured = false;
        DefaultTableModel dtm = (DefaultTableModel) table_config_slaved.getModel();
        for (int i = 0; i < dtm.getRowCount(); i++) {
            // Column 0 is skipped because it always holds a label. Any other non-empty cell
            // counts, even a lone port.
            for (int j = 1; j < dtm.getColumnCount(); j++) {
                Object o = dtm.getValueAt(i, j);
                System.out.println(i + " " + j + " " + o);
                somethingConfigured = (o != null && !o.toString().equals(""));
                if (somethingConfigured) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Log in to telnet
     *
     * @param telnet The telnet connection to the JNIOR
     * @return false when the login was canceled or the prompt did not come
     */
    private boolean login(TelnetProtocol telnet) {
        //get the log in prompt and then send the username and password whenever applicable
        waitFor(telnet, "login:");

        //see if we know the login values, if not then get them from the user
        LoginProperties loginProperties = m_main.m_session.getLoginProperties();
        // A null or empty username or password asks the user. The answer is stored on the session
        // for later logins.
        if (loginProperties.getUsername() == null || loginProperties.getUsername().equals("")
                || loginProperties.getPassword() == null || loginProperties.getPassword().equals("")) {
            loginProperties = promptForLogin();
            if (loginProperties == null) {
                // Null means the login dialog was cancelled.
                return false;
            }
            m_main.m_session.setLoginProperties(loginProperties);
        }

        //try to log in
        telnet.sendCommand(loginProperties.getUsername());
        // The results of the earlier waits are ignored. Only the shell prompt decides success, so
        // for example a wrong password gives false after 10 s.
        waitFor(telnet, "password:");
        telnet.sendCommand(loginProperties.getPassword());
        // Matches a prompt such as "name /flash>": word characters, a space, then a slash path
        // ending in ">".
        return waitFor(telnet, "\\w* /(/?\\w+)*>");
    }

    /**
     * Prompt the user for a username and password for when logging into telnet
     *
     * @return LoginProperties object with the properties given by the user
     */
    private LoginProperties promptForLogin() {
        Window window = SwingUtilities.getWindowAncestor(this);
        LoginDialog loginDialog;
        // A Frame ancestor uses the Frame constructor, and any other ancestor is cast to Dialog.
        if (window instanceof Frame) {
            loginDialog = new LoginDialog((Frame) window, true);
        } else {
            loginDialog = new LoginDialog((Dialog) window, true);
        }
        loginDialog.centerParent();
        // The dialog is modal, so this blocks until it closes.
        loginDialog.setVisible(true);
        // Any result other than 1 is treated as cancelled.
        if (loginDialog.getResult() == 1) {
            return new LoginProperties(loginDialog.getUsername(), loginDialog.getPassword(), false);
        } else {
            return null;
        }
    }

    /**
     * Looks at the list of running processes through telnet, looking for the
     * slaveservice.jar
     *
     * @param telnet The telnet connection to the JNIOR
     * @return true if a process is found
     */
    private boolean checkForSlavingProcess(TelnetProtocol telnet) {
        String command = "ps";
        telnet.sendCommand(command);
        // The wait result is ignored, and whatever has been received by then is searched
        // case-insensitively for the jar name.
        waitFor(telnet, "\\w* /(/?\\w+)*>");
        String psResult = telnet.getUnprocessedData();
        return (psResult.toLowerCase().indexOf("slaveservice.jar") != -1);
    }

    /**
     * Reboot the JNIOR through telnet
     *
     * @param telnet The telnet connection to the JNIOR
     */
    private void rebootViaTelnet(TelnetProtocol telnet) {
        telnet.sendCommand("reboot");
        // The brackets are escaped because the prompt is passed to waitFor as a regular
        // expression.
        waitFor(telnet, "\\[Y/N\\]");
        telnet.send("y");
    }

    /**
     * Blocks until the unprocessed telnet data matches the given pattern, for 10 seconds at most
     *
     * @param telnet The telnet connection to the JNIOR
     * @param prompt The regular expression to wait for
     * @return false when the pattern did not show up in time
     */
    private boolean waitFor(TelnetProtocol telnet, String prompt) {
        Pattern p = Pattern.compile(prompt);
        // Polls every 50 ms for up to 10 s, about 200 checks. find() matches anywhere in the
        // buffer, and an interrupt is ignored until the deadline.
        long end = System.currentTimeMillis() + 10000;
        boolean found = false;
        while (!found && System.currentTimeMillis() < end) {
            String telnetData = telnet.getUnprocessedData();
            Matcher m = p.matcher(telnetData);
            found = m.find();
            if (!found) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                }
            }
        }
        return found;
    }

    /**
     * Revert the table to it's original information, rolling back all changes
     */
    @Override
    public void cancelChanges() {
        table_config_slaved.revert();
    }
}
