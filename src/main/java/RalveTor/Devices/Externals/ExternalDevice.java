/*
 * Provides the base panel for an expansion-module tile: a title bar with a description label and a
 * read-only hex address, plus the device and main-window references that subclasses use. Mouse
 * releases on the panel that are popup triggers or right clicks call showPopupMenu, which
 * subclasses override. The description text is built from both the title and channel fields.
 * editTitle writes a new description to the registry on a background thread while the main
 * window's blur overlay is shown, and the arrayFill overloads parse comma-separated settings
 * strings into per-channel arrays. Subclasses supply state handling, configuration requests,
 * security levels and refresh.
 */
package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Jr310Internals;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Listeners.StateListener;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public abstract class ExternalDevice extends JPanel implements StateListener, RegistryListener
{
   protected Jr310Main m_main;
   
   protected Device device;

   /**
    * Public size values with default 1, read by code outside this class; subclasses may change
    * them, as the analog device sets width to 2.
    */
   public int height = 1;
   public int width = 1;
   
   /**
    * Checked by subclass popup code before building a menu and set from their setSecurity.
    */
   protected boolean configPopupMenuEnabled = true;
   
   /**
    * One popup instance per panel, reused and refilled by subclasses.
    */
   protected JPopupMenu popupMenu = new JPopupMenu();
   
   protected int externalModuleIndex = 0; 
   
   /** 
    * Creates new form ExternalDevice 
    * 
    * @param main
    * @param device
    */
   public ExternalDevice(Jr310Main main, Device device)
   {
      // Must run first because it creates txtAddress, which is used just below; a null device
      // leaves the placeholder address.
      initComponents();
      m_main = main;
      this.device = device;
      
      if (device != null) txtAddress.setText(device.getHexAddress());
   }
   
   public void setColor(Color c)
   {
      pnlTitle.setBackground(c);
      setBackground(c);
   }
   
   /**
    * Both setters rebuild the label from title and channel together, so calls can come in any
    * order. Channel 3 with title "Pump" shows "3 - Pump"; channel 0 or below shows the title
    * alone.
    */
   private String title = "";
   private int channel = 0;
   
   public void setTitle(String title)
   {
      this.title = title;
      
      if (channel > 0) txtDescription.setText(channel + " - " + title);
      else txtDescription.setText(title);
      
   }
   
   public void setChannel(int channel)
   {
      this.channel = channel;
      
      if (channel > 0) txtDescription.setText(channel + " - " + title);
      else txtDescription.setText(title);
   }
   
   /**
    *  Prompts for a new description and writes it to the registry
    */
   protected void editTitle()
   {
      // The current label text, which may include the "n - " channel prefix, is offered as the
      // initial value; cancel returns null and nothing is written, while an empty entry is written
      // as is.
      final String description = JOptionPane.showInputDialog(this, "Enter New Device Description", txtDescription.getText());
      if (description == null) return;
      
      m_main.m_details.setStatusText("Saving Device Configuration");
      // The overlay is locked on before the thread starts, and the thread turns it off once the
      // write returns or throws one of the three caught exceptions.
      m_main.m_blur.setVisibleWithLock(true, this);
            
      new Thread(new Runnable()
	   {
		   public void run()
         {
            try
            {
               m_main.m_session.getRegistryInstance().writeRegistry("OneWire/" + device.getHexAddress() + "/Desc", description);
            }
            catch (NotLoggedInException ex) { ex.printStackTrace(); } 
            catch (CommandTimeoutException ex) { ex.printStackTrace(); }
            catch (NotYetConnectedException ex) { ex.printStackTrace(); }
            
            m_main.m_blur.setVisibleWithLock(false, ExternalDevice.this);
         }
      }).start();
   }

   /**
    * No-op by default; subclasses that offer per-channel editing override it.
    */
   protected void editChannel(int channel)
   {
   }
   
   /**
    * Default for tiles without a menu; formMouseReleased catches this exception and prints it.
    */
   public void showPopupMenu(MouseEvent evt) throws Exception
   {
      throw new Exception("Not yet implemented");
   }


    private void initComponents()//GEN-BEGIN:initComponents
    {
        pnlTitle = new JPanel();
        txtDescription = new JLabel();
        txtAddress = new JTextField();

        setLayout(new BorderLayout());

        setBackground(new Color(0, 102, 153));
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // Right-click handling is on release, where formMouseReleased decides whether to show a
        // menu.
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                formMouseReleased(evt);
            }
        });

        pnlTitle.setLayout(new GridBagLayout());

        pnlTitle.setOpaque(false);
        pnlTitle.setPreferredSize(new Dimension(96, 25));
        txtDescription.setFont(new Font("MS Sans Serif", 1, 14));
        txtDescription.setForeground(new Color(255, 255, 255));
        txtDescription.setText("Expansion Module");
        txtDescription.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 1));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.weighty = 2.0;
        pnlTitle.add(txtDescription, gridBagConstraints);

        txtAddress.setEditable(false);
        txtAddress.setFont(new Font("Arial", 0, 10));
        txtAddress.setForeground(new Color(255, 255, 255));
        txtAddress.setText("0000000000000000");
        txtAddress.setBorder(null);
        txtAddress.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        pnlTitle.add(txtAddress, gridBagConstraints);

        add(pnlTitle, BorderLayout.NORTH);

    }//GEN-END:initComponents

   private void formMouseReleased(MouseEvent evt)//GEN-FIRST:event_formMouseReleased
   {//GEN-HEADEREND:event_formMouseReleased
      // isPopupTrigger covers the platform's popup gesture, and the BUTTON3 test also accepts a
      // plain right-button release.
      if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3) 
      {
         try
         {
            showPopupMenu(evt);
         }
         catch(Exception ex)
         {
            ex.printStackTrace();   //Not implemented
         }
      }   
   }//GEN-LAST:event_formMouseReleased
   
   protected void arrayFill(String[] array, String s)
   {
      arrayFill(array, s, 0);
   }
   
   /**
    * Splits on commas and trims each entry; blank entries are skipped so the existing default
    * stays. Entry i always goes into array[i], so offset skips leading entries without shifting
    * the others. Example: "Temp,,Flow" into four slots sets slots 0 and 2 and leaves 1 and 3
    * unchanged; entries past the array length are ignored.
    */
   protected void arrayFill(String[] array, String s, int offset)
   {
      String[] parse = s.split(",");

      for(int i=offset; i<parse.length && i<array.length; i++)
      {
         if(parse[i].trim().equals("")) continue;
         
         array[i] = parse[i].trim();
      }
   }
   
   protected void arrayFill(double[] array, String s)
   {
      arrayFill(array,s,0);
   }
   
   /**
    * Same positional rules, but an entry that is not a number leaves that slot unchanged and
    * parsing continues: "0, x, 100" sets slots 0 and 2 only.
    */
   protected void arrayFill(double[] array, String s, int offset)
   {
      String[] parse = s.split(",");

      // catch parse exc to allow rest to succeed
      for(int i=offset; i<parse.length && i<array.length; i++)
      {
         try
         {
            if(parse[i].trim().equals("")) continue;
            array[i] = Double.parseDouble(parse[i].trim());
         }
         catch(NumberFormatException ex)
         {
         }
      }
   }
   
   protected void arrayFill(int[] array, String s)
   {
      arrayFill(array, s, 0);
   }
   
   /**
    * Uses Integer.parseInt, so an entry such as "2.5" fails and leaves its slot unchanged.
    */
   protected void arrayFill(int[] array, String s, int offset)
   {
      String[] parse = s.split(",");

      // catch parse exc to allow rest to succeed
      for(int i=offset; i<parse.length && i<array.length; i++)
      {
         try
         {
            if(parse[i].trim().equals("")) continue;
            array[i] = Integer.parseInt(parse[i].trim());
         }
         catch(NumberFormatException ex)
         {
         }
      }
   }

   /**
    * Default no-op listener methods; subclasses override only the events they need.
    */
   public void onMonitorPacketReceived(EventObject evt, Jr310Internals internals){} //Do nothing
   public abstract void onStateChange(EventObject ev, Device device);
   public abstract void getConfig(RegistryRequestGroup regRequestGroup);
   public abstract void setSecurity(int security);
   public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey){} //Do nothing
   public void onRegistryListReceived(EventObject evt, String parent, String[] nodes){} //Do nothing

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JPanel pnlTitle;
   private JTextField txtAddress;
   private JLabel txtDescription;
   // End of variables declaration//GEN-END:variables
   public abstract void refresh();
}
