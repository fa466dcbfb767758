/*
 * Shows an RTD temperature module with four input channels in a FourIn panel, with a Fahrenheit
 * checkbox placed in that panel's title area. getConfig subscribes to the device's title, channel
 * text, precision and unit keys, plus the two device-order keys. onRegistryKeyReceived stores each
 * value, updates labels, prefixes or the checkbox, and then calls refresh. refresh reads each
 * channel's temperature from the device and prints "NC" for the not-connected marker; otherwise it
 * formats the value in the selected unit with that channel's number of decimals. Toggling the
 * checkbox or editing a channel writes the change back to the registry.
 */
package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Externals.ExternalTypeFC;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Configure.DynamicConfigPane;
import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TypeFCDevice extends ExternalDevice {

	private FourIn content = new FourIn();
	private JCheckBox chkUnits;
	
	/**
	 * Device state changes, key deliveries and checkbox toggles all end in refresh, which reads
	 * chkUnits, so the checkbox is created before anything else here.
	 */
	public TypeFCDevice(Jr310Main main, Device device) {
		super(main, device);

		chkUnits = new JCheckBox("Fahrenheit");
		setTitle("RTD Module");
		
		add(content, BorderLayout.CENTER);
		
		chkUnits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fahrenheitSelectionChanged();
			}
		});
		
		// The checkbox is made non-opaque so the title panel's background shows behind it.
		chkUnits.setOpaque(false);
		content.pnlTitle.add(chkUnits, BorderLayout.EAST);
		
		
	}
	
	private void fahrenheitSelectionChanged() {
		try {
			Registry registry = m_main.m_session.getRegistryInstance();
			// The choice is stored as the text "true" or "false", the form onRegistryKeyReceived
			// reads back with parseBoolean.
			registry.writeRegistry("OneWire/" + device.getHexAddress() + "/Fahrenheit", String.valueOf(chkUnits.isSelected()));
		} catch (NotYetConnectedException ex) {
			ex.printStackTrace();
		} catch (CommandTimeoutException ex) {
			ex.printStackTrace();
		} catch (NotLoggedInException ex) {
			ex.printStackTrace();
		}
		// refresh runs even when the write fails, so the display follows the checkbox either way.
		refresh();
	}
	
	private void setStatusBar(MouseEvent evt) {
		
	}
		
	private void clearStatusBar(MouseEvent evt) {
		
	}

	private void initComponents() {
		setLayout(new BorderLayout());
	}
	
	@Override
	public void onStateChange(EventObject evt, Device device) {
		refresh();
	}

	@Override
	public void refresh() {
		// The formatter uses the default locale, so decimal and grouping separators follow the
		// system settings.
		NumberFormat nf = NumberFormat.getInstance();
		ExternalTypeFC fc= (ExternalTypeFC)device;
		
		// 0xFFFF means no sensor is connected
		int val = (int)fc.getCelsius(1);
		if (val != 0xFFFF) {
			// Minimum and maximum are set equal, so the value shows exactly that many decimals;
			// with precision 2, a reading of 21.5 prints as "21.50 C". The shared formatter is
			// reset for each channel, so each channel can use its own precision.
			nf.setMinimumFractionDigits(precision[0]);
			nf.setMaximumFractionDigits(precision[0]);
			if (!chkUnits.isSelected())
				content.setInValue(1, nf.format(fc.getCelsius(1)) + " C");
			else
				content.setInValue(1, nf.format(fc.getFahrenheit(1)) + " F");
		} else {
			content.setInValue(1, "NC");
		}
		
		// Channels 2 to 4 repeat the same steps, each using the precision slot one below its
		// channel number.
		val = (int)fc.getCelsius(2);
		if (val != 0xFFFF) {
			nf.setMinimumFractionDigits(precision[1]);
			nf.setMaximumFractionDigits(precision[1]);
			if (!chkUnits.isSelected())
				content.setInValue(2, nf.format(fc.getCelsius(2)) + " C");
			else
				content.setInValue(2, nf.format(fc.getFahrenheit(2)) + " F");
		} else {
			content.setInValue(2, "NC");
		}

		val = (int)fc.getCelsius(3);
		if (val != 0xFFFF) {
			nf.setMinimumFractionDigits(precision[2]);
			nf.setMaximumFractionDigits(precision[2]);
			if (!chkUnits.isSelected())
				content.setInValue(3, nf.format(fc.getCelsius(3)) + " C");
			else
				content.setInValue(3, nf.format(fc.getFahrenheit(3)) + " F");
		} else {
			content.setInValue(3, "NC");
		}
		
		val = (int)fc.getCelsius(4);
		if (val != 0xFFFF) {

			nf.setMinimumFractionDigits(precision[3]);
			nf.setMaximumFractionDigits(precision[3]);
			if (!chkUnits.isSelected())
				content.setInValue(4, nf.format(fc.getCelsius(4)) + " C");
			else
				content.setInValue(4, nf.format(fc.getFahrenheit(4)) + " F");
			
		} else {
			content.setInValue(4, "NC");
		}
	}
	
	@Override
	public void getConfig(RegistryRequestGroup regRequestGroup) {
		
		Registry registry = m_main.m_session.getRegistryInstance();
		RegistryRequest request = new RegistryRequest();
		regRequestGroup.add(request);
		
		// The Desc key is requested with the same text the constructor sets as the title.
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/Desc", "RTD Module", true));
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/AinDesc"));
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/AinChannelDesc"));	
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/AinPrecision"));
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/Fahrenheit"));
		
		// These keys hold the address of the module in slot 1 or slot 2; the handler compares it
		// with this device's address.
		request.addKey(registry.getRegKey("Externals/DeviceOrder/TypeFC_1"));	
		request.addKey(registry.getRegKey("Externals/DeviceOrder/TypeFC_2"));
		
		request.addRegistryListener(this);
		
		// Subscription failures are only printed, so the default texts and precisions stay in
		// place.
		try {
			registry.subscribeRegistry(request);
		} catch (NotYetConnectedException ex) {
			ex.printStackTrace();
		} catch (CommandTimeoutException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * These defaults apply until the matching keys arrive; precision holds the number of decimals
	 * per channel, with slot 0 for channel 1.
	 */
	String[] descriptions = {"Channel 1", "Channel 2", "Channel 3", "Channel 4"};
	int[] precision = { 2, 2, 2, 2 };
	
	@Override
	public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
		// lastIndexOf > 0 works because every key has a path prefix. "/AinDesc" and
		// "/AinChannelDesc" do not contain "/Desc", so they reach their own branches.
		if (regKey.getKey().lastIndexOf("/Desc") > 0) {

			setTitle(regKey.getValue());

		} else if (regKey.getKey().lastIndexOf("/AinDesc") > 0) {
			
			// AinDesc fills the same array but, unlike AinChannelDesc, does not push the names to
			// the panel labels.
			arrayFill(descriptions, regKey.getValue());
			
		} else if (regKey.getKey().lastIndexOf("/AinChannelDesc") > 0) {
			
			arrayFill(descriptions, regKey.getValue());
			
			content.setInChannelDesc(1, this.descriptions[0]);
			content.setInChannelDesc(2, this.descriptions[1]);
			content.setInChannelDesc(3, this.descriptions[2]);
			content.setInChannelDesc(4, this.descriptions[3]);
			
		} else if (regKey.getKey().lastIndexOf("AinPrecision") > 0) {
			
			// The new precision takes effect at the refresh call at the end of this method.
			arrayFill(precision, regKey.getValue());
			
		} else if (regKey.getKey().indexOf("/Fahrenheit") > 0) {
			// setSelected does not fire the checkbox's ActionListener, so loading the stored value
			// does not write it back to the registry.
			chkUnits.setSelected(Boolean.parseBoolean(regKey.getValue()));
			
		} else if (regKey.getKey().indexOf("/TypeFC_1") > 0) {
			// Slot 1 numbers the rows 1 to 4 and slot 2 numbers them 5 to 8; externalModuleIndex
			// records which slot this device last claimed.
			if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
				content.setInChannelPrefix(1, "1" );
				content.setInChannelPrefix(2, "2" );
				content.setInChannelPrefix(3, "3");
				content.setInChannelPrefix(4, "4");
				externalModuleIndex = 1;
			} else {
				// Prefixes are cleared only if this device held this slot. For example, a device
				// holding slot 2 keeps its 5 to 8 prefixes when a TypeFC_1 key names another
				// address.
				if (externalModuleIndex == 1) {
					content.setInChannelPrefix(1, "");
					content.setInChannelPrefix(2, "");
					content.setInChannelPrefix(3, "");
					content.setInChannelPrefix(4, "");
					externalModuleIndex = 0;
				}
			}
		} else if (regKey.getKey().indexOf("/TypeFC_2") > 0) {
			if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
				content.setInChannelPrefix(1, "5" );
				content.setInChannelPrefix(2, "6" );
				content.setInChannelPrefix(3, "7");
				content.setInChannelPrefix(4, "8");
				externalModuleIndex = 2;
			} else {
				if (externalModuleIndex == 2) {
					content.setInChannelPrefix(1, "");
					content.setInChannelPrefix(2, "");
					content.setInChannelPrefix(3, "");
					content.setInChannelPrefix(4, "");
					externalModuleIndex = 0;
				}
			}
		} else {
			Debug.log("Unhandled Registry Key: " + regKey.toString());	
		}
		// This runs for every key, unhandled ones included, so precision and unit changes show at
		// once.
		refresh();
	}

	@Override
	public void showPopupMenu(MouseEvent evt) {
		if (!configPopupMenuEnabled) 
			return;
		
		// Items are rebuilt on every open, so the old ones are removed first to avoid duplicates.
		if (popupMenu.getComponentCount() > 0)
			popupMenu.removeAll();
		
		// Menu
		JMenuItem menuTitle = new JMenuItem(device.getHexAddress());
		menuTitle.setEnabled(false);
		
		JMenuItem menuEditDescription = new JMenuItem("Edit Description");
		
		JMenuItem menuEditIn1 = new JMenuItem("Edit Input Channel 1");
		JMenuItem menuEditIn2 = new JMenuItem("Edit Input Channel 2");
		JMenuItem menuEditIn3 = new JMenuItem("Edit Input Channel 3");
		JMenuItem menuEditIn4 = new JMenuItem("Edit Input Channel 4");
		
		menuEditDescription.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				editTitle();
			}
		});
		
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
		
		popupMenu.add(menuTitle);
		popupMenu.addSeparator();
		popupMenu.add(menuEditDescription);
		popupMenu.add(menuEditIn1);
		popupMenu.add(menuEditIn2);
		popupMenu.add(menuEditIn3);
		popupMenu.add(menuEditIn4);
		
		popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());				
	}

	@Override
	public void editChannel(int channel) {
		// Turns the 1-based menu number into a 0-based slot; the title adds one back, so menu item
		// 3 edits slot 2 under "Edit Channel 3".
		channel--;
		
		String[] labels = new String[] {"Channel Description", "Precision (0 - 4)"};
		String[] values = new String[] {
				descriptions[channel],
				Integer.toString(precision[channel])
			};
		
		Window window = SwingUtilities.getWindowAncestor(this);
		// The panel must sit inside a Frame, because its window ancestor is cast to one.
		DynamicConfigPane config = new DynamicConfigPane((Frame)window, "Edit Channel " + (channel + 1), labels, values);
		config.setVisible(true);
		
		String[] returnValues = config.getReturnValues();
		try {
			// Precision is parsed first. Non-numeric input shows an error and returns before
			// anything is stored or written, so an edited description is discarded as well.
			precision[channel] = Integer.parseInt(returnValues[1]);
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Not a number: " + ex.getMessage(), "Invalid Value", JOptionPane.ERROR_MESSAGE);
			return;
		}
		descriptions[channel] = returnValues[0];
		
		// Clamps the value to 0 through 4; for example, 7 becomes 4 and -1 becomes 0.
		if (precision[channel] < 0)
			precision[channel] = 0;
		else if (precision[channel] > 4)
			precision[channel] = 4;
		
		// Save the data to the unit
		final Registry registry = m_main.m_session.getRegistryInstance();
		RegistryRequest request = new RegistryRequest();
		
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/AinChannelDesc", String.join(", ", descriptions) ));
		// Arrays.toString of {2, 3, 2, 2} gives "[2, 3, 2, 2]". Dropping the first character and
		// the closing bracket leaves "2, 3, 2, 2", the same ", " layout used for the descriptions.
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/AinPrecision", (Arrays.toString(precision)).substring(1).replace("]", "") ));
		
		m_main.m_details.setStatusText("Saving Configuration");
		// The overlay is locked to this panel until the queued write finishes.
		m_main.m_blur.setVisibleWithLock(true, this);
		
		// Write the request later on the event dispatch thread
		final RegistryRequest requestfinal = request;
		// The write is queued to run on the event thread after the current menu event has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					registry.writeRegistry(requestfinal, true);
				} catch (NotYetConnectedException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(TypeFCDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				} catch (CommandTimeoutException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(TypeFCDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				} catch (NotLoggedInException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(TypeFCDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				// This runs after a success or after any of the three caught failures, so the
				// overlay is cleared in each of those cases.
				m_main.m_blur.setVisibleWithLock(false, TypeFCDevice.this);
			}
		});
		
	}

	@Override
	public void setSecurity(int level) {
		// Here the security level gates only the configuration menu, with the same 0x80 threshold
		// used by the relay module.
		this.configPopupMenuEnabled = level >= 0x80;
	}

}
