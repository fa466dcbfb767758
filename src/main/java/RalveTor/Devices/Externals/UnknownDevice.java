/*
 * Shows a dark grey placeholder panel titled "Unknown Device" with a centered label for a device
 * type that has no dedicated view. It accepts the ExternalDevice callbacks (refresh, state
 * changes, configuration, security, analog descriptions) and does nothing in any of them.
 */
package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class UnknownDevice extends ExternalDevice {
    public UnknownDevice(Jr310Main main, Device device){
        super(main,device);
        setColor(Color.DARK_GRAY);
        setTitle("Unknown Device");
        JLabel lbl = new JLabel("Unknown Device\nComing Soon");
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        add(lbl,BorderLayout.CENTER);
    }
    public void setAnalogInDescriptions(String description, String channelDesc){}
    public void refresh(){}
    public void onStateChange(EventObject evt,Device device){}
    public void getConfig(RegistryRequestGroup regRequestGroup){}
    public void setSecurity(int security){}
}
