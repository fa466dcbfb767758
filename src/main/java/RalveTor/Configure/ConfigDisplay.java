/*
 * Shows and edits per-channel display options for inputs and outputs in a grouped table, plus one
 * invert-colors checkbox, and writes edits back to the device registry. getConfig fills the table
 * and checkbox from the values held on m_main, on the Swing event thread. The table records edits
 * as DataChange entries, and saveChanges turns each entry into a registry key under
 * IO/Inputs/din<n> or IO/Outputs/rout<n>. cancelChanges reverts those edits, and
 * fireConfigChangesUndoneEvent tells listeners only once neither the table nor the checkbox
 * differs from the loaded state.
 */
package RalveTor.Configure;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;

import RalveTor.Configure.Table.ColumnGroup;
import RalveTor.Configure.Table.GroupableTableHeader;
import RalveTor.Configure.Table.JNIORTable;
import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class ConfigDisplay extends ConfigBase implements RegistryListener
{
	private static final boolean DEBUG = false;

	/**
	 * Model column indexes for the option cells; column 0 holds the read-only channel label, so
	 * every index here lines up with the header names in initComponents and with the switch in
	 * saveChanges.
	 */
	private static final int INPUT_ENABLED       = 1;
	private static final int INPUT_COUNTER       = 2;
	private static final int INPUT_USAGE_METER   = 3;
	private static final int INPUT_ALARMS        = 4;
	private static final int INPUT_CONTROLS      = 5;
	private static final int OUTPUT_ENABLED      = 6;
	private static final int OUTPUT_USAGE_METER  = 7;
	private static final int OUTPUT_CONTROLS     = 8;

	private JCheckBox chkInvertColors;
	private JPanel jPanel3;
	private JScrollPane scroll_table_dispopts;
	public JNIORTable table_config_dispopts;
	// End of variables declaration

	public ConfigDisplay(Jr310Main main)
	{
		super(main);
		initComponents();

		// Make the data changes be reported to us
		table_config_dispopts.addConfigListener(this);

		// Set the header so that the grouping will show
		table_config_dispopts.setTableHeader(new GroupableTableHeader(table_config_dispopts.getColumnModel()));
		TableColumnModel cm = table_config_dispopts.getColumnModel();
		GroupableTableHeader header = (GroupableTableHeader)table_config_dispopts.getTableHeader();

		// Builds a two-level header: "Inputs" spans the enabled column and a nested "Show" group
		// over counter, usage meter, alarms and controls; "Outputs" does the same over its three
		// columns.
		header.addColumnGroup(new ColumnGroup("Inputs").add(cm.getColumn(INPUT_ENABLED)).add( new ColumnGroup("Show").add(cm.getColumn(INPUT_COUNTER)).add(cm.getColumn(INPUT_USAGE_METER)).add(cm.getColumn(INPUT_ALARMS)).add(cm.getColumn(INPUT_CONTROLS)) ));
		header.addColumnGroup(new ColumnGroup("Outputs").add(cm.getColumn(OUTPUT_ENABLED)).add( new ColumnGroup("Show").add(cm.getColumn(OUTPUT_USAGE_METER)).add(cm.getColumn(OUTPUT_CONTROLS)) ));

		// Add the table to the viewport for proper scrolling
		scroll_table_dispopts.setViewportView(table_config_dispopts);
	}

	@Override
	public void getConfig(boolean background)
	{
		// Returns without doing anything unless the configuration is marked invalid;
		// validateConfig is called before the UI work is queued, not after it runs.
		if( !isInvalidConfig() )
			return;

		validateConfig();

		if( !background )
			m_main.m_details.setStatusText("Retrieving Display Configuration");

		
		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				if( DEBUG ) Jr310Main.Debug("Begin retrieval for display configuration");
				DefaultTableModel dtm = ((DefaultTableModel)table_config_dispopts.getModel());
				// The model starts with four rows, so rows are only appended from the current
				// count up to the larger of the input and output counts. For example, with 8
				// inputs and 4 outputs, rows "5" to "8" are added, and their output cells stay
				// null.
				int startRow = dtm.getRowCount();

				for( int i = startRow; i < m_main.INPUTS || i < m_main.OUTPUTS; i++ )
					dtm.addRow(new Object[] { String.valueOf(i +1), null, null, null, null, null, null, null, null });

				// Input Display Options
				for( int i = 0; i < m_main.INPUTS; i++ )
				{
					// Row i shows channel i+1, because getInput and getOutput are 1-based while
					// table rows are 0-based.
					setTableData(table_config_dispopts, i, INPUT_ENABLED,      m_main.getInput(i+1).isEnabled());
					setTableData(table_config_dispopts, i, INPUT_COUNTER,      m_main.getInput(i+1).isShowCounter());
					setTableData(table_config_dispopts, i, INPUT_USAGE_METER,  m_main.getInput(i+1).isShowUsageMeter());
					setTableData(table_config_dispopts, i, INPUT_ALARMS,       m_main.getInput(i+1).isShowAlarms());
					setTableData(table_config_dispopts, i, INPUT_CONTROLS,     m_main.getInput(i+1).isShowControls());
				}

				// Output Display Options
				for( int i = 0; i < m_main.OUTPUTS; i++ )
				{
					setTableData(table_config_dispopts, i, OUTPUT_ENABLED,     m_main.getOutput(i+1).isEnabled());
					setTableData(table_config_dispopts, i, OUTPUT_USAGE_METER, m_main.getOutput(i+1).isShowUsageMeter());
					setTableData(table_config_dispopts, i, OUTPUT_CONTROLS,    m_main.getOutput(i+1).isShowControls());
				}

				chkInvertColors.setSelected(m_main.ioColorInverted);

				// Runs last, after every cell and the checkbox have been set from m_main.
				m_main.m_blur.setVisibleWithLock(false, ConfigDisplay.this);
				if( DEBUG ) Jr310Main.Debug("End retrieval for display configuration");
			}

		});
	}

	@Override
	public void unloadConfig()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean saveChanges()
	{
		// commitChange comes first so that a cell still being edited is included in the DataChange
		// list read below.
		table_config_dispopts.commitChange();
		Registry registry = m_main.m_session.getRegistryInstance();
		RegistryRequest request = new RegistryRequest();

		Vector v = table_config_dispopts.getDataChange();
		if( v != null )
		{
			for( int i = 0; i < v.size(); i++ )
			{
				// Each entry carries the row and column of an edited cell; the channel number in
				// the key is row+1, so an edit at row 2, column INPUT_ALARMS becomes
				// "IO/Inputs/din3/ShowAlarms". Column 0 matches no case and adds no key.
				DataChange dc = (DataChange)v.get(i);
				Object value = dc.getValue();

				// check the column that is updated
				switch( dc.col )
				{
					case INPUT_ENABLED:      request.addKey(registry.getRegKey("IO/Inputs/din" + (dc.row +1) + "/Enabled",        value.toString()));    break;
					case INPUT_COUNTER:      request.addKey(registry.getRegKey("IO/Inputs/din" + (dc.row +1) + "/ShowCount",      value.toString()));    break;
					case INPUT_USAGE_METER:  request.addKey(registry.getRegKey("IO/Inputs/din" + (dc.row +1) + "/ShowUsageMeter",  value.toString()));    break;
					case INPUT_ALARMS:       request.addKey(registry.getRegKey("IO/Inputs/din" + (dc.row +1) + "/ShowAlarms",       value.toString()));    break;
					case INPUT_CONTROLS:     request.addKey(registry.getRegKey("IO/Inputs/din" + (dc.row +1) + "/ShowControls",     value.toString()));    break;
					case OUTPUT_ENABLED:     request.addKey(registry.getRegKey("IO/Outputs/rout" + (dc.row +1) + "/Enabled",        value.toString()));    break;
					case OUTPUT_USAGE_METER: request.addKey(registry.getRegKey("IO/Outputs/rout" + (dc.row +1) + "/ShowUsageMeter",  value.toString()));    break;
					case OUTPUT_CONTROLS:    request.addKey(registry.getRegKey("IO/Outputs/rout" + (dc.row +1) + "/ShowControls",   value.toString()));    break;
				}	// switch( column )
			}	// for( data change vector )
		}	// if( data change vector != null )

		// The invert-colors key is added on every save, whether or not the checkbox changed.
		request.addKey(registry.getRegKey("IO/Applet/InvertColors", chkInvertColors.isSelected() ? "true" : "false"));

		// Now the request can be sent to be written
		try
		{
			// Each exception returns false before clearRevert, so the recorded table edits stay in
			// place and can still be reverted or saved again.
			registry.writeRegistry(request, false);
		}
		catch( NotYetConnectedException ex ) { ex.printStackTrace(); return false; }
		catch( NotLoggedInException ex ) { ex.printStackTrace(); return false; }
		catch( CommandTimeoutException ex ) { ex.printStackTrace(); return false; }

		table_config_dispopts.clearRevert();

		return true;
	}

	@Override
	public void cancelChanges()
	{
		table_config_dispopts.revert();
		// Puts the checkbox back to m_main.ioColorInverted, the same value getConfig loaded.
		chkInvertColors.setSelected(m_main.ioColorInverted);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		jPanel3 = new JPanel();
		scroll_table_dispopts = new JScrollPane();
		table_config_dispopts = new JNIORTable();
		chkInvertColors = new JCheckBox();

		setLayout(new BorderLayout());

		jPanel3.setLayout(new BorderLayout());

		table_config_dispopts.setModel(new DefaultTableModel(
			new Object [][]
			{
				{"1", null, null, null, null, null, null, null, null},
				{"2", null, null, null, null, null, null, null, null},
				{"3", null, null, null, null, null, null, null, null},
				{"4", null, null, null, null, null, null, null, null}
			},
			new String []
			{
				"Channel #", "Enabled", "Counter", "Usage Meter", "Alarms", "Controls", "Enabled", "Usage Meter", "Controls"
			}
		)
		{
			// Column classes let the table draw columns 1 to 8 as checkboxes; the array order must
			// match the header names and the column constants.
			Class[] types = { String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class };
			// Only the channel label column is read-only.
			boolean[] canEdit = { false, true, true, true, true, true, true, true, true };

			@Override
			public Class getColumnClass(int columnIndex)
			{
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return canEdit[columnIndex];
			}
		});
		// With auto-resize off, the table can grow wider than the panel, and the scroll pane
		// scrolls sideways.
		table_config_dispopts.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table_config_dispopts.setRowSelectionAllowed(false);
		scroll_table_dispopts.setViewportView(table_config_dispopts);

		jPanel3.add(scroll_table_dispopts, BorderLayout.CENTER);

		chkInvertColors.setText("Invert the colors on the I/O points?");
		chkInvertColors.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				chkInvertColorsActionPerformed(evt);
			}
		});

		jPanel3.add(chkInvertColors, BorderLayout.SOUTH);

		add(jPanel3, BorderLayout.CENTER);

	}// </editor-fold>//GEN-END:initComponents

	private void chkInvertColorsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_chkInvertColorsActionPerformed
	{//GEN-HEADEREND:event_chkInvertColorsActionPerformed
		// Compare against the current setting to tell a change from an undo
		if( m_main.ioColorInverted != chkInvertColors.isSelected() )
			fireConfigChangeEvent();
		else
			fireConfigChangesUndoneEvent();
	}//GEN-LAST:event_chkInvertColorsActionPerformed

	/**
	 * Registry replies are only logged when DEBUG is set; this panel reads its values from m_main,
	 * not from these events.
	 */
	@Override
	public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey)
	{
		if( DEBUG ) Jr310Main.Debug("EVENT: ConfigDisplay#onRegistryKeyReceived()");
	}

	@Override
	public void onRegistryListReceived(EventObject evt, String parent, String[] nodes)
	{
		if( DEBUG ) Jr310Main.Debug("EVENT: ConfigDisplay#onRegistryListReceived()");

	}

	@Override
	public void fireConfigChangesUndoneEvent()
	{
		if( DEBUG )
		{
			String msg = "EVENT: ConfigDisplay#fireConfigChangesUndoneEvent() - " ;
					msg += "DataChange.size()=" + table_config_dispopts.getDataChange().size();
					msg += ", ChkBox state=" + (m_main.ioColorInverted != chkInvertColors.isSelected());
			Jr310Main.Debug(msg);
		}

		// Listeners are told changes were undone only when the table holds no pending edits and
		// the checkbox again matches m_main.ioColorInverted; either difference alone suppresses
		// the event.
		if( table_config_dispopts.getDataChange() == null
				|| ( table_config_dispopts.getDataChange().size() == 0 && m_main.ioColorInverted == chkInvertColors.isSelected() ) )
		{
			for( int i = 0; i < m_configListeners.size(); i++ )
			{
				final int index = i;

				// Each listener is called on its own new thread, so the calls can run in any
				// order. The listener is looked up by index when the thread runs, not when it is
				// created.
				Thread thread = new Thread( new Runnable()
				{
					@Override
					public void run()
					{
						((ConfigListener)m_configListeners.elementAt(index)).onChangesUndone(new EventObject(ConfigDisplay.this));
					}
				});

				thread.start();
			}
		}
	}

}	// public class ConfigDisplay
