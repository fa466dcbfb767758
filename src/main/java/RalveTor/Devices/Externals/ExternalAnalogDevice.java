/*
 * Displays an analog expansion module with four input channels and two output channels inside the
 * titled panel built by ExternalDevice, turning raw module counts into scaled and formatted text.
 * State-change events call refresh, which reads counts from the ExternalAnalog device and scales
 * each channel with its min, max, units and precision settings before writing the text into the
 * FourInTwoOut content panel. Clicking an enabled output button asks the user for a number and
 * passes it to the subclass's setValue. The right-click popup sends edits to editChannel, using
 * 1-4 for inputs and 5-6 for outputs, and setSecurity controls both the popup and the output
 * buttons.
 */
package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Externals.ExternalAnalog;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public abstract class ExternalAnalogDevice extends ExternalDevice
{
   /**
    * Child panel holding the value labels and the two output buttons; its setInValue and
    * setOutValue take 1-based channel numbers.
    */
   FourInTwoOut content = new FourInTwoOut();
   
   /**
    * Per-input display settings, indexed 0..3 for channels 1..4; refresh reads index n-1 for
    * channel n. With the default min 0 and max 65520, scaling leaves raw counts unchanged, so
    * inputs show counts until a subclass fills these arrays.
    */
   String[] inputDescriptions = new String[]{"Channel 1", "Channel 2", "Channel 3", "Channel 4"};
   double[] inputMin          = new double[]{0,0,0,0};
   double[] inputMax          = new double[]{65520,65520,65520,65520};
   String[] inputUnits        = new String[]{"","","",""};
   int[]    inputPrecision    = new int[]{2,2,2,2};
   
   /**
    * Per-output settings, indexed 0..1; the default range 0..100 with "%" turns counts into a
    * percentage, e.g. 32760 counts shows as 50.00 %.
    */
   String[] outputDescriptions = new String[]{"Channel 1", "Channel 2"};
   double[] outputMin          = new double[]{0,0};
   double[] outputMax          = new double[]{100,100};
   String[] outputUnits        = new String[]{"%","%"};
   int[]    outputPrecision    = new int[]{2,2};
   
   /**
    * Declares a field with the same name as the protected one in ExternalDevice, so code in this
    * class reads and writes this copy, not the inherited one.
    */
   protected int externalModuleIndex = 0;
   
   /**
    * Creates new form ExternalAnalogDevice
    */
    public ExternalAnalogDevice(Jr310Main main, Device device)
    {
      super(main, device);
      // Replaces the default width of 1 set in ExternalDevice.
      width=2;
      
      // The listener stays attached when the button is disabled, so setClicked checks isEnabled
      // itself; disabling by setSecurity is what blocks the prompt.
      content.btnOut1.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            setClicked(e);
         }

         public void mouseExited(MouseEvent e)
         {
            super.mouseExited(e);
         }

         public void mouseEntered(MouseEvent e)
         {
            super.mouseEntered(e);
         }
      });
      
      content.btnOut2.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            setClicked(e);
         }

         public void mouseExited(MouseEvent e)
         {
            super.mouseExited(e);
         }

         public void mouseEntered(MouseEvent e)
         {
            super.mouseEntered(e);
         }
      });
      
      // The title panel from ExternalDevice already occupies NORTH, so the channel content fills
      // the rest.
      add(content, BorderLayout.CENTER);
   }
   
   /**
    * Works out which output button was clicked, prompts for a value, parses it and hands channel
    * and value to setValue. Cancel or an empty entry returns without change; the 0-100 range in
    * the prompt is not enforced here, so any range handling is up to setValue.
    */
   private void setClicked(MouseEvent e)
   {
      // The cast holds because this method is only registered on the two output JButtons.
      if( !((JButton )e.getSource()).isEnabled()) return;
       
      try
      {
         int channel = 0;
         Object o = e.getSource();
         if(o == content.btnOut1)      channel = 1;
         else if(o == content.btnOut2) channel = 2;
  
         //Prompt user for new value to set the output to
         String s = JOptionPane.showInputDialog(this, "Enter a new value (0 - 100) %", "New Value", JOptionPane.QUESTION_MESSAGE);
         // showInputDialog returns null when the dialog is cancelled.
         if(s == null || s.equals(""))	return;
         // Accepts text such as "12.5"; text such as "abc" throws NumberFormatException, which is
         // reported by the catch below.
         double newValue = Double.parseDouble(s);

         setValue(channel, newValue);
      }
      catch(NumberFormatException ex)
      {
         ex.printStackTrace();
         JOptionPane.showMessageDialog(this, "Value Not a Valid Number");
      }
   }
   
   /**
    * Subclasses receive channel 1 or 2 and the number exactly as the user typed it, in display
    * units.
    */
   protected abstract void setValue(int channel, double value);
   
   /**
    * Every state change redraws all six channels, whatever device the event names.
    */
   public void onStateChange(EventObject evt, Device device)
   {
      refresh();
   }
                         
    private void initComponents()//GEN-BEGIN:initComponents
    {//GEN-END:initComponents
    }//GEN-LAST:initComponents
    
   /**
    * Casts the device to ExternalAnalog, so this panel must be built with an ExternalAnalog device
    * or the cast throws. Each channel's count is scaled by calcValue, formatted with exactly its
    * precision digits, and followed by a space and its units.
    */
   public void refresh()
   {
      // NumberFormat.getInstance uses the default locale, so grouping and decimal separators
      // follow it; minimum and maximum fraction digits are set equal so every value shows a fixed
      // number of decimals.
      NumberFormat nf=NumberFormat.getInstance();          
      ExternalAnalog analog = (ExternalAnalog)device;
      
      
      //Input Channel 1
      nf.setMinimumFractionDigits(inputPrecision[0]); 
      nf.setMaximumFractionDigits(inputPrecision[0]);
      // Example with defaults: a raw 32760 scales to 32760/65520*65520+0 = 32760 and shows as
      // "32,760.00 " in an English locale, the trailing space coming from the empty unit.
      content.setInValue(1, nf.format(calcValue(analog.getIn(1), inputMin[0], inputMax[0])) + " " + inputUnits[0]);

      //Input Channel 2
      nf.setMinimumFractionDigits(inputPrecision[1]); 
      nf.setMaximumFractionDigits(inputPrecision[1]);
      content.setInValue(2, nf.format(calcValue(analog.getIn(2), inputMin[1], inputMax[1])) + " " + inputUnits[1]);
        
      //Input Channel 3
      nf.setMinimumFractionDigits(inputPrecision[2]); 
      nf.setMaximumFractionDigits(inputPrecision[2]);
      content.setInValue(3, nf.format(calcValue(analog.getIn(3), inputMin[2], inputMax[2])) + " " + inputUnits[2]);

      //Input Channel 4
      nf.setMinimumFractionDigits(inputPrecision[3]); 
      nf.setMaximumFractionDigits(inputPrecision[3]);
      content.setInValue(4, nf.format(calcValue(analog.getIn(4), inputMin[3], inputMax[3])) + " " + inputUnits[3]);
      
      //Restore
      nf.setMinimumFractionDigits(0); 
      nf.setMaximumFractionDigits(0);


      //Output Channel 1
      nf.setMinimumFractionDigits(outputPrecision[0]); 
      nf.setMaximumFractionDigits(outputPrecision[0]);
      // Example: 16380 counts on output 1 gives 16380/65520*100 = 25, shown as "25.00 %".
      content.setOutValue(1, nf.format(calcValue(analog.getOut(1), outputMin[0], outputMax[0])) + " " + outputUnits[0]); 
      
      //Output Channel 2
      nf.setMinimumFractionDigits(outputPrecision[1]); 
      nf.setMaximumFractionDigits(outputPrecision[1]);
      content.setOutValue(2, nf.format(calcValue(analog.getOut(2), outputMin[1], outputMax[1])) + " " + outputUnits[1]); 
      
   }
   
   /**
    * Linear map from counts 0..65520 to min..max. Example with min -40 and max 125: 32760 gives
    * 0.5*165-40 = 42.5. Nothing is clamped, so counts above 65520 give results above max.
    */
   private double calcValue(double value, double min, double max)
   {
      double retVal = value;
      retVal /= 65520.0; //The Analog module returns counts on a scale of 0,65520
      retVal *= (max-min);
      retVal += min;
      
      return retVal;
   }
   
   /**
    * Rebuilds the shared popup on each right-click and returns silently when configuration is
    * disabled by setSecurity.
    */
   public void showPopupMenu(MouseEvent evt) throws Exception
   {
      if(!configPopupMenuEnabled) return;
         
      // Clearing first stops items from piling up across repeated right-clicks.
      if(popupMenu.getComponentCount() > 0)	popupMenu.removeAll();
		
		// Disabled so the address acts as a heading, not a command.
		JMenuItem menuTitle = new JMenuItem(device.getHexAddress());
		menuTitle.setEnabled(false);

		final JMenuItem menuEditDescription = new JMenuItem("Edit Description");
		final JMenuItem menuEditIn1 = new JMenuItem("Edit Input Channel 1");
      final JMenuItem menuEditIn2 = new JMenuItem("Edit Input Channel 2");
      final JMenuItem menuEditIn3 = new JMenuItem("Edit Input Channel 3");
      final JMenuItem menuEditIn4 = new JMenuItem("Edit Input Channel 4");
      final JMenuItem menuEditOut1 = new JMenuItem("Edit Output Channel 1");
      final JMenuItem menuEditOut2 = new JMenuItem("Edit Output Channel 2");

		menuEditDescription.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent actionEvent)
         {
				editTitle();
			}
		});
      
		menuEditIn1.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent actionEvent)
         {
				editChannel(1);
			}
		});
      
      menuEditIn2.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent actionEvent)
         {
				editChannel(2);
			}
		});
      
      menuEditIn3.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent actionEvent)
         {
				editChannel(3);
			}
		});
		
      menuEditIn4.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent actionEvent)
         {
				editChannel(4);
			}
		});

		// Outputs use 5 and 6 so editChannel works in one index space: 1-4 inputs, 5-6 outputs.
		menuEditOut1.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent actionEvent)
         {
				editChannel(5);
			}
		});
      
		menuEditOut2.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent actionEvent)
         {
				editChannel(6);
			}
		});

      popupMenu.add(menuTitle);
      popupMenu.addSeparator();
      popupMenu.add(menuEditDescription);
      popupMenu.add(menuEditIn1);
      popupMenu.add(menuEditIn2);
      popupMenu.add(menuEditIn3);
      popupMenu.add(menuEditIn4);
      popupMenu.add(menuEditOut1);
      popupMenu.add(menuEditOut2);
		// Opens the menu at the click point on the component that received the mouse event.
		popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
   }
   
   /**
    * Level 128 or above enables the configuration popup and 64 or above enables the output
    * buttons, so a level from 64 to 127 allows output writes but not configuration.
    */
   public void setSecurity(int level)
   {
      configPopupMenuEnabled = (level >= 128);
      
      content.btnOut1.setEnabled((level >= 64));
      content.btnOut2.setEnabled((level >= 64));
   }

}
