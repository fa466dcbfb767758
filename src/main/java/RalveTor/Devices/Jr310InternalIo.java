/*
 * Builds a bordered Swing panel for one numbered I/O channel, with its description, a coloured
 * state box, a count, an hour meter and an info area, for subclasses to fill in. getConfig
 * subscribes to the channel's registry keys with this panel as listener. Each key that arrives is
 * sent by onRegistryKeyReceived to a setter that updates the labels or the visibility, and each
 * arrival is reported back through the stored request group. The two reset buttons call into the
 * main application's session and show hints on the shared status bar. m_state and IO start at
 * defaults and are set outside this class.
 */
package RalveTor.Devices;

import JalvoVo.Devices.Jr310InternalInput;
import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Helpers.StatusBar.StatusBarData;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Jr310Main;

import java.awt.Color;

public abstract class Jr310InternalIo extends javax.swing.JPanel implements RegistryListener{
	
	private final static boolean DEBUG = false;
	
	/**
	 * Shared by every panel and not final, so reassigning it changes the default colour for all
	 * instances; trueColor and falseColor hold this panel's current choice, which invertColors can
	 * swap.
	 */
	protected static Color TRUECOLOR = new Color(102,255,102);
	protected static Color FALSECOLOR = new Color(255,102,102);
	protected Color trueColor = TRUECOLOR;
	protected Color falseColor = FALSECOLOR;
	
	/** Reference to the main application. */
	protected Jr310Main m_main;
	
	/** I/O Description. */
	protected String m_description = "";
	
	/**
	 * Index 0 holds the text for state 0 (off/open), index 1 the text for state 1 (on/closed); the
	 * constructor fills them with "Open" and "Closed".
	 */
	protected String[] m_state_description = new String[2];
	
	/** I/O Channel. */
	protected short m_channel;
	
	/** I/O Current State. */
	protected int m_state;
	
	/** First count alarm. */
	protected int m_count_alarm1;
	
	/** Second count alarm. */
	protected int m_count_alarm2;
	
	/**
	 * Kept from getConfig so that onRegistryKeyReceived can report each received key against the
	 * same request group.
	 */
	protected RegistryRequestGroup configRequest;
	
	protected long lastChange = -999;
	
	/** Current type of I/O. */
	protected int IO = -1;
	
	
	/**
	 * Put in front of m_description whenever the description label is rebuilt; empty by default,
	 * so the label then shows only the description.
	 */
	protected String descriptionPrefix = "";
	
	
	public Jr310InternalIo(Jr310Main main, short channel)
	{
			// m_main must be set before the status bar calls below, and initComponents must run
			// before txtDescription and the buttons are used.
			m_main = main;
			m_channel = channel;
			m_state_description[0] = new String("Open");
			m_state_description[1] = new String("Closed");
			// Create the appearance of the panel.
			initComponents();
			// Placeholder label such as "   3 - " for channel 3; it is replaced as soon as
			// setDescription or setDescriptionPrefix rebuilds the text.
			txtDescription.setText("   " + channel + " - ");
			m_main.m_statusBar.addStatusBarInfo(new StatusBarData(btnClearHourMeter,"Click here to Reset the Usage Meter"));
	    	m_main.m_statusBar.addStatusBarInfo(new StatusBarData(btnClearCounter,"Click here to Reset the Counter"));
	}
	
	
	public void getConfig(RegistryRequestGroup regRequestGroup){
		// Stored before the subscription so that key callbacks can report against this group.
		configRequest = regRequestGroup;
		Registry registry = m_main.m_session.getRegistryInstance();
		RegistryRequest regRequest = new RegistryRequest();
		regRequestGroup.add( regRequest );
		String section = null;
		// Picks the registry folder from the concrete subclass, e.g. an input on channel 2 reads
		// "IO/Inputs/din2/Desc" and an output on channel 2 reads "IO/Outputs/rout2/Desc".
		if (this instanceof Jr310Input){
			section = "IO/Inputs/din"+m_channel+"/";
		}
		else if (this instanceof Jr310Output){
			section = "IO/Outputs/rout"+m_channel+"/";
		}

		regRequest.addKey( registry.getRegKey(section+"Desc"));
		regRequest.addKey( registry.getRegKey(section+"ClosedDesc"));
		regRequest.addKey( registry.getRegKey(section+"OpenDesc"));
		regRequest.addKey( registry.getRegKey(section+"Enabled"));
		regRequest.addKey( registry.getRegKey(section+"$HourMeter"));
		regRequest.addKey( registry.getRegKey(section+"ShowUsageMeter"));
		regRequest.addKey( registry.getRegKey(section+"ShowControls"));
		
		// The listener is registered before subscribing, so keys delivered in reply reach
		// onRegistryKeyReceived.
		regRequest.addRegistryListener( this );
		try {						
			// Timeout and not-connected errors are only printed, not thrown; the request has
			// already been added to the group, but no keys arrive for it.
			registry.subscribeRegistry(regRequest);						
		} catch( CommandTimeoutException ex ) {ex.printStackTrace();
		} catch( NotYetConnectedException ex ) {ex.printStackTrace();
		}
	}
	
	/**
	 * Both reset buttons need an access level of at least 128: level 127 disables them, 128 or
	 * higher enables them.
	 */
	public void enableControls(int level){
		btnClearCounter.setEnabled(level >= 128);
		btnClearHourMeter.setEnabled(level >= 128);
	}
	
	
	/**
	 * Hides the whole panel instead of greying it out, so a channel marked disabled in the
	 * registry disappears from the layout.
	 */
	public void setEnabled(boolean b){
		setVisible(b);
	}
	
	
	/**
	 * Mirrors setEnabled by reporting visibility instead of the Swing enabled flag.
	 */
	public boolean isEnabled(){
		return isVisible();
	}
	
	
	public void setDescriptionPrefix(String prefix){
		this.descriptionPrefix = prefix;
		txtDescription.setText(this.descriptionPrefix + m_description);
	}
	
	
	/** Assign the I/O description. */
	public void setDescription(String description)
	{
		m_description = description;
		txtDescription.setText(this.descriptionPrefix + m_description);
	}
	
	
	public String getDescription(){
		return m_description;
	}
	
	
	/** Assign the description associated with the On state. */
	public void setOnText(String s)
	{
		m_state_description[1] = s;
		// The label is only refreshed when the channel is currently in state 1; otherwise the text
		// is just stored for later.
		if (m_state == 1)
		{
			txtStateDesc.setText(s);
		}
	}
	
	
	/** Assign the description associated with the Off state. */
	public void setOffText(String s)
	{
		m_state_description[0] = s;
		if (m_state == 0)
		{
			txtStateDesc.setText(s);
		}
	}
	
	
	/** Get the string associated with the On state. */
	public String getOnText()
	{
		return m_state_description[1];
	}
	
	
	/** Get the string associated with the Off state. */
	public String getOffText()
	{
		return m_state_description[0];
	}
	
	/** This method is called from within the constructor to initialize the form.
	 */
  private void initComponents() {//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    jPanel7 = new javax.swing.JPanel();
    jPanel1 = new javax.swing.JPanel();
    txtDescription = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    pnlState = new javax.swing.JPanel();
    txtStateDesc = new javax.swing.JLabel();
    pnlAction = new javax.swing.JPanel();
    jPanel4 = new javax.swing.JPanel();
    jPanel5 = new javax.swing.JPanel();
    pnlCounts = new javax.swing.JPanel();
    jPanel14 = new javax.swing.JPanel();
    txtCountDesc = new javax.swing.JLabel();
    txtCount = new javax.swing.JLabel();
    btnClearCounter = new javax.swing.JButton();
    pnlUsageMeter = new javax.swing.JPanel();
    jPanel15 = new javax.swing.JPanel();
    jLabel5 = new javax.swing.JLabel();
    txtHourMeter = new javax.swing.JLabel();
    btnClearHourMeter = new javax.swing.JButton();
    pnlInfo = new javax.swing.JPanel();
    jPanel10 = new javax.swing.JPanel();
    lblInfoHeader = new javax.swing.JLabel();
    pnlInfoDetails = new javax.swing.JPanel();

    setLayout(new java.awt.BorderLayout());

    setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
    jPanel7.setLayout(new java.awt.BorderLayout());

    jPanel7.setPreferredSize(new java.awt.Dimension(195, 20));
    jPanel1.setLayout(new java.awt.BorderLayout());

    jPanel1.setBackground(new java.awt.Color(153, 204, 255));
    jPanel1.setMinimumSize(new java.awt.Dimension(50, 15));
    jPanel1.setPreferredSize(new java.awt.Dimension(150, 15));
    txtDescription.setFont(new java.awt.Font("MS Sans Serif", 1, 14));
    jPanel1.add(txtDescription, java.awt.BorderLayout.CENTER);

    jPanel7.add(jPanel1, java.awt.BorderLayout.CENTER);

    jPanel2.setLayout(new java.awt.BorderLayout());

    pnlState.setLayout(new java.awt.BorderLayout());

    // Starts in the same colour as FALSECOLOR, matching the initial state 0.
    pnlState.setBackground(new java.awt.Color(255, 102, 102));
    pnlState.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    pnlState.setPreferredSize(new java.awt.Dimension(75, 15));
    txtStateDesc.setFont(new java.awt.Font("MS Sans Serif", 0, 12));
    txtStateDesc.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    // Since m_state starts at 0, a later setOffText or setStateDescription(false, ...) replaces
    // this text.
    txtStateDesc.setText("Off");
    pnlState.add(txtStateDesc, java.awt.BorderLayout.CENTER);

    jPanel2.add(pnlState, java.awt.BorderLayout.WEST);

    pnlAction.setLayout(new java.awt.BorderLayout());

    pnlAction.setBackground(new java.awt.Color(225, 225, 225));
    pnlAction.setPreferredSize(new java.awt.Dimension(75, 15));
    jPanel2.add(pnlAction, java.awt.BorderLayout.CENTER);

    jPanel7.add(jPanel2, java.awt.BorderLayout.EAST);

    add(jPanel7, java.awt.BorderLayout.NORTH);

    jPanel4.setLayout(new java.awt.GridLayout(1, 0));

    jPanel4.setBackground(new java.awt.Color(255, 255, 255));
    jPanel5.setLayout(new java.awt.GridLayout(1, 0));

    jPanel5.setBackground(new java.awt.Color(255, 255, 255));
    pnlCounts.setLayout(new java.awt.BorderLayout());

    pnlCounts.setOpaque(false);
    jPanel14.setLayout(new java.awt.GridLayout(2, 0));

    jPanel14.setOpaque(false);
    txtCountDesc.setFont(new java.awt.Font("MS Sans Serif", 0, 12));
    txtCountDesc.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    txtCountDesc.setText("Counts");
    jPanel14.add(txtCountDesc);

    txtCount.setFont(new java.awt.Font("MS Sans Serif", 0, 12));
    txtCount.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    txtCount.setText("0");
    jPanel14.add(txtCount);

    pnlCounts.add(jPanel14, java.awt.BorderLayout.CENTER);

    btnClearCounter.setBackground(new java.awt.Color(200, 200, 200));
    btnClearCounter.setFont(new java.awt.Font("MS Sans Serif", 0, 12));
    btnClearCounter.setText("R");
    btnClearCounter.setMargin(new java.awt.Insets(2, 2, 2, 2));
    // The reset buttons share one status bar hint mechanism: on mouse enter the event source is
    // looked up among the entries the constructor registered.
    btnClearCounter.setPreferredSize(new java.awt.Dimension(20, 10));
    btnClearCounter.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnClearCounterActionPerformed(evt);
      }
    });
    btnClearCounter.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        setStatusBar(evt);
      }
      public void mouseExited(java.awt.event.MouseEvent evt) {
        clearStatusBar(evt);
      }
    });
    pnlCounts.add(btnClearCounter, java.awt.BorderLayout.EAST);

    jPanel5.add(pnlCounts);

    pnlUsageMeter.setLayout(new java.awt.BorderLayout());

    pnlUsageMeter.setOpaque(false);
    jPanel15.setLayout(new java.awt.GridLayout(2, 0));

    jPanel15.setOpaque(false);
    jLabel5.setFont(new java.awt.Font("MS Sans Serif", 0, 12));
    jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel5.setText("Hours");
    jPanel15.add(jLabel5);

    txtHourMeter.setFont(new java.awt.Font("MS Sans Serif", 0, 12));
    txtHourMeter.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    txtHourMeter.setText("0");
    jPanel15.add(txtHourMeter);

    pnlUsageMeter.add(jPanel15, java.awt.BorderLayout.CENTER);

    btnClearHourMeter.setBackground(new java.awt.Color(200, 200, 200));
    btnClearHourMeter.setFont(new java.awt.Font("MS Sans Serif", 0, 12));
    btnClearHourMeter.setText("R");
    btnClearHourMeter.setMargin(new java.awt.Insets(2, 2, 2, 2));
    btnClearHourMeter.setPreferredSize(new java.awt.Dimension(20, 10));
    btnClearHourMeter.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnClearHourMeterActionPerformed(evt);
      }
    });
    btnClearHourMeter.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        setStatusBar(evt);
      }
      public void mouseExited(java.awt.event.MouseEvent evt) {
        clearStatusBar(evt);
      }
    });
    pnlUsageMeter.add(btnClearHourMeter, java.awt.BorderLayout.EAST);

    jPanel5.add(pnlUsageMeter);

    jPanel4.add(jPanel5);

    pnlInfo.setLayout(new java.awt.GridLayout(2, 0));

    pnlInfo.setBackground(new java.awt.Color(255, 255, 255));
    jPanel10.setLayout(new java.awt.BorderLayout());

    jPanel10.setOpaque(false);
    jPanel10.setPreferredSize(new java.awt.Dimension(44, 15));
    lblInfoHeader.setFont(new java.awt.Font("MS Sans Serif", 0, 12));
    lblInfoHeader.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jPanel10.add(lblInfoHeader, java.awt.BorderLayout.CENTER);

    pnlInfo.add(jPanel10);

    pnlInfoDetails.setLayout(new java.awt.GridLayout(1, 0));

    pnlInfoDetails.setOpaque(false);
    pnlInfo.add(pnlInfoDetails);

    jPanel4.add(pnlInfo);

    add(jPanel4, java.awt.BorderLayout.CENTER);

  }
  // </editor-fold>//GEN-END:initComponents
  
  private void clearStatusBar(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_clearStatusBar
    // Shared by both reset buttons on mouse exit.
    m_main.m_statusBar.clearStatusBarText();
  }
  
  private void setStatusBar(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_setStatusBar
    // The source button is passed so the status bar can show the hint that was registered for it.
    m_main.m_statusBar.setStatusBarText(evt.getSource());
  }
  
  private void btnClearHourMeterActionPerformed(java.awt.event.ActionEvent evt){//GEN-FIRST:event_btnClearHourMeterActionPerformed
    // The session call can throw before the label is reset, so on a not-connected or not-logged-in
    // failure the display keeps its old value.
    try {
      // 0 = input, 1 = output
      if (IO == 0){
        m_main.m_session.getInput(m_channel).clearUsageMeter();
      } else if (IO == 1){
        m_main.m_session.getOutput(m_channel).clearUsageMeter();
      }
      // Reached whenever no exception is thrown, including when IO is still -1 and neither branch
      // ran.
      txtHourMeter.setText("0.00");
    } catch(NotYetConnectedException ex) {
      ex.printStackTrace();
    } catch(NotLoggedInException ex) {
      ex.printStackTrace();
    }
  }//GEN-LAST:event_btnClearHourMeterActionPerformed
  
  
  private void btnClearCounterActionPerformed(java.awt.event.ActionEvent evt){//GEN-FIRST:event_btnClearCounterActionPerformed
    try {
      // Always goes through the session's input lookup for this channel; the txtCount label is not
      // changed here, so the new count has to be shown by other code.
      m_main.m_session.getInput(m_channel).clearCounter();
    } catch(NotYetConnectedException ex) {
      ex.printStackTrace();
    } catch(NotLoggedInException ex) {
      ex.printStackTrace();
    }
  }//GEN-LAST:event_btnClearCounterActionPerformed
  
  public void setCountDescription(String description){
    txtCountDesc.setText(description);
  }
  
  /**
   * Assign the Hour meter value.
   */
  public void setHourMeter(String hourMeter){
    // An empty value from the registry is shown as "0.00"; the argument must not be null, since
    // compareTo is called on it.
    if (hourMeter.compareTo("") == 0){
      hourMeter = "0.00";
    }
    txtHourMeter.setText(hourMeter);
  }
  
  
  /**
   * Assign the Alarms.
   */
  public void setAlarm(Jr310InternalInput input){
    // Copies both count alarm limits from the given input object; only this copy is stored in the
    // panel.
    m_count_alarm1 = input.m_countAlarm1;
    m_count_alarm2 = input.m_countAlarm2;
  }

  
  public void setStateDescription(boolean state, String description){
    // An empty description falls back to the default, e.g. state true with "" becomes "Closed" and
    // false with "" becomes "Open".
    if (description.equals("")){
      description = state ? "Closed" : "Open";
    }
    if (state){
      setOnText(description);
    }else{
      setOffText(description);
    }
    // Shows the text when the described state matches the current one: state true matches m_state
    // 1, and state false matches any other m_state, e.g. false with m_state 0 gives false == false
    // and the label is set.
    if (state == (m_state == 1)){
      txtStateDesc.setText(description);  
    }
  }
  
  
  public void invertColors(boolean b){
    // Swaps which colour stands for each state, e.g. with b true and m_state 1 the box turns
    // FALSECOLOR (255,102,102).
    if (b){
      falseColor = TRUECOLOR;
      trueColor = FALSECOLOR;
    }else{
      trueColor = TRUECOLOR;
      falseColor = FALSECOLOR;
    }
    // Repaints the state box at once, so the inversion shows without waiting for a state change.
    pnlState.setBackground( m_state == 1 ? trueColor : falseColor);
  }

  
  public void setEnableUserControls(boolean enable){
    // Unlike enableControls, this takes the decision directly and applies no access level check.
    btnClearCounter.setEnabled(enable);
    btnClearHourMeter.setEnabled(enable);
  }
  
  
  public void setShowControls(boolean b){
    btnClearCounter.setVisible(b);
    btnClearHourMeter.setVisible(b);
  }
  
  
  public boolean isShowControls(){
    // True only when both reset buttons are visible; setShowControls always changes the two
    // together.
    return btnClearCounter.isVisible() && btnClearHourMeter.isVisible();
  }
  
  
  public void setShowUsageMeter(boolean b){
    pnlUsageMeter.setVisible(b);
  }
  
  
  public boolean isShowUsageMeter(){
    return pnlUsageMeter.isVisible();
  }
  

  public void onRegistryKeyReceived(RegistryKey regKey){
    // Keys are matched by substring in this order, and the first match wins; "/ClosedDesc" and
    // "/OpenDesc" do not contain "/Desc", so they reach their own branches.
    if (regKey.getKey().indexOf("/Desc") > 0){
      this.setDescription(regKey.getValue());
    }else if (regKey.getKey().indexOf("/ClosedDesc") > 0){
      this.setStateDescription(true, regKey.getValue());
    }else if (regKey.getKey().indexOf("/OpenDesc") > 0){
      this.setStateDescription(false, regKey.getValue());
    }else if (regKey.getKey().indexOf("/Desc") > 0){
      this.setDescription(regKey.getValue());
    }else if (regKey.getKey().indexOf("/$HourMeter") > 0){
      this.setHourMeter(regKey.getValue());
    }else if (regKey.getKey().indexOf("/Enabled") > 0){
      // Any value other than exactly "false" counts as true, e.g. "False" or "" enables the panel.
      boolean b = !regKey.getValue().equals("false");
      this.setEnabled(b);
    }else if (regKey.getKey().indexOf("/ShowControls") > 0){
      boolean b = !regKey.getValue().equals("false");
      this.setShowControls(b);
    }else if (regKey.getKey().indexOf("/ShowUsageMeter") > 0){
      boolean b = !regKey.getValue().equals("false");
      this.setShowUsageMeter(b);
    }else{
      Debug.log("Unhandled key: "+regKey.toString());
    }
    // Runs after every key, handled or not, so the main application can follow how much of
    // configRequest has arrived.
    m_main.updateRequestStatus(configRequest);
  }
  
  
  /**
   * Only single keys are subscribed, so list replies are ignored.
   */
  public void onRegistryListReceived(String parent, String[] nodes){
  }
  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  public javax.swing.JButton btnClearCounter;
  /**
   * Public so the constructor's status bar entries and outside code can reach the reset buttons.
   */
  public javax.swing.JButton btnClearHourMeter;
  private javax.swing.JLabel jLabel5;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel10;
  private javax.swing.JPanel jPanel14;
  private javax.swing.JPanel jPanel15;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JPanel jPanel7;
  protected javax.swing.JLabel lblInfoHeader;
  protected javax.swing.JPanel pnlAction;
  protected javax.swing.JPanel pnlCounts;
  protected javax.swing.JPanel pnlInfo;
  protected javax.swing.JPanel pnlInfoDetails;
  protected javax.swing.JPanel pnlState;
  protected javax.swing.JPanel pnlUsageMeter;
  protected javax.swing.JLabel txtCount;
  protected javax.swing.JLabel txtCountDesc;
  protected javax.swing.JLabel txtDescription;
  /**
   * Private, so the hour meter text changes only through setHourMeter and the reset handler.
   */
  private javax.swing.JLabel txtHourMeter;
  protected javax.swing.JLabel txtStateDesc;
  // End of variables declaration//GEN-END:variables
  
}
