/*
 * Shows a light-gray panel with a fixed, centred title label; its refresh, state-change,
 * configuration, security and description hooks have empty bodies, so the panel never changes
 * after construction.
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

public class TypeFADevice extends ExternalDevice {

    public TypeFADevice(Jr310Main main, Device device) {
        super(main, device);
        
        setColor(Color.LIGHT_GRAY);
        
        setTitle("JNIOR Control Panel");
        
        JLabel lbl = new JLabel("JNIOR Control Panel");
        
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        add(lbl, BorderLayout.CENTER);
    }

    public void setAnalogInDescriptions(String title, String value) {
    }
    
    public void refresh() {
    }

    public void onStateChange(EventObject evt, Device d) {
    }
    
    /**
     * Adds nothing to the group, so no registry keys are subscribed for this panel.
     */
    public void getConfig(RegistryRequestGroup regRequestGroup) {
    }

    public void setSecurity(int level) {
    }
    
}
