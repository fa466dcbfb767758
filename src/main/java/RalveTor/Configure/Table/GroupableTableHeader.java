/*
 * Draws a table header in which the titles of column groups sit in rows above the titles of their
 * columns. The header keeps a list of top-level ColumnGroups, and getColumnGroups asks each one
 * through findPath for the chain of groups that holds a column, outermost first. The UI's Layout
 * builds that chain for every column and sets one row height per nesting level plus the height of
 * the column-title row. paint stacks each column's group cells above its own cell, and
 * getPreferredSize uses the same Layout for the height.
 */
package RalveTor.Configure.Table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that draws the titles of column groups above the titles of
 * the columns they contain. A group spans all its columns, nested groups are
 * drawn one row further down, and a column in no group has its title drawn
 * over the whole height of the header.
 */
public class GroupableTableHeader extends JTableHeader {

    private List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();

    public GroupableTableHeader(TableColumnModel model) {
        super(model);
        // groups only make sense while their columns stay side by side
        setReorderingAllowed(false);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // super.updateUI installs the look-and-feel's header UI, which is then replaced so that
        // group rows are laid out and painted.
        setUI(new GroupableTableHeaderUI());
    }

    public void addColumnGroup(ColumnGroup group) {
        if (group == null) {
            return;
        }
        columnGroups.add(group);
        // A new group can add rows, so the preferred height is worked out again before the
        // repaint.
        resizeAndRepaint();
    }

    /**
     * @return the groups holding the column, outermost first (empty if none)
     */
    private List<ColumnGroup> getColumnGroups(TableColumn column) {
        List<ColumnGroup> path = new ArrayList<ColumnGroup>();
        // updateUI runs from the JTableHeader constructor before this class's field initializers
        // have set columnGroups, so this method can be reached while the list is still null.
        if (columnGroups != null) {
            for (ColumnGroup group : columnGroups) {
                // findPath removes what it added when it returns false, so path is still empty
                // before the next group is tried. The search stops at the first top-level group
                // holding the column, so only that group's chain counts.
                if (group.findPath(column, path)) {
                    break;
                }
            }
        }
        return path;
    }

    /**
     * Header UI that paints the group rows above the column titles.
     */
    private static class GroupableTableHeaderUI extends BasicTableHeaderUI {

        /** The layout of the header cells for the current columns. */
        private class Layout {

            /**
             * Entry i is the group chain of column i in the column model, and an empty list means
             * the column is in no group.
             */
            List<List<ColumnGroup>> paths = new ArrayList<List<ColumnGroup>>();
            /**
             * Entry level is the tallest preferred renderer height among the groups at that
             * nesting depth, and the array length is the deepest chain found.
             */
            int[] groupRowHeights;
            int columnRowHeight = 0;

            Layout() {
                GroupableTableHeader gth = (GroupableTableHeader) header;
                TableColumnModel cm = header.getColumnModel();
                int depth = 0;
                for (int i = 0; i < cm.getColumnCount(); i++) {
                    TableColumn column = cm.getColumn(i);
                    List<ColumnGroup> path = gth.getColumnGroups(column);
                    paths.add(path);
                    depth = Math.max(depth, path.size());
                    Component comp = getColumnRenderer(i);
                    if (comp != null) {
                        columnRowHeight = Math.max(columnRowHeight, comp.getPreferredSize().height);
                    }
                }
                groupRowHeights = new int[depth];
                // A group appears in the chain of every column it spans, so its renderer height is
                // measured only once; the map compares keys by identity.
                Map<ColumnGroup, Boolean> seen = new IdentityHashMap<ColumnGroup, Boolean>();
                for (List<ColumnGroup> path : paths) {
                    for (int level = 0; level < path.size(); level++) {
                        ColumnGroup group = path.get(level);
                        if (seen.put(group, Boolean.TRUE) == null) {
                            Component comp = getGroupRenderer(group);
                            if (comp != null) {
                                groupRowHeights[level] = Math.max(groupRowHeights[level], comp.getPreferredSize().height);
                            }
                        }
                    }
                }
            }

            /**
             * The header height is the sum of all rows: for example, group rows of 20 and 18 and a
             * column row of 22 give 60.
             */
            int getHeight() {
                int height = columnRowHeight;
                for (int h : groupRowHeights) {
                    height += h;
                }
                return height;
            }
        }

        private Component getColumnRenderer(int columnIndex) {
            TableColumn column = header.getColumnModel().getColumn(columnIndex);
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null) {
                renderer = header.getDefaultRenderer();
            }
            if (renderer == null) {
                return null;
            }
            // Row -1 marks a header cell rather than a body cell.
            return renderer.getTableCellRendererComponent(header.getTable(), column.getHeaderValue(), false, false, -1, columnIndex);
        }

        private Component getGroupRenderer(ColumnGroup group) {
            TableCellRenderer renderer = header.getDefaultRenderer();
            if (renderer == null) {
                return null;
            }
            // The group is not a column, so it is rendered with the default renderer and column
            // -1.
            return renderer.getTableCellRendererComponent(header.getTable(), group.getText(), false, false, -1, -1);
        }

        private void paintCell(Graphics g, Component comp, Rectangle r, Rectangle clip) {
            // Cells with no renderer, no area, or nothing inside the clip are skipped.
            if (comp != null && r.width > 0 && r.height > 0 && (clip == null || clip.intersects(r))) {
                rendererPane.paintComponent(g, comp, header, r.x, r.y, r.width, r.height, true);
            }
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            TableColumnModel cm = header.getColumnModel();
            if (cm.getColumnCount() <= 0) {
                return;
            }
            Layout layout = new Layout();
            Rectangle clip = g.getClipBounds();
            // The column cells use the component's real height, so any height beyond the layout's
            // goes to the column-title row.
            int height = header.getHeight();

            // the columns, below their groups; each group gets the union of its columns
            Map<ColumnGroup, Rectangle> groupRects = new LinkedHashMap<ColumnGroup, Rectangle>();
            for (int i = 0; i < cm.getColumnCount(); i++) {
                Rectangle cell = header.getHeaderRect(i);
                List<ColumnGroup> path = layout.paths.get(i);
                int y = 0;
                for (int level = 0; level < path.size(); level++) {
                    Rectangle groupCell = new Rectangle(cell.x, y, cell.width, layout.groupRowHeights[level]);
                    Rectangle known = groupRects.get(path.get(level));
                    if (known == null) {
                        groupRects.put(path.get(level), groupCell);
                    } else {
                        // Rectangle.add grows the group's cell to the union with this column's
                        // cell, so the group spans from its first column to its last.
                        known.add(groupCell);
                    }
                    y += layout.groupRowHeights[level];
                }
                // Example: a column in group A (row 20) inside which is group B (row 18), in a
                // header 60 high, gets A at y 0, B at y 20, and its own title at y 38 with height
                // 22. A column in no group keeps y 0 and the full height.
                cell.y = y;
                cell.height = height - y;
                paintCell(g, getColumnRenderer(i), cell, clip);
            }
            // The groups are painted after all columns, in the order in which they were first met.
            for (Map.Entry<ColumnGroup, Rectangle> entry : groupRects.entrySet()) {
                paintCell(g, getGroupRenderer(entry.getKey()), entry.getValue(), clip);
            }
            // The renderer components are detached from rendererPane once painting is done.
            rendererPane.removeAll();
        }

        @Override
        public Dimension getPreferredSize(JComponent c) {
            // The sum is kept in a long and capped so that many wide columns cannot overflow the
            // int width.
            long width = 0;
            TableColumnModel cm = header.getColumnModel();
            for (int i = 0; i < cm.getColumnCount(); i++) {
                width += cm.getColumn(i).getPreferredWidth();
            }
            return new Dimension((int) Math.min(width, Integer.MAX_VALUE), new Layout().getHeight());
        }
    }
}
