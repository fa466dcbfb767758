package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Externals.ExternalTypeFB;
import JalvoVo.Devices.Jr310Internals;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.Helpers.StatusBar.StatusBarData;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Listeners.StateListener;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Devices.Jr310InternalIo;
import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * This class provides the device parts for external outputs.  Here, you can trigger the outputs,
 * or just view the current state of each one.
 */
public class ExternalOutput extends Jr310InternalIo implements StateListener, RegistryListener
{
  private static final boolean DEBUG = false;

  private JButton btnToggle = new JButton("Toggle");
  private ExternalTypeFB fb;
  private boolean popupMenuEnabled;
  
  /**
   * Constructor
   * @param main The main class, need to pass it along here.
   * @param fb The function block that holds this output.
   * @param channel The channel of this output.
   */
  public ExternalOutput(Jr310Main main, ExternalTypeFB fb, short channel)
  {
    super(main, channel);
    IO = 1;
    this.fb = fb;
    
    // State changes from the function block arrive in onStateChange(), which refreshes this
    // display.
    this.fb.addStateListener(this);

    btnToggle.addMouseListener(new MouseAdapter()
    {
      public void mouseReleased(MouseEvent e)
      {
        // The popup check runs on release as well as via BUTTON3, because isPopupTrigger() is true
        // on press on some platforms and on release on others.
        showCommandMenu(e);
      }
      public void mouseExited(MouseEvent e)
      {
        m_main.m_statusBar.clearStatusBarText();
      }
      public void mouseEntered(MouseEvent e)
      {
        m_main.m_statusBar.setStatusBarText(e.getSource());
      }
    });
    
    pnlAction.add(btnToggle, BorderLayout.CENTER);
    
    pnlCounts.setVisible(false);
    pnlUsageMeter.setVisible(false);

    m_main.m_statusBar.addStatusBarInfo(new StatusBarData(btnToggle, "Right click to Open, Close, Toggle or Pulse"));
  }

  public void getConfig(RegistryRequestGroup regRequestGroup)
  {
  }
  
  /**
   * Enables or disables user controls on this device.
   * @param level An integer constant representing the user's access level.
   */
  public void enableControls(int level)
  {
    // The same level >= 64 threshold gates the popup menu and the button; keep the two in step.
    popupMenuEnabled = level >= 64;
    super.enableControls(level);

    btnToggle.setEnabled(level >= 64);
  }
  
  /**
   * Sets the channel shown in the description of this output.
   * @param channel The channel number used in the description prefix.
   */
  public void setChannel(int channel)
  {
    // Channel 3 gives the prefix "   3 - ".
    setDescriptionPrefix("   " + channel + " - ");
  }
  
  /**
   * Sets the state of the output. 
   * @param output The function block holding the current state of this output.
   */
  public void setOutput(ExternalTypeFB output)
  {    
    this.m_state = output.getState(m_channel);
    if (this.m_state == 1) {
      pnlState.setBackground(trueColor);
    } else {
      pnlState.setBackground(falseColor);
    }
    // m_state indexes m_state_description, so it must lie within that array; any state other than
    // 1 shows falseColor.
    txtStateDesc.setText(m_state_description[m_state]);
  }

  public void showControls(boolean b)
  {
    btnToggle.setVisible(b);
    super.setShowControls(b);
  }
  
  /**
   * Builds and displays a popup menu, displaying the options for this output.  Right-clicking will let you Open, Close, Toggle or Pulse
   * the Output.  When choosing a pulse, the user is first prompted for a duration for which to hold the pulse.  
   * Any other click toggles the output.
   * @param e the MouseEvent, as given by the MouseAdapter Listener.
   */
  public void showCommandMenu(MouseEvent e)
  {
    // Make sure the popup menu is enabled;
    if (!popupMenuEnabled) return;
    
    if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
    {
      JPopupMenu commandPopup = new JPopupMenu();

      JMenuItem menuItem;
      menuItem = new JMenuItem("Open");
      // All four items go through command(), which dispatches on the item text, so renaming a
      // label also means changing command().
      menuItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          command(e);
        }
      });
      commandPopup.add(menuItem);
      
      menuItem = new JMenuItem("Close");
      menuItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          command(e);
        }
      });
      commandPopup.add(menuItem);
      
      menuItem = new JMenuItem("Toggle");
      menuItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          command(e);
        }
      });
      commandPopup.add(menuItem);
      
      menuItem = new JMenuItem("Pulse");
      menuItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          command(e);
        }
      });
      commandPopup.add(menuItem);
      
      commandPopup.show(e.getComponent(), e.getX(), e.getY());
    }
    else 
    {
      try
      {
        // A plain click toggles at once; toggle is followed by write(), the same pairing command()
        // uses.
        fb.toggle(m_channel);
        fb.write();
      }
      catch (NotYetImplementedException ex)
      {
        ex.printStackTrace();
      }
      catch (NotYetConnectedException ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Handler for the user's output command choices.  The possible commands are Open, Close, Toggle and Pulse.
   * @param e The ActionEvent that initiated this method.  
   */
  public void command(ActionEvent e)
  {
    try
    {
      // Only JMenuItem sources are expected here; the text decides the command.
      String cmdText = ((JMenuItem)e.getSource()).getText();
      if (cmdText.equals("Open"))
      {
        fb.open(m_channel);
      }
      else if (cmdText.equals("Close"))
      {
        fb.close(m_channel);
      }
      else if (cmdText.equals("Toggle"))
      {
        fb.toggle(m_channel);
      }
      else if (cmdText.equals("Pulse"))
      {
        int millis = 0;
        try
        {
          // showInputDialog returns null on cancel, and parseInt(null) throws
          // NumberFormatException, so cancelling shows the invalid-number message too.
          millis = Integer.parseInt(
              JOptionPane.showInputDialog(m_main, "Enter a number of milliseconds to pulse the Output", 
                  "Pulse Duration", JOptionPane.WARNING_MESSAGE));
          int state = m_main.m_session.getOutput(m_channel).getState();
          state = 1;
          fb.pulse(m_channel, 1 * state, millis);
        }
        catch(NumberFormatException ex)
        {
          JOptionPane.showMessageDialog(m_main, "Pulse Duration Not a Valid Number");
          // After an invalid or cancelled duration no pulse is queued, but fb.write() below still
          // runs.
          millis = 0;
        }
      }
      
      // write() runs once for whichever choice was made.
      fb.write();
    }
    catch (NotYetImplementedException ex)
    {
      ex.printStackTrace();
    }
    catch (IllegalArgumentException ex)
    {
      ex.printStackTrace();
    }
    catch (CommandTimeoutException ex)
    {
      ex.printStackTrace();
    }
    catch (NotYetConnectedException ex)
    {
      ex.printStackTrace();
    }
  }
  
  public void onMonitorPacketReceived(EventObject evt, Jr310Internals internals)
  {
  }
  
  public void onStateChange(EventObject evt, Device device)
  {
    // Other device types are ignored; the output reads its own channel from the block it is given.
    if (device instanceof ExternalTypeFB)
    {
      setOutput((ExternalTypeFB)device);
    }
  }

  public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {}
  public void onRegistryListReceived(EventObject evt, String parent, String[] nodes)
  {
    m_main.updateRequestStatus(configRequest);
  }
}
