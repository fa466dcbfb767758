package RalveTor.Devices.Externals;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel for displaying external devices.
 * Overrides the add() method to ensure that the device fits in the container.
 */
public class ExternalDisplayPane extends JPanel implements ComponentListener
{
  private static final boolean DEBUG = false;
  
  private Vector devices = new Vector();
  
  private static final int ROWS = 10;
  private static final int COLS = 2;
 
  // Keep a list of the components so that we can easily remove the ones that overlap
  private Component[][] deviceGrid;

  
  public ExternalDisplayPane()
  {
    deviceGrid = new Component[ROWS][COLS];

    initComponents();
    addComponentListener(this);
  }
  
  /**
   * Overrides the add() method of the parent JPanel to add an external device onto the display grid.
   * Uses the ExternalDevice's width and height properties to determine how many grid spaces to use.
   * Grid spaces are laid out with a GridBagLayout and a constraints object.
   * @param comp the ExternalDevice to add
   */
  public Component add(Component comp)
  {
    // Cast the component to an ExtDevice object
    ExternalDevice extDevice = (ExternalDevice)comp;
    // Set the width, height, row and column
    int width = extDevice.width;
    int height = extDevice.height;
    int row = 0;
    int col = 0;
    boolean canAdd = false;

    // Devices are placed top-left first, scanning row by row then column by column; the first free
    // block that fits wins.
    for (row = 0; row < deviceGrid.length; row++) 
    {
      // A device this tall would run past the last of the ROWS rows, and later rows only make that
      // worse, so the search stops with canAdd false.
      if ( (row + height) > ROWS) break;
      
      for (col = 0; col < COLS; col++) 
      {
        // With COLS = 2, a width-2 device only fits at column 0.
        if ( (col + width) > COLS)
        {
          canAdd = false;
          break;
        }
        // Check to see if the device would overlap with any other device
        if (deviceGrid[row][col] == null || !(deviceGrid[row][col] instanceof ExternalDevice))
        {
          // This spot matches the requested spacing 
          canAdd = true;
          // Every space covered by the device must be free too
          for (int row2 = 0; row2 < height; row2++)
          {
            for (int col2 = 0; col2 < width; col2++)
            {
              // Only cells holding an ExternalDevice block placement; filler panels count as free.
              if (deviceGrid[row + row2][col + col2] instanceof ExternalDevice) canAdd = false;
            }
          }
        }
        
        if ( !canAdd )
        {
          // This spot is taken
          continue;
        }
        
        // If we're moving a device, we might send it to a spot occupied by the same device
        // This just clears the old location of the device in the grid.
        Component c = deviceGrid[row][col];
        // canAdd is only true here when this cell is empty or holds a non-device panel, so c is
        // null or a filler panel; removing it frees the spot.
        if (c != null) remove(c);
        
        break; // Will still be canAdd == true when we break
      }
      if (canAdd) break;
    }
    
    // When no block fits, nothing is added and comp is still returned, so callers cannot tell from
    // the return value.
    if ( canAdd )
    {
      GridBagConstraints constraints = new GridBagConstraints();
      // Set the column to the current column, and add it as UP-left
      constraints.gridx = col;
      constraints.gridy = row;
      constraints.fill = GridBagConstraints.BOTH;
      // Span just the width number of columns, and inforce the height specific to the device
      constraints.gridwidth = width;
      constraints.gridheight = height;
      constraints.weightx = .5;
      constraints.weighty = .5;
      constraints.insets = new Insets(3,3,3,3);
      
      devices.add(extDevice);
      
      super.add(extDevice, constraints);

      // Every covered cell is marked so later add() calls see the whole block as taken.
      for (int y = row; y < row + height; y++)
      {
        for (int x = col; x < col + width; x++)
        {
          // Mark every grid space covered by this device
          deviceGrid[y][x] = extDevice;
        }
      }
      
      
      // Add an empty panel in the second column so a single-width device doesn't fill the whole row
      if (col == 0 && width == 1)
      {
        JPanel pnl = new JPanel();
        pnl.setOpaque(false);
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 1;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = .5;
        constraints.weighty = .5;
        
        // The filler is marked as a plain JPanel, so a later single-width device may take this
        // cell and remove it.
        deviceGrid[row][1] = pnl;
        super.add(pnl, constraints);
      }
    }
    
    return comp;
  }
  
  public void removeAll()
  {
    // Both tracking structures are reset along with the children so the grid stays in step with
    // what is shown.
    devices = new Vector();
    deviceGrid = new Component[ROWS][COLS];
    super.removeAll();
  }
  
  public Vector getDevices()
  {
    // This is the live Vector; removeAll() replaces it, so a reference held from before then goes
    // stale.
    return devices;
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    setLayout(new java.awt.GridBagLayout());
  }

  public void componentResized(ComponentEvent e)
  {
    // Split the width evenly between the columns of the grid bag layout
    GridBagLayout gbl = (GridBagLayout)getLayout();
    
    int[] columnWidths = new int[COLS];
    for (int i=0; i<columnWidths.length; i++)
      columnWidths[i] = getWidth() / columnWidths.length;
    gbl.columnWidths = columnWidths;    
  }

  public void componentMoved(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}
  public void componentHidden(ComponentEvent e) {}
}
