/*
 * Edits which email profile, if any, each device event sends, and edits the fields of the named
 * email profiles, all stored in the session's registry. getConfig reads one "Events/<row label
 * without spaces>/Email" key per event row on a background thread, and onRegistryKeyReceived fills
 * the events table as each key arrives. Picking a profile in the list copies that profile's
 * EmailBlock from m_main.emailBlockHash into the profiles table and writes the profile's name into
 * column 1's header. saveChanges writes changed event rows back as "enabled,profile" strings and
 * commits changed profile fields to the EmailBlock named by that header. cancelChanges instead
 * reverts both tables' buffered edits.
 */
package RalveTor.Configure;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.Boolean2;
import JalvoVo.Helpers.Email.EmailBlock;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;

import RalveTor.Configure.Table.JNIORTable;
import RalveTor.Jr310Main;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class ConfigEvents extends ConfigBase implements RegistryListener
{
    private final static boolean DEBUG=false;
    /**
     * Pixel widths indexed by column number; initComponents reads one entry per table column, so
     * each array needs at least as many entries as its table has columns or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private final static int[] EVENTS_COL_SIZE={75,50,175,175,175,225,225,225,225,225};
    private final static int[] PROFILES_COL_SIZE={125,200};
    /**
     * Row indexes into the profiles table; they must match the order of the row labels in
     * initComponents (To Address at 0 through Attachments at 7), because loadEmailBlock and
     * saveChanges address cells by these numbers.
     */
    private final static int TO_ADDRESS_ROW=0;
    private final static int CC_ADDRESS_ROW=1;
    private final static int BCC_ADDRESS_ROW=2;
    private final static int SUBJECT_ROW=3;
    private final static int MESSAGE_ROW=4;
    private final static int MESSAGE_FILE_ROW=5;
    private final static int HTML_MESSAGE_FILE_ROW=6;
    private final static int ATTACHMENTS_ROW=7;
    
    /** Creates new form ConfigEvents */
    public ConfigEvents(Jr310Main main)
    {
        super(main);
        initComponents();
        // Registered only after initComponents, since that is where both tables are created.
        table_config_events.addConfigListener(this);
        table_config_profiles.addConfigListener(this);
    }
    
    /**
     * The list shows "<default>" for the default profile; lst_profilesValueChanged and
     * btn_remove_profileActionPerformed rely on that exact text.
     */
    public void setProfilesModel(DefaultComboBoxModel model)
    {
        lst_profiles.setModel(model);
    }
    
    /**
     * Copies the eight fields of the named EmailBlock into column 1 of the profiles table. The
     * name must already be a key in emailBlockHash, otherwise emailBlock is null and the first
     * getter throws NullPointerException; getConfig stores the "default" entry before it calls
     * this.
     */
    private void loadEmailBlock(String blockName)
    {
        EmailBlock emailBlock=(EmailBlock)m_main.emailBlockHash.get(blockName);
        setTableData(table_config_profiles,TO_ADDRESS_ROW,1,emailBlock.getToAddress());
        setTableData(table_config_profiles,CC_ADDRESS_ROW,1,emailBlock.getCcAddress());
        setTableData(table_config_profiles,BCC_ADDRESS_ROW,1,emailBlock.getBccAddress());
        setTableData(table_config_profiles,SUBJECT_ROW,1,emailBlock.getSubject());
        setTableData(table_config_profiles,MESSAGE_ROW,1,emailBlock.getMessage());
        setTableData(table_config_profiles,MESSAGE_FILE_ROW,1,emailBlock.getMessageFile());
        setTableData(table_config_profiles,HTML_MESSAGE_FILE_ROW,1,emailBlock.getHtmlMessageFile());
        setTableData(table_config_profiles,ATTACHMENTS_ROW,1,emailBlock.getAttachments());
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        panel_config_events = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jScrollPane9 = new javax.swing.JScrollPane();
        table_config_profiles = new JNIORTable();
        jScrollPane8 = new javax.swing.JScrollPane();
        table_config_events = new JNIORTable();
        jPanel34 = new javax.swing.JPanel();
        lst_profiles = new javax.swing.JList();
        btn_add_profile = new javax.swing.JButton();
        btn_remove_profile = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        panel_config_events.setLayout(new java.awt.BorderLayout());

        jPanel7.setLayout(new java.awt.BorderLayout(5, 0));

        jScrollPane9.setBorder(null);
        jScrollPane9.setPreferredSize(new java.awt.Dimension(454, 155));
        // Column 0 holds fixed row labels and column 1 the values; column 1's header is later
        // replaced with the shown profile's name, which saveChanges reads back as the
        // emailBlockHash key.
        table_config_profiles.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"To Address", null},
                {"CC Address", null},
                {"BCC Address", null},
                {"Subject", null},
                {"Message", null},
                {"Message File", null},
                {"HTML Message File", null},
                {"Attachments", null}
            },
            new String [] {
                " ", "default"
            }
        ) {
            // Both arrays are indexed by column, so every row shares the same class and
            // editability.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, true
            };
            
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
            
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Auto-resize is off so the fixed widths set just below are kept rather than stretched to
        // the viewport.
        table_config_profiles.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        table_config_profiles.setRowSelectionAllowed(false);
        table_config_profiles.getTableHeader().setReorderingAllowed(false);
        for (int i = 0; i < table_config_profiles.getColumnCount(); i++)
            setColumnWidth(table_config_profiles,i,PROFILES_COL_SIZE[i]);
    
        jScrollPane9.setViewportView(table_config_profiles);

        jPanel7.add(jScrollPane9, java.awt.BorderLayout.CENTER);

        jScrollPane8.setBorder(null);
        jScrollPane8.setPreferredSize(new java.awt.Dimension(454, 130));
        // Row labels with spaces removed become registry path segments, e.g. "On Alarm1" gives
        // "Events/OnAlarm1/Email". onRegistryKeyReceived writes to rows 0 to 5 in this order, and
        // getConfig reads exactly six rows, so adding or reordering rows needs changes in both
        // places.
        table_config_events.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"On Boot", null, null},
                {"On Alarm", null, null},
                {"On Alarm1", null, null},
                {"On Alarm2", null, null},
                {"On Usage", null, null},
                {"On Config", null, null}
            },
            new String [] {
                "Event Name", "Enabled", "Profile"
            }
        ) {
            // The Boolean class makes column 1 render as a check box; column 2 is plain Object
            // until getConfig installs a combo box editor on it.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Boolean.class, java.lang.Object.class
            };
            boolean[] canEdit = new boolean [] {
                false, true, true
            };
            
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
            
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        table_config_events.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        table_config_events.setRowSelectionAllowed(false);
        table_config_events.getTableHeader().setReorderingAllowed(false);
        for (int i = 0; i < table_config_events.getColumnCount(); i++)
            setColumnWidth(table_config_events,i,EVENTS_COL_SIZE[i]);
    
        jScrollPane8.setViewportView(table_config_events);

        // Layout: events table along the top, profiles table in the centre, profile list with its
        // buttons on the left.
        jPanel7.add(jScrollPane8, java.awt.BorderLayout.NORTH);

        jPanel34.setLayout(new java.awt.GridBagLayout());

        // Single selection means getSelectedValue names exactly the one profile that loading and
        // removal act on.
        lst_profiles.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // A preferred height of 0, together with weighty and fill BOTH below, lets the list take
        // whatever vertical space the buttons leave.
        lst_profiles.setPreferredSize(new java.awt.Dimension(150, 0));
        lst_profiles.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lst_profilesValueChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.weighty = 2.0;
        jPanel34.add(lst_profiles, gridBagConstraints);

        btn_add_profile.setBackground(new java.awt.Color(200, 200, 200));
        btn_add_profile.setText("Add Email Profile");
        btn_add_profile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_add_profileActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel34.add(btn_add_profile, gridBagConstraints);

        btn_remove_profile.setBackground(new java.awt.Color(200, 200, 200));
        btn_remove_profile.setText("Remove Email Profile");
        btn_remove_profile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_remove_profileActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel34.add(btn_remove_profile, gridBagConstraints);

        jPanel7.add(jPanel34, java.awt.BorderLayout.WEST);

        panel_config_events.add(jPanel7, java.awt.BorderLayout.CENTER);

        add(panel_config_events, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents
    
    /**
     * Does nothing when no profile is selected and refuses "<default>". After OK it removes the
     * "Email/<name>" registry folder and only then calls m_main.removeProfile, so if the registry
     * call throws, the list keeps the entry and the exception is only printed. Selecting index 0
     * afterwards fires lst_profilesValueChanged, which loads that profile into the table.
     */
    private void btn_remove_profileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_remove_profileActionPerformed
    {//GEN-HEADEREND:event_btn_remove_profileActionPerformed
        Object selected_val=lst_profiles.getSelectedValue();
        if (selected_val==null) return;
        String profileName=selected_val.toString();
        if (profileName.equals("<default>"))
        {
            JOptionPane.showMessageDialog(this,"The default profile cannot be deleted");
            return;
        }
        if (JOptionPane.showConfirmDialog(this,
            "Are you usure you want to delete the email profile for "+
            profileName,"Confirm Delete",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
        {
            try
            {
                Registry registry=m_main.m_session.getRegistryInstance();
                registry.removeFolder("Email/"+profileName);
                m_main.removeProfile(profileName);
                if (lst_profiles.getModel().getSize()>0)
                    lst_profiles.setSelectedIndex(0);
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
            }
        }
    }//GEN-LAST:event_btn_remove_profileActionPerformed
    
    private void btn_add_profileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_add_profileActionPerformed
    {//GEN-HEADEREND:event_btn_add_profileActionPerformed
        // Prompts again after each rejected name until a valid name or Cancel, which returns null.
        // '/' is rejected because the name becomes a path segment under "Email/"; a space is
        // rejected as well.
        while (true)
        {
            String new_profile=JOptionPane.showInputDialog(this,
                "Enter the name of the new profile\nNo spaces allowed",
                "Enter the name of the new value",JOptionPane.WARNING_MESSAGE);
            if (new_profile==null) return;
            if (new_profile.indexOf('/')>=0 || new_profile.indexOf(' ')>=0)
            {
                JOptionPane.showMessageDialog(this,
                    "The '/' and space characters are not allowed.",
                    "Invalid characters",JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                m_main.addProfile(new_profile);
                return;
            }
        }
    }//GEN-LAST:event_btn_add_profileActionPerformed
    
    /**
     * If saving is possible and the profiles table has buffered edits, the user is asked first.
     * YES saves and stops if the save fails. NO and CANCEL return before the new profile is
     * loaded, so the previous profile's values stay in the table. Closing the dialog returns
     * CLOSED_OPTION, which matches no case and falls through to loading.
     */
    private void lst_profilesValueChanged(javax.swing.event.ListSelectionEvent evt)//GEN-FIRST:event_lst_profilesValueChanged
    {//GEN-HEADEREND:event_lst_profilesValueChanged
        if (m_main.btnSaveConfig.isEnabled() && table_config_profiles.getUndoBufferSize()>0)
        {
            // ask to save changes
            switch (JOptionPane.showConfirmDialog(this,
                "Would you like to save the changes you made before continuing?"))
            {
                case JOptionPane.YES_OPTION:
                    // save changes...
                    if (!saveChanges()) return;
                    break;
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.NO_OPTION:
                    // return so no changes are made
                    return;
            }
        }
        // do nothing if there was no item selected
        if (((JList)evt.getSource()).getSelectedIndex()<0) return;
        String profile_name=((JList)evt.getSource()).getSelectedValue().toString();
        // The list shows "<default>", but the hash key and the header use "default", so the name
        // is mapped here before lookup.
        if (profile_name.equals("") || profile_name.equals("<default>"))
            profile_name="default";
        if (!profile_name.equals("")) loadEmailBlock(profile_name);
        // The header value is the hand-off to saveChanges, which uses it to find the EmailBlock to
        // update.
        table_config_profiles.getColumnModel().getColumn(1).setHeaderValue(profile_name);
        table_config_profiles.getTableHeader().repaint();
    }//GEN-LAST:event_lst_profilesValueChanged
    
    /**
     * Returns at once unless the base class reports the config as invalid; validateConfig is
     * called before the worker thread starts. The status text is set only for a foreground load.
     * Registry and email reads then run on a new thread rather than the caller's.
     */
    public void getConfig(boolean background)
    {
        if (!isInvalidConfig()) return;
        validateConfig();
        if (!background)
            m_main.m_details.setStatusText("Retrieving Events and Email Configuration");
        new Thread(new Runnable()
        {
            public void run()
            {
                // make sure that the profiles are loaded
                m_main.loadEmailProfiles();
                
                Registry registry=m_main.m_session.getRegistryInstance();
                RegistryRequest request=new RegistryRequest();
                // 6 is the number of rows in the events table; each row label, with spaces
                // removed, names one key to read.
                for (int i=0;i<6;i++)
                {
                    String eventName=table_config_events.getValueAt(i,0).
                        toString().replaceAll(" ","");
                    request.addKey(registry.getRegKey("Events/"+eventName+"/Email"));
                }
                // The listener is added before the read is sent, so onRegistryKeyReceived fills
                // rows as keys come in.
                request.addRegistryListener(ConfigEvents.this);
                // sent stays false when readRegistry throws, so the wait loop below is skipped
                // instead of polling a request that will never complete.
                boolean sent=false;
                try
                {
                    registry.readRegistry(request,false,false);
                    sent=true;
                } catch (CommandTimeoutException ex) {
                    ex.printStackTrace();
                } catch (NotYetConnectedException ex) {
                    ex.printStackTrace();
                }
                
                // The "default" block is stored in emailBlockHash even if get() throws, so
                // loadEmailBlock("default") below still finds an entry.
                EmailBlock emailBlock=new EmailBlock(
                    m_main.m_session,"default");
                try
                {
                    emailBlock.get();
                } catch (NotYetConnectedException ex) {
                    ex.printStackTrace();
                } catch (CommandTimeoutException ex) {
                    ex.printStackTrace();
                }
                m_main.emailBlockHash.put("default",emailBlock);
                
                // set the profile for the events to select from the
                // profiles registered in this module
                table_config_events.getColumnModel().getColumn(2).
                    setCellEditor(new DefaultCellEditor(m_main.m_cmbEmailProfile));
                
                // this is called if this is the only config being loaded
                if (!background)
                {
                    // Only a foreground load fills the profiles table and selects the first list
                    // entry; selecting it fires lst_profilesValueChanged as well.
                    loadEmailBlock("default");
                    lst_profiles.setSelectedIndex(0);
                }
                // wait for the registry read request to finish coming in
                while (sent && request.getPercentReceived()<100) try
                {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    continue;
                }
                m_main.m_blur.setVisibleWithLock(false,ConfigEvents.this);
            }
        }).start();
    }
    
    public void unloadConfig()
    {
        Registry registry=m_main.m_session.getRegistryInstance();
        RegistryRequest request=new RegistryRequest();
    }
    
    /**
     * Commits any cell still being edited, then saves event rows and afterwards the shown profile.
     * Any registry or connection exception returns false at once; a failure in the events phase
     * returns before profile changes are written.
     */
    public boolean saveChanges()
    {
        table_config_events.commitChange();
        table_config_profiles.commitChange();
        Registry registry=m_main.m_session.getRegistryInstance();
        RegistryRequest request=new RegistryRequest();
        
        Vector v=table_config_events.getDataChange();
        if (v!=null)
        {
            // One flag per row, so a row changed several times is written only once; indexes are
            // row numbers, and the events table has six rows.
            boolean[] saved=new boolean[8];
            for (int i=0;i<v.size();i++)
            {
                DataChange dc=(DataChange)v.get(i);
                if (!saved[dc.row])
                {
                    saved[dc.row]=true;
                    String eventName=table_config_events.getValueAt(dc.row,0).
                        toString().replaceAll(" ","");
                    String regVal="";
                    boolean enabled=false;
                    try
                    {
                        // A null or unparsable cell throws; the exception is printed and enabled
                        // stays false.
                        enabled=new Boolean2(table_config_events.getValueAt(dc.row,1).
                            toString(),1).booleanValue();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    
                    if (enabled) regVal="enabled";
                    String profile="";
                    try
                    {
                        profile=table_config_events.getValueAt(dc.row,2).toString();
                    } catch (NullPointerException ex) {
                        // do nothing
                    }
                    // Encoding, traced: checked with "<default>" gives "enabled,<default>", then
                    // "enabled,", then "enabled"; checked with "Alerts" gives "enabled,Alerts";
                    // unchecked with no profile gives "," and then ""; unchecked with "Alerts"
                    // gives ",Alerts". onRegistryKeyReceived reverses this, turning a bare
                    // "enabled" back into "<default>".
                    regVal+=","+profile;
                    
                    // if both are empty remove the value
                    if (regVal.equals(",")) regVal="";
                    
                    // the default profile is stored as no profile name
                    regVal=regVal.replace("<default>","");
                    
                    // if this did not have a profile specified then don't send the comma
                    if (regVal.equals("enabled,")) regVal="enabled";
                    
                    // Every key goes into one request, so all changed rows are sent by the single
                    // writeRegistry call below.
                    request.addKey(registry.getRegKey("Events/"+eventName+"/Email",regVal));
                }
            }
            try
            {
                registry.writeRegistry(request,true);
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
                return false;
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
                return false;
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();
                return false;
            }
            // The undo buffer is cleared only after a successful write, so a failed save can still
            // be reverted.
            table_config_events.clearRevert();
        }
        
        v=table_config_profiles.getDataChange();
        if (v!=null)
        {
            // With no profile selected this returns true before clearRevert, so the profiles
            // table's buffered edits are kept.
            if (lst_profiles.getSelectedIndex()<0) return true;
            // The header holds the emailBlockHash key that lst_profilesValueChanged put there,
            // e.g. "default" for the "<default>" entry.
            String profileName=table_config_profiles.getColumnModel().getColumn(1).
                getHeaderValue().toString();
            EmailBlock emailBlock=(EmailBlock)m_main.emailBlockHash.get(profileName);
            try
            {
                // set the primary three strings which are saved to the
                // registry
                String toAddress="";
                String subject="";
                String message="";
                try
                {
                    toAddress=table_config_profiles.getValueAt(TO_ADDRESS_ROW,1).toString();
                } catch (NullPointerException ex) {
                }
                try
                {
                    subject=table_config_profiles.getValueAt(SUBJECT_ROW,1).toString();
                } catch (NullPointerException ex) {
                }
                try
                {
                    message=table_config_profiles.getValueAt(MESSAGE_ROW,1).toString();
                } catch (NullPointerException ex) {
                }
                emailBlock.set(
                    toAddress,
                    subject,
                    message);
                    
                // now set any changes for this block
                for (int i=0;i<v.size();i++)
                {
                    DataChange dc=(DataChange)v.get(i);
                    String value="";
                    try
                    {
                        // A cleared cell has a null value and is sent as "".
                        value=dc.getValue().toString();
                    } catch (NullPointerException ex) {
                        // do nothing
                    }
                    switch (dc.row)
                    {
                        case TO_ADDRESS_ROW:
                        case SUBJECT_ROW:
                        case MESSAGE_ROW:
                            // already set above
                            break;
                        case CC_ADDRESS_ROW:
                            emailBlock.setCcAddress(value);
                            break;
                        case BCC_ADDRESS_ROW:
                            emailBlock.setBccAddress(value);
                            break;
                        case MESSAGE_FILE_ROW:
                            emailBlock.setMessageFile(value);
                            break;
                        case HTML_MESSAGE_FILE_ROW:
                            emailBlock.setHtmlMessageFile(value);
                            break;
                        case ATTACHMENTS_ROW:
                            emailBlock.setAttachments(value);
                            break;
                    }
                }
                // commit sends the block's accumulated changes; it can throw the same exceptions
                // as the registry calls and then returns false.
                emailBlock.commit();
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();
                return false;
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
                return false;
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // Runs even when the profiles table had no changes, after any event changes were saved
        // above.
        table_config_profiles.clearRevert();
        return true;
    }
    
    /**
     * Discards buffered edits in both tables; nothing is sent to the device.
     */
    public void cancelChanges()
    {
        table_config_events.revert();
        table_config_profiles.revert();
    }
    
    /**
     * Handles keys starting with "Events/". The profile is the text after the first comma,
     * trimmed, and an event counts as enabled if the value contains "enabled" anywhere. Traced:
     * "enabled,Alerts" checks the row with profile "Alerts"; "enabled" checks it with "<default>";
     * "" unchecks it with an empty profile.
     */
    public void onRegistryKeyReceived(java.util.EventObject evt, RegistryKey regKey)
    {
        if (regKey.getKey().indexOf("Events/")==0)
        {
            // get the profile name if one was given
            String profile=new String();
            int p=regKey.getValue().indexOf(",");
            if (p>=0) profile=regKey.getValue().substring(p+1).trim();
            // The trailing slash in each pattern keeps "/OnAlarm/" from matching
            // "Events/OnAlarm1/Email"; row numbers 0 to 5 follow the events table's row order.
            if (regKey.getKey().lastIndexOf("/OnBoot/")>=0)
            {
                boolean b=regKey.getValue().indexOf("enabled")>=0;
                if (b && profile.equals("")) profile="<default>";
                setTableData(table_config_events,0,1,b);
                setTableData(table_config_events,0,2,profile);
            }
            else if (regKey.getKey().lastIndexOf("/OnAlarm/")>=0)
            {
                boolean b=regKey.getValue().indexOf("enabled")>=0;
                if (b && profile.equals("")) profile="<default>";
                setTableData(table_config_events,1,1,b);
                setTableData(table_config_events,1,2,profile);
            }
            else if (regKey.getKey().lastIndexOf("/OnAlarm1/")>=0)
            {
                boolean b=regKey.getValue().indexOf("enabled")>=0;
                if (b && profile.equals("")) profile="<default>";
                setTableData(table_config_events,2,1,b);
                setTableData(table_config_events,2,2,profile);
            }
            else if (regKey.getKey().lastIndexOf("/OnAlarm2/")>=0)
            {
                boolean b=regKey.getValue().indexOf("enabled")>=0;
                if (b && profile.equals("")) profile="<default>";
                setTableData(table_config_events,3,1,b);
                setTableData(table_config_events,3,2,profile);
            }
            else if (regKey.getKey().lastIndexOf("/OnUsage/")>=0)
            {
                boolean b=regKey.getValue().indexOf("enabled")>=0;
                if (b && profile.equals("")) profile="<default>";
                setTableData(table_config_events,4,1,b);
                setTableData(table_config_events,4,2,profile);
            }
            else if (regKey.getKey().lastIndexOf("/OnConfig/")>=0)
            {
                boolean b=regKey.getValue().indexOf("enabled")>=0;
                if (b && profile.equals("")) profile="<default>";
                setTableData(table_config_events,5,1,b);
                setTableData(table_config_events,5,2,profile);
            }
        }
    }
    
    /**
     * Nothing to do: getConfig asks for individual keys only.
     */
    public void onRegistryListReceived(java.util.EventObject evt,String parent,String[] nodes)
    {
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btn_add_profile;
    private javax.swing.JButton btn_remove_profile;
    private javax.swing.JPanel jPanel34;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JScrollPane jScrollPane8;
    private javax.swing.JScrollPane jScrollPane9;
    private javax.swing.JList lst_profiles;
    private javax.swing.JPanel panel_config_events;
    /**
     * Both tables buffer edits; getDataChange, commitChange, clearRevert and revert drive the save
     * and cancel paths above.
     */
    private JNIORTable table_config_events;
    private JNIORTable table_config_profiles;
    // End of variables declaration//GEN-END:variables
    
}
