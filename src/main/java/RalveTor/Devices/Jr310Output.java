/*
 * Shows and controls one internal relay output channel, building on the shared Jr310InternalIo
 * panel. The constructor registers as state listener on the session output, and each state change
 * recolors the state panel and sets its description text. getConfig subscribes to the channel's
 * Slave key, and replies switch the tile between a Toggle button and a "Slaved To" label. On the
 * Toggle button a right click opens an Open/Close/Toggle/Pulse menu and any other button toggles
 * directly, with commands sent through the session; enableControls gates both at level 64.
 */
package RalveTor.Devices;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Jr310InternalOutput;
import JalvoVo.Devices.Jr310Internals;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.StatusBar.StatusBarData;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Listeners.StateListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class Jr310Output extends Jr310InternalIo implements StateListener, RegistryListener
{
   private static final boolean DEBUG = false;

   private JButton btnToggle = new JButton("Toggle");
   private JLabel txtSlave = new JLabel();
   /**
    * Set by setSlave and read by showControls, so a slaved output keeps the Toggle button hidden
    * even when controls are shown.
    */
   private boolean m_slaved = false;
   
   /**
    * Stays false until enableControls receives level 64 or above; until then showCommandMenu
    * returns early, blocking both the menu and the direct toggle.
    */
   private boolean popupMenuEnabled = false;
   

   /** Creates new Jr310Output */
   public Jr310Output(Jr310Main main, short channel)
   {
      super(main, channel);
      IO = 1;
      // For channel 3 the prefix is "   3 - ".
      descriptionPrefix = "   " + m_channel + " - ";
      
      // From here on, state changes for this channel arrive at onStateChange.
      m_main.m_session.getOutput(channel).addStateListener(this);
      
      btnToggle.addMouseListener(new MouseAdapter()
      {
         // All clicks go through showCommandMenu, which picks menu or direct toggle from the mouse
         // button.
         public void mouseReleased(MouseEvent e)
         {
            showCommandMenu(e);
         }
         
         public void mouseExited(MouseEvent e)
         {
            m_main.m_statusBar.clearStatusBarText();  //We don't care where the mouse goes, we want the text clear.         
         }
         
         public void mouseEntered(MouseEvent e)
         {
            m_main.m_statusBar.setStatusBarText(e.getSource());
         }
      });
            
      pnlAction.add(btnToggle, BorderLayout.CENTER);
      pnlCounts.setVisible(false);
      
      txtSlave.setFont(new Font("MS Sans Serif", 0, 12));
      txtSlave.setForeground(new Color(102, 102, 102));
      txtSlave.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
      
      pnlInfoDetails.add(txtSlave);
      
      // The button is the lookup key: mouseEntered passes it as the event source to show this
      // hint.
      m_main.m_statusBar.addStatusBarInfo(new StatusBarData(btnToggle, "Right click to Open, Close, Toggle or Pulse"));

   }
   
   /**
    * Adds a request for this channel's Slave key, e.g. IO/Outputs/rout2/Slave for channel 2, to
    * the same group after the superclass keys, with this panel as listener so replies reach
    * onRegistryKeyReceived.
    */
   public void getConfig(RegistryRequestGroup regRequestGroup)
   {
      super.getConfig(regRequestGroup);
      
      Registry registry = m_main.m_session.getRegistryInstance();
      RegistryRequest regRequest = new RegistryRequest();
      regRequestGroup.add(regRequest);
      
      String section = "IO/Outputs/rout" + m_channel + "/";
      regRequest.addKey(registry.getRegKey(section + "Slave"));

      regRequest.addRegistryListener(this);
      try { registry.subscribeRegistry(regRequest); } 
         catch (NotYetConnectedException ex) { ex.printStackTrace(); } 
         catch(CommandTimeoutException ex)   { ex.printStackTrace(); }      
      
   }
   
   public void enableControls(int level)
   {
      super.enableControls(level);
      
      btnToggle.setEnabled(level >= 64);
      popupMenuEnabled = (level >= 64);
   }
   

   // **************************** CONTROL CODE ***********************************
   
   public void setOutput(Jr310InternalOutput device)
   {
      try
      {
         // m_state indexes m_state_description, so it must be a valid index; state 1 uses
         // trueColor and any other value falseColor.
         m_state = device.getState();
         
         if (m_state == 1)    pnlState.setBackground(trueColor);
         else                 pnlState.setBackground(falseColor);

         txtStateDesc.setText(m_state_description[m_state]);
      } 
      catch (CommandTimeoutException ex) { ex.printStackTrace(); } 
      catch (NotYetConnectedException ex) { ex.printStackTrace(); } 
      
   }
   
   /**
    * slave must not be null; an empty string means not slaved. A non-empty value is split on
    * commas and shown as last part, " : ", first part, so "4,Pump" shows "Pump : 4" and a single
    * part "X" shows "X : X".
    */
   public void setSlave(String slave)
   {
      m_slaved = !slave.equals("");
      
      if (!slave.equals(""))
      {  //4, Slaved by 'House Code' 2
         
         lblInfoHeader.setText("Slaved To:");
         lblInfoHeader.setVisible(true);
         
         String[] parts = slave.split(",");
         
         slave = parts[parts.length - 1].trim();
         slave = slave + " : " + parts[0].trim();
         
         txtSlave.setText(slave);
         txtSlave.setVisible(true);
         btnToggle.setVisible(false);
      }
      else
      {
         lblInfoHeader.setVisible(false);
         txtSlave.setVisible(false);
         // When not slaved, the button follows the inherited show-controls setting.
         btnToggle.setVisible(isShowControls());
      }
   }
   
   public void showControls(boolean b)
   {
      // Stores the setting in the superclass too, so a later setSlave("") restores the same
      // visibility.
      btnToggle.setVisible(b && !m_slaved);
      super.setShowControls(b);
   }
   
   public void showCommandMenu(MouseEvent e) 
   {
      if (!popupMenuEnabled) return;
      
      // Right click or popup trigger opens the menu; any other button release toggles the output
      // at once.
      if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) 
      {
         JPopupMenu commandPopup = new JPopupMenu();
         JMenuItem mnuItem = new JMenuItem("Open");
         mnuItem.addActionListener(new ActionListener() 
         {
            public void actionPerformed(ActionEvent e) 
               { command(e); }
         });
         commandPopup.add(mnuItem);
         mnuItem = new JMenuItem("Close");
         mnuItem.addActionListener(new ActionListener() 
         {
            public void actionPerformed(ActionEvent e)
                  { command(e); }
         });
         commandPopup.add(mnuItem);
         mnuItem = new JMenuItem("Toggle");
         mnuItem.addActionListener(new ActionListener() 
         {
            public void actionPerformed(ActionEvent e)
                  { command(e); }
         });
         commandPopup.add(mnuItem);
         mnuItem = new JMenuItem("Pulse");
         mnuItem.addActionListener(new ActionListener() 
         {
            public void actionPerformed(ActionEvent e)
                  { command(e); }
         });
         commandPopup.add(mnuItem);
         commandPopup.show(e.getComponent(), e.getX(), e.getY());
      } 
      else 
      {
         try { m_main.m_session.getOutput(m_channel).toggle(); } 
         catch (NotYetConnectedException ex) {ex.printStackTrace(); }
         catch (CommandTimeoutException ex)  {ex.printStackTrace(); }
         catch (NotLoggedInException ex)     {ex.printStackTrace(); }
         
      }
   }
   
   /**
    * Dispatches on the menu item's text, so labels changed in showCommandMenu must also change
    * here; unknown text does nothing.
    */
   public void command(ActionEvent e) 
   {
      try
      {
         String cmdText = ((JMenuItem)e.getSource()).getText();
         
         if (cmdText.equals("Open"))
         {
            m_main.m_session.getOutput(m_channel).open();
         }
         else if (cmdText.equals("Close"))
         {
            m_main.m_session.getOutput(m_channel).close();
         }
         else if (cmdText.equals("Toggle"))
         {
            m_main.m_session.getOutput(m_channel).toggle();
         }
         else if (cmdText.equals("Pulse"))
         {
            int millis = 0;
            
            try
            {
               // Cancelling returns null, and Integer.parseInt(null) throws NumberFormatException,
               // so cancel also shows the invalid-number message and returns.
               millis = Integer.parseInt(JOptionPane.showInputDialog(m_main, "Enter a number of milliseconds to pulse the Output", "Pulse Duration", JOptionPane.WARNING_MESSAGE));
            }
            catch(NumberFormatException ex)
            {
               JOptionPane.showMessageDialog(m_main, "Pulse Duration Not a Valid Number");
               return;
            }
            
            int state = m_main.m_session.getOutput(m_channel).getState();
            // The state read above is replaced by 1, so the value passed below is always 65535.
            state = 1;

            // The mask has one bit per channel: channel 1 gives 1 and channel 3 gives 4.
            m_main.m_session.getInternalsInstance().blockPulseRelay(1 << (m_channel-1), state*65535, millis); //Triggers the relay for specified millis
         }
      }
      catch (IllegalArgumentException ex) { ex.printStackTrace(); }
      catch (NotLoggedInException ex)     { ex.printStackTrace(); }  
      catch (CommandTimeoutException ex)  { ex.printStackTrace(); } 
      catch (NotYetConnectedException ex) { ex.printStackTrace(); } 
   }
   
   // *******************************************************************************



   // *******************************************************************************
   //                                      Events
   // *******************************************************************************


   public void onMonitorPacketReceived(EventObject evt, Jr310Internals internals){}   //Do nothing
   
   public void onStateChange(EventObject evt, Device device)
   {
      // Events for other device types are ignored.
      if (device instanceof Jr310InternalOutput) setOutput((Jr310InternalOutput)device);
   }
   
   public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey)
   {
      // Dispatches on a substring of the key path; keys matching neither "/Slave" nor
      // "/ShowControls" go to the superclass.
      if (regKey.getKey().indexOf("/Slave") > 0)
      {
         setSlave(regKey.getValue());
      }
      else if (regKey.getKey().indexOf("/ShowControls") > 0)
      {
         // Any value other than exactly "false", empty included, counts as showing controls.
         boolean b = (!regKey.getValue().equals("false"));
         showControls(b);
      }
	  else
	  {
         super.onRegistryKeyReceived(regKey);
      }
      
      // Runs for every key received, so the main window can track progress of the whole
      // configuration request.
      m_main.updateRequestStatus(configRequest);

   }
   public void onRegistryListReceived(EventObject evt, String parent, String[] nodes)
   {
      // List replies do not change this panel; they only advance the configuration request status.
      m_main.updateRequestStatus(configRequest);
   }

}
