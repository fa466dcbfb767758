/*
 * Shows one digital input channel and keeps it in step with the device session. The constructor
 * registers as a state listener on this channel's input and builds a latch label and two alarm
 * labels. onStateChange hands each input update to setInput, which colours the state panel and
 * alarm labels and shows the count. getConfig subscribes to ten registry keys under IO/Inputs/din
 * plus the channel, and onRegistryKeyReceived sends each returned key, by its path, to the
 * matching setter.
 */
package RalveTor.Devices;

import JalvoVo.Devices.Device;
import JalvoVo.Devices.Jr310InternalInput;
import JalvoVo.Devices.Jr310Internals;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.Boolean2;
import JalvoVo.Helpers.StatusBar.StatusBarData;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Listeners.StateListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Jr310Input extends Jr310InternalIo implements StateListener, RegistryListener {

    /**
     * Empty text means latching is off. isLatching reads this text, so the label doubles as the
     * latching flag.
     */
    private JLabel txtLatch = new JLabel();
    private JLabel txtAlarm1 = new JLabel();
    private JLabel txtAlarm2 = new JLabel();
    private boolean inversion = false;
    private boolean alarming = false;
    /**
     * Index 0 holds the limit for alarm 1 and index 1 the limit for alarm 2.
     */
    private int[] alarmLimits = new int[2];

    /**
     * Creates a new instance of Jr310Input
     */
    public Jr310Input(Jr310Main main, short channel) {
        super(main, channel);

        IO = 0;
        // Example: channel 3 gives "   3 - ".
        descriptionPrefix = "   " + m_channel + " - ";

        /* Add Listeners to Objects */
        main.m_session.getInput(channel).addStateListener(this);
        main.m_session.getInput(channel).fireStateChange();

        /* Latch Display */
        txtLatch.setHorizontalAlignment(SwingConstants.CENTER);
        // A click asks the session to reset the latch whatever the label shows. Hovering shows the
        // status text registered at the end of the constructor, because mouseEntered passes the
        // label as the source.
        txtLatch.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                resetLatch();
            }

            public void mouseExited(MouseEvent e) {
                m_main.m_statusBar.clearStatusBarText();
            }

            public void mouseEntered(MouseEvent e) {
                m_main.m_statusBar.setStatusBarText(e.getSource());
            }
        });

        pnlAction.add(txtLatch, BorderLayout.CENTER);

        /* Alarms Display */
        lblInfoHeader.setText("Alarms");
        txtAlarm1.setHorizontalAlignment(SwingConstants.CENTER);
        pnlInfoDetails.add(txtAlarm1);
        txtAlarm2.setHorizontalAlignment(SwingConstants.CENTER);
        pnlInfoDetails.add(txtAlarm2);

        m_main.m_statusBar.addStatusBarInfo(new StatusBarData(txtLatch, "If Latching is enabled and the Input is high then 'Clear Latch' appears"));
    }

    public void getConfig(RegistryRequestGroup regRequestGroup) {

        // The superclass's keys are added to the group first, then one request for this channel's
        // own keys.
        super.getConfig(regRequestGroup);

        Registry registry = m_main.m_session.getRegistryInstance();
        RegistryRequest regRequest = new RegistryRequest();
        regRequestGroup.add(regRequest);
        // Example: channel 2 gives the key "IO/Inputs/din2/Alarming".
        String section = "IO/Inputs/din" + m_channel + "/";

        regRequest.addKey(registry.getRegKey(section + "Alarming"));
        regRequest.addKey(registry.getRegKey(section + "Inversion"));
        regRequest.addKey(registry.getRegKey(section + "Latching"));
        regRequest.addKey(registry.getRegKey(section + "ShowCount"));
        regRequest.addKey(registry.getRegKey(section + "ShowAlarms"));
        regRequest.addKey(registry.getRegKey(section + "Count/Units"));
        regRequest.addKey(registry.getRegKey(section + "Count/Alarm1"));
        regRequest.addKey(registry.getRegKey(section + "Count/Limit1"));
        regRequest.addKey(registry.getRegKey(section + "Count/Alarm2"));
        regRequest.addKey(registry.getRegKey(section + "Count/Limit2"));

        // This object is added as a listener before subscribing, and the keys it receives are
        // handled in onRegistryKeyReceived.
        regRequest.addRegistryListener(this);

        try {
            // A timeout or a missing connection is printed and not rethrown, so the caller carries
            // on without this subscription.
            registry.subscribeRegistry(regRequest);
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets whether this input is in alarming or not
     */
    public boolean isAlarming() {
        return this.alarming;
    }

    /**
     * Gets whether this input is inverted or not
     */
    public boolean isInversion() {
        return this.inversion;
    }

    /**
     * Sets whether the input is to latching pulses or not
     */
    public void SetLatch(boolean latch) {

        // The text is set from the flag first and then restyled for the current state. State 1
        // gives red underlined "Clear Latch"; any other state gives black "Latching". Example:
        // latch true with m_state 1 ends as "Clear Latch".
        if (latch) {
            txtLatch.setText("<html>Latching</html>");
        } else {
            txtLatch.setText("");
        }

        if (m_state == 1) {
            if (!txtLatch.getText().equals("")) {
                txtLatch.setForeground(new Color(204, 0, 0));
                txtLatch.setText("<html><u>Clear Latch</u></html>");
            }
        } else {
            if (!txtLatch.getText().equals("")) {
                txtLatch.setForeground(new Color(0, 0, 0));
                txtLatch.setText("<html>Latching</html>");
            }
        }
    }

    private void resetLatch() {
        try {
            // Not being connected or logged in is printed, and the label is left unchanged here.
            m_main.m_session.getInput(m_channel).resetLatch();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (NotLoggedInException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets whether the input is to latching pulses or not
     */
    public boolean isLatching() {
        // Any non-empty text counts, so "Clear Latch" also reports true.
        return !txtLatch.getText().equals("");
    }

    /**
     * Set whether the Alarm and Count panel is to be shown or not
     */
    public void setShowAlarms(boolean b) {
        pnlInfo.setVisible(b);
    }

    /**
     * Checks whether the Alarm and Count panel is showing or not
     */
    public boolean isShowAlarms() {
        return pnlInfo.isVisible();
    }

    /**
     * Set whether the Count panel is to be shown or not
     */
    public void setShowCounter(boolean b) {
        pnlCounts.setVisible(b);
    }

    /**
     * Checks whether the Count panel is showing or not
     */
    public boolean isShowCounter() {
        return pnlCounts.isVisible();
    }

    /**
     * Set this input's count description
     */
    public void setCountDescription(String description) {
        txtCountDesc.setText(description);
    }

    /**
     * Get this input's count description
     */
    public String getCountDescription() {
        return txtCountDesc.getText();
    }

    /**
     * Sets an alarm enabled or not for this input, alarm parameter must be 1 or 2
     */
    public void setAlarmEnabled(int alarm, boolean enabled) {
        // Values other than 1 or 2 are ignored.
        switch (alarm) {
            case 1:
                txtAlarm1.setVisible(enabled);
                break;
            case 2:
                txtAlarm2.setVisible(enabled);
                break;
            default:
                break;
        }
    }

    /**
     * Checks whether an alarm is enabled or not for this input, alarm parameter must be 1 or 2
     */
    public boolean getAlarmEnabled(int alarm) {
        // Values other than 1 or 2 report false.
        switch (alarm) {
            case 1:
                return txtAlarm1.isVisible();
            case 2:
                return txtAlarm2.isVisible();
        }
        return false;
    }

    /**
     * Set one of the alarms for this input value change, alarm parameter must be 1 or 2
     */
    public void setAlarmLimit(int alarm, int limit) {
        // The limit is stored before the switch, so an alarm value other than 1 or 2 throws
        // ArrayIndexOutOfBoundsException. A limit of zero or less is kept but empties its label.
        // Example: (2, 500) stores 500 at index 1 and shows "Alarm 2 : 500".
        alarmLimits[alarm - 1] = limit;
        switch (alarm) {
            case 1:
                if (limit > 0) {
                    txtAlarm1.setText("Alarm 1 : " + limit);
                } else {
                    txtAlarm1.setText("");
                }
                break;
            case 2:
                if (limit > 0) {
                    txtAlarm2.setText("Alarm 2 : " + limit);
                } else {
                    txtAlarm2.setText("");
                }
                break;
        }
    }

    /**
     * Gets one of the alarms for this input value change, alarm parameter must be 1 or 2
     */
    public int getAlarmLimit(int alarm) {
        // The same index rule applies: only 1 and 2 are valid.
        return alarmLimits[alarm - 1];
    }

    public void setInput(Jr310InternalInput input) {
        try {
            // If getState throws, the previous m_state is kept and the display is redrawn from it.
            m_state = input.getState();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
        }
        // State 1 uses trueColor and any other state falseColor; the latch label follows the same
        // rule as SetLatch.
        if (m_state == 1) {
            pnlState.setBackground(trueColor);
            if (!txtLatch.getText().equals("")) {
                txtLatch.setForeground(new Color(204, 0, 0));
                txtLatch.setText("<html><u>Clear Latch</u></html>");
            }
        } else {
            pnlState.setBackground(falseColor);
            if (!txtLatch.getText().equals("")) {
                txtLatch.setForeground(new Color(0, 0, 0));
                txtLatch.setText("<html>Latching</html>");
            }
        }

        // m_state is used directly as an index into the description array.
        txtStateDesc.setText(m_state_description[m_state]);

        txtCount.setText(String.valueOf(input.m_count));

        // Font style 1 is bold and 0 is plain. An active alarm 1 is bold orange, an active alarm 2
        // bold red, and an inactive one plain green.
        if (input.m_countAlarm1 == 1) {
            txtAlarm1.setFont(new Font("MS Sans Serif", 1, 12));
            txtAlarm1.setForeground(new Color(204, 102, 0));
        } else {
            txtAlarm1.setFont(new Font("MS Sans Serif", 0, 12));
            txtAlarm1.setForeground(new Color(0, 102, 0));
        }
        if (input.m_countAlarm2 == 1) {
            txtAlarm2.setFont(new Font("MS Sans Serif", 1, 12));
            txtAlarm2.setForeground(new Color(204, 0, 0));
        } else {
            txtAlarm2.setFont(new Font("MS Sans Serif", 0, 12));
            txtAlarm2.setForeground(new Color(0, 102, 0));
        }
        // Records when this display was last updated from the input.
        lastChange = System.currentTimeMillis();
    }

    public void onMonitorPacketReceived(final java.util.EventObject evt, final Jr310Internals internals) {
    }

    public void onStateChange(final java.util.EventObject evt, Device device) {
        // Updates from any other device type are ignored.
        if (device instanceof Jr310InternalInput) {
            setInput((Jr310InternalInput) device);
        }
    }

    public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
        try {
            // Keys are matched by a path fragment found after position 0, and the first match
            // wins.
            if (regKey.getKey().indexOf("/ShowCount") > 0) {
                // Only the exact value "false" hides the counter, so an empty or other value shows
                // it.
                boolean b = !regKey.getValue().equals("false");
                setShowCounter(b);
            } else if (regKey.getKey().indexOf("/Count/Units") > 0) {
                setCountDescription(regKey.getValue());
            } else if (regKey.getKey().indexOf("/Count/Alarm1") > 0) {
                setAlarmEnabled(1, Boolean2.parseBoolean(regKey.getValue()));
            } else if (regKey.getKey().indexOf("/Count/Limit1") > 0) {
                // An empty limit is skipped. A non-numeric one throws NumberFormatException, which
                // the catch below prints.
                if (!regKey.getValue().equals("")) {
                    setAlarmLimit(1, Integer.parseInt(regKey.getValue()));
                }
            } else if (regKey.getKey().indexOf("/Count/Alarm2") > 0) {
                setAlarmEnabled(2, Boolean2.parseBoolean(regKey.getValue()));
            } else if (regKey.getKey().indexOf("/Count/Limit2") > 0) {
                if (!regKey.getValue().equals("")) {
                    setAlarmLimit(2, Integer.parseInt(regKey.getValue()));
                }
            } else if (regKey.getKey().indexOf("/Inversion") > 0) {
                this.inversion = Boolean2.parseBoolean(regKey.getValue());
            } else if (regKey.getKey().indexOf("/Alarming") > 0) {
                this.alarming = Boolean2.parseBoolean(regKey.getValue());
            } else if (regKey.getKey().indexOf("/ShowAlarms") > 0) {
                // As with ShowCount, only "false" hides the alarm panel.
                boolean b = !regKey.getValue().equals("false");
                setShowAlarms(b);
            } else if (regKey.getKey().indexOf("/Latching") > 0) {
                boolean b = Boolean2.parseBoolean(regKey.getValue());
                SetLatch(b);
            } else {
                // Keys not matched here go to the superclass's handler.
                super.onRegistryKeyReceived(regKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This sits outside the try, so the request status is updated for every key, even one that
        // failed.
        m_main.updateRequestStatus(configRequest);
    }

    public void onRegistryListReceived(EventObject evt, String parent, String[] nodes) {

    }
}
