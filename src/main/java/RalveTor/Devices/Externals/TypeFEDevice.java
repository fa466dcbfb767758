/*
 * Presents an external current-loop device with four inputs and two outputs as a panel, using the
 * same structure as the voltage module but with "Iin" and "Iout" registry keys and the TypeFE
 * device-order slots. getConfig subscribes to this device's keys, and onRegistryKeyReceived loads
 * each arriving value into the inherited channel arrays and sets labels or slot prefixes on the
 * content pane. editChannel edits one channel and writes its whole group back on a background
 * thread. setValue pushes one output value to the device.
 */
package RalveTor.Devices.Externals;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Externals.ExternalTypeFE;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Exceptions.NotYetImplementedException;
import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Configure.DynamicConfigPane;
import RalveTor.Jr310Main;

import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TypeFEDevice extends ExternalAnalogDevice {


    /**
     * The inputs default to 4 to 20 mA on all four channels; the output arrays are not set here.
     */
    public TypeFEDevice(final Jr310Main main, final Device device) {
		super(main, device);

		this.setTitle("4-20ma Analog Module");
		this.inputMin = new double[] {4, 4, 4, 4};
		this.inputMax = new double[] {20, 20, 20, 20};
		this.inputUnits = new String[] {"mA", "mA", "mA", "mA"};
	}

    private void initComponents() {
    }// initComponents


	/**
	 * Gathers every per-device key and both TypeFE order slots into one request in the caller's
	 * group, then subscribes with this panel as listener. A connection or timeout failure is
	 * printed and swallowed.
	 */
	@Override
	public void getConfig(RegistryRequestGroup regRequestGroup) {

		Registry registry = m_main.m_session.getRegistryInstance();

		RegistryRequest request = new RegistryRequest();
		regRequestGroup.add(request);
		// This default title matches the one the constructor sets.
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/Desc", "4-20ma Analog Module", true));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinChannelDesc"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinMin"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinMax"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinUnits"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinPrecision"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutChannelDesc"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutMin"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutMax"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutUnits"));
		request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutPrecision"));
		// These slot keys are shared across devices; each one holds the hex address of the device
		// in that slot.
		request.addKey(registry.getRegKey("Externals/DeviceOrder/TypeFE_1"));
		request.addKey(registry.getRegKey("Externals/DeviceOrder/TypeFE_2"));

		request.addRegistryListener(this);
		try {
			registry.subscribeRegistry(request);
		} catch (NotYetConnectedException ex) {
			ex.printStackTrace();
		} catch (CommandTimeoutException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Matches the key by suffix. Since every key begins with "OneWire/" or "Externals/", a real
	 * match always sits past index 0, so a test of > 0 suffices. refresh() follows every key.
	 */
	@Override
	public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
		// In "/IinChannelDesc" the slash comes before "Iin", so this branch catches only the Desc
		// key.
		if (regKey.getKey().lastIndexOf("/Desc") > 0) {
			this.setTitle(regKey.getValue());
		} else if (regKey.getKey().lastIndexOf("/IinChannelDesc") > 0) {
			// The stored value is the comma-joined list editChannel writes. After the fill, the
			// four 0-based entries become pane channels 1-4.
			arrayFill(inputDescriptions, regKey.getValue());
			this.content.setInChannelDesc(1, this.inputDescriptions[0]);
			this.content.setInChannelDesc(2, this.inputDescriptions[1]);
			this.content.setInChannelDesc(3, this.inputDescriptions[2]);
			this.content.setInChannelDesc(4, this.inputDescriptions[3]);
		} else if (regKey.getKey().lastIndexOf("/IinMin") > 0) {
			arrayFill(inputMin, regKey.getValue());
		} else if (regKey.getKey().lastIndexOf("/IinMax") > 0) {
			arrayFill(inputMax, regKey.getValue());
		} else if (regKey.getKey().lastIndexOf("/IinUnits") > 0) {
			arrayFill(inputUnits, regKey.getValue());
		} else if (regKey.getKey().lastIndexOf("/IinPrecision") > 0) {
			arrayFill(inputPrecision, regKey.getValue());
		} else if (regKey.getKey().lastIndexOf("/IoutChannelDesc") > 0) {
			arrayFill(outputDescriptions, regKey.getValue());
			this.content.setOutChannelDesc(1, this.outputDescriptions[0]);
			this.content.setOutChannelDesc(2, this.outputDescriptions[1]);
		} else if (regKey.getKey().lastIndexOf("/IoutMin") > 0) {
			arrayFill(this.outputMin, regKey.getValue());
		} else if (regKey.getKey().lastIndexOf("/IoutMax") > 0) {
			arrayFill(this.outputMax, regKey.getValue());
		} else if (regKey.getKey().lastIndexOf("/IoutUnits") > 0) {
			arrayFill(this.outputUnits, regKey.getValue());
		} else if (regKey.getKey().lastIndexOf("/IoutPrecision") > 0) {
			arrayFill(this.outputPrecision, regKey.getValue());
		} else if (regKey.getKey().indexOf("/TypeFE_1") > 0) {
			// Update the prefixes, specifying that this is module 1
			if (regKey.getValue().toUpperCase().equals(this.device.getHexAddress())) {
				this.content.setInChannelPrefix(1, "1");
				this.content.setInChannelPrefix(2, "2");
				this.content.setInChannelPrefix(3, "3");
				this.content.setInChannelPrefix(4, "4");
				this.content.setOutChannelPrefix(1, "1");
				this.content.setOutChannelPrefix(2, "2");
				externalModuleIndex = 1;
			} else if (externalModuleIndex == 1) {
				// This branch clears the prefixes only when this panel held slot 1, so a key
				// naming another device leaves a slot-2 numbering alone.
				this.content.setInChannelPrefix(1, "");
				this.content.setInChannelPrefix(2, "");
				this.content.setInChannelPrefix(3, "");
				this.content.setInChannelPrefix(4, "");
				this.content.setOutChannelPrefix(1, "");
				this.content.setOutChannelPrefix(2, "");
				externalModuleIndex = 0;
			}
		} else if (regKey.getKey().indexOf("/TypeFE_2") > 0) {
			// Update the prefixes, specifying that this is module 2
			if (regKey.getValue().toUpperCase().equals(this.device.getHexAddress())) {
				// Slot 2 numbers inputs 5-8 and outputs 3-4.
				this.content.setInChannelPrefix(1, "5");
				this.content.setInChannelPrefix(2, "6");
				this.content.setInChannelPrefix(3, "7");
				this.content.setInChannelPrefix(4, "8");
				this.content.setOutChannelPrefix(1, "3");
				this.content.setOutChannelPrefix(2, "4");
				externalModuleIndex = 2;
			} else if (externalModuleIndex == 2) {
				this.content.setInChannelPrefix(1, "");
				this.content.setInChannelPrefix(2, "");
				this.content.setInChannelPrefix(3, "");
				this.content.setInChannelPrefix(4, "");
				this.content.setOutChannelPrefix(1, "");
				this.content.setOutChannelPrefix(2, "");
				externalModuleIndex = 0;
			}
		} else {
			Debug.log("Unhandled Registry Key: " + regKey.toString());
		}

		this.refresh();

	}

	/**
	 * Accepts only values from 0 to 100 inclusive. For example, -1 shows an error and returns,
	 * while 12 goes to setOut on the given channel and is then written with device.write().
	 * NotYetImplementedException is only printed, while a connection failure also shows a dialog.
	 */
	@Override
	protected void setValue(int channel, double value) {
			try {
				// Validate
				if (value < 0 || value > 100) {
					JOptionPane.showMessageDialog(this, "Value out of range", "Invalid Value", JOptionPane.ERROR_MESSAGE);
					return;
				}
				((ExternalTypeFE)device).setOut(channel, value);
				device.write();
			} catch (NotYetConnectedException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "Setting the output failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			} catch (NotYetImplementedException ex) {
				ex.printStackTrace();
			}
		} // setValue()

	/**
	 * Turns a 1-based channel number into an index: 0-3 are inputs and 4 and up are outputs at
	 * channel-4. Channel 6, for example, edits output 1 through a three-field dialog without min
	 * or max.
	 */
	@Override
	protected void editChannel(int channel) {
			channel--;

			String[] labels = null;
			if (channel < 4) {
				labels = new String[] {"Channel Description", "Minimum", "Maximum", "Units", "Precision (0 - 4)"};
			} else {
				labels = new String[] {"Channel Description", "Units", "Precision (0 - 4)"};
			}
			String[] values = null;
			if (channel < 4) {
				values = new String[] {this.inputDescriptions[channel], Double.toString(this.inputMin[channel]), Double.toString(this.inputMax[channel]), this.inputUnits[channel], Integer.toString(this.inputPrecision[channel])};
			} else {
				values = new String[] {this.outputDescriptions[channel-4], this.outputUnits[channel-4], Integer.toString(this.outputPrecision[channel-4])};
			}

			// The window ancestor is cast to Frame for the dialog. returnValues is read once
			// setVisible(true) returns, with entries in label order.
			Window window = SwingUtilities.getWindowAncestor(this);
			DynamicConfigPane config = new DynamicConfigPane((Frame)window, "Edit Channel " + (channel+1), labels, values);
			config.setVisible(true);

			String[] returnValues = config.getReturnValues();

			if (channel < 4) {
				double min, max;
				try {
					// The min and max parse into locals, and the precision assignment is the last
					// step of the try, so any parse failure returns before this channel's settings
					// change.
					min = Double.parseDouble(returnValues[1]);
					max = Double.parseDouble(returnValues[2]);
					this.inputPrecision[channel] = Integer.parseInt(returnValues[4]);
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Not a number: " + ex.getMessage(), "Invalid Value", JOptionPane.ERROR_MESSAGE);
					return;
				}
				this.inputDescriptions[channel] = returnValues[0];
				this.inputMin[channel] = min;
				this.inputMax[channel] = max;
				this.inputUnits[channel] = returnValues[3];
				// Out-of-range precision is clamped, so 9 becomes 4 and -1 becomes 0.
				if (inputPrecision[channel] < 0) {
					inputPrecision[channel] = 0;
				} else if (inputPrecision[channel] > 4) {
					inputPrecision[channel] = 4;
				}
			} else {
				try {
					this.outputPrecision[channel-4] = Integer.parseInt(returnValues[2]);
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Not a number: " + ex.getMessage(), "Invalid Value", JOptionPane.ERROR_MESSAGE);
					return;
				}
				this.outputDescriptions[channel-4] = returnValues[0];
				this.outputUnits[channel-4] = returnValues[1];
				if (outputPrecision[channel-4] < 0) {
					outputPrecision[channel-4] = 0;
				} else if (outputPrecision[channel-4] > 4) {
					outputPrecision[channel-4] = 4;
				}
			}

			// Save the config

			// Prepare the registry updates...
			final Registry registry = m_main.m_session.getRegistryInstance();
			// Each key in the request carries all channels of the edited group, not only the
			// edited channel.
			final RegistryRequest request = new RegistryRequest();

			if (channel < 4) {
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinChannelDesc", String.join(", ", inputDescriptions)));
				// For example, {4.0, 4.0, 20.0, 0.0} prints as "[4.0, 4.0, 20.0, 0.0]", and
				// removing the brackets leaves "4.0, 4.0, 20.0, 0.0", the same separator that
				// String.join uses for the text keys.
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinMin", Arrays.toString(inputMin).substring(1).replace("]", "")));
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinMax", Arrays.toString(inputMax).substring(1).replace("]", "")));
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinUnits", String.join(", ", inputUnits)));
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IinPrecision", Arrays.toString(inputPrecision).substring(1).replace("]", "")));
			} else {
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutChannelDesc", String.join(", ", outputDescriptions)));
				// The output min and max go back as they are, since the dialog has no fields for
				// them.
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutMin", Arrays.toString(outputMin).substring(1).replace("]", "")));
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutMax", Arrays.toString(outputMax).substring(1).replace("]", "")));
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutUnits", String.join(", ", outputUnits)));
				request.addKey(registry.getRegKey("OneWire/" + this.device.getHexAddress() + "/IoutPrecision", Arrays.toString(outputPrecision).substring(1).replace("]", "")));
			}
			// The blur overlay is locked by this panel before the thread starts, and the thread
			// unlocks it when it ends.
			m_main.m_details.setStatusText("Saving Configuration");
			m_main.m_blur.setVisibleWithLock(true, this);
			new Thread(
				new Runnable() {
					public void run() {
						try {
							// The write happens on a new thread. The three caught failures are
							// each printed and shown in a dialog, and the overlay is hidden
							// afterwards in those cases and after a successful write.
							registry.writeRegistry(request, true);
						} catch (NotYetConnectedException ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(TypeFEDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						} catch (CommandTimeoutException ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(TypeFEDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						} catch (NotLoggedInException ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(TypeFEDevice.this, "Saving the configuration failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}

						m_main.m_blur.setVisibleWithLock(false, TypeFEDevice.this);
					}
				}
			).start();

		} // editChannel()


}
