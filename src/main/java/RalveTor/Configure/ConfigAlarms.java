package RalveTor.Configure;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.Boolean2;
import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;
import JalvoVo.Registry.RegistryRequestGroup;

import RalveTor.Configure.Table.ColumnGroup;
import RalveTor.Configure.Table.GroupableTableHeader;
import RalveTor.Jr310Main;

import java.text.NumberFormat;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 *  The configuration for the alarms for Inputs and Counters.
 */
public class ConfigAlarms extends ConfigBase implements RegistryListener
{
    /** Used while debugging. */
    private static final boolean DEBUG = false;

    /** The width of each column of the alarms table, in column order. */
    private static final int[] ALARMS_COL_SIZE = { 40, 50, 40, 50, 75, 40, 45, 50, 75, 40, 45, 50, 75, 40, 45, 50, 75 };

    public static final int INPUT_TRANSITION_ENABLE_COL = 1;
    public static final int INPUT_TRANSITION_INVERT_COL = 2;
    public static final int INPUT_TRANSITION_EMAIL_COL = 3;
    public static final int INPUT_TRANSITION_PROFILE_COL = 4;

    public static final int INPUT_COUNTER1_ALARM_ENABLE_COL = 5;
    public static final int INPUT_COUNTER1_ALARM_LIMIT_COL = 6;
    public static final int INPUT_COUNTER1_ALARM_EMAIL_COL = 7;
    public static final int INPUT_COUNTER1_ALARM_PROFILE_COL = 8;

    public static final int INPUT_COUNTER2_ALARM_ENABLE_COL = 9;
    public static final int INPUT_COUNTER2_ALARM_LIMIT_COL = 10;
    public static final int INPUT_COUNTER2_ALARM_EMAIL_COL = 11;
    public static final int INPUT_COUNTER2_ALARM_PROFILE_COL = 12;

    public static final int INPUT_USAGE_ALARM_ENABLE_COL = 13;
    public static final int INPUT_USAGE_ALARM_LIMIT_COL = 14;
    public static final int INPUT_USAGE_ALARM_EMAIL_COL = 15;
    public static final int INPUT_USAGE_ALARM_PROFILE_COL = 16;

    /** The list of keys we need to get for the alarms. */
    private static final String[] alarmKeys =
    {
        "IO/Inputs/din#/Alarm/Inversion", "IO/Inputs/din#/Alarm/Email",
        "IO/Inputs/din#/Alarm1/Email", "IO/Inputs/din#/Alarm2/Email",
        "IO/Inputs/din#/Usage/Alarm", "IO/Inputs/din#/Usage/Limit", "IO/Inputs/din#/Usage/Email"
    };

    /** Contains all information needed for the configuration registry alarm requests. */
    RegistryRequestGroup requestGroup = new RegistryRequestGroup( );

    /**
     *  Default constructor.
     * 
     * @param main   The main parent class.
     */
    public ConfigAlarms( Jr310Main main )
    {
        super( main );

        initComponents( );
        table_config_alarms.addConfigListener( this );

        table_config_alarms.setTableHeader( new GroupableTableHeader( table_config_alarms.getColumnModel( ) ) );
        TableColumnModel cm = table_config_alarms.getColumnModel( );
        GroupableTableHeader header = (GroupableTableHeader) table_config_alarms.getTableHeader( );
        header.addColumnGroup( new ColumnGroup( "Transition Alarm" )
                .add( cm.getColumn( INPUT_TRANSITION_ENABLE_COL ) )
                .add( cm.getColumn( INPUT_TRANSITION_INVERT_COL ) )
                .add( new ColumnGroup( "Email" )
                .add( cm.getColumn( INPUT_TRANSITION_EMAIL_COL ) )
                .add( cm.getColumn( INPUT_TRANSITION_PROFILE_COL ) ) ) );
        header.addColumnGroup( new ColumnGroup( "Counter Alarm 1" )
                .add( cm.getColumn( INPUT_COUNTER1_ALARM_ENABLE_COL ) )
                .add( cm.getColumn( INPUT_COUNTER1_ALARM_LIMIT_COL ) )
                .add( new ColumnGroup( "Email" )
                .add( cm.getColumn( INPUT_COUNTER1_ALARM_EMAIL_COL ) )
                .add( cm.getColumn( INPUT_COUNTER1_ALARM_PROFILE_COL ) ) ) );
        header.addColumnGroup( new ColumnGroup( "Counter Alarm 2" )
                .add( cm.getColumn( INPUT_COUNTER2_ALARM_ENABLE_COL ) )
                .add( cm.getColumn( INPUT_COUNTER2_ALARM_LIMIT_COL ) )
                .add( new ColumnGroup( "Email" )
                .add( cm.getColumn( INPUT_COUNTER2_ALARM_EMAIL_COL ) )
                .add( cm.getColumn( INPUT_COUNTER2_ALARM_PROFILE_COL ) ) ) );
        header.addColumnGroup( new ColumnGroup( "Usage Meter Alarm" )
                .add( cm.getColumn( INPUT_USAGE_ALARM_ENABLE_COL ) )
                .add( cm.getColumn( INPUT_USAGE_ALARM_LIMIT_COL ) )
                .add( new ColumnGroup( "Email" )
                .add( cm.getColumn( INPUT_USAGE_ALARM_EMAIL_COL ) )
                .add( cm.getColumn( INPUT_USAGE_ALARM_PROFILE_COL ) ) ) );
    } // ConfigAlarms

    /**
     * Queries the remote JNIOR to get the most current config information.
     * 
     * @param background  If <code>true</code> then the initial status text is not shown.
     */
    @Override
    public void getConfig( boolean background )
    {
        if( !isInvalidConfig( ) )
        {
            return;
        } // if
        validateConfig( );

        if( !background )
        {
            m_main.m_details.setStatusText( "Retrieving Alarm Configuration" );
        } // if

        // Now run this method on a separate thread
        Thread t = new Thread( new Runnable( )
        {
            public void run( )
            {
                final DefaultTableModel dtm = (DefaultTableModel) table_config_alarms.getModel( );
                for( int i = dtm.getRowCount( ); i < m_main.INPUTS; i++ )
                {
                    dtm.addRow( new Object[]
                                {
                        "din " + String.valueOf( i + 1 ), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null
                    } );
                } // for

                m_main.loadEmailProfiles( );

                // Initialize the table with the current known data
                for( int i = 0; i < m_main.INPUTS; i++ )
                {
                    setTableData( table_config_alarms, i, INPUT_TRANSITION_ENABLE_COL, m_main.getInput( i + 1 ).isAlarming( ) );
                    setTableData( table_config_alarms, i, INPUT_COUNTER1_ALARM_LIMIT_COL, m_main.getInput( i + 1 ).getAlarmLimit( 1 ) );
                    setTableData( table_config_alarms, i, INPUT_COUNTER2_ALARM_LIMIT_COL, m_main.getInput( i + 1 ).getAlarmLimit( 2 ) );
                    setTableData( table_config_alarms, i, INPUT_COUNTER1_ALARM_ENABLE_COL, m_main.getInput( i + 1 ).getAlarmEnabled( 1 ) );
                    setTableData( table_config_alarms, i, INPUT_COUNTER2_ALARM_ENABLE_COL, m_main.getInput( i + 1 ).getAlarmEnabled( 2 ) );

                    // Lets reset the profile column to be a pick list
                    table_config_alarms.getColumnModel( ).getColumn( INPUT_TRANSITION_PROFILE_COL ).setCellEditor( new DefaultCellEditor( m_main.m_cmbEmailProfile ) );
                    table_config_alarms.getColumnModel( ).getColumn( INPUT_COUNTER1_ALARM_PROFILE_COL ).setCellEditor( new DefaultCellEditor( m_main.m_cmbEmailProfile ) );
                    table_config_alarms.getColumnModel( ).getColumn( INPUT_COUNTER2_ALARM_PROFILE_COL ).setCellEditor( new DefaultCellEditor( m_main.m_cmbEmailProfile ) );
                    table_config_alarms.getColumnModel( ).getColumn( INPUT_USAGE_ALARM_PROFILE_COL ).setCellEditor( new DefaultCellEditor( m_main.m_cmbEmailProfile ) );
                } // for

                Registry registry = m_main.m_session.getRegistryInstance( );
                for( int i = 0; i < m_main.INPUTS; i++ ) // for each input
                {
                    RegistryRequest request = new RegistryRequest( );
                    request.addRegistryListener( ConfigAlarms.this );
                    for( int j = 0; j < alarmKeys.length; j++ ) // for each parameter
                    {
                        request.addKey( registry.getRegKey( alarmKeys[j].replace( "#", Integer.toString( i + 1 ) ) ) );
                    } // for
                    try
                    {
                        registry.readRegistry( request, false, false );
                        requestGroup.add( request );
                    }
                    catch( CommandTimeoutException ex )
                    {
                        ex.printStackTrace( );
                    }
                    catch( NotYetConnectedException ex )
                    {
                        ex.printStackTrace( );
                    } // catch
                } //  for

                // Now wait for all the key requests to get back
                do
                {
                    m_main.m_details.setStatusText( "Retrieving Alarm Configuration... " + (int) requestGroup.getPercentReceived( ) + "%" );
                    try
                    {
                        Thread.sleep( 50 );
                    }
                    catch( InterruptedException ex )
                    {
                    } // catch
                }
                while( requestGroup.getPercentReceived( ) < 100 );

                m_main.m_blur.setVisibleWithLock( false, ConfigAlarms.this );
            } // run
        } ); // Thread
        t.start( );
    } // getConfig

    /**
     * Nothing is released when the configuration is unloaded.
     */
    @Override
    public void unloadConfig( )
    {
        Registry registry = m_main.m_session.getRegistryInstance( );
        RegistryRequest request = new RegistryRequest( );
    } // unloadConfig

    /**
     * Save changes from the table to the remote device.
     * 
     * @return <code>true</code> if all config changes saved correctly
     */
    @Override
    public boolean saveChanges( )
    {
        table_config_alarms.commitChange( );

        Registry registry = m_main.m_session.getRegistryInstance( );
        RegistryRequest request = new RegistryRequest( );
        Vector v = table_config_alarms.getDataChange( );
        if( v == null )
        {
            return true;
        } // if

        for( int i = 0; i < v.size( ); i++ )
        {
            DataChange dc = (DataChange) v.get( i );

            // no need to process a field that is not changed
            Object value = dc.getValue( );
            if( value == null )
            {
                continue;
            } // if ( value == null)

            switch( dc.col )
            {
                case INPUT_TRANSITION_ENABLE_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Alarming", new Boolean2( value, 1 ).toString( ) ) );
                    break;

                case INPUT_TRANSITION_INVERT_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Alarm/Inversion", new Boolean2( value, 1 ).toString( ) ) );
                    break;

                case INPUT_TRANSITION_EMAIL_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Alarm/Email", getEmailValue( table_config_alarms, dc.row, dc.col ) ) );
                    break;

                case INPUT_TRANSITION_PROFILE_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Alarm/Email", getEmailValue( table_config_alarms, dc.row, dc.col - 1 ) ) );
                    break;

                case INPUT_COUNTER1_ALARM_ENABLE_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Count/Alarm1", new Boolean2( value, 1 ).toString( ) ) );
                    break;

                case INPUT_COUNTER1_ALARM_LIMIT_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Count/Limit1", value.toString( ) ) );
                    break;

                case INPUT_COUNTER1_ALARM_EMAIL_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Alarm1/Email", getEmailValue( table_config_alarms, dc.row, dc.col ) ) );
                    break;

                case INPUT_COUNTER1_ALARM_PROFILE_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Alarm1/Email", getEmailValue( table_config_alarms, dc.row, dc.col - 1 ) ) );
                    break;

                case INPUT_COUNTER2_ALARM_ENABLE_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Count/Alarm2", new Boolean2( value, 1 ).toString( ) ) );
                    break;

                case INPUT_COUNTER2_ALARM_LIMIT_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Count/Limit2", value.toString( ) ) );
                    break;

                case INPUT_COUNTER2_ALARM_EMAIL_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Alarm2/Email", getEmailValue( table_config_alarms, dc.row, dc.col ) ) );
                    break;

                case INPUT_COUNTER2_ALARM_PROFILE_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Alarm2/Email", getEmailValue( table_config_alarms, dc.row, dc.col - 1 ) ) );
                    break;

                case INPUT_USAGE_ALARM_ENABLE_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Usage/Alarm", new Boolean2( value, 1 ).toString( ) ) );
                    break;

                case INPUT_USAGE_ALARM_LIMIT_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Usage/Limit", value.toString( ) ) );
                    break;

                case INPUT_USAGE_ALARM_EMAIL_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Usage/Email", getEmailValue( table_config_alarms, dc.row, dc.col ) ) );
                    break;

                case INPUT_USAGE_ALARM_PROFILE_COL:
                    request.addKey( registry.getRegKey( "IO/Inputs/din" + (dc.row + 1) + "/Usage/Email", getEmailValue( table_config_alarms, dc.row, dc.col - 1 ) ) );
                    break;
            } // switch ( col )
        } // for

        try
        {
            registry.writeRegistry( request, false );
        }
        catch( NotYetConnectedException ex )
        {
            ex.printStackTrace( );
            return false;
        }
        catch( NotLoggedInException ex )
        {
            ex.printStackTrace( );
            return false;
        }
        catch( CommandTimeoutException ex )
        {
            ex.printStackTrace( );
            return false;
        } // catch

        table_config_alarms.clearRevert( );
        return true;
    } // saveChanges

    /**
     * Cancel the current table editor and revert the data to original value.
     */
    @Override
    public void cancelChanges( )
    {
        table_config_alarms.revert( );
    } // cancelChanges

    /**
     * NetBeans visual GUI code creation.  DO NOT EDIT!
     * 
     */
    private void initComponents( )
    {

        panel_config_alarms = new javax.swing.JPanel();
        scroll_table_input1 = new javax.swing.JScrollPane();
        table_config_alarms = new RalveTor.Configure.Table.JNIORTable();

        setLayout(new java.awt.BorderLayout());

        panel_config_alarms.setLayout(new java.awt.BorderLayout());

        scroll_table_input1.setBorder(null);
        scroll_table_input1.setPreferredSize(new java.awt.Dimension(454, 205));

        table_config_alarms.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"din 1", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
                {"din 2", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
                {"din 3", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
                {"din 4", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}
            },
            new String [] {
                "din#", "Enable", "Invert", "Enable", "Profile", "AL 1", "Limit", "Enable", "Profile", "AL 2", "Limit", "Enable", "Profile", "UM", "Limit", "Enable", "Profile"
            }
        )
        {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Boolean.class, java.lang.Boolean.class, java.lang.Boolean.class, java.lang.Object.class, java.lang.Boolean.class, java.lang.Integer.class, java.lang.Boolean.class, java.lang.Object.class, java.lang.Boolean.class, java.lang.Integer.class, java.lang.Boolean.class, java.lang.Object.class, java.lang.Boolean.class, java.lang.Double.class, java.lang.Boolean.class, java.lang.Object.class
            };
            boolean[] canEdit = new boolean [] {
                false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        }
    );
    table_config_alarms.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
    table_config_alarms.setRowSelectionAllowed(false);
    for (int i=0; i<table_config_alarms.getColumnCount(); i++){
        setColumnWidth(table_config_alarms, i, ALARMS_COL_SIZE[i]);
    }
    scroll_table_input1.setViewportView(table_config_alarms);

    panel_config_alarms.add(scroll_table_input1, java.awt.BorderLayout.CENTER);

    add(panel_config_alarms, java.awt.BorderLayout.CENTER);

}
// </editor-fold>//GEN-END:initComponents

/** 
 * Method inherent to the RegistryListener. This method will be used by this
 * class to populate current alarm data.
 *
 * @param evt     The generated event object.
 * @param regKey  The key received from the triggering event
 */
    public void onRegistryKeyReceived( EventObject evt, RegistryKey regKey )
    {
        NumberFormat nf = NumberFormat.getInstance( );
        nf.setMaximumFractionDigits( 0 );

        int channel = regKey.getInputChannelNumber( );
        String profile = new String( );
        // The email profile is a combination of the enabled and string value
        if( regKey.getKey( ).indexOf( "/Email" ) > 0 )
        {
            int p = regKey.getValue( ).indexOf( "," );
            if( p >= 0 )
            {
                profile = regKey.getValue( ).substring( p + 1 ).trim( );
            } // if
        } // if
        try
        {
            if( regKey.getKey( ).indexOf( "/Alarm/Inversion" ) > 0 )
            {
                setTableData( table_config_alarms, channel - 1, INPUT_TRANSITION_INVERT_COL, Boolean2.parseBoolean( regKey.getValue( ) ) );
            }
            else if( regKey.getKey( ).indexOf( "/Alarm/Email" ) > 0 )
            {
                boolean b = regKey.getValue( ).indexOf( "enabled" ) >= 0;
                if( b && profile.equals( "" ) )
                {
                    profile = "<default>";
                } // if
                setTableData( table_config_alarms, channel - 1, INPUT_TRANSITION_EMAIL_COL, b );
                setTableData( table_config_alarms, channel - 1, INPUT_TRANSITION_PROFILE_COL, profile );
            }
            else if( regKey.getKey( ).indexOf( "/Alarm1/Email" ) > 0 )
            {
                boolean b = regKey.getValue( ).indexOf( "enabled" ) >= 0;
                if( b && profile.equals( "" ) )
                {
                    profile = "<default>";
                } // if
                setTableData( table_config_alarms, channel - 1, INPUT_COUNTER1_ALARM_EMAIL_COL, b );
                setTableData( table_config_alarms, channel - 1, INPUT_COUNTER1_ALARM_PROFILE_COL, profile );
            }
            else if( regKey.getKey( ).indexOf( "/Alarm2/Email" ) > 0 )
            {
                boolean b = regKey.getValue( ).indexOf( "enabled" ) >= 0;
                if( b && profile.equals( "" ) )
                {
                    profile = "<default>";
                } // if
                setTableData( table_config_alarms, channel - 1, INPUT_COUNTER2_ALARM_EMAIL_COL, b );
                setTableData( table_config_alarms, channel - 1, INPUT_COUNTER2_ALARM_PROFILE_COL, profile );
            }
            else if( regKey.getKey( ).indexOf( "/Usage/Limit" ) > 0 )
            {
            	// Usage meter alarm is a floating point value
                setTableData( table_config_alarms, channel - 1, INPUT_USAGE_ALARM_LIMIT_COL, regKey.getValue( ) );
            }
            else if( regKey.getKey( ).indexOf( "/Usage/Alarm" ) > 0 )
            {
                setTableData( table_config_alarms, channel - 1, INPUT_USAGE_ALARM_ENABLE_COL, Boolean2.parseBoolean( regKey.getValue( ) ) );
            }
            else if( regKey.getKey( ).indexOf( "/Usage/Email" ) > 0 )
            {
                boolean b = regKey.getValue( ).indexOf( "enabled" ) >= 0;
                if( b && profile.equals( "" ) )
                {
                    profile = "<default>";
                } // if
                setTableData( table_config_alarms, channel - 1, INPUT_USAGE_ALARM_EMAIL_COL, b );
                setTableData( table_config_alarms, channel - 1, INPUT_USAGE_ALARM_PROFILE_COL, profile );
            }
            else
            {
                Debug.log( "Unhandled Key: " + regKey.toString( ) );
            } // if
        }
        catch( Exception ex )
        {
            ex.printStackTrace( );
        } // catch
    } // onRegistryKeyReceived

    /** 
     * Method inherent to the RegistryListener. Not used by this class.
     * 
     * @param evt     The generating event.
     * @param parent  The parent node that was listed.
     * @param nodes   The result nodes
     */
    public void onRegistryListReceived( EventObject evt, String parent, String[] nodes )
    {
    } // onRegistryListReceived

// Variables declaration - do not modify//GEN-BEGIN:variables
private javax.swing.JPanel panel_config_alarms;
private javax.swing.JScrollPane scroll_table_input1;
public RalveTor.Configure.Table.JNIORTable table_config_alarms;
// End of variables declaration//GEN-END:variables

} // ConfigAlarms
