/*
 * Presents a three-channel dimmer as a panel whose buttons prompt for percentage values and write
 * them to the device, and whose labels show the device's current outputs. A click goes through
 * setClicked, which parses the entry and calls setOut for one channel or for all three before a
 * single device write. refresh then reads the raw outputs back, scales them with calcValue and
 * formats them for display. getConfig subscribes to registry keys, and onRegistryKeyReceived uses
 * them to set the title, the channel descriptions and a 1 to 12 channel numbering taken from the
 * module's position in the device order. setSecurity gates the buttons and the configuration popup
 * by access level.
 */
package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Externals.ExternalAnalog;
import JalvoVo.Devices.Externals.ExternalTypeF9;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class TypeF9Device extends ExternalDevice {
    
    /**
     * Holds btnOut1 to btnOut3, btnSetBlock and the labels that refresh and the registry handler
     * update through setOutValue, setOutChannelDesc and setOutChannelPrefix.
     */
    ThreeOut content = new ThreeOut();
    /**
     * Per-channel tables with index 0 for channel 1 through index 2 for channel 3; only the
     * descriptions are replaced later, from the ChannelDesc registry key.
     */
    String[] outputDescriptions = {"Channel 1", "Channel 2", "Channel 3"};
    /**
     * With min 0 and max 100, calcValue maps the raw full scale onto 0 to 100 percent.
     */
    double[] outputMin = {0, 0, 0};
    double[] outputMax = {100, 100, 100};
    String[] outputUnits = {"%", "%", "%"};
    /**
     * Fraction digits for displayed values; refresh reads index 1 for all three channels.
     */
    int[] outputPrecision = {2, 2, 2};
    
    /**
     * Position of this module in the registry's TypeF9 device order, 1 to 4; stays 0 until a
     * device-order key names this device's address.
     */
    protected int externalModuleIndex = 0;
    
    public TypeF9Device(Jr310Main main, Device device) {
        super(main, device);
        
        setTitle("3 Channel Dimmer Module");
        
        width = 1;
        
        super.setPreferredSize(new Dimension(200, 200));
        
        // Each button forwards clicks to setClicked, which tells the buttons apart by event
        // source; the entered and exited handlers only pass through to MouseAdapter's empty
        // defaults.
        content.btnOut3.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                setClicked(e);
            }
            
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
            }
            
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
            }
        });
        
        content.btnOut2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                setClicked(e);
            }
            
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
            }
            
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
            }
        });
        
        content.btnOut1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                setClicked(e);
            }
            
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
            }
            
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
            }
        });
        
        content.btnSetBlock.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                setClicked(e);
            }
            
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
            }
            
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
            }
        });
        
        add(content, BorderLayout.CENTER);
    }
    
    private void setClicked(MouseEvent e) {
        // Returns before any dialog when setSecurity has disabled the clicked button; the cast
        // relies on only JButtons carrying this listener.
        if (((JButton) e.getSource()).isEnabled() == false) return;
        
        try {
            // 0 remains only if the source is none of the four buttons, and like -1 it then takes
            // the block prompt and parsing below.
            int channel = 0;

            Object o = e.getSource();
            
            if (o == content.btnOut3) {
                channel = 3;
            } else if (o == content.btnOut2) {
                channel = 2;
            } else if (o == content.btnOut1) {
                channel = 1;
            } else if (o == content.btnSetBlock) {
                channel = -1;
            }

            String s = null;
            
            if (channel > 0) {
                s = JOptionPane.showInputDialog(this, "Enter a new value (0 - 100) %", "New Value", JOptionPane.QUESTION_MESSAGE);
            } else {
                s = JOptionPane.showInputDialog(this, "Enter either a #hexcolor or comma separated list of values (0 - 100) %", "New Value", JOptionPane.QUESTION_MESSAGE);
            }
            
            // Null means the dialog was cancelled; a cancel or an empty entry leaves every output
            // untouched.
            if (s == null || s.equals("")) return;

            if (channel > 0) {
                // A non-numeric entry throws NumberFormatException here, which the outer handler
                // reports; the range check is left to setValue.
                double newValue = Double.parseDouble(s);
            
                setValue(channel, newValue);
            } else {
                if (s.startsWith("#")) {
                    try {
                        // Drops the leading '#'; fewer than six characters after it make substring
                        // throw, which the catch below reports.
                        s = s.substring(1);
                        Integer.parseInt(s.substring(0, 6), 16); // all six digits first, so a bad colour sets no channel
                        
                        // each two-digit hex pair sets one channel as a percentage of 255
                        for (int i = 0; i < 3; i++) {
                            String colorPart = s.substring(i*2, (i*2)+2);
                            
                            // Example: '#FF8000' gives 255/255*100 = 100.0 for channel 1,
                            // 128/255*100 ≈ 50.2 for channel 2 and 0.0 for channel 3; characters
                            // past the sixth are ignored.
                            double newValue = (Double.valueOf(Integer.parseInt(colorPart, 16)) / 255.0)*100.0;
                            ((ExternalTypeF9) device).setOut(i+1, newValue);
                        }
                        
                        // One write after all three setOut calls commits the whole colour
                        // together.
                        device.write();
                    } catch (Exception ex) {
                        // Catches every failure of the hex path, bad digits included, so none of
                        // them reaches the outer NumberFormatException handler.
                        Logger.getLogger(TypeF9Device.class.getName()).log(Level.SEVERE, null, ex);
                        JOptionPane.showMessageDialog(this, "Setting the outputs failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    try {
                        // Example: '10, 50.5,100' gives 10.0, 50.5 and 100.0; each part is
                        // trimmed, parts past the third are ignored, and fewer than three make the
                        // array index throw into the catch below.
                        String[] valueStrings = s.split(",");
                        double[] newValues = new double[3];
                        
                        // every value first, so a bad one sets no channel
                        for (int i = 0; i < 3; i++) {
                            newValues[i] = Double.parseDouble(valueStrings[i].trim());
                            // Typed values need this bound check, while hex pairs can only yield 0
                            // to 100.
                            if (newValues[i] < 0.0 || newValues[i] > 100.0) throw new IllegalArgumentException("Value out of range");
                        }
                        for (int i = 0; i < 3; i++) {
                            ((ExternalTypeF9) device).setOut(i+1, newValues[i]);
                        }
                        
                        device.write();
                    } catch (Exception ex) {
                        Logger.getLogger(TypeF9Device.class.getName()).log(Level.SEVERE, null, ex);
                        JOptionPane.showMessageDialog(this, "Setting the outputs failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Not a number: " + ex.getMessage(), "Invalid Value", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Checks 0 to 100 inclusive before touching the device, so an out-of-range entry only shows an
     * error; otherwise sets the chosen channel (1 to 3 from setClicked) and writes.
     */
    protected void setValue(int channel, double value) {
        try {
            if (value < 0.0 || value > 100.0) {
                JOptionPane.showMessageDialog(this, "Value out of range", "Invalid Value", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            ((ExternalTypeF9) device).setOut(channel, value);
            device.write();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Setting the output failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } catch (NotYetImplementedException ex) {
            // A NotYetImplementedException is only printed, so the user sees no message for it.
            ex.printStackTrace();
        }
        
    }

    /**
     * Any device state change redraws the output labels from the device's current values.
     */
    public void onStateChange(EventObject evt, Device d) {
        refresh();
    }
    
    private void initComponents() {
    }

    /**
     * Reads each raw output through the device viewed as ExternalAnalog, scales it into that
     * channel's min..max with calcValue and appends the unit.
     */
    public void refresh() {
        // Default-locale format, so the decimal separator follows the platform locale.
        NumberFormat nf = NumberFormat.getInstance();
        
        ExternalAnalog analog = (ExternalAnalog) device;
        
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(0);
        
        nf.setMinimumFractionDigits(outputPrecision[1]);
        nf.setMaximumFractionDigits(outputPrecision[1]);
        
        // With precision 2, a raw 32760 becomes 50 through calcValue and is shown as '50.00 %'.
        content.setOutValue(1, nf.format(calcValue(analog.getOut(1), outputMin[0], outputMax[0])) + " " + outputUnits[0]);

        nf.setMinimumFractionDigits(outputPrecision[1]);
        nf.setMaximumFractionDigits(outputPrecision[1]);
        
        content.setOutValue(2, nf.format(calcValue(analog.getOut(2), outputMin[1], outputMax[1])) + " " + outputUnits[1]);
        
        nf.setMinimumFractionDigits(outputPrecision[1]);
        nf.setMaximumFractionDigits(outputPrecision[1]);
        
        content.setOutValue(3, nf.format(calcValue(analog.getOut(3), outputMin[2], outputMax[2])) + " " + outputUnits[2]);
    }
    
    // scales a raw output reading (full scale 65520) into the min..max range
    private double calcValue(double value, double min, double max) {
        // Example: raw 16380 with min 0 and max 100 gives 16380/65520 = 0.25, times 100 = 25, plus
        // 0 = 25.
        double retVal = value;
        
        retVal = retVal / 65520;
        retVal = retVal * (max - min);
        retVal = retVal + min;
        
        return retVal;
    }
    
    public void showPopupMenu(MouseEvent evt) throws Exception {
        // Shows nothing unless setSecurity granted level 128 or more.
        if (configPopupMenuEnabled == false) return;

        // The shared menu is emptied and rebuilt on each call, so items from earlier popups do not
        // pile up.
        if (popupMenu.getComponentCount() > 0) {
            popupMenu.removeAll();
        }
        
        // Disabled first item serves as a heading showing the device's hex address.
        JMenuItem menuTitle = new JMenuItem(this.device.getHexAddress());
        
        menuTitle.setEnabled(false);
        
        JMenuItem menuEditDescription = new JMenuItem("Edit Description");
        JMenuItem menuEditIn1 = new JMenuItem("Edit Input Channel 1");
        JMenuItem menuEditIn2 = new JMenuItem("Edit Input Channel 2");
        JMenuItem menuEditIn3 = new JMenuItem("Edit Input Channel 3");
        JMenuItem menuEditIn4 = new JMenuItem("Edit Input Channel 4");
        JMenuItem menuEditOut1 = new JMenuItem("Edit Output Channel 1");
        JMenuItem menuEditOut2 = new JMenuItem("Edit Output Channel 2");

        menuEditDescription.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                editTitle();
            }
        });
        
        // The six channel entries pass 1 to 6 to editChannel: inputs 1 to 4 as 1 to 4, outputs 1
        // and 2 as 5 and 6.
        menuEditIn1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                editChannel(1);
            }
        });
        
        menuEditIn2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                editChannel(2);
            }
        });
        menuEditIn3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                editChannel(3);
            }
        });

        menuEditIn4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                editChannel(4);
            }
        });

        menuEditOut1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                editChannel(5);
            }
        });

        menuEditOut2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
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
        
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Level 64 and up enables the four value buttons; 128 and up also enables the configuration
     * popup, so level 100 allows setting values but not editing configuration.
     */
    public void setSecurity(int level) {
        configPopupMenuEnabled = level >= 128;
        
        content.btnOut3.setEnabled(level >= 64);
        content.btnOut2.setEnabled(level >= 64);
        content.btnOut1.setEnabled(level >= 64);
        content.btnSetBlock.setEnabled(level >= 64);
    }
    
    /**
     * Builds one request with this device's description and channel-description keys plus the four
     * shared device-order keys, registers this panel as its listener and subscribes; replies
     * arrive through onRegistryKeyReceived.
     */
    public void getConfig(RegistryRequestGroup regRequestGroup) {
        Registry r = m_main.m_session.getRegistryInstance();
        RegistryRequest request = new RegistryRequest();
        
        regRequestGroup.add(request);

        // add keys...
        request.addKey(r.getRegKey("OneWire/" + device.getHexAddress() + "/Desc", "3 Channel Dimmer Module", true));
        request.addKey(r.getRegKey("OneWire/" + device.getHexAddress() + "/ChannelDesc"));
        
        request.addKey(r.getRegKey("Externals/DeviceOrder/TypeF9_1"));
        request.addKey(r.getRegKey("Externals/DeviceOrder/TypeF9_2"));
        request.addKey(r.getRegKey("Externals/DeviceOrder/TypeF9_3"));
        request.addKey(r.getRegKey("Externals/DeviceOrder/TypeF9_4"));
        
        // Added before subscribing, so replies to the subscription reach onRegistryKeyReceived.
        request.addRegistryListener(this);
        
        // Connection and timeout failures are only printed, and the panel keeps its defaults.
        try {
            r.subscribeRegistry(request);
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
        }
    }
    
    public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
        // Prints each received key to standard output before dispatching it.
        System.out.println(regKey);

        // '/Desc' is tested first; the ChannelDesc key does not contain '/Desc', because 'Channel'
        // sits between its slash and 'Desc', so it falls through to the next branch.
        if (regKey.getKey().lastIndexOf("/Desc") > 0) {
            setTitle(regKey.getValue());
        } else if (regKey.getKey().lastIndexOf("/ChannelDesc") > 0) {
            // Refills the description array from the key's value, then pushes it to the three
            // channel labels.
            arrayFill(outputDescriptions, regKey.getValue());
            
            content.setOutChannelDesc(1, outputDescriptions[0]);
            content.setOutChannelDesc(2, outputDescriptions[1]);
            content.setOutChannelDesc(3, outputDescriptions[2]);
        } else if (regKey.getKey().indexOf("/TypeF9_1") > 0) {
            // Each device-order key holds the address of the module at position N; the value is
            // upper-cased before comparing, and a match numbers the channels 3N-2 to 3N (TypeF9_3
            // gives 7, 8, 9) and sets externalModuleIndex to N, while a key naming another device
            // changes nothing.
            if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
                content.setOutChannelPrefix(1, "1");
                content.setOutChannelPrefix(2, "2");
                content.setOutChannelPrefix(3, "3");
                
                externalModuleIndex = 1;
            }
        } else if (regKey.getKey().indexOf("/TypeF9_2") > 0) {
            if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
                content.setOutChannelPrefix(1, "4");
                content.setOutChannelPrefix(2, "5");
                content.setOutChannelPrefix(3, "6");
                
                externalModuleIndex = 2;
            }
        } else if (regKey.getKey().indexOf("/TypeF9_3") > 0) {
            if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
                content.setOutChannelPrefix(1, "7");
                content.setOutChannelPrefix(2, "8");
                content.setOutChannelPrefix(3, "9");
                
                externalModuleIndex = 3;
            }
        } else if (regKey.getKey().indexOf("/TypeF9_4") > 0) {
            if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
                content.setOutChannelPrefix(1, "10");
                content.setOutChannelPrefix(2, "11");
                content.setOutChannelPrefix(3, "12");
                
                externalModuleIndex = 4;
            }
        } else {
            // Keys matched by no branch above are only logged.
            Debug.log("Unhandled Registry Key: " + regKey.toString());
        }
        
        // Redraws after every key, including keys that changed nothing.
        refresh();
    }
    
}
