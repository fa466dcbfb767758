/*
 * Shows one temperature sensor as a panel. Readings arrive through onStateChange, which keeps a
 * running high and low in Celsius. refresh turns the current, high and low values into display
 * values (in Fahrenheit when the checkbox is ticked), writes them to the labels and repaints. The
 * inner TempDraw panel draws a bar on an auto-ranged scale from those same display fields.
 * getConfig subscribes to the description, the Fahrenheit flag and twenty slot keys in two
 * families of ten, and onRegistryKeyReceived applies each key as it arrives. Ticking the checkbox
 * writes the flag back, and setSecurity gates both the checkbox and the popup menu.
 */
package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Externals.ExternalTemperature;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Listeners.StateListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Type10Device extends ExternalDevice implements StateListener
{

    /**
     * Latest reading in Celsius, set only by onStateChange; it stays 0 until the first reading, so
     * that is what refresh shows before any data arrives.
     */
    private double tempC;
    /**
     * Running extremes in Celsius since construction. They start at Double.MAX_VALUE and
     * Double.MIN_VALUE, which onStateChange and refresh test for to mean that no reading has been
     * taken yet.
     */
    private double lo; 
    private double hi;
    /**
     * Values in the chosen display unit, recomputed by refresh and read by TempDraw.paint, so the
     * bar only reflects a new reading after refresh has run.
     */
    private double dispTemp;
    private double dispHi;
    private double dispLo;
    private int scaleMin;
    private int scaleMax;
    /**
     * The constructor fixes this default-locale format at exactly two fraction digits, so 21.5 is
     * shown as 21.50 (with the locale's decimal separator).
     */
    private NumberFormat nf =  NumberFormat.getInstance();
    /**
     * Created at field initialisation so it already exists when initMyComponents places it in the
     * centre of the bar row.
     */
    private TempDraw pnlDraw = new TempDraw();
    
    /**
     * Records which key family gave the current externalModuleIndex: 0x10 for the Type10 keys,
     * 0x28 for the Type28 keys, and 0 until a slot is claimed. A key of one family only releases a
     * slot that was claimed through that same family.
     */
    private int m_tempType = 0;

    public Type10Device(Jr310Main main, Device device)
    {
        super(main, device);
        setTitle("Temperature Module");
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        // These sentinels must be set before any reading arrives, because onStateChange and
        // refresh compare against exactly these two values.
        lo= Double.MAX_VALUE;
        hi= Double.MIN_VALUE;
        width = 2;
        // Must run in the constructor, because refresh and setSecurity dereference the checkbox
        // and labels, which stay null until this builds them.
        initMyComponents(); 
        
    }

   

   
    /**
     * The cast means statedDevice must be an ExternalTemperature, or a ClassCastException is
     * thrown. Readings of 21.0, 19.5 and 23.2 leave lo at 19.5 and hi at 23.2.
     */
    @Override
    public void onStateChange(EventObject evt, Device statedDevice)
    {
        tempC = ((ExternalTemperature)statedDevice).getCelsius();
        // The sentinel test lets the first reading always set hi, even a negative one, which would
        // otherwise fail the comparison against Double.MIN_VALUE, a tiny positive number.
        if (tempC > hi || hi == Double.MIN_VALUE) hi = tempC; 
        if (tempC < lo || lo == Double.MAX_VALUE) lo = tempC; 
        refresh();
    }

    @Override
    public void refresh()
    {
        
        // Before any reading, the high and low readouts fall back to the current value instead of
        // showing the sentinel values.
        dispTemp = tempC; dispHi = hi; dispLo = lo;
        if(hi == Double.MIN_VALUE) dispHi = tempC;
        if (lo == Double.MAX_VALUE) dispLo = tempC;
        // Converts with F = C * 9 / 5 + 32, so 25 C becomes 225 / 5 + 32 = 77 F. All three values
        // are converted together so the bar and the labels use one unit.
        if(chkFahrenheit.isSelected() )
        {
            dispTemp = ((dispTemp  * 9) / 5) + 32;  
            dispHi =  ((dispHi  * 9) / 5) + 32;  
            dispLo =  ((dispLo  * 9) / 5) + 32;  
            
        }

        // The unit suffix is chosen from the same checkbox state, so text and numbers always
        // agree.
        txtTemp.setText( nf.format(dispTemp)+ (chkFahrenheit.isSelected() ? " F" : " C")  );  
        txtHigh.setText(nf.format(dispHi)+ (chkFahrenheit.isSelected() ? " F" : " C")  );  
        txtLow.setText(nf.format(dispLo)+ (chkFahrenheit.isSelected() ? " F" : " C") );  
        
        // Repainting this panel also repaints the TempDraw child, which redraws the bar from the
        // fresh display values.
        repaint();
    }


    /**
     * Built by initMyComponents. txtTemp, txtLow and txtHigh hold the numeric readouts, while
     * labelDisplayLo and labelDisplayHi show the ends of the scale and are rewritten by
     * TempDraw.paint.
     */
    private JLabel blank;
    private JCheckBox chkFahrenheit;
    private JPanel jPanel1;
    private JLabel labelDisplayHi;
    private JLabel labelDisplayLo;
    private JPanel pnlBase;
    private JLabel txtHigh;
    private JLabel txtLow;
    private JLabel txtTemp;

 

    /**
     * Builds a bordered panel holding a two-row grid. Row 0 has a filler cell, the current, low
     * and high readouts, and the Fahrenheit checkbox. Row 1 has the bar, flanked by the scale-end
     * labels.
     */
    private void initMyComponents()
    {
        JPanel pnl = new JPanel();
        pnlBase = new JPanel();
        jPanel1 = new JPanel();
        labelDisplayLo = new JLabel();
        labelDisplayHi = new JLabel();
        blank = new JLabel();
        txtTemp = new JLabel();
        chkFahrenheit = new JCheckBox();
        txtLow = new JLabel();
        txtHigh = new JLabel();


        // A 3-pixel empty margin around a black line border frames the module.
        pnl.setLayout(new BorderLayout());
        pnl.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(3, 3, 3, 3),
        BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0))));
        
        
        pnlBase.setLayout(new GridBagLayout());

        jPanel1.setLayout(new BorderLayout());

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        // Placeholder text, replaced with the scale minimum the first time TempDraw paints.
        labelDisplayLo.setText("jLabel1");
        labelDisplayLo.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        jPanel1.add(labelDisplayLo, BorderLayout.WEST);

        jPanel1.add(pnlDraw, BorderLayout.CENTER);

        labelDisplayHi.setText("jLabel3");
        labelDisplayHi.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        jPanel1.add(labelDisplayHi, BorderLayout.EAST);

        // The bar row spans all five columns of row 0 and takes all spare space in both
        // directions.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        pnlBase.add(jPanel1, gridBagConstraints);

        // Column 0 is an empty grey filler with weight 60. With txtTemp and the checkbox at weight
        // 20 each, most of the spare width goes to this filler.
        blank.setBackground(new java.awt.Color(230, 230, 230));
        blank.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 60.0;
        gridBagConstraints.weighty = 100.0;
        pnlBase.add(blank, gridBagConstraints);

        // Initial text until the first refresh replaces it with a formatted value and unit.
        txtTemp.setBackground(new java.awt.Color(230, 230, 230));
        txtTemp.setHorizontalAlignment(SwingConstants.CENTER);
        txtTemp.setText("0 C");
        txtTemp.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 20.0;
        gridBagConstraints.weighty = 100.0;
        pnlBase.add(txtTemp, gridBagConstraints);

        // The checkbox starts ticked, so values show in Fahrenheit until the registry Fahrenheit
        // key arrives and sets its real state.
        chkFahrenheit.setBackground(new java.awt.Color(230, 230, 230));
        chkFahrenheit.setSelected(true);
        chkFahrenheit.setText("Fahrenheit");
        // Only user clicks reach this listener: setSelected, as called from onRegistryKeyReceived,
        // fires no ActionEvent, so applying a registry value does not write it straight back.
        chkFahrenheit.addActionListener(new java.awt.event.ActionListener()
        {
              public void actionPerformed(ActionEvent evt)
              {
                  chkFahrenheitActionPerformed(evt);
              }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 20.0;
        gridBagConstraints.weighty = 100.0;
        pnlBase.add(chkFahrenheit, gridBagConstraints);

        // The low readout is blue and has no weight, so it keeps its preferred width and takes no
        // spare space.
        txtLow.setBackground(new java.awt.Color(230, 230, 230));
        txtLow.setForeground(new java.awt.Color(0, 0, 255));
        txtLow.setHorizontalAlignment(SwingConstants.CENTER);
        txtLow.setText("jLabel3");
        txtLow.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        txtLow.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        pnlBase.add(txtLow, gridBagConstraints);


        // The high readout is red, matching the red high marker that TempDraw draws.
        txtHigh.setBackground(new java.awt.Color(230, 230, 230));
        txtHigh.setForeground(new java.awt.Color(255, 0, 0));
        txtHigh.setHorizontalAlignment(SwingConstants.CENTER);
        txtHigh.setText("jLabel1");
        txtHigh.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        txtHigh.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        pnlBase.add(txtHigh, gridBagConstraints);
        
        
        // The framed grid fills the centre of this module panel.
        pnl.add(pnlBase, BorderLayout.CENTER);

        this.add(pnl, BorderLayout.CENTER);
    }

    // Form-editor layout, not called; initMyComponents is used instead
    private void initComponents()
    {
        // Unlike initMyComponents, this variant applies the layout and border to this panel itself
        // and never adds pnlDraw to the bar row.
        pnlBase = new JPanel();
        jPanel1 = new JPanel();
        labelDisplayLo = new JLabel();
        labelDisplayHi = new JLabel();
        blank = new JLabel();
        txtTemp = new JLabel();
        chkFahrenheit = new JCheckBox();
        txtLow = new JLabel();
        txtHigh = new JLabel();

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(3, 3, 3, 3),
        BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0))));

        pnlBase.setLayout(new GridBagLayout());

        jPanel1.setLayout(new BorderLayout());

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        labelDisplayLo.setText("jLabel1");
        labelDisplayLo.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        jPanel1.add(labelDisplayLo, BorderLayout.WEST);

        labelDisplayHi.setText("jLabel3");
        labelDisplayHi.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        jPanel1.add(labelDisplayHi, BorderLayout.EAST);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        pnlBase.add(jPanel1, gridBagConstraints);

        blank.setBackground(new java.awt.Color(230, 230, 230));
        blank.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 60.0;
        gridBagConstraints.weighty = 100.0;
        pnlBase.add(blank, gridBagConstraints);

        txtTemp.setBackground(new java.awt.Color(230, 230, 230));
        txtTemp.setHorizontalAlignment(SwingConstants.CENTER);
        txtTemp.setText("0 C");
        txtTemp.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 20.0;
        gridBagConstraints.weighty = 100.0;
        pnlBase.add(txtTemp, gridBagConstraints);

        chkFahrenheit.setBackground(new java.awt.Color(230, 230, 230));
        chkFahrenheit.setSelected(true);
        chkFahrenheit.setText("Fahrenheit");
        chkFahrenheit.addActionListener(new java.awt.event.ActionListener()
        {
              public void actionPerformed(ActionEvent evt)
              {
                  chkFahrenheitActionPerformed(evt);
              }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 20.0;
        gridBagConstraints.weighty = 100.0;
        pnlBase.add(chkFahrenheit, gridBagConstraints);

        txtLow.setBackground(new java.awt.Color(230, 230, 230));
        txtLow.setForeground(new java.awt.Color(0, 0, 255));
        txtLow.setHorizontalAlignment(SwingConstants.CENTER);
        txtLow.setText("jLabel3");
        txtLow.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        txtLow.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        pnlBase.add(txtLow, gridBagConstraints);

        txtHigh.setBackground(new java.awt.Color(230, 230, 230));
        txtHigh.setForeground(new java.awt.Color(255, 0, 0));
        txtHigh.setHorizontalAlignment(SwingConstants.CENTER);
        txtHigh.setText("jLabel1");
        txtHigh.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        txtHigh.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        pnlBase.add(txtHigh, gridBagConstraints);

        add(pnlBase, BorderLayout.CENTER);
    }

    /**
     * Writes the new checkbox state as the string "true" or "false" to the same Fahrenheit key
     * that getConfig subscribes to. Failures are only printed, and refresh still runs, so the
     * display switches units even when the write fails.
     */
    private void chkFahrenheitActionPerformed(ActionEvent evt)
    {
        try
        {
            Registry registry = m_main.m_session.getRegistryInstance();
            // The key path is built from the device's hex address, giving each sensor its own unit
            // setting, for example OneWire/<address>/Fahrenheit.
            registry.writeRegistry("OneWire/" + device.getHexAddress() + "/Fahrenheit", String.valueOf(chkFahrenheit.isSelected()));
        }
        catch (NotYetConnectedException ex)
        {
            ex.printStackTrace();
        }
        catch (CommandTimeoutException ex)
        {
            ex.printStackTrace();
        }
        catch (NotLoggedInException ex)
        {
            ex.printStackTrace();
        }
        refresh();
        
    }



   
    
    /**
     * Rebuilds the context menu on each call: a disabled item showing the device address, a
     * separator, and Edit Description.
     */
    @Override
    public void showPopupMenu(MouseEvent evt) throws Exception
    {
            // configPopupMenuEnabled is set by setSecurity, so below the required level no menu
            // appears at all.
            if(!configPopupMenuEnabled) return;
            // popupMenu is reused between calls, so earlier items are removed first to keep them
            // from piling up.
            if(popupMenu.getComponentCount()>0)
            {
                    popupMenu.removeAll();
            }
            JMenuItem menuTitle = new JMenuItem(device.getHexAddress());
            menuTitle.setEnabled(false);
            JMenuItem menuEditDescription = new JMenuItem("Edit Description");
            menuEditDescription.addActionListener(new ActionListener()
            {
                    public void actionPerformed(ActionEvent actionEvent)
                    {
                            editTitle();
                    }
            });
            popupMenu.add(menuTitle);
            popupMenu.addSeparator();
            popupMenu.add(menuEditDescription);

            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }



    /**
     * Adds one request with twenty-two keys to the caller's group: the description, the Fahrenheit
     * flag, and every slot of both ordering families. Replies arrive through
     * onRegistryKeyReceived.
     */
    @Override
    public void getConfig(RegistryRequestGroup regRequestGroup)
    {
        Registry registry = m_main.m_session.getRegistryInstance();
        RegistryRequest request = new RegistryRequest();
        regRequestGroup.add(request);

        // The default description matches the title the constructor sets.
        request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() + "/Desc", "Temperature Module", true));  // description
        request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() + "/Fahrenheit"));
        // Every slot key in both families is requested, whatever slot this device holds. That way
        // the device can see itself being assigned to a slot or moved out of one.
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_1"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_2"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_3"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_4"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_5"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_6"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_7"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_8"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_9"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type10_10"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_1"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_2"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_3"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_4"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_5"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_6"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_7"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_8"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_9"));
        request.addKey(registry.getRegKey("Externals/DeviceOrder/Type28_10"));
       
 
        
        // Registers this panel so the values of the requested keys are delivered to
        // onRegistryKeyReceived.
        request.addRegistryListener(this);
        try
        {
            // A failed subscription is only printed. The panel then keeps its defaults: the
            // constructor title, the ticked checkbox and its current channel.
            registry.subscribeRegistry(request);
        }
        catch (NotYetConnectedException ex)
        {
            ex.printStackTrace();
        }
        catch (CommandTimeoutException ex)
        {
            ex.printStackTrace();
        }
    }

    
    
     /**
      * Level 128 or above enables both the popup menu and the Fahrenheit checkbox. For example,
      * level 127 disables both and 200 enables both.
      */
     @Override
    public void setSecurity(int level)
    {
        configPopupMenuEnabled = level >= 128;
        chkFahrenheit.setEnabled(level >= 128);
    }
    
    /**
     * Dispatches on the key path: the description sets the title, the Fahrenheit key sets the
     * checkbox, and the slot keys set or clear the channel. Each branch is followed by a refresh.
     */
    @Override
    public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey)
    {
        System.out.println("Temp Sensor " + device.getHexAddress() + " Received " + regKey.toString());
        // Matches any key with /Desc after its first character.
        if(regKey.getKey().indexOf("/Desc") > 0 )
        {
            setTitle(regKey.getValue());
        }
        else if(regKey.getKey().endsWith("/Fahrenheit"))
        {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other
            // value, including null, unticks the box.
            chkFahrenheit.setSelected(Boolean.parseBoolean(regKey.getValue()));
        }
        
        
        // update the channel if one of the type10 devices is added or removed
        else if(regKey.getKey().endsWith("/Type10_1"))
        {
            // If the slot's value, upper-cased, equals this device's hex address, the device takes
            // the channel and index of the slot's number. The endsWith test keeps a Type10_10 key
            // out of this Type10_1 branch.
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(1); externalModuleIndex = 1; m_tempType = 0x10;
            }
            else
            {
                // Releases to channel 0 only if this device currently holds slot 1 through the
                // Type10 family. A slot given to another address therefore never clears a channel
                // claimed through the other family.
                if(externalModuleIndex == 1 && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }
       
        else if(regKey.getKey().endsWith("/Type10_2"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(2); externalModuleIndex = 2; m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 2 && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }
        
        else if(regKey.getKey().endsWith("/Type10_3"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(3); externalModuleIndex = 3; m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 3 && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().endsWith("/Type10_4"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(4); externalModuleIndex = 4; m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 4 && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().endsWith("/Type10_5"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(5); externalModuleIndex = 5; m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 5 && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().endsWith("/Type10_6"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(6); externalModuleIndex = 6; m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 6  && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().endsWith("/Type10_7"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(7); externalModuleIndex = 7; m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 7  && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().endsWith("/Type10_8"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(8); externalModuleIndex = 8;  m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 8  && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().endsWith("/Type10_9"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(9); externalModuleIndex = 9; m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 9  && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }
        
        else if(regKey.getKey().endsWith("/Type10_10"))
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(10); externalModuleIndex = 10; m_tempType = 0x10;
            }
            else
            {
                if(externalModuleIndex == 10  && m_tempType == 0x10)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().endsWith("/Type28_1"))
        {
            // The Type28 family repeats the Type10 pattern with m_tempType 0x28. For example,
            // Type28_3 naming this device gives channel 3, and if that key later names another
            // address, the device drops to channel 0.
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(1); externalModuleIndex = 1; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 1 && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }
       
        else if(regKey.getKey().indexOf("/Type28_2") > 0)
        {
            // From slot 2 on, the family is matched with indexOf. Type28_1 uses endsWith, so a
            // Type28_10 key skips it and reaches the Type28_10 branch.
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(2); externalModuleIndex = 2; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 2 && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }
        
        else if(regKey.getKey().indexOf("/Type28_3") > 0)
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(3); externalModuleIndex = 3; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 3 && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().indexOf("/Type28_4") > 0)
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(4); externalModuleIndex = 4; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 4 && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().indexOf("/Type28_5") > 0)
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(5); externalModuleIndex = 5; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 5 && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().indexOf("/Type28_6") > 0)
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(6); externalModuleIndex = 6; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 6  && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().indexOf("/Type28_7") > 0)
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(7); externalModuleIndex = 7; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 7  && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().indexOf("/Type28_8") > 0)
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(8); externalModuleIndex = 8;  m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 8  && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else if(regKey.getKey().indexOf("/Type28_9") > 0)
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(9); externalModuleIndex = 9; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 9  && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }
        
        else if(regKey.getKey().indexOf("/Type28_10") > 0)
        {
            if(regKey.getValue().toUpperCase().equals(device.getHexAddress()))
            {
                setChannel(10); externalModuleIndex = 10; m_tempType = 0x28;
            }
            else
            {
                if(externalModuleIndex == 10  && m_tempType == 0x28)
                {
                    setChannel(0); externalModuleIndex = 0;
                }
            }
        }

        else
        {
            // Any other key is only logged, and refresh still runs after it.
            Debug.log("Unhandled Key "+ regKey);
        }
        // Refreshing after every key makes a Fahrenheit setting received from the registry change
        // the shown units at once.
        refresh();
    }




    /**
     * Draws the horizontal gauge from the outer class's display fields. It also rewrites the
     * scale-end labels, so they follow the scale every time it paints.
     */
    class TempDraw extends JPanel
    {
                
        @Override
        public void paint(Graphics g)
        {   
   
            super.paint(g);
       
            // The tick step is the display range divided by 5, truncated and then multiplied by 5.
            // For example, low 68 and high 82 give 14 / 5 = 2.8, truncated to 2, then a step of
            // 10. Ranges under 5 give 0, which is raised to 1.
            int Scale_factor =  (int) ((dispHi - dispLo)/ 5.0); 
            Scale_factor = 5 * Scale_factor;
            if(Scale_factor == 0) Scale_factor = 1;

            // The scale runs from the low value floored to a step multiple up to one step above
            // the floored high value. For the example that is 60 to 90. Because the high is never
            // below the low, the span is at least one step and the divisions below never divide by
            // zero.
            int scaleMin = (int) (Math.floor(dispLo / Scale_factor) * Scale_factor) ;
            int scaleMax = (int) ((Math.floor(dispHi / Scale_factor) * Scale_factor) + Scale_factor);
           
            

            labelDisplayLo.setText(String.valueOf( scaleMin) );
            labelDisplayHi.setText(String.valueOf( scaleMax ) );

            // The fill width is the current value's fraction of the span times the usable width.
            // With 77 on a 60 to 90 scale and a width of 302, that is 17 / 30 * 300 = 170 pixels.
            double x = (((dispTemp - scaleMin)/ (double)(scaleMax - scaleMin)) * (double)(getWidth() - 2));
            // Clearing the whole area wipes what super.paint drew, so the background is the
            // graphics context's clear colour.
            g.clearRect(0, 0, getWidth(), getHeight());
            
            g.setColor(Color.YELLOW);
            g.fillRect(0, 0, (int)x, getHeight());
            
            
            // Draws one tick per whole unit across the scale, so the example draws 31 ticks from
            // 60 to 90.
            for (int q = scaleMin; q <= scaleMax ;   q++)
            {
                x = ((q - scaleMin)/ ((double)(scaleMax - scaleMin) )) * (double)(getWidth() - 2);
                int h;
                 
                if((q % Scale_factor) == 0)
                {
                   
                    g.setColor(Color.DARK_GRAY);
                    h = 4;
                }
                else
                {
                    g.setColor(Color.LIGHT_GRAY);
                    h = 2;
                }
                // Step multiples are dark and start a quarter of the way down, so they are three
                // quarters tall. All other ticks are light and half the height.
                g.drawLine( (int) x, getHeight()/h, (int)x , getHeight());
                
                
            }
           
            // Two-pixel markers show the low in blue and the high in red. In the example they sit
            // at (68 - 60) / 30 * 300 = 80 and (82 - 60) / 30 * 300 = 220.
            x = ((dispLo - scaleMin)/ (double) (scaleMax - scaleMin) ) * (double)(getWidth() - 2);
            g.setColor(Color.BLUE);
            g.fillRect( (int) x, 0, 2, getHeight());

            x = ((dispHi - scaleMin)/ (double) (scaleMax - scaleMin)) * (double)(getWidth() - 2);
            g.setColor(Color.RED);
            g.fillRect( (int) x, 0, 2, getHeight());
            
        }

   
    }
    

    
}
