/*
 * Shows a device's digital input and relay output settings in two editable Swing tables and moves
 * those settings to and from the device registry. getConfig first fills each table's text and
 * checkbox columns from the main object's per-channel objects, on a worker thread. The same thread
 * then reads the remaining numeric keys from the registry, and onRegistryKeyReceived routes each
 * returned key into a cell by its channel and key suffix. saveChanges checks the output rows,
 * turns the tables' recorded edits into a single registry write, and clears the revert history
 * only after that write succeeds; cancelChanges reverts both tables instead. unloadConfig hands
 * unsubscribeRegistry the same key set that getConfig reads, so the two key lists must be kept in
 * step.
 */
package RalveTor.Configure;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Helpers.Debug.Debug;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;

import RalveTor.Configure.Table.ColumnGroup;
import RalveTor.Configure.Table.GroupableTableHeader;
import RalveTor.Configure.Table.JNIORTable;
import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Serves as the ConfigListener of both of its tables and as the RegistryListener of every request
 * it builds, so registry results come back to onRegistryKeyReceived below.
 */
public class ConfigIo 
	extends ConfigBase 
	implements ConfigListener, RegistryListener  { 

	private static final boolean DEBUG = false ;

	/**
	 * Model column indexes for the input table, in the header order built in initComponents.
	 * Column 0 is the read-only "din N" label, which is why these start at 1.
	 */
	private static final int INPUT_DESCRIPTION = 1 ;
	private static final int INPUT_ONTEXT = 2 ;
	private static final int INPUT_OFFTEXT = 3 ;
	private static final int INPUT_INVERT = 4 ;
	private static final int INPUT_DEBOUNCE = 5 ;
	private static final int INPUT_LATCH = 6 ;
	private static final int INPUT_LATCH_TIME = 7 ;
	private static final int INPUT_UNITS = 8 ;
	private static final int INPUT_MULTIPLIER = 9 ;
	private static final int INPUT_SAMPLE_TIME = 10 ;

	/**
	 * Model column indexes for the output table; column 0 is the read-only "rout N" label.
	 */
	private static final int OUTPUT_DESCRIPTION = 1 ;
	private static final int OUTPUT_ONTEXT = 2 ;
	private static final int OUTPUT_OFFTEXT = 3 ;
	private static final int OUTPUT_INITIAL_STATE = 4 ;
	private static final int OUTPUT_FORCE_PULSE = 5 ;

	/**
	 * Pixel widths applied by column index in initComponents. There must be one entry per column
	 * (11 here, 6 for outputs), or the sizing loop indexes past the end of the array.
	 */
	private static final int[] IO_COL_SIZE = { 50, 90, 90, 90, 40, 65, 40, 50,
			70, 70, 85 } ;
	private static final int[] OUTPUT_COL_SIZE = { 50, 90, 90, 90, 75, 90 } ;

	private JLabel jLabel2;

	private JLabel jLabel3;

	private JPanel jPanel23;

	private JPanel jPanel24;

	private JPanel jPanel25;

	private JScrollPane jScrollPane3;

	private JScrollPane scroll_table_input;

	public JNIORTable table_config_input;

	public JNIORTable table_config_output;

	/**
	 * Creates new form ConfigIo.
	 */
	public ConfigIo( Jr310Main main ) {
		super( main );
		initComponents();

		table_config_input.addConfigListener( this );
		table_config_output.addConfigListener( this );

		// The header must be replaced before grouping, because the cast below to
		// GroupableTableHeader only succeeds on this new header.
		table_config_input
				.setTableHeader( new GroupableTableHeader( table_config_input
						.getColumnModel() ) ) ;

		// Add groups
		TableColumnModel cm = table_config_input.getColumnModel() ;
		GroupableTableHeader header = ( GroupableTableHeader ) table_config_input
				.getTableHeader() ;
		// "Latch" spans columns 6 and 7, and "Counter" spans columns 8 to 10, above their own
		// column titles.
		header.addColumnGroup( new ColumnGroup( "Latch" ).add( cm
				.getColumn( INPUT_LATCH ) ).add( cm
				.getColumn( INPUT_LATCH_TIME ) ) ) ;
		header.addColumnGroup( new ColumnGroup( "Counter" ).add( cm
				.getColumn( INPUT_UNITS ) ).add( cm
				.getColumn( INPUT_MULTIPLIER ) ).add( cm
				.getColumn( INPUT_SAMPLE_TIME ) ) ) ;
		// Puts the table back into the scroll pane so that the pane shows the grouped header.
		scroll_table_input.setViewportView( table_config_input ) ;
	}

	/**
	 * Sizes the two panels by model: "312" gives the input panel a height of 50 and the output
	 * panel 300, and "314" reverses this; any other model leaves the sizes unchanged.
	 */
	public void getConfig( boolean background ) {

		if ( m_main.MODEL.equals( "312" ) ) {
			jPanel24.setSize( jPanel24.getSize().width, 50 ) ;
			jPanel25.setSize( jPanel24.getSize().width, 300 ) ;
		} else if ( m_main.MODEL.equals( "314" ) ) {
			jPanel24.setSize( jPanel24.getSize().width, 300 ) ;
			jPanel25.setSize( jPanel24.getSize().width, 50 ) ;
		}

		// Loads only while isInvalidConfig() reports true. validateConfig() runs before the worker
		// starts, and both failure paths of the read call invalidateConfig().
		if ( !isInvalidConfig() )
			return ;

		validateConfig() ;

		// Background callers get no status-bar message.
		if ( !background ) {
			m_main.m_details
					.setStatusText( "Retrieving Input / Output Configuration" ) ;
		}

		// All table filling and the registry read run on this new thread, so the caller returns at
		// once.
		new Thread( new Runnable() {
			public void run() {

				// Rows are only added, never removed, starting at the current row count. For
				// example, with INPUTS = 8 the four rows from initComponents grow to eight, and
				// indexes 4 to 7 are labelled din 5 to din 8.
				DefaultTableModel dtm = ( DefaultTableModel ) table_config_input
						.getModel() ;

				// Create correct number of rows
				for ( int i = dtm.getRowCount(); i < m_main.INPUTS; i++ )
					dtm.addRow( new Object[] { "din " + ( i + 1 ), null, null,
							null, null, null, null, null, null, null, null } ) ;

				dtm = ( DefaultTableModel ) table_config_output.getModel() ;

				// Create correct number of rows
				for ( int i = dtm.getRowCount(); i < m_main.OUTPUTS; i++ )
					dtm.addRow( new Object[] { "rout " + ( i + 1 ), null, null,
							null, null, null } ) ;

				// Channels are numbered from 1, so row i reads getInput(i + 1). Debounce, latch
				// time, multiplier and sample time are left for the registry read below.
				for ( int i = 0; i < m_main.INPUTS; i++ ) {
					setTableData( table_config_input, i, INPUT_DESCRIPTION,
							m_main.getInput( i + 1 ).getDescription() ) ;

					setTableData( table_config_input, i, INPUT_ONTEXT,
							m_main.getInput( i + 1 ).getOnText() ) ;

					setTableData( table_config_input, i, INPUT_OFFTEXT,
							m_main.getInput( i + 1 ).getOffText() ) ;

					setTableData( table_config_input, i, INPUT_INVERT,
							m_main.getInput( i + 1 ).isInversion() ) ;

					setTableData( table_config_input, i, INPUT_LATCH,
							m_main.getInput( i + 1 ).isLatching() ) ;

					// The Units column is filled from the input's count description.
					setTableData( table_config_input, i, INPUT_UNITS, m_main
							.getInput( i + 1 ).getCountDescription() ) ;

				}

				// Only the three text columns come from the output objects; initial state and
				// force pulse arrive from the registry.
				for ( int i = 0; i < m_main.OUTPUTS; i++ ) {
					setTableData( table_config_output, i, OUTPUT_DESCRIPTION,
							m_main.getOutput( i + 1 ).getDescription() ) ;

					setTableData( table_config_output, i, OUTPUT_ONTEXT,
							m_main.getOutput( i + 1 ).getOnText() ) ;

					setTableData( table_config_output, i, OUTPUT_OFFTEXT,
							m_main.getOutput( i + 1 ).getOffText() ) ;
				}

				// Builds one request with four keys per input and two per output, such as
				// "IO/Inputs/din1/LatchTime". With 4 inputs and 4 outputs that comes to 16 + 8 =
				// 24 keys.
				Registry registry = m_main.m_session.getRegistryInstance() ;
				RegistryRequest regRequest = new RegistryRequest() ;
				String section ;

				// Configure input keys
				for ( int i = 0; i < m_main.INPUTS; i++ ) {
					section = "IO/Inputs/din" + ( i + 1 ) + "/" ;

					regRequest.addKey( registry.getRegKey( section
							+ "LatchTime" ) ) ;

					regRequest.addKey( registry.getRegKey( section
							+ "Count/Multiplier" ) ) ;

					regRequest.addKey( registry.getRegKey( section
							+ "Count/SampleTime" ) ) ;

					regRequest.addKey( registry.getRegKey( section
							+ "Debounce" ) ) ;

				}

				// Configure output keys
				for ( int i = 0; i < m_main.OUTPUTS; i++ ) {
					section = "IO/Outputs/rout" + ( i + 1 ) + "/" ;

					regRequest.addKey( registry.getRegKey( section
							+ "InitialState" ) ) ;

					regRequest.addKey( registry.getRegKey( section
							+ "ForcePulseDuration" ) ) ;

				}

				// Each key returned by this request is delivered to onRegistryKeyReceived.
				regRequest.addRegistryListener( ConfigIo.this ) ;

				try {
					// A timeout or a missing connection is caught below, so execution always
					// reaches the blur call after this try.
					registry.readRegistry( regRequest, false, true ) ;
				} catch ( CommandTimeoutException ex ) {
					ex.printStackTrace() ;
					invalidateConfig() ;
				} catch ( NotYetConnectedException ex ) {
					ex.printStackTrace() ;
					invalidateConfig() ;
				}

				// Runs after success and after either caught exception, so the overlay is released
				// on both paths.
				m_main.m_blur.setVisibleWithLock( false, ConfigIo.this ) ;
			}
		} ).start() ;
	}

	/**
	 * Lists exactly the keys that getConfig reads and attaches this listener, so a key added to
	 * getConfig should also be added here. Errors are only printed.
	 */
	public void unloadConfig() {
		Registry registry = m_main.m_session.getRegistryInstance() ;
		RegistryRequest regRequest = new RegistryRequest() ;
		String section ;

		// Configure input keys
		for ( int i = 0; i < m_main.INPUTS; i++ ) {
			section = "IO/Inputs/din" + ( i + 1 ) + "/" ;

			regRequest
					.addKey( registry.getRegKey( section + "LatchTime" ) ) ;

			regRequest.addKey( registry.getRegKey( section
					+ "Count/Multiplier" ) ) ;

			regRequest.addKey( registry.getRegKey( section
					+ "Count/SampleTime" ) ) ;

			regRequest.addKey( registry.getRegKey( section + "Debounce" ) ) ;

		}

		// Configure output keys
		for ( int i = 0; i < m_main.OUTPUTS; i++ ) {
			section = "IO/Outputs/rout" + ( i + 1 ) + "/" ;

			regRequest.addKey( registry.getRegKey( section + "InitialState" ) ) ;

			regRequest.addKey( registry.getRegKey( section
					+ "ForcePulseDuration" ) ) ;

		}

		regRequest.addRegistryListener( this ) ;

		try {
			registry.unsubscribeRegistry( regRequest ) ;
		} catch ( CommandTimeoutException ex ) {
			ex.printStackTrace() ;
		} catch ( NotYetConnectedException ex ) {
			ex.printStackTrace() ;
		}
	}

	/**
	 * Returns false without writing anything if an output row fails the check, or if the write
	 * fails. Returns true only after a successful write.
	 */
	public boolean saveChanges() {
		int initialState ;

		// Rows where either the initial state or the force pulse cell is null are skipped. For
		// example, initial state 0 with a force pulse of 500 shows the warning and aborts, while
		// initial state 1 with 500 passes.
		for ( int i = 0; i < m_main.OUTPUTS; i++ ) {
			try {
				if ( table_config_output.getModel().getValueAt( i,
						OUTPUT_INITIAL_STATE ) == null
						|| table_config_output.getModel().getValueAt( i,
								OUTPUT_FORCE_PULSE ) == null )
					continue ;

				// Parsing toString() accepts either an Integer or a String cell; a value that
				// cannot be parsed is skipped by the catch below.
				initialState = Integer.parseInt( table_config_output
						.getModel().getValueAt( i, OUTPUT_INITIAL_STATE )
						.toString() ) ;

				// The cell is compared with "", so any non-null Integer pulse, even 0, counts as
				// defined.
				if ( initialState == 0
						&& !table_config_output.getModel().getValueAt( i,
								OUTPUT_FORCE_PULSE ).equals( "" ) ) {
					JOptionPane
							.showMessageDialog(
									this,
									"Cannot have an initial state value of 0 and a force pulse duration defined for the same output",
									"Bad Configuration",
									JOptionPane.WARNING_MESSAGE ) ;
					return false ;
				}
			} catch ( java.lang.NumberFormatException e ) {
				continue ; // user might have set it to something unusual
			}
		}

		// Reached only after every output row passes, so a rejected save leaves both tables
		// uncommitted.
		table_config_input.commitChange() ;
		table_config_output.commitChange() ;

		Registry registry = m_main.m_session.getRegistryInstance() ;
		// Edits from both tables go into this one request, which is sent as a single write.
		RegistryRequest request = new RegistryRequest() ;
		Vector v ;

		v = table_config_input.getDataChange() ;

		if ( v != null ) {

			for ( int i = 0; i < v.size(); i++ ) {

				DataChange dc = ( DataChange ) v.get( i ) ;
				Object value = dc.getValue() ;

				// A cleared cell is written as an empty string, which also keeps value.toString()
				// from being called on null.
				if ( value == null )
					value = "" ;

				// Column 0 and any unknown column have no case, so their edits are dropped. Rows
				// count from 0, so row 2 with latch time 1.5 becomes "IO/Inputs/din3/LatchTime" =
				// "1.5", and a Boolean is written as "true" or "false".
				switch ( dc.col ) {
				case INPUT_DESCRIPTION:
					request.addKey( registry
							.getRegKey( "IO/Inputs/din" + ( dc.row + 1 )
									+ "/Desc", value.toString() ) ) ;
					break ;

				// The On and Off text columns map to the ClosedDesc and OpenDesc keys.
				case INPUT_ONTEXT:
					request.addKey( registry.getRegKey(
							"IO/Inputs/din" + ( dc.row + 1 ) + "/ClosedDesc",
							value.toString() ) ) ;
					break ;

				case INPUT_OFFTEXT:
					request.addKey( registry.getRegKey(
							"IO/Inputs/din" + ( dc.row + 1 ) + "/OpenDesc",
							value.toString() ) ) ;
					break ;

				case INPUT_INVERT:
					request.addKey( registry.getRegKey(
							"IO/Inputs/din" + ( dc.row + 1 ) + "/Inversion",
							value.toString() ) ) ;
					break ;

				case INPUT_DEBOUNCE:
					request.addKey( registry.getRegKey(
							"IO/Inputs/din" + ( dc.row + 1 ) + "/Debounce",
							value.toString() ) ) ;
					break ;

				case INPUT_LATCH:
					request.addKey( registry.getRegKey(
							"IO/Inputs/din" + ( dc.row + 1 ) + "/Latching",
							value.toString() ) ) ;
					break ;

				case INPUT_LATCH_TIME:
					request.addKey( registry
							.getRegKey( "IO/Inputs/din" + ( dc.row + 1 )
									+ "/LatchTime", value.toString() ) ) ;
					break ;

				case INPUT_UNITS:
					request.addKey( registry.getRegKey(
							"IO/Inputs/din" + ( dc.row + 1 )
									+ "/Count/Units", value.toString() ) ) ;
					break ;

				case INPUT_MULTIPLIER:
					request
							.addKey( registry.getRegKey( "IO/Inputs/din"
									+ ( dc.row + 1 ) + "/Count/Multiplier",
									value.toString() ) ) ;
					break ;

				case INPUT_SAMPLE_TIME:
					request.addKey( registry.getRegKey(
							"IO/Inputs/din" + ( dc.row + 1 )
									+ "/Count/SampleTime", value.toString() ) ) ;
					break ;
				}
			}
		}

		v = table_config_output.getDataChange() ;

		if ( v != null ) {

			for ( int i = 0; i < v.size(); i++ ) {

				DataChange dc = ( DataChange ) v.get( i ) ;
				Object value = dc.getValue() ;

				if ( value == null )
					value = "" ;

				// Same mapping as for the inputs, using "rout" paths; column 0 again has no case.
				switch ( dc.col ) {
				case OUTPUT_DESCRIPTION:
					request.addKey( registry.getRegKey( "IO/Outputs/rout"
							+ ( dc.row + 1 ) + "/Desc", value.toString() ) ) ;
					break ;

				case OUTPUT_ONTEXT:
					request.addKey( registry.getRegKey( "IO/Outputs/rout"
							+ ( dc.row + 1 ) + "/ClosedDesc", value
							.toString() ) ) ;
					break ;

				case OUTPUT_OFFTEXT:
					request.addKey( registry.getRegKey( "IO/Outputs/rout"
							+ ( dc.row + 1 ) + "/OpenDesc", value.toString() ) ) ;
					break ;

				case OUTPUT_INITIAL_STATE:
					request.addKey( registry.getRegKey( "IO/Outputs/rout"
							+ ( dc.row + 1 ) + "/InitialState", value
							.toString() ) ) ;
					break ;

				case OUTPUT_FORCE_PULSE:
					request.addKey( registry.getRegKey( "IO/Outputs/rout"
							+ ( dc.row + 1 ) + "/ForcePulseDuration", value
							.toString() ) ) ;
					break ;
				}
			}
		}

		try {
			// On any failure below, clearRevert is never reached, so the edits can still be undone
			// with cancelChanges.
			registry.writeRegistry( request, true ) ;
		} catch ( NotYetConnectedException ex ) {
			ex.printStackTrace() ;
			return false ;
		} catch ( NotLoggedInException ex ) {
			ex.printStackTrace() ;
			return false ;
		} catch ( CommandTimeoutException ex ) {
			ex.printStackTrace() ;
			return false ;
		}

		// Revert history is cleared only after the device has accepted the write.
		table_config_input.clearRevert() ;
		table_config_output.clearRevert() ;

		return ( true ) ;
	}

	/**
	 * Calls revert() on both tables and sends nothing to the registry.
	 */
	public void cancelChanges() {
		table_config_input.revert() ;
		table_config_output.revert() ;
	}

	/**
	 * Builds a vertical box holding an input panel and an output panel. Each has a centred bold
	 * title at NORTH and its table's scroll pane at CENTER, and the box sits at NORTH of this
	 * panel.
	 */
	private void initComponents() { // GEN-BEGIN:initComponents
		jPanel23 = new JPanel() ;
		jPanel24 = new JPanel() ;
		scroll_table_input = new JScrollPane() ;
		table_config_input = new JNIORTable() ;
		jLabel2 = new JLabel() ;
		jPanel25 = new JPanel() ;
		jScrollPane3 = new JScrollPane() ;
		table_config_output = new JNIORTable() ;
		jLabel3 = new JLabel() ;

		setLayout( new BorderLayout() ) ;

		jPanel23.setPreferredSize( new Dimension( 425, 450 ) ) ;
		jPanel23.setLayout( new BoxLayout( jPanel23, BoxLayout.Y_AXIS ) ) ;

		jPanel24.setPreferredSize( new Dimension( 425, 210 ) ) ;
		jPanel24.setLayout( new BorderLayout() ) ;

		scroll_table_input.setBorder( null ) ;
		scroll_table_input.setMaximumSize( new Dimension( 425, 75 ) ) ;
		scroll_table_input.setPreferredSize( new Dimension( 425, 175 ) ) ;
		// The model starts with four rows, and getConfig adds more when INPUTS is larger. The
		// column classes give the Boolean columns checkbox cells and the Integer and Double
		// columns numeric cells.
		table_config_input
				.setModel( new DefaultTableModel( new Object[][] {
						{ "din 1", null, null, null, null, null, null, null,
								null, null, null },
						{ "din 2", null, null, null, null, null, null, null,
								null, null, null },
						{ "din 3", null, null, null, null, null, null, null,
								null, null, null },
						{ "din 4", null, null, null, null, null, null, null,
								null, null, null }, }, new String[] { "din#",
						"Description", "On Text", "Off Text", "Invert",
						"Debounce", "Latch", "Time", "Units", "Multiplier",
						"Sample Time" } ) {
					// Indexed by column, so both arrays must list exactly one entry per header
					// title.
					Class[] types = new Class[] { String.class,
							String.class, String.class, String.class,
							Boolean.class, Integer.class, Boolean.class,
							Double.class, String.class, Double.class,
							Double.class } ;

					boolean[] canEdit = new boolean[] { false, true, true,
							true, true, true, true, true, true, true, true } ;

					public Class getColumnClass( int columnIndex ) {
						return types[columnIndex] ;
					}

					public boolean isCellEditable( int rowIndex,
							int columnIndex ) {
						return canEdit[columnIndex] ;
					}
				} ) ;

		table_config_input.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table_config_input.setRowSelectionAllowed( false );
		for ( int i = 0; i < table_config_input.getColumnCount(); i++ ) {
			setColumnWidth( table_config_input, i, IO_COL_SIZE[i] ) ;
		}
		scroll_table_input.setViewportView( table_config_input );

		jPanel24.add( scroll_table_input, BorderLayout.CENTER );

		// A style value of 1 is Font.BOLD.
		jLabel2.setFont( new java.awt.Font( "MS Sans Serif", 1, 12 ) );
		jLabel2.setHorizontalAlignment( SwingConstants.CENTER );
		jLabel2.setText( "Input Configuration" );
		jLabel2.setPreferredSize( new Dimension( 107, 30 ) );
		jLabel2.setRequestFocusEnabled( false );
		jPanel24.add( jLabel2, BorderLayout.NORTH );

		jPanel23.add( jPanel24 );

		jPanel25.setPreferredSize( new Dimension( 425, 210 ) );
		jPanel25.setLayout( new BorderLayout() );

		jScrollPane3.setBorder( null );
		jScrollPane3.setMaximumSize( new Dimension( 425, 175 ) );
		jScrollPane3.setPreferredSize( new Dimension( 425, 175 ) );
		table_config_output.setModel( new DefaultTableModel( new Object[][] {
				{ "rout 1", null, null, null, null, null },
				{ "rout 2", null, null, null, null, null },
				{ "rout 3", null, null, null, null, null },
				{ "rout 4", null, null, null, null, null }, }, new String[] {
				"rout#", "Description", "On Text", "Off Text",
				"Initial State", "Force Pulse" } ) {
			Class[] types = new Class[] { String.class, String.class,
					String.class, String.class, Integer.class, Integer.class };
			boolean[] canEdit = new boolean[] { false, true, true, true,
					true, true };

			public Class getColumnClass( int columnIndex ) {
				return types[columnIndex];
			}

			public boolean isCellEditable( int rowIndex, int columnIndex ) {
				return canEdit[columnIndex];
			}
		} );
		table_config_output.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table_config_output.setRowSelectionAllowed( false );
		// Column dragging is turned off only for this table; the input table's header is replaced
		// in the constructor.
		table_config_output.getTableHeader().setReorderingAllowed( false );
		for ( int i = 0; i < table_config_output.getColumnCount(); i++ ) {
			setColumnWidth( table_config_output, i,
					OUTPUT_COL_SIZE[i] );
		}
		jScrollPane3.setViewportView( table_config_output );

		jPanel25.add( jScrollPane3, BorderLayout.CENTER );

		jLabel3.setFont( new java.awt.Font( "MS Sans Serif", 1, 12 ) );
		jLabel3.setHorizontalAlignment( SwingConstants.CENTER );
		jLabel3.setText( "Output Configuration" );
		jLabel3.setPreferredSize( new Dimension( 117, 30 ) );
		jLabel3.setRequestFocusEnabled( false );
		jPanel25.add( jLabel3, BorderLayout.NORTH );

		jPanel23.add( jPanel25 );

		add( jPanel23, BorderLayout.NORTH );

	} // GEN-END:initComponents

	/**
	 * A negative input channel number sends the key to the output branch. Matches rely on
	 * substrings at positions after 0 and are tried in order. For example,
	 * "IO/Inputs/din3/Count/Multiplier" fills row 2, column 9.
	 */
	public void onRegistryKeyReceived( EventObject evt, RegistryKey regKey ) {

		int channel = regKey.getInputChannelNumber() ;

		if ( channel >= 0 ) {

			if ( regKey.getKey().indexOf( "/LatchTime" ) > 0 ) {
				setTableData( table_config_input, channel - 1,
						INPUT_LATCH_TIME, regKey.getValue() ) ;

			} else if ( regKey.getKey().indexOf( "/Count/Multiplier" ) > 0 ) {
				setTableData( table_config_input, channel - 1,
						INPUT_MULTIPLIER, regKey.getValue() ) ;

			} else if ( regKey.getKey().indexOf( "/Count/SampleTime" ) > 0 ) {
				setTableData( table_config_input, channel - 1,
						INPUT_SAMPLE_TIME, regKey.getValue() ) ;

			} else if ( regKey.getKey().indexOf( "/Debounce" ) > 0 ) {
				setTableData( table_config_input, channel - 1,
						INPUT_DEBOUNCE, regKey.getValue() ) ;

			}
		} else {
			// Unmatched output keys are logged, while unmatched input keys are ignored without a
			// message.
			channel = regKey.getOutputChannelNumber() ;

			if ( regKey.getKey().indexOf( "/InitialState" ) > 0 ) {
				setTableData( table_config_output, channel - 1,
						OUTPUT_INITIAL_STATE, regKey.getValue() ) ;

			} else if ( regKey.getKey().indexOf( "/ForcePulseDuration" ) > 0 ) {
				setTableData( table_config_output, channel - 1,
						OUTPUT_FORCE_PULSE, regKey.getValue() ) ;

			} else {
				Debug.log( "Unhandled key: " + regKey.toString() ) ;
			}
		}
	}

	/**
	 * Only individual keys are requested here, so list events need no handling.
	 */
	public void onRegistryListReceived( EventObject evt, String parent,
			String[] nodes ) {
	}

}
