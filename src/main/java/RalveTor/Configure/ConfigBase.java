package RalveTor.Configure;

import JalvoVo.Helpers.Boolean2;

import RalveTor.Configure.Table.JNIORTable;
import RalveTor.Jr310Main;

import java.util.EventObject;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Abstract Class which is extended by all classes which implement a config GUI.
 * Contains all the standard functions used by all config GUIs.
 * 
 * Constants used:
 * CONFIG_DIRTY_TIMEOUT				= 10 minute timeout to reload the config
 * 
 * Variables used:
 * m_main								= Main applet.
 * m_configListeners				= Vector with all the config listeners
 * m_configPanes						= Vector with all the config panes.
 * m_lastRefresh					= Time the last refresh occurred (Time the Config was loaded)
 * DEBUG									= DEBUG flag, off by default.
 * 
 */

public abstract class ConfigBase extends JPanel
   implements ConfigListener {

   private static final boolean DEBUG = false;
   /**
    * Ten minutes in milliseconds: 10 x 60 x 1000 = 600000.
    */
   public static final int CONFIG_DIRTY_TIMEOUT = 600000;

   protected Jr310Main m_main;

   /**
    * Instance fields, so each panel's vectors start empty.
    */
   protected Vector m_configListeners = new Vector();
   protected Vector m_configPanes = new Vector();

   private long m_lastRefresh = 0;

   /**
    * Constructor.
    * Calls parent constructor.
    * 
    * @param jr310Main
    */
   public ConfigBase(Jr310Main jr310Main) {
	   //Call the parent constructor
	   super();
   	
   	//set the MAIN process
   	m_main = jr310Main;
   	
   	// The main applet is always registered as a listener of every config panel.
   	addConfigListener(m_main);
   	
   	//Add this config panel to the vector of config panels
   	m_configPanes.add(this);
   }
      
   /**
    * Adds a listener for this config.
    * Ensures that the same listener was not added yet which would have caused duplicates.
    * 
    * @param lst
    * @return void
    */
   public void addConfigListener(ConfigListener lst) {
   	if(lst == null)
   		return;
 
   	//Make sure the listener doesnt already exist
   	for(int i=0; i<m_configListeners.size(); i++) {
      // Duplicates are detected with equals, so the same listener is added at most once.
      if(((ConfigListener)m_configListeners.elementAt(i)).equals(lst))
         return;
   	}
   	//Add the listener
   	m_configListeners.add(lst);
   }

   /**
    * 
    * Fires a thread to let the configlistener know a change has been made.
    * 
    * @return void
    */
   public void fireConfigChangeEvent() {
   	
   	// Each listener gets its own thread, so listeners run concurrently and in no fixed order.
   	for(int i=0; i<m_configListeners.size(); i++) {
   	  final int index = i;
 				//Create another thread so we can use all the listeners concurrently
   	  new Thread(new Runnable() { public void run() {
   	  	((ConfigListener)m_configListeners.elementAt(index)).onChangeMade(new EventObject(ConfigBase.this));
   	  }}).start();
   	}
   }	
   
   /**
    * Fires a thread to all listeners to me,
    * to undo their changes
    * and reload config with the old state.
    * 
    * @return void
   */
   public void fireConfigChangesUndoneEvent() {
   	for(int i=0; i<m_configListeners.size(); i++) {
   	  final int index = i;
 				//Create another thread so we can use all the listeners concurrently
   	  new Thread(new Runnable() { public void run() {
   	  	((ConfigListener)m_configListeners.elementAt(index)).onChangesUndone(new EventObject(ConfigBase.this));
   	  }}).start();
   	}
   }
   
   /**
    * Ensures that this tab will be totally reloaded at its next view.
    */
   public void invalidateConfig() {
   	// A refresh time of 0 makes isInvalidConfig return true on its next call.
   	m_lastRefresh = 0;
   }
   
   /**
    * Announces that this tab is valid now,
    * so it shouldn't refresh on the next view.
    */
   public void validateConfig() {
   	m_lastRefresh = System.currentTimeMillis();
   }
   
   
   /**
    * Determines whether this tab should be reloaded at its next view.
    * return true if user must wait for a reload;
    * return false if on next view they will see us.
    * 
    * @return boolean
    */
   public boolean isInvalidConfig() {
   	// Invalid once more than CONFIG_DIRTY_TIMEOUT has passed since validateConfig, e.g. refreshed
   	// at time t, invalid from t + 600001 ms.
   	boolean isInvalid = (System.currentTimeMillis()-CONFIG_DIRTY_TIMEOUT>m_lastRefresh);
   	
   	return isInvalid;
   }
   
   //Child classes must be able to load, unload, save, and cancel config changes.
   public abstract void getConfig(boolean explicit);
   public abstract void unloadConfig();
   public abstract boolean saveChanges();
   public abstract void cancelChanges();
   
   /**
    * Takes the boolean field and string field of an email task
    * in a JNIOR table and combines the values if needed.
    * 
    * @param table
    * @param row
    * @param col
    * @return String
    */
   protected String getEmailValue(JNIORTable table, int row, int col) {
   
   	// Examples: enabled with "<default>" gives "enabled"; enabled with "p1" gives "enabled,p1";
   	// disabled with "p1" gives ",p1"; disabled with "<default>" gives "".
   	String regVal = "";
   	
  			boolean enabled = false;
  			try {
  				// A value that cannot be parsed is logged and treated as disabled.
  				enabled = new Boolean2(table.getValueAt(row, col).toString(), 1).booleanValue();
  			}catch(Exception ex) {
  				ex.printStackTrace();
  			}
  			if(enabled)
  				regVal = "enabled";

  			String profile = "";
  			try {
  				// A null profile cell counts as an empty profile.
  				profile = table.getValueAt(row, col+1).toString();
  			}catch(NullPointerException ex) {
  			}
  			regVal += ","+profile;
  			// Every "<default>" is removed, wherever it appears in the combined value.
  			regVal = regVal.replace("<default>", "");
        if(regVal.equals("enabled,"))
            regVal = "enabled";
        if(regVal.equals(","))
            regVal = "";
   	
   	return regVal;
   }
   


   /**
    * Takes an object and adds it at whatever column and row specified.
    * 
    * @param table
    * @param row
    * @param col
    * @param val
    * @return void
    */
   public void setTableData(JNIORTable table, int row, int col, Object val) {
  		table.setDataAt(row, col, val);
   }
   
   public void setColumnWidth(JTable pTable, int pColumn, int pWidth)
   {
      TableColumnModel colModel = pTable.getColumnModel();
      colModel.getColumn(pColumn).setPreferredWidth(pWidth);
      
   }
   
   /**
    * When a table changes, it fires an event to tell any config pane listeners that a change has occured.
    * 
    * @param evt
    * @return void
    */
   public void onChangeMade(EventObject evt) {
  			// The event source must be a JNIORTable; any other source type throws on this cast.
  			JNIORTable tbl = (JNIORTable)evt.getSource();
  			if(tbl == null)
  				return;
  			// Only tables with pending data changes are passed on to listeners.
  			if(tbl.getDataChange().size() == 0)
  				return;
  			fireConfigChangeEvent();
   }
   
   /**
    * This gets called when a change was made by a table, but the changes were undone.
    * This causes an update so that all panels can get back to the most recent setting.
    * 
    * @param evt
    * @return void
    */
   public void onChangesUndone(EventObject evt) {
   	// Undo events are forwarded to all listeners without checking the source.
   	fireConfigChangesUndoneEvent();
   }
}
