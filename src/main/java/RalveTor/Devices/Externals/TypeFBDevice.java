/*
 * Shows a four-relay output module as four ExternalOutput rows stacked in a single-column grid,
 * and keeps their labels and channel numbers in step with the unit's registry. getConfig
 * subscribes to the per-device text keys and to the global output-assignment and device-order
 * keys. onRegistryKeyReceived then routes each delivered key by a substring of its name, updating
 * the title, the per-channel text arrays or the channel numbers of all four rows. editChannel
 * edits one channel's three strings in the local arrays and writes all three comma-joined lists
 * back through a deferred registry write, with the blur overlay locked while it runs.
 */
package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Externals.ExternalTypeFB;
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
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The per-channel arrays are indexed 0 to 3 and line up with output rows 0 to 3, which the menu
 * shows as channels 1 to 4 and the dialog as A to D.
 */
public class TypeFBDevice extends ExternalDevice {

	private static final boolean DEBUG = false;
	
	private static final Color trueColor = new Color(102, 255, 102);
	private static final Color falseColor = new Color(255, 102, 102);
	
	private String[] channelNumbers = {"", "", "", ""};
	/**
	 * These defaults are shown until the RoutChannelDesc key arrives; each later key refills the
	 * whole array through arrayFill.
	 */
	private String[] descriptions = {"Channel A", "Channel B", "Channel C", "Channel D"};
	private String[] onText = {"Closed", "Closed", "Closed", "Closed"};
	private String[] offText = {"Open", "Open", "Open", "Open"};
	private ExternalOutput[] output = new ExternalOutput[4];
	
	int channel = -1;
	
	
	/**
	 * The device must be an ExternalTypeFB, because initMyComponents casts it when building the
	 * rows.
	 */
	public TypeFBDevice(Jr310Main main, Device device) {
		super(main, device);
		
		setTitle("4 Relay Out Module");

		initMyComponents();
	}
	
	private void initMyComponents() {
		JPanel pnl = new JPanel();
		pnl.setLayout(new GridLayout(0, 1));
		
		for (int i = 0; i < 4; i++) {
			// Each row gets a 1-based output number from 1 to 4 as a short, while its array slot
			// stays 0-based.
			output[i] = new ExternalOutput(m_main, (ExternalTypeFB)this.device, (short)(i+1));
			pnl.add(output[i]);
		}
		add(pnl, BorderLayout.CENTER);
	}
	
	private void setStatusBar(MouseEvent evt) {
	}
	
	private void clearStatusBar(MouseEvent evt) {
	}
	
	private void valueClicked(MouseEvent evt) {
	}
	
	private void initComponents() {
		setLayout(new BorderLayout());
	}


	@Override
	public void onStateChange(EventObject evt, Device device) {
	}

	@Override
	public void getConfig(RegistryRequestGroup regRequestGroup) {
		// The request joins the caller's group before subscribing, and this panel registers as its
		// listener, so each delivered key arrives in onRegistryKeyReceived.
		Registry registry = m_main.m_session.getRegistryInstance();
		RegistryRequest request = new RegistryRequest();
		regRequestGroup.add(request);
		
		// The Desc key is requested with the same text the constructor sets as the title.
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/Desc", "4 Relay Out Module", true));
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/RoutChannelDesc"));	
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/OnText"));	
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/OffText"));
		// These two global keys hold the address of a device; onRegistryKeyReceived compares that
		// value with this device's address to decide whether the rows become outputs 9 to 12 or 13
		// to 16.
		request.addKey(registry.getRegKey("IO/Outputs/ROUT_9-12"));
		request.addKey(registry.getRegKey("IO/Outputs/ROUT_13-16"));
		
		request.addKey(registry.getRegKey("Externals/DeviceOrder/TypeFB_1"));	
		request.addKey(registry.getRegKey("Externals/DeviceOrder/TypeFB_2"));
		
		request.addRegistryListener(this);
		
		// Subscription failures are only printed, so the default texts and channel numbers stay in
		// place.
		try {
			registry.subscribeRegistry(request);
		} catch (NotYetConnectedException ex) {
			ex.printStackTrace();
		} catch (CommandTimeoutException ex) {
			ex.printStackTrace();
		}
	}


	
	
	@Override
	public void showPopupMenu(MouseEvent evt) throws Exception {
		// The menu stays closed below the security level checked in setSecurity.
		if (!configPopupMenuEnabled) 
			return;
		
		// Items are rebuilt on every open, so the old ones are removed first to keep the menu from
		// collecting duplicates.
		if (popupMenu.getComponentCount() > 0)
			popupMenu.removeAll();
		
		// Menu
		JMenuItem menuTitle = new JMenuItem(device.getHexAddress());
		// The disabled item serves as a non-clickable header showing the device's hex address.
		menuTitle.setEnabled(false);
		
		JMenuItem menuEditDescription = new JMenuItem("Edit Description");
		
		JMenuItem menuEditOut1 = new JMenuItem("Edit Output Channel 1");
		JMenuItem menuEditOut2 = new JMenuItem("Edit Output Channel 2");
		JMenuItem menuEditOut3 = new JMenuItem("Edit Output Channel 3");
		JMenuItem menuEditOut4 = new JMenuItem("Edit Output Channel 4");
		
		menuEditDescription.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				editTitle();
			}
		});
		
		// The menu passes 1-based channel numbers; editChannel turns them into array slots.
		menuEditOut1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				editChannel(1);
			}
		});
		
		menuEditOut2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				editChannel(2);
			}
		});
		
		menuEditOut3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				editChannel(3);
			}
		});
		
		menuEditOut4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				editChannel(4);
			}
		});
		
		popupMenu.add(menuTitle);
		popupMenu.addSeparator();
		popupMenu.add(menuEditDescription);
		popupMenu.add(menuEditOut1);
		popupMenu.add(menuEditOut2);
		popupMenu.add(menuEditOut3);
		popupMenu.add(menuEditOut4);
		
		popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		
	}

	@Override
	public void setSecurity(int securityLevel) {
		// A level of 0x80 or higher unlocks the configuration menu; each row also receives the raw
		// level to gate its own controls.
		configPopupMenuEnabled = securityLevel >= 0x80;
		
		for (int i = 0; i < 4; i++) {
			this.output[i].enableControls(securityLevel);
		}
	}


	@Override
	public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
		// Keys are matched with indexOf > 0 because all of them carry a path prefix, so a match
		// never starts at position 0. The Desc test cannot catch RoutChannelDesc, because that
		// name has no slash before "Desc".
		if (regKey.getKey().indexOf("/Desc") > 0) {

			setTitle(regKey.getValue());

		} else if (regKey.getKey().indexOf("/RoutChannelDesc") > 0) {
			
			// Channels are split up with a comma
			arrayFill(this.descriptions, regKey.getValue());
			for (int i = 0; i < 4; i++)
				this.output[i].setDescription(this.descriptions[i]);
			
		} else if (regKey.getKey().indexOf("/OnText") > 0) {
			
			// Channels are split up with a comma
			arrayFill(this.onText, regKey.getValue());
			for (int i = 0; i < 4; i++)
				this.output[i].setOnText(this.onText[i]);

			refresh();
			
		} else if (regKey.getKey().indexOf("/OffText") > 0) {
			
			// Channels are split up with a comma
			arrayFill(this.offText, regKey.getValue());
			for (int i = 0; i < 4; i++)
				this.output[i].setOffText(this.offText[i]);

			refresh();
			
		} else if (regKey.getKey().indexOf("/ROUT_9-12") > 0) {
			// The value is upper-cased before it is compared with getHexAddress, so a lower-case
			// address stored in the registry still matches an upper-case one.
			if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
				// If both an output-range key and a device-order key name this device, whichever
				// key is processed last decides the channel numbers.
				this.output[0].setChannel(9);
				this.output[1].setChannel(10);
				this.output[2].setChannel(11);
				this.output[3].setChannel(12);
			}
		} else if (regKey.getKey().indexOf("/ROUT_13-16") > 0) {
			if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
				this.output[0].setChannel(13);
				this.output[1].setChannel(14);
				this.output[2].setChannel(15);
				this.output[3].setChannel(16);
			}
		} else if (regKey.getKey().indexOf("/TypeFB_1") > 0) {
			if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
				// Channels count on from the unit's INPUTS total: slot 1 takes INPUTS + 1 to
				// INPUTS + 4 and slot 2 takes INPUTS + 5 to INPUTS + 8. With an INPUTS of 8, for
				// example, slot 1 would show 9 to 12.
				this.output[0].setChannel(m_main.m_session.getInternalsInstance().INPUTS + 1);
				this.output[1].setChannel(m_main.m_session.getInternalsInstance().INPUTS + 2);
				this.output[2].setChannel(m_main.m_session.getInternalsInstance().INPUTS + 3);
				this.output[3].setChannel(m_main.m_session.getInternalsInstance().INPUTS + 4);
			}
		} else if (regKey.getKey().indexOf("/TypeFB_2") > 0) {
			if (regKey.getValue().toUpperCase().equals(device.getHexAddress())) {
				this.output[0].setChannel(m_main.m_session.getInternalsInstance().INPUTS + 5);
				this.output[1].setChannel(m_main.m_session.getInternalsInstance().INPUTS + 6);
				this.output[2].setChannel(m_main.m_session.getInternalsInstance().INPUTS + 7);
				this.output[3].setChannel(m_main.m_session.getInternalsInstance().INPUTS + 8);
			}
		} else {
			Debug.log("Unhandled Key " + regKey);
		}
		
		refresh();
	}


	@Override
	public void refresh() {
	}

	@Override
	protected void editChannel(int channel) {
		// Turns the 1-based menu number into a 0-based slot, which the title shows as a letter;
		// menu item 1 becomes slot 0 and "Edit Channel A".
		channel--;
		
		String[] labels = new String[] {"Channel Description", "On Text", "Off Text"};
		String[] values = new String[] {
				descriptions[channel],
				onText[channel], 
				offText[channel]
			};
		
		Window window = SwingUtilities.getWindowAncestor(this);
		// The panel must sit inside a Frame, because its window ancestor is cast to one.
		DynamicConfigPane config = new DynamicConfigPane((Frame)window, "Edit Channel " + (char)('A' + channel), labels, values);
		config.setVisible(true);

		// The returned values are read as soon as setVisible returns and are copied into the
		// arrays in label order: description, on text, off text.
		String[] returnValues = config.getReturnValues();
		descriptions[channel] = returnValues[0];
		onText[channel] = returnValues[1];
		offText[channel]= returnValues[2];
		
		// Save the data to the unit
		final Registry registry = m_main.m_session.getRegistryInstance();
		RegistryRequest request = new RegistryRequest();
		
		// All four channels are written each time, joined with ", ". For example, descriptions
		// Pump, Fan, Channel C and Channel D become "Pump, Fan, Channel C, Channel D".
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/RoutChannelDesc", String.join(", ", descriptions) ));
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/OnText", String.join(", ", onText) ));
		request.addKey(registry.getRegKey("OneWire/" + device.getHexAddress() 
				+ "/OffText", String.join(", ", offText) ));
		
		m_main.m_details.setStatusText("Saving Configuration");
		// The overlay is locked to this panel and is released inside the runnable once the write
		// ends.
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
					JOptionPane.showMessageDialog(TypeFBDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				} catch (CommandTimeoutException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(TypeFBDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				} catch (NotLoggedInException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(TypeFBDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				// This runs after a success or after any of the three caught failures, so the
				// overlay is cleared in each of those cases.
				m_main.m_blur.setVisibleWithLock(false, TypeFBDevice.this);
			}
		});
	}
}
