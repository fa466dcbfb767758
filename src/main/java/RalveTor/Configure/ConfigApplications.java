package RalveTor.Configure;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Configuration screen that shows the applications which can run on the JNIOR.  
 * There are 3 possible applications available, but Serial Control and
 * Serial to Ethernet can not both be set to start.
 */
public class ConfigApplications extends ConfigBase implements RegistryListener {

  /**
   * Last state read from or written to the unit; the checkboxes are compared against these to
   * decide whether anything changed.
   */
  private boolean serialControl = false;
  private JButton btnCancel;
  private JButton btnSave;
  private JCheckBox cbSerialControl;
  private JCheckBox cbSerialToEthernet;
  private JCheckBox cbTaskManager;
  private JLabel jLabel2;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel4;
  private JPanel jPanel5;
  private JPanel jPanel6;
  private JPanel jPanel7;
  private JPanel jPanel8;
  private JPanel jPanel9;
  private JTextArea jTextArea1;
  private JTextArea jTextArea2;
  private JTextArea jTextArea3;
  private JTextArea jTextArea4;
  private boolean serialToEthernet = false;
  private boolean taskManager = false;

  /**
   * Constructor.  
   * Calls initComponents(), initializes all standard Swing objects.
   * 
   * @param jr310Main
   */
  public ConfigApplications(Jr310Main jr310Main) {
    super(jr310Main);

    initComponents();
  }

  /**
   * This method initializes this
   * All standard setup and arrangement of Swing objects is done here.
   * All standard GUI/user interaction is also done here with action or key event listeners.
   * 
   * @return void
   */

  private void initComponents() {//GEN-BEGIN:initComponents
    jPanel1 = new JPanel();
    cbSerialControl = new JCheckBox();
    jPanel4 = new JPanel();
    jTextArea1 = new JTextArea();
    jPanel2 = new JPanel();
    jPanel5 = new JPanel();
    jTextArea2 = new JTextArea();
    cbSerialToEthernet = new JCheckBox();
    jPanel3 = new JPanel();
    jPanel6 = new JPanel();
    jTextArea3 = new JTextArea();
    cbTaskManager = new JCheckBox();
    jPanel7 = new JPanel();
    jPanel8 = new JPanel();
    btnSave = new JButton();
    btnCancel = new JButton();
    jPanel9 = new JPanel();
    jLabel2 = new JLabel();
    jTextArea4 = new JTextArea();

    setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 25));
    setLayout(new GridLayout(0, 1));

    jPanel1.setLayout(new BorderLayout());

    cbSerialControl.setFont(new Font("Tahoma", 1, 12));
    cbSerialControl.setText("Serial Control PLUS");
    cbSerialControl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    cbSerialControl.setMargin(new Insets(0, 0, 0, 0));
    cbSerialControl.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        ConfigApplications.this.cbApplicationActionPerformed(evt);
      }
    });

    jPanel1.add(cbSerialControl, BorderLayout.NORTH);

    jPanel4.setBorder(BorderFactory.createEmptyBorder(5, 20, 1, 1));
    jPanel4.setLayout(new BorderLayout());

    jTextArea1.setColumns(20);
    jTextArea1.setEditable(false);
    jTextArea1.setRows(5);
    jTextArea1.setText("The Serial Control PLUS software application provides the user with a way to monitor and control the \ninternal JNIOR I/O and external 4 Relay Out expansion modules through a serial connection OR via an \nEthernet connection.  The AUX Serial port is the default serial port and port 9202 is the default TCP/IP port.  \nPlease consult the Serial Control PLUS Manual for more details.");
    jTextArea1.setOpaque(false);
    jPanel4.add(jTextArea1, BorderLayout.NORTH);

    jPanel1.add(jPanel4, BorderLayout.CENTER);

    add(jPanel1);

    jPanel2.setLayout(new BorderLayout());

    jPanel5.setBorder(BorderFactory.createEmptyBorder(5, 20, 1, 1));
    jPanel5.setLayout(new BorderLayout());

    jTextArea2.setColumns(20);
    jTextArea2.setEditable(false);
    jTextArea2.setRows(5);
    jTextArea2.setText("The Serial to Ethernet Converter software application provides the user with the ability to use the JNIOR as \na bridge connecting serial devices to the Ethernet vial the Auxiliary Serial port or the RS-232 port.  The AUX \nserial port is the default port.  Please consult the Serial To Ethernet Manual on how to change to the \nRS-232 port.");
    jTextArea2.setOpaque(false);
    jPanel5.add(jTextArea2, BorderLayout.NORTH);

    jPanel2.add(jPanel5, BorderLayout.CENTER);

    cbSerialToEthernet.setFont(new Font("Tahoma", 1, 12));
    cbSerialToEthernet.setText("Serial to Ethernet Converter");
    cbSerialToEthernet.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    cbSerialToEthernet.setMargin(new Insets(0, 0, 0, 0));
    cbSerialToEthernet.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        ConfigApplications.this.cbApplicationActionPerformed(evt);
      }
    });

    jPanel2.add(cbSerialToEthernet, BorderLayout.NORTH);

    add(jPanel2);

    jPanel3.setLayout(new BorderLayout());

    jPanel6.setBorder(BorderFactory.createEmptyBorder(5, 20, 1, 1));
    jPanel6.setLayout(new BorderLayout());

    jTextArea3.setColumns(20);
    jTextArea3.setEditable(false);
    jTextArea3.setRows(5);
    jTextArea3.setText("The Task Manager software application provides the user with the ability to configure tasks on the JNIOR \nfor output control, data logging, resetting data and/or sending emails.  These tasks can be defined as \nrecurring based on time or interrupt driven.");
    jTextArea3.setOpaque(false);
    jPanel6.add(jTextArea3, BorderLayout.NORTH);

    jPanel3.add(jPanel6, BorderLayout.CENTER);

    cbTaskManager.setFont(new Font("Tahoma", 1, 12));
    cbTaskManager.setText("Task Manager");
    cbTaskManager.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    cbTaskManager.setMargin(new Insets(0, 0, 0, 0));
    cbTaskManager.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        ConfigApplications.this.cbApplicationActionPerformed(evt);
      }
    });

    jPanel3.add(cbTaskManager, BorderLayout.NORTH);

    add(jPanel3);

    jPanel7.setLayout(new BorderLayout());

    jPanel8.setBorder(BorderFactory.createEmptyBorder(1, 1, 10, 1));
    jPanel8.setLayout(new FlowLayout(FlowLayout.LEFT));

    btnSave.setText("Save");
    btnSave.setEnabled(false);
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnSaveActionPerformed(evt);
      }
    });

    jPanel8.add(btnSave);

    btnCancel.setText("Cancel");
    btnCancel.setEnabled(false);
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnCancelActionPerformed(evt);
      }
    });

    jPanel8.add(btnCancel);

    jPanel7.add(jPanel8, BorderLayout.NORTH);

    jPanel9.setPreferredSize(new Dimension(557, 100));
    jPanel9.setLayout(new BorderLayout());

    jLabel2.setFont(new Font("Tahoma", 1, 12));
    jLabel2.setText("NOTES:   ");
    jLabel2.setVerticalAlignment(SwingConstants.TOP);
    jPanel9.add(jLabel2, BorderLayout.WEST);

    jTextArea4.setBackground(new Color(236, 233, 216));
    jTextArea4.setColumns(20);
    jTextArea4.setEditable(false);
    jTextArea4.setRows(5);
    jTextArea4.setText("1. In order to run the Serial Control and Serial to Ethernet Converter applications at the same time \n     you must make the necessary configuration changes to use different serial ports and start the \n     programs one at a time via the Command Line tab or a telnet session.\n2. Please see the manuals for each application on the INTEG Process Group, inc. website.");
    jTextArea4.setOpaque(false);
    jTextArea4.setPreferredSize(new Dimension(502, 80));
    jPanel9.add(jTextArea4, BorderLayout.CENTER);

    jPanel7.add(jPanel9, BorderLayout.CENTER);

    add(jPanel7);

  }//GEN-END:initComponents

  /**
   * Catches JCheckBox selections to determine if a change was made to the config.
   * Serial Control and Serial to Ethernet can not both be selected.
   * All relevant Swing objects are updates based on whether a config change was made. 
   * Occurs when you select 1 of the 3 JCheckBox list for applications to run on startup.
   * 
   * Variables used:
   * cbSerialControl           = JCheckBox with Serial Control label next to it
   * cbSerialToEthernet        = JCheckBox with Serial to Ethernet Converter label next to it
   * cbTaskManager             = JCheckBox with Task Manager label next to it
   * 
   * @param evt
   * @return void
   */
  private void cbApplicationActionPerformed(ActionEvent evt) {

    // Computed before the conflict check, so a rejected click leaves the Save and Cancel buttons
    // as they were.
    boolean changed = (cbSerialControl.isSelected() != serialControl)

    || (cbSerialToEthernet.isSelected() != serialToEthernet)

    || (cbTaskManager.isSelected() != taskManager);

    // Only Serial Control and Serial to Ethernet are mutually exclusive; Task Manager can be
    // combined with either.
    if (cbSerialControl.isSelected() && cbSerialToEthernet.isSelected()) {
      JOptionPane.showMessageDialog(this, "Serial Control and Serial to Ethernet applications can not be set to run at the same time.\nPlease review the selections and select only one application.", "Error", JOptionPane.ERROR_MESSAGE);

      // The event source is the box just clicked, so flipping it back restores the selection from
      // before the click.
      JCheckBox chk = (JCheckBox) evt.getSource();
      chk.setSelected(!chk.isSelected());
      return;
    }

    btnSave.setEnabled(changed);
    btnCancel.setEnabled(changed);

  }

  /**
   * User has cancelled their changes on the JNIOR screen.
   * Reload this config panel with the values currently set on the unit.
   * Fires getConfig(boolean) to handle loading the current values.
   * 
   * @param evt
   * @return void
   */
  private void btnCancelActionPerformed(ActionEvent evt) {
    //Reload all the config
    getConfig(false);
  }

  /**
   * User has selcted to Save then changes they made to the config back to the JNIOR.
   * You must prompt that user to reboot after saving the settings.
   * All values that were changed will be sent back to the unit and stored
   * 
   * @param evt
   * @return void
   */

  private void btnSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSaveActionPerformed

    // The blur lock shown here is released at the end of the worker thread on both success and
    // failure.
    m_main.m_details.setStatusText("Saving Application Startup Status");
    m_main.m_blur.setVisibleWithLock(true, this);

    // The registry write runs on a separate thread so the click handler returns at once.
    Thread t = new Thread(new Runnable() {
      public void run() {

        Registry reg = m_main.m_session.getRegistryInstance();
        RegistryRequest rr = new RegistryRequest();

        try {
          // Drops the first two characters of the model string and parses the rest, e.g. "AB410"
          // gives 410. A non-numeric rest throws, is caught below, and nothing is written.
          int model = Integer.parseInt(m_main.m_session.getInternalsInstance().m_model.substring(2));
          // Below 400 all three keys are always written and point to .jnior files; from 400 up
          // only the changed keys are written and point to .jar files. An empty value clears the
          // startup entry.
          if (model < 400) {
            rr.addKey(reg.getRegKey("Run/SerialControl", cbSerialControl.isSelected() ? "/flash/serialcontrol.jnior" : ""));

            rr.addKey(reg.getRegKey("Run/SerialToEthernet", cbSerialToEthernet.isSelected() ? "/flash/serialethernet.jnior" : ""));

            rr.addKey(reg.getRegKey("Run/TaskManager", cbTaskManager.isSelected() ? "/flash/task.jnior" : ""));
          } else {
            if (cbSerialControl.isSelected() != serialControl) {
              rr.addKey(reg.getRegKey("Run/SerialControl", cbSerialControl.isSelected() ? "/flash/serialcontrol.jar" : ""));
            }

            if (cbSerialToEthernet.isSelected() != serialToEthernet) {
              rr.addKey(reg.getRegKey("Run/SerialToEthernet", cbSerialToEthernet.isSelected() ? "/flash/serialethernet.jar" : ""));
            }

            if (cbTaskManager.isSelected() != taskManager) {
              rr.addKey(reg.getRegKey("Run/TaskManager", cbTaskManager.isSelected() ? "/flash/task.jar" : ""));
            }

          }
          reg.writeRegistry(rr, true);
          // The cached state is updated only after the write returns without an exception, so a
          // failed save leaves the buttons enabled and the change pending.
          serialControl = cbSerialControl.isSelected();
          serialToEthernet = cbSerialToEthernet.isSelected();
          taskManager = cbTaskManager.isSelected();
          // The class rule is that the user is prompted to reboot after the startup settings are
          // saved.
          m_main.promptForReboot();
          btnSave.setEnabled(false);
          btnCancel.setEnabled(false);
        } catch (Exception ex) {
          ex.printStackTrace();
          JOptionPane.showMessageDialog(ConfigApplications.this, "Saving the application startup status failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        m_main.m_blur.setVisibleWithLock(false, ConfigApplications.this);

      }
    });

    t.start();

  }//GEN-LAST:event_btnSaveActionPerformed

  /**
   * Called when first loading the GUI containing all the config for the JNIOR.
   * Gets all the current setting from the JNIORs registry.
   * 
   * Variables used:
   * cbSerialControl       = JCheckBox for Serial Control
   * 
   * @see RalveTor.Configure.ConfigBase#getConfig(boolean)
   */
  public void getConfig(boolean background) {

    // The background flag only suppresses the status text; the blur lock is released below in
    // either case.
    if (!background) {
      m_main.m_details.setStatusText("Retrieving Application Startup Status");
    }

    new Thread(new Runnable() {
      public void run() {

        //Start the reading of the config from the registry

        Registry reg = m_main.m_session.getRegistryInstance();
        RegistryRequest rr = new RegistryRequest();

        rr.addKey(reg.getRegKey("Run/SerialControl"));

        rr.addKey(reg.getRegKey("Run/SerialToEthernet"));

        rr.addKey(reg.getRegKey("Run/TaskManager"));

        // Registered before the read so each value arrives through onRegistryKeyReceived.
        rr.addRegistryListener(ConfigApplications.this);
        // Stays false when not connected or on timeout, which skips the wait loop and leaves the
        // checkboxes at their previous state.
        boolean sent = false;
        try {
          reg.readRegistry(rr);
          sent = true;
        } catch (NotYetConnectedException ex) {
          ex.printStackTrace();
        } catch (CommandTimeoutException ex) {
          ex.printStackTrace();
        }

        // Polls every 50 ms until the request reports every key received.
        while (sent && rr.getPercentReceived() < 100.0) {
          try {
            Thread.sleep(50);
          } catch (InterruptedException ex) {
          }
        }

        m_main.m_blur.setVisibleWithLock(false, ConfigApplications.this);

      }
    }).start();

    // Disabled right away, since the values being loaded will match the cached state once they
    // arrive.
    btnSave.setEnabled(false);
    btnCancel.setEnabled(false);
  }

  /**
   *
   * Called if this config is being unloaded.
   * 
   * @see RalveTor.Configure.ConfigBase#unloadConfig()
   */
  public void unloadConfig() {

  }

  /**
   * Optionaly called if this config will saving changes the user has made.
    * 
    * @see RalveTor.Configure.ConfigBase#saveChanges()
    */
  public boolean saveChanges() {
    return true;
  }

  /**
   * Optionally called if this config wants to revert any changes that were made.
   * 
   * @see RalveTor.Configure.ConfigBase#cancelChanges()
   */
  public void cancelChanges() {

  }

  /**
   * Event occurs after a registry value is received from the JNIOR.
   * Adds values from registry into all the relevant variables and Swing objects.
   * Called for every value that was requested from the JNIOR registry.
   * 
   * Variables used:
   * serialControl     = boolean value equal to whether a value exists for this reg key
   * cbSerialControl   = JCheckBox for Serial Control, this is selected if the reg key has a value
   * serialToEthernet  = boolean value equal to whether a value exists for this reg key
   * cbSerialToEthernet= JCheckBox for Serial to Ethernet Converter, this is selected if the reg key has a value
   * taskManager       = boolean value equal to whether a value exists for this reg key
   * cbTaskManager     = JCheckBox for Task Manager, this is selected if the reg key has a value
   *  
   * @param evt
   * @param regKey
   * @return void
   */
  public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
    // The key must contain the name after at least one character, e.g. "Run/SerialControl" matches
    // at index 3. Any non-empty value, whatever the path, counts as set to run.
    if (regKey.getKey().indexOf("/SerialControl") > 0) {
      serialControl = !regKey.getValue().equals("");
      cbSerialControl.setSelected(serialControl);
    }

    else if (regKey.getKey().indexOf("/SerialToEthernet") > 0) {
      serialToEthernet = !regKey.getValue().equals("");
      cbSerialToEthernet.setSelected(serialToEthernet);
    }

    else if (regKey.getKey().indexOf("/TaskManager") > 0) {
      taskManager = !regKey.getValue().equals("");
      cbTaskManager.setSelected(taskManager);
    }
  }

  /**
   * Not used, this is for registry listing only.
   * Required by the RegistryListener interface.
   * 
   * @see JalvoVo.Listeners.RegistryListener#onRegistryListReceived(java.util.EventObject, java.lang.String, java.lang.String[])
  */
  public void onRegistryListReceived(EventObject evt, String parent, String[] nodes) {

  }

}
