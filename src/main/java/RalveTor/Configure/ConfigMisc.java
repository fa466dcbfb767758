/*
 * Shows and edits a set of device settings as a two-column title/value table. Each value row is
 * tied to one registry key through the row constants below. getConfig starts a thread that sends
 * one registry read request with this object as listener, and onRegistryKeyReceived copies each
 * returned key into its row, turning flags into booleans and filling defaults for empty values.
 * saveChanges gathers the rows the table reports as changed and writes them back in one registry
 * request; on model numbers of 400 and up, the SMTP username and password are set through a telnet
 * login instead. The model number, read the same way in both paths, also picks which rows are
 * hidden and which keys hold the Modbus and SNMP enable switches.
 */
package RalveTor.Configure;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.Boolean2;
import JalvoVo.Helpers.Dialogs.LoginDialog;
import JalvoVo.Helpers.Telnet.TelnetProtocol;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Properties.LoginProperties;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;

import RalveTor.Configure.Table.JNIORTable;
import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.EventObject;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class ConfigMisc extends ConfigBase implements RegistryListener{
    
    private static final boolean         DEBUG             = false;
    
    /**
     * Row indices into the table model built in initComponents, so they must stay in step with the
     * order of its data rows. Indices 0, 6, 10, 14 and 17 are section headings and have no
     * constant.
     */
    private static final int DEVICE_DESC_ROW = 1;
    private static final int SERVICEHOST_ROW = 2;
    private static final int IO_LOG_ROW = 3;
    private static final int COMPRESSION_ENABLED_ROW = 4;
    private static final int NTP_SERVER_ROW = 5;
    
    private static final int JNIORSERVER_PORT_ROW = 7;
    private static final int JNIORSERVER_LOGIN_ROW = 8;
    private static final int JNIORSERVER_ANONYMOUS_ROW = 9;
    
    private static final int MODBUSSERVER_ENABLED_ROW = 11;
    private static final int MODBUSSERVER_PORT_ROW = 12;
    private static final int MODBUSSERVER_LOGIN_ROW = 13;
    
    private static final int SNMP_ENABLED_ROW = 15;
    private static final int SNMP_TRAP_HOST_ROW = 16;
    
    private static final int HOST_NAME_ROW = 18;
    private static final int DOMAIN_NAME_ROW = 19;
    private static final int SMTP_SERVER_ROW = 20;
    private static final int SMTP_PORT_ROW = 21;
    private static final int SMTP_USERNAME_ROW = 22;
    private static final int SMTP_PASSWORD_ROW = 23;
    private static final int EMAIL_ADDRESS_ROW = 24;
    
    /**
     * Registers this panel as the table's config listener and locks the five heading rows, whose
     * indices match the bold title rows of the model.
     */
    public ConfigMisc(Jr310Main main){
        super(main);
        initComponents();
        table_config_general.addConfigListener(this);
        table_config_general.addLockedRow(0);
        table_config_general.addLockedRow(6);
        table_config_general.addLockedRow(10);
        table_config_general.addLockedRow(14);
        table_config_general.addLockedRow(17);
    }
	
    private javax.swing.JPanel panel_config_misc;
    private javax.swing.JScrollPane scroll_table_general;
    private RalveTor.Configure.Table.JNIORTable table_config_general;
    
    /**
     * The row order of the data array here fixes the meaning of every row constant, so inserting a
     * row means renumbering each constant below it.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        panel_config_misc = new javax.swing.JPanel();
        scroll_table_general = new javax.swing.JScrollPane();
        table_config_general = new RalveTor.Configure.Table.JNIORTable();

        setLayout(new java.awt.BorderLayout());

        panel_config_misc.setLayout(new java.awt.BorderLayout());

        scroll_table_general.setBorder(null);
        scroll_table_general.setPreferredSize(new java.awt.Dimension(454, 200));
        table_config_general.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        table_config_general.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"<html><b>General</b></html>", null},
                {"Device Description", null},
                {"ServiceHost IP", null},
                {"Enable logging to the /jniorio.log file", null},
                {"Compression Enabled", null},
                {"NTP Server", null},
                {"<html><b>JNIOR Protocol</b></html>", null},
                {"JNIOR Server port number", null},
                {"JNIOR Server Login enabled", null},
                {"JNIOR Server Anonymous User", null},
                {"<html><b>MODBUS</b></html>", null},
                {"Enable Mobus Server", null},
                {"Modbus Server Port", null},
                {"Modbus Server Login enabled", null},
                {"<html><b>SNMP</b></html>", null},
                {"SNMP Enabled", null},
                {"SNMP Trap Address", null},
                {"<html><b>Email</b></html>", null},
                {"Host Name", null},
                {"Domain Name", null},
                {"SMTP Server", null},
                {"SMTP Port", null},
                {"SMTP Username", null},
                {"SMTP Password", null},
                {"Email Address", null}
            },
            new String [] {
                "Title", "Value"
            }
        ) {
            // Column 0 holds fixed titles; column 1 is typed Object because the listener fills it
            // with strings for text keys and booleans for flag keys.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Object.class
            };
            // Editability depends only on the column, so every value cell, headings included,
            // reports editable here; the heading rows are instead registered as locked in the
            // constructor.
            boolean[] canEdit = new boolean [] {
                false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // With auto-resize off, the two 200-pixel columns keep their widths and the scroll pane
        // scrolls sideways when the view is narrower.
        table_config_general.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        table_config_general.setRowSelectionAllowed(false);
        table_config_general.getTableHeader().setReorderingAllowed(false);
        setColumnWidth(table_config_general, 0, 200);
        setColumnWidth(table_config_general, 1, 200);
        scroll_table_general.setViewportView(table_config_general);

        panel_config_misc.add(scroll_table_general, java.awt.BorderLayout.CENTER);

        add(panel_config_misc, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

	/**
	 * Loads only when the config is marked invalid. It is marked valid before the thread starts,
	 * so a repeated call does not start a second read, and either caught failure marks it invalid
	 * again so the next call retries. With background true, the status text is left unchanged.
	 */
	public void getConfig(final boolean background){
		if(!isInvalidConfig()){
			return;
		}
		validateConfig();

		if(!background){
			m_main.m_details.setStatusText("Retrieving Miscellaneous Configuration");
		}
		
		new Thread(new Runnable() {
			
			public void run(){
				// The model number is the text of m_model from its third character on, and it must
				// parse as an integer or NumberFormatException ends the thread. For example, a
				// suffix of 410 gives 410, which takes the 400-and-up branches here and in
				// saveChanges.
				int model = Integer.parseInt( m_main.m_session.getInternalsInstance().m_model.substring(2));

				// Models 400 and up hide the ServiceHost, I/O log and compression rows, while
				// older models hide the email address row. The keys behind the hidden rows are
				// still requested below.
				if( model >= 400 ) {
					table_config_general.hideRow(SERVICEHOST_ROW);
					table_config_general.hideRow(IO_LOG_ROW);
					table_config_general.hideRow(COMPRESSION_ENABLED_ROW);
				} else {
					table_config_general.hideRow(EMAIL_ADDRESS_ROW);
				}

// device
				setTableData(table_config_general, DEVICE_DESC_ROW, 1, m_main.getDeviceDesc());

				Registry registry = m_main.m_session.getRegistryInstance();
				
				try {
					// All keys go into one request, and its answers reach onRegistryKeyReceived
					// one key at a time. For each enable switch, only the key name that fits the
					// model is asked for.
					RegistryRequest request = new RegistryRequest();
					request.addKey(registry.getRegKey("Device/ServiceHost"));
					
// ionet
					request.addKey(registry.getRegKey("IO/Log"));
	
// jniorserver
					request.addKey(registry.getRegKey("JniorServer/Port"));
					request.addKey(registry.getRegKey("JniorServer/Login"));
					request.addKey(registry.getRegKey("JniorServer/Anonymous"));
	
// modbusserver
					if( model < 400 ) {
						request.addKey(registry.getRegKey("ModbusServer/Server"));
					} else {
						request.addKey(registry.getRegKey("run/modbusserver"));
					}

					request.addKey(registry.getRegKey("ModbusServer/Port"));
					request.addKey(registry.getRegKey("ModbusServer/Login"));
	
// snmp
					if( model < 400 ) {
						request.addKey(registry.getRegKey("Snmp/Server"));
					} else {
						request.addKey(registry.getRegKey("run/snmp"));
					}
					request.addKey(registry.getRegKey("Snmp/TrapHost"));
	
// jniorflex
					request.addKey(registry.getRegKey("Device/Compression"));
	
// ntpclient
					request.addKey(registry.getRegKey("IpConfig/NTPServer"));
	
// mail
					request.addKey(registry.getRegKey("IpConfig/MailHost"));
					request.addKey(registry.getRegKey("IpConfig/Username"));
					request.addKey(registry.getRegKey("IpConfig/Password"));
					request.addKey(registry.getRegKey("IpConfig/HostName"));
					request.addKey(registry.getRegKey("IpConfig/Domain"));
					request.addKey(registry.getRegKey("IpConfig/EmailAddress"));
					request.addKey(registry.getRegKey("Email/Port"));
					
					request.addRegistryListener(ConfigMisc.this);
					
					registry.readRegistry(request, false, true);
					
				} catch (NotYetConnectedException ex) {
					ex.printStackTrace();
					invalidateConfig();
				} catch (CommandTimeoutException ex) {
					ex.printStackTrace();
					invalidateConfig();
				}
				
				// Runs after both a completed request and a caught failure, so the blur is
				// released on either path.
				m_main.m_blur.setVisibleWithLock(false, ConfigMisc.this);
			}
		}).start();
	}
	
	/**
	 * Does nothing; the table keeps its current contents.
	 */
	public void unloadConfig(){
	}
	
    /**
     * Returns false when the registry write fails, without clearing the revert data; otherwise it
     * returns true, even when the later telnet step fails. commitChange runs first so a cell still
     * being edited is included in the change list.
     */
    public boolean saveChanges(){
        table_config_general.commitChange();
        int model = Integer.parseInt( m_main.m_session.getInternalsInstance().m_model.substring(2));
        Registry registry = m_main.m_session.getRegistryInstance();
        RegistryRequest request = new RegistryRequest();

// general
        Vector v = table_config_general.getDataChange();
		boolean bGetSmtpUser = false;
		boolean bGetSmtpPassword = false;
		boolean bPromptForReboot = false;
		// Each DataChange names a row, and the switch turns it into one registry key with the new
		// value as text. Rows with no case, such as the headings, add nothing to the request.
		for (int i=0; i < v.size(); i++) {
			DataChange dc = (DataChange) v.get(i);
			Object value = dc.getValue();
			switch (dc.row) {
				// general
				case DEVICE_DESC_ROW: {
					request.addKey(registry.getRegKey("Device/Desc", value.toString()));
				} break;
				case SERVICEHOST_ROW: {
					request.addKey(registry.getRegKey("Device/ServiceHost", value.toString()));
				} break;
				
// ionet
				case IO_LOG_ROW: {
					request.addKey(registry.getRegKey("IO/Log", new Boolean2(value,1).toString()));
				} break;

				case COMPRESSION_ENABLED_ROW: {
					request.addKey(registry.getRegKey("Device/Compression", new Boolean2(value,1).toString()));
				} break;
				case NTP_SERVER_ROW: {
					request.addKey(registry.getRegKey("IpConfig/NTPServer", value.toString()));
				} break;

// jniorserver
				case JNIORSERVER_PORT_ROW: {
					// An empty port is written as 9200, the same default the listener shows for an
					// empty JniorServer/Port.
					if(value.equals("")){
						value = "9200";
					}
					request.addKey(registry.getRegKey("JniorServer/Port", value.toString()));
					// Port and server-enable changes only set the flag; the reboot prompt is asked
					// once, after all keys are written.
					bPromptForReboot = true;
				} break;
				case JNIORSERVER_LOGIN_ROW: {
					request.addKey(registry.getRegKey("JniorServer/Login", new Boolean2(value,1).toString()));
				} break;
				case JNIORSERVER_ANONYMOUS_ROW: {
					request.addKey(registry.getRegKey("JniorServer/Anonymous", value.toString()));
				} break;

// modbusserver
				case MODBUSSERVER_ENABLED_ROW: {
					if( model < 400 ) {
						request.addKey(registry.getRegKey("ModbusServer/Server", new Boolean2(value,1).toString()));
					} else {
						// On newer models the switch is the run entry itself: enabling writes the
						// jar path and disabling writes an empty string. When reading back, only
						// that path, compared without case, counts as enabled.
						request.addKey(registry.getRegKey("run/modbusserver", new Boolean2(value,1).booleanValue()?"flash/modbusserver.jar":""));
					}
					bPromptForReboot = true;
				} break;
				case MODBUSSERVER_PORT_ROW: {
					request.addKey(registry.getRegKey("ModbusServer/Port", value.toString()));
					bPromptForReboot = true;
				} break;
				case MODBUSSERVER_LOGIN_ROW: {
					request.addKey(registry.getRegKey("ModbusServer/Login", new Boolean2(value,1).toString()));
				} break;

// snmp
				case SNMP_ENABLED_ROW: {
					if( model < 400 ) {
						request.addKey(registry.getRegKey("Snmp/Server", new Boolean2(value,1).toString()));
					} else {
						// Same scheme as the Modbus switch, with flash/snmp.jar as the path.
						request.addKey(registry.getRegKey("run/snmp", new Boolean2(value,1).booleanValue()?"flash/snmp.jar":""));
					}
					bPromptForReboot = true;
				} break;
				case SNMP_TRAP_HOST_ROW: {
					request.addKey(registry.getRegKey("Snmp/TrapHost", value.toString()));
				} break;
				
// email
				case HOST_NAME_ROW: {
					request.addKey(registry.getRegKey("IpConfig/HostName", value.toString()));
				} break;
				case DOMAIN_NAME_ROW: {
					request.addKey(registry.getRegKey("IpConfig/Domain", value.toString()));					
				} break;
				case SMTP_SERVER_ROW: {
					String s = value.toString();
					if (s==null || s.equals("")) s = "0.0.0.0";
					request.addKey(registry.getRegKey("IpConfig/MailHost", s));
				} break;
				case SMTP_PORT_ROW: {
					request.addKey(registry.getRegKey("Email/Port", value.toString()));
				} break;
				case SMTP_USERNAME_ROW: {
					// Older models store the username as a registry key; newer ones only flag it
					// here and set it over telnet after the write.
					if( model < 400 ) {
						request.addKey(registry.getRegKey("IpConfig/Username", value.toString()));
					} else {
						bGetSmtpUser = true;
					}
				} break;
				case SMTP_PASSWORD_ROW: {
					if( model < 400 ) {
						request.addKey(registry.getRegKey("IpConfig/Password", value.toString()));
					} else {
						// Besides routing the password through telnet, this flag also triggers a
						// reload of the config once the telnet step ends.
						bGetSmtpPassword = true;
					}
				} break;
				case EMAIL_ADDRESS_ROW: {
					request.addKey(registry.getRegKey("IpConfig/EmailAddress", value.toString()));
				} break;
			}
		}

		try {
			// All collected keys go out in one write, and any of the three caught failures ends
			// the save before the telnet and reboot steps.
			registry.writeRegistry(request, true);
		} catch (NotYetConnectedException ex) {
			ex.printStackTrace();
			return false;
		} catch (CommandTimeoutException ex) {
			ex.printStackTrace();
			return false;
		} catch (NotLoggedInException ex) {
			ex.printStackTrace();
			return false;
		}
		// Only after a successful write does the table drop its revert data.
		table_config_general.clearRevert();
		
		// newer models set the SMTP credentials through the telnet console
		if( bGetSmtpUser || bGetSmtpPassword ) {
			System.out.println("Create telnet connection");
			TelnetProtocol telnet = new TelnetProtocol(m_main.m_session.getHost());
			System.out.println("log in to telnet connection");
			// A false result covers both a cancelled login dialog and a shell prompt that never
			// appears within the wait.
			boolean loggedIn = login(telnet);
			
			// The username is read back from the table, not from the change list, so it is the
			// current cell value even when only the password changed.
			String username = (String)table_config_general.getValueAt(SMTP_USERNAME_ROW, 1);
			if( !loggedIn ) {
				JOptionPane.showMessageDialog(this, "Setting the SMTP username and password failed: no login on the command line", "Error", JOptionPane.ERROR_MESSAGE);
			} else if( !username.equals("") ) {
				telnet.sendCommand("ipconfig -u "+username);
				String password = (String)table_config_general.getValueAt(SMTP_PASSWORD_ROW, 1);
				// When only the username changed, the password cell was not edited, so the user is
				// asked for it. For example, changing just the username opens this input dialog,
				// while changing both sends the table's password text. A cancelled or empty entry
				// skips the password prompts and shows a message.
				if( !bGetSmtpPassword ) {
					password = JOptionPane.showInputDialog(this,"Enter password", "Enter password", JOptionPane.QUESTION_MESSAGE);
				}
				if( password != null && !password.equals("") ) {
					waitFor(telnet,"Enter password:");
					telnet.sendCommand(password);
					waitFor(telnet,"Reenter password:");
					telnet.sendCommand(password);
				} else {
					JOptionPane.showMessageDialog(this, "A password must be provided");
				}
			} else {
				telnet.sendCommand("ipconfig -x");
			}
			// After a password change the config is read again, so the password cell is refilled
			// by onRegistryKeyReceived, which shows any non-empty stored password as five
			// asterisks and an empty one as blank.
			if( bGetSmtpPassword ){
				invalidateConfig();
				getConfig(false);
			}
		}

		// The reboot prompt comes last, after the registry write and any telnet step.
		if( bPromptForReboot )
			m_main.promptForReboot();
		
		return true;
    }
	
	public void cancelChanges(){
		table_config_general.revert();
	}
	
	/**
	 * The waits for login: and password: have their results ignored, so a missing prompt only
	 * delays sending by up to ten seconds. Session credentials are used unless the username or
	 * password is null or empty; in that case the dialog's answer is used and stored in the
	 * session, and cancelling returns false.
	 */
	private boolean login(TelnetProtocol telnet) {
		waitFor(telnet,"login:");
		LoginProperties loginProperties = m_main.m_session.getLoginProperties();
		if(loginProperties.getUsername() == null || loginProperties.getUsername().equals("") || loginProperties.getPassword() == null || loginProperties.getPassword().equals("")) {
			loginProperties = promptForLogin();
			if(loginProperties == null)
				return false;
			m_main.m_session.setLoginProperties(loginProperties);
		}
		telnet.sendCommand(loginProperties.getUsername());
		waitFor(telnet,"password:");
		telnet.sendCommand(loginProperties.getPassword());
		// Success means the shell prompt pattern appears: a run of word characters, a space, a
		// slash, optional path parts, then >. For example, abc /temp/x> matches, with abc as the
		// word and temp and /x as the path parts.
		return waitFor(telnet,"\\w* /(/?\\w+)*>");
	}
	
	// polls the telnet data until the prompt pattern shows up; false when it does not within 10 seconds
	private boolean waitFor(TelnetProtocol telnet, String prompt) {
		// The prompt is a regular expression, so literal text containing characters such as ( or *
		// must be escaped. find matches anywhere in the text that getUnprocessedData returns on
		// that poll.
		Pattern p = Pattern.compile(prompt);
		long end = System.currentTimeMillis() + 10000;
		boolean found;
		do {
			String telnetData = telnet.getUnprocessedData();
			Matcher m = p.matcher(telnetData);
			found = m.find();
			// Between polls the thread sleeps 50 ms; an interrupt only cuts that sleep short, and
			// the loop goes on until the deadline.
			if(!found) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
				}
			}
		} while(!found && System.currentTimeMillis() < end);
		return found;
	}
	
	/**
	 * The panel must sit in a Frame or Dialog window, since any other non-null Window ancestor
	 * fails the cast. getResult is read right after setVisible returns, and only a result of 1
	 * yields credentials; anything else gives null.
	 */
	private LoginProperties promptForLogin() {
		Window window = SwingUtilities.getWindowAncestor(this);
		LoginDialog loginDialog;
		if(window instanceof Frame)
			loginDialog = new LoginDialog((Frame)window, true);
		else
			loginDialog = new LoginDialog((Dialog)window, true);
		
		loginDialog.centerParent();
		loginDialog.setVisible(true);
		if(loginDialog.getResult() == 1) {
			return new LoginProperties(loginDialog.getUsername(), loginDialog.getPassword(), false);
		}
		return null;
	}
	
    public void	onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
         if( regKey.getKey().equals("Device/Desc") )
			setTableData(table_config_general, DEVICE_DESC_ROW, 1, regKey.getValue());

		else if( regKey.getKey().equals("Device/ServiceHost") )
			setTableData(table_config_general, SERVICEHOST_ROW, 1, regKey.getValue());

		else if( regKey.getKey().equals("IO/Log") )
			setTableData(table_config_general, IO_LOG_ROW, 1, Boolean2.parseBoolean(regKey.getValue()));
		
		else if( regKey.getKey().equals("JniorServer/Port") ) {
			// This changes the received key object itself, not only the displayed text.
			if(regKey.getValue().equals(""))
				regKey.setValue("9200");
			setTableData(table_config_general, JNIORSERVER_PORT_ROW, 1, regKey.getValue());
		}
		
		else if( regKey.getKey().equals("JniorServer/Login") )
			setTableData(table_config_general, JNIORSERVER_LOGIN_ROW, 1, Boolean2.parseBoolean(regKey.getValue()));
		
		else if( regKey.getKey().equals("JniorServer/Anonymous") )
			setTableData(table_config_general, JNIORSERVER_ANONYMOUS_ROW, 1, regKey.getValue());
		
		else if( regKey.getKey().equals("run/modbusserver") )
			setTableData(table_config_general, MODBUSSERVER_ENABLED_ROW, 1, regKey.getValue().equalsIgnoreCase("flash/modbusserver.jar"));
		
		else if( regKey.getKey().equals("ModbusServer/Server") )
			setTableData(table_config_general, MODBUSSERVER_ENABLED_ROW, 1, Boolean2.parseBoolean(regKey.getValue()));
		
		else if( regKey.getKey().equals("ModbusServer/Port") )
			setTableData(table_config_general, MODBUSSERVER_PORT_ROW, 1, regKey.getValue());
		
		else if( regKey.getKey().equals("ModbusServer/Login") )
			setTableData(table_config_general, MODBUSSERVER_LOGIN_ROW, 1, 
				Boolean2.parseBoolean(regKey.getValue()));
		
		else if( regKey.getKey().equals("run/snmp") )
			setTableData(table_config_general, SNMP_ENABLED_ROW, 1, regKey.getValue().equalsIgnoreCase("flash/snmp.jar"));
		
		else if( regKey.getKey().equals("Snmp/Server") )
			setTableData(table_config_general, SNMP_ENABLED_ROW, 1, Boolean2.parseBoolean(regKey.getValue()));
		
		else if( regKey.getKey().equals("Snmp/TrapHost") )
			setTableData(table_config_general, SNMP_TRAP_HOST_ROW, 1, regKey.getValue());

		else if( regKey.getKey().equals("Device/Compression") )
			setTableData(table_config_general, COMPRESSION_ENABLED_ROW, 1, Boolean2.parseBoolean(regKey.getValue()));
		
		else if( regKey.getKey().equals("IpConfig/NTPServer") )
			setTableData(table_config_general, NTP_SERVER_ROW, 1, regKey.getValue());
		
		else if( regKey.getKey().equals("IpConfig/MailHost") ){
			String s = regKey.getValue();
			if(s == null || s.equals(""))
				s = "0.0.0.0";
			setTableData(table_config_general, SMTP_SERVER_ROW, 1, s);
		}
		
		else if( regKey.getKey().equals("IpConfig/Username") )
			setTableData(table_config_general, SMTP_USERNAME_ROW, 1, regKey.getValue());
		
		else if( regKey.getKey().equals("IpConfig/Password") ) {
			// The stored password never reaches the table: a non-empty value shows as five
			// asterisks, and an empty or null one shows as blank.
			String password = "";
			if( regKey.getValue() != null && regKey.getValue().length() > 0 )
				password = "*****";
			setTableData(table_config_general, SMTP_PASSWORD_ROW, 1, password);
		}
		else if( regKey.getKey().equals("IpConfig/HostName") )
			setTableData(table_config_general, HOST_NAME_ROW, 1, regKey.getValue());
		
		else if( regKey.getKey().equals("IpConfig/Domain") )
			setTableData(table_config_general, DOMAIN_NAME_ROW, 1, regKey.getValue());
		
		else if( regKey.getKey().equals("IpConfig/EmailAddress") )
			setTableData(table_config_general, EMAIL_ADDRESS_ROW, 1, regKey.getValue());

		else if( regKey.getKey().equals("Email/Port") ) {
			String s = regKey.getValue();
			if(s.equals(""))
				s = "25";
			setTableData(table_config_general, SMTP_PORT_ROW, 1, s);
		}
     }
     
     /**
      * Node lists are not used by this panel, so this callback does nothing.
      */
     public void	onRegistryListReceived(EventObject evt, String parent, String[] nodes){
     }
}
