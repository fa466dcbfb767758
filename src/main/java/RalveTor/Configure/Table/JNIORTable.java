/*
 * Extends a Swing table with change tracking for configuration editing. A baseline copy of every
 * cell, revert, is filled through setDataAt or clearRevert. The model listener sends each
 * single-cell edit to tableChanged, which records cells whose text differs from the baseline in
 * dataChanges. Config listeners are told on new threads when a change is recorded and when the
 * last one is undone. prepareRenderer shades changed editable cells gray, and revert writes the
 * baseline back. Rows can also be locked against editing or hidden from rendering, and one column
 * at a time can be hidden and shown again.
 */
package RalveTor.Configure.Table;

import RalveTor.Configure.ConfigListener;
import RalveTor.Configure.DataChange;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class JNIORTable extends JTable {

    private static final boolean DEBUG = false;
    /**
     * Config listeners; addConfigListener keeps out nulls and any listener equal to one already
     * held.
     */
    private Vector m_configListeners = new Vector();
    /**
     * Pending user edits as DataChange entries. This is null until the first edit is recorded, and
     * null again after revert or clearRevert, so readers must allow for null.
     */
    private Vector dataChanges = null;
    /**
     * Baseline value for each row and column. Current values are compared with it to decide
     * whether a cell counts as changed.
     */
    private Object[][] revert;
    private int[] widths;
    /**
     * Holds only the most recently hidden column, which is the one showColumn adds back.
     */
    private TableColumn hidden = null;
    public int autoResizeMode;

    public JNIORTable() {
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                evt.setSource(JNIORTable.this);
                if (evt.getKeyChar() == '\t') {
                }
                if (evt.isActionKey() || evt.getKeyCode() == KeyEvent.VK_TAB || evt.getKeyCode() == KeyEvent.VK_ENTER) {
                }
            }
        });
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
            }
        });
    }

    public void addConfigListener(ConfigListener listener) {
        // Null is ignored, and so is a listener equal to one already held, so each listener is
        // told of an event once.
        if (listener == null) {
            return;
        }
        for (int i = 0; i < m_configListeners.size(); i++) {
            if (((ConfigListener) m_configListeners.elementAt(i)).equals(listener)) {
                return;
            }
        }
        m_configListeners.add(listener);
    }

    public void fireConfigChangeEvent() {
        // Each listener is called on its own new thread. The call returns at once, and listeners
        // may run in any order and away from the Swing event thread.
        for (int i = 0; i < m_configListeners.size(); i++) {
            final int index = i;
            new Thread(new Runnable() {
                public void run() {
                    ((ConfigListener) m_configListeners.elementAt(index)).onChangeMade(new EventObject(JNIORTable.this));
                }
            }).start();
        }
    }

    /**
     * Threads work as in fireConfigChangeEvent, but onChangesUndone is called instead.
     */
    public void fireConfigChangesUndoneEvent() {
        for (int i = 0; i < m_configListeners.size(); i++) {
            final int index = i;
            new Thread(new Runnable() {
                public void run() {
                    ((ConfigListener) m_configListeners.elementAt(index)).onChangesUndone(new EventObject(JNIORTable.this));
                }
            }).start();
        }
    }

    TableModelListener listener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            int row = e.getFirstRow();
            int col = e.getColumn();
            // A cell event has a first row and a column of zero or more and goes to change
            // tracking. Whole-row and structure events report -1 there, so they resize the
            // baseline, keeping the overlapping values, and reset widths instead.
            if (row >= 0 && col >= 0) {
                JNIORTable.this.tableChanged(row, col);
            } else {
                JNIORTable.this.resizeRevert();
                JNIORTable.this.widths = new int[JNIORTable.this.getColumnCount()];
            }
        }
    };

    /**
     * Rows that editCellAt refuses to edit. The same row may be added more than once without
     * effect.
     */
    private int _lockedRows[] = null;

    public void addLockedRow(int row) {
        if (_lockedRows == null) {
            _lockedRows = new int[]{row};
        } else {
            _lockedRows = Arrays.copyOf(_lockedRows, _lockedRows.length + 1);
            _lockedRows[_lockedRows.length - 1] = row;
        }
    }

    /**
     * Records a user edit of one cell, or drops the record when the value goes back to the
     * baseline. Example: with a baseline of "5", an edit to "6" adds a DataChange and fires the
     * change event; a later edit back to "5" removes it, and an empty list fires the undone event.
     */
    public void tableChanged(int row, int col) {
        boolean setData = false;
        try {
            // The exception is thrown only to capture the current call stack. If any frame names
            // JNIORTable.setDataAt, the new value is a programmatic load that has just become the
            // baseline, so nothing is recorded.
            throw new Exception();
        } catch (Exception ex) {
            //Check if programmatically changed.
            for (int i = 0; i < ex.getStackTrace().length; i++) {
                if (ex.getStackTrace()[i].toString().indexOf("JNIORTable.setDataAt") > 0) {
                    setData = true;
                    break;
                }
            }
            if (!setData) {
                DataChange d = new DataChange(this, row, col);
                if (dataChanges == null) {
                    dataChanges = new Vector();
                } else {  // determine if change was undone
                    // When a recorded entry matches this cell, it is either removed because the
                    // value is back at the baseline or left as it is. Both paths return, so a cell
                    // is never recorded twice.
                    for (int i = 0; i < dataChanges.size(); i++) {
                        DataChange dc = (DataChange) dataChanges.get(i);
                        if (d.compare(dc)) {
                            Object o = getValueAt(row, col);
                            if (compareObjects(o, revert[row][col])) {
                                dataChanges.remove(i);
                                if (dataChanges.size() == 0) {
                                    fireConfigChangesUndoneEvent();
                                }
                            }
                            return;
                        }
                    }
                }
                Object o = getValueAt(row, col);
                // Only a value whose text differs from the baseline is recorded, so setting a cell
                // to its own value records nothing.
                if (!compareObjects(o, revert[row][col])) {
                    if (d.row >= 0 && d.col >= 0) {
                        dataChanges.addElement(d);
                        fireConfigChangeEvent();
                    }
                }
            }
        }

    }

    public void setModel(TableModel dataModel) {
        super.setModel(dataModel);
        // The baseline is sized to the new model; its entries stay null until setDataAt or
        // clearRevert fills them.
        revert = new Object[getRowCount()][getColumnCount()];
        widths = new int[getColumnCount()];
        // Removing before adding stops the listener from being attached twice when the same model
        // is set again.
        dataModel.removeTableModelListener(listener);
        dataModel.addTableModelListener(listener);
    }

    private int[] _hiddenRows = null;

    public void setRowSelectionAllowed(boolean okay) {
        super.setRowSelectionAllowed(okay);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        // Hidden rows get no renderer
        if (_hiddenRows != null) {
            for (int i = 0; i < _hiddenRows.length; i++) {
                if (row == _hiddenRows[i]) {
                    return null;
                }
            }
        }
        TableCellRenderer renderer = super.getCellRenderer(row, column);
        Object value = getValueAt(row, column);
        // The default renderer for the value's runtime class replaces the column's renderer. For
        // example, a Boolean value is drawn with the table's Boolean renderer.
        if (value != null) {
            renderer = getDefaultRenderer(value.getClass());
        }
        prepareRenderer(renderer, row, column);
        return renderer;
    }

    public TableCellEditor getCellEditor(int row, int column) {
        // A String cell uses the column's editor only when that editor exists and its component is
        // not a JLabel; otherwise it takes the default editor for String. Other non-null values
        // always take the default editor for their class, and a null value takes the column editor
        // or, failing that, the String default.
        TableCellEditor ce = getColumnModel().getColumn(column).getCellEditor();
        Object o = getValueAt(row, column);
        if (o != null) {
            if (o.getClass() == String.class && ce != null) {
                Component c = ce.getTableCellEditorComponent(this, o, true, row, column);
                if (c != null) {
                    if (c.getClass() != JLabel.class) {
                        return ce;
                    }
                }
                return getDefaultEditor(o.getClass());
            } else {
                return getDefaultEditor(o.getClass());
            }
        }
        if (ce == null) {
            ce = super.getDefaultEditor(String.class);
        }
        return ce;
    }

    public boolean editCellAt(int row, int column, EventObject e) {
        // A locked row returns false before JTable starts any editor.
        if (_lockedRows != null) {
            for (int i = 0; i < _lockedRows.length; i++) {
                if (row == _lockedRows[i]) {
                    return false;
                }
            }
        }
        boolean result = super.editCellAt(row, column, e);
        Component editor = getEditorComponent();
        // A null event means editing was started by a call rather than a mouse or key event;
        // selecting all the text lets typing replace the old value.
        if (editor != null && editor instanceof JTextComponent && e == null) {
            ((JTextComponent) editor).selectAll();
        }
        return result;
    }

    public void addColumn(TableColumn aColumn) {
        super.addColumn(aColumn);
        // Keeps the baseline wide enough to include the added column.
        resizeRevert();
    }

    // The original values to the table's size now, keeping those held
    private void resizeRevert() {
        Object[][] old = revert;
        revert = new Object[getRowCount()][getColumnCount()];
        // Example: an old 3 by 2 baseline and a new 4 by 3 table carry over rows 0 to 2 and
        // columns 0 to 1; every other entry starts as null.
        for (int r = 0; r < Math.min(old.length, revert.length); r++) {
            System.arraycopy(old[r], 0, revert[r], 0, Math.min(old[r].length, revert[r].length));
        }
    }

    public void hideColumn(int col) {
        // col is a view index. removeColumn takes the column out of the column model only, so the
        // model data and the baseline still hold it.
        TableColumn column = getColumnModel().getColumn(col);
        removeColumn(column);
        hidden = column;
    }

    public void hideRow(int row) {
        if (_hiddenRows == null) {
            _hiddenRows = new int[]{row};
        } else {
            _hiddenRows = Arrays.copyOf(_hiddenRows, _hiddenRows.length + 1);
            _hiddenRows[_hiddenRows.length - 1] = row;
        }
    }

    public void showColumn(int col) {
        TableColumn column = hidden;
        // addColumn appends the column at the end and resizes the baseline. moveColumn then puts
        // it back at col, and that column is selected.
        addColumn(column);
        moveColumn(getColumnCount() - 1, col);
        addColumnSelectionInterval(col, col);
    }

    public void commitChange() {
        int row = getSelectedRow();
        int col = getSelectedColumn();
        if (row >= 0 && col >= 0) {
            // Stopping the editor of the selected cell writes its pending value into the model,
            // which reaches tableChanged before anyone reads the changes.
            TableCellEditor editor = getCellEditor(row, col);
            if (editor != null) {
                try {
                    editor.stopCellEditing();
                } catch (NullPointerException ex) {
                } //if null nothing to commit
            }

        }
    }

    public Vector getDataChange() {
        // Returns the live vector, which is null when no change is pending.
        return dataChanges;
    }

    public int getUndoBufferSize() {
        return dataChanges != null ? dataChanges.size() : 0;
    }

    public void setDataAt(int row, int col, Object val) {
        // Rows at or beyond the current row count are ignored.
        if (row < this.getRowCount()) {
            setDataAt(row, col, val, false);
        }
    }

    public void setDataAt(int row, int col, Object val, boolean isReverting) {
        // Unless reverting, a cell that has a pending user edit is left alone so a load does not
        // overwrite it. The value becomes the new baseline, and because this method is on the call
        // stack, tableChanged does not record it.
        if (!isReverting) {
            if (dataChanges != null) {
                for (int i = 0; i < dataChanges.size(); i++) {
                    DataChange dc = (DataChange) dataChanges.get(i);
                    if (dc.row == row && dc.col == col) {
                        return;
                    }
                }
            }
        }
        if (revert == null) {
            revert = new Object[getRowCount()][getColumnCount()];
        }
        // The row guard is repeated here because this overload can be called directly.
        if (row < this.getRowCount()) {
            revert[row][col] = val;
        }
        setValueAt(val, row, col);
    }

    public void revert() {
        getSelectionModel().setSelectionInterval(0, 0);
        getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
        if (dataChanges != null) {
            // Changes are written back newest first with isReverting true, which gets past the
            // pending-edit check in setDataAt.
            for (int i = dataChanges.size() - 1; i >= 0; i--) {
                DataChange dc = (DataChange) dataChanges.get(i);
                setDataAt(dc.row, dc.col, revert[dc.row][dc.col], true);
            }
            dataChanges = null;
        }
        // Takes a fresh baseline and fires the undone event, even when nothing was pending.
        clearRevert();
    }

    public void clearRevert() {
        // Copies every current value into the baseline and drops pending changes, so the table's
        // present contents become its unchanged state.
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                revert[r][c] = getValueAt(r, c);
            }
        }
        dataChanges = null;
        fireConfigChangesUndoneEvent();
    }

    /**
     * Compares the toString text of two values. The same reference, including two nulls, counts as
     * equal. A null on one side throws inside the try and leaves "", so null equals an empty
     * string, and Integer 5 equals "5".
     */
    private boolean compareObjects(Object o1, Object o2) {
        boolean result = true;
        if (o1 != o2) {
            String s1 = "";
            String s2 = "";
            try {
                s1 = o1.toString();
            } catch (Exception ex) {
            }
            try {
                s2 = o2.toString();
            } catch (Exception ex) {
            }
            if (!s1.equals(s2)) {
                result = false;
            }
        }
        return result;
    }

    public Component prepareRenderer(TableCellRenderer renderer,
            int row,
            int column) {
        // Passes on the null renderer that getCellRenderer gives hidden rows.
        if (renderer == null) {
            return null;
        }
        Component retValue = super.prepareRenderer(renderer, row, column);
        // White overrides any selection background set by super.prepareRenderer.
        retValue.setBackground(java.awt.Color.WHITE);

        // Only editable cells whose text differs from the baseline turn light gray.
        if (isCellEditable(row, column)) {
            boolean dataChanged = false;
            if (!compareObjects(getValueAt(row, column), revert[row][column])) {
                String s1 = "";
                String s2 = "";

                try {
                    s1 = getValueAt(row, column).toString();
                } catch (Exception ex) {
                }
                try {
                    s2 = revert[row][column].toString();
                } catch (Exception ex) {
                }
                if (!s1.equals(s2)) {
                    retValue.setBackground(java.awt.Color.LIGHT_GRAY);
                }
            }

        }
        return retValue;
    }

    /**
     * Draws the cell's text masked. It reads the value from the table rather than from the value
     * argument and casts it to String, so a non-String value throws ClassCastException.
     */
    class PasswordCellRenderer extends JPasswordField implements TableCellRenderer {

        public PasswordCellRenderer() {
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            setText((String) table.getValueAt(row, column));
            return this;
        }
    }
} // End JNIORTable
