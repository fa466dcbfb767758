/*
 * Swing panel for browsing and editing a device registry held by the session's Registry: a folder
 * tree on the left, a list of "key = value" rows for the selected folder on the right, and a row
 * of action buttons above. Selecting or expanding a folder leads to a listing request for that
 * path, and the reply arrives through onRegistryListReceived. That method rebuilds the folder's
 * tree children, reads the values of its keys in one request and fills the list. selectedNode and
 * selPath hold the current folder and are shared by every handler. The first load and
 * updateRegTree lock the main blur overlay, and closeWorking releases it once a reply is handled
 * or a request fails; in demo mode each write action is refused with a dialog.
 */
package RalveTor.Registry;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;

import RalveTor.Jr310Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RegistryEditor extends JPanel implements RegistryListener {
    private final static boolean DEBUG = false;
    
    private Jr310Main main;
    /**
     * Registry of the main session; listing replies reach this panel through its RegistryListener
     * methods once loadEditor has added it as a listener.
     */
    private Registry registry = null;
    
    /**
     * JTree built on the first list reply only to obtain a tree model rooted at "/"; while it is
     * null the visible tree has no model yet.
     */
    private JTree jt;
    /**
     * Node whose children the next list reply replaces; onRegistryListReceived moves it up to its
     * parent when it is a leaf.
     */
    private DefaultMutableTreeNode selectedNode;
    /**
     * Path of the last added selection or expansion; treePathToString turns it into the registry
     * path used for listing, adding, creating and editing.
     */
    private TreePath selPath = null;
    private boolean saveReg = false;
    /**
     * Set by any list reply; while false, loadEditor requests the root listing.
     */
    private boolean loaded = false;
    
    private JButton btn_add_key;
    private JButton btn_create_folder;
    private JButton btn_delete_folder;
    private JButton btn_delete_key;
    private JButton btn_edit_key;
    private JButton btn_registry_refresh;
    private JPanel jPanel3;
    private JPanel jPanel7;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;
    private JList lst_registry;
    private JScrollPane scroll_panel_reg_tree;
    private JTree tree_registry;
    
    /**
     * Takes the registry from main.m_session, but the panel only starts receiving its replies
     * after loadEditor runs.
     */
    public RegistryEditor( Jr310Main main) {
        initComponents();
        
        this.main = main;
        registry=main.m_session.getRegistryInstance();
        
        // Fixed cell sizes let the list lay out its rows without measuring each "key = value"
        // string.
        final int cellWidth = 200;
        lst_registry.setFixedCellWidth(cellWidth);
        
        final int cellHeight = 18;
        lst_registry.setFixedCellHeight(cellHeight);
    }
    
    /**
     * Marks the editor unloaded so the next loadEditor call asks for the root listing again, and
     * selects the first tree row, which is the root.
     */
    public void resetEditor(){
        loaded=false;
        tree_registry.setSelectionRow(0);
    }
    
    /**
     * On first use this shows a status, locks the overlay and asks for the root listing with the
     * empty path. The reply is handled by onRegistryListReceived, which sets loaded and releases
     * the overlay.
     */
    public void loadEditor(){
        try {
            registry.addRegistryListener(this);
            if(!loaded){
                main.m_details.setStatusText("Loading Registry Editor for First Time Use");
                main.m_details.clearSubStatus();
                main.m_blur.setVisibleWithLock(true,this);
                registry.listRegistry("");
            }
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
            closeWorking();
            JOptionPane.showMessageDialog(this, "Loading Registry Editor failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
            closeWorking();
            JOptionPane.showMessageDialog(this, "Loading Registry Editor failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Lays out the split pane, with the folder tree on the left and the key list on the right, and
     * a right-aligned button row at the top. Every button starts disabled until a folder is
     * selected or a list row is picked.
     */
    private void initComponents() {
        jSplitPane1 = new JSplitPane();
        scroll_panel_reg_tree = new JScrollPane();
        tree_registry = new JTree();
        jScrollPane1 = new JScrollPane();
        lst_registry = new JList<>();
        jPanel3 = new JPanel();
        jPanel7 = new JPanel();
        btn_add_key = new JButton();
        btn_edit_key = new JButton();
        btn_create_folder = new JButton();
        btn_delete_folder = new JButton();
        btn_delete_key = new JButton();
        btn_registry_refresh = new JButton();
        
        setLayout(new BorderLayout());
        
        jSplitPane1.setDividerLocation(225);
        jSplitPane1.setDividerSize(3);
        jSplitPane1.setMinimumSize(new Dimension(200, 26));
        jSplitPane1.setPreferredSize(new Dimension(300, 326));
        scroll_panel_reg_tree.setBorder(null);
        
        tree_registry.setMaximumSize(new Dimension(0, 0));
        tree_registry.setPreferredSize(null);
        tree_registry.setRequestFocusEnabled(false);
        // The tree has no model until the first list reply installs one.
        tree_registry.setModel(null);
        tree_registry.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                RegistryEditor.this.tree_registryMouseClicked(evt);
            }
        });
        // Expanding a node selects it, and that selection triggers the listing for the folder.
        tree_registry.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent evt) {
                RegistryEditor.this.tree_registryTreeExpanded(evt);
            }
            public void treeCollapsed(TreeExpansionEvent evt) {
            }
        });
        tree_registry.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                RegistryEditor.this.tree_registryValueChanged(evt);
            }
        });
        
        scroll_panel_reg_tree.setViewportView(tree_registry);
        
        jSplitPane1.setLeftComponent(scroll_panel_reg_tree);
        
        lst_registry.setModel(new DefaultListModel<String>());
        lst_registry.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                RegistryEditor.this.lst_registryMouseClicked(evt);
            }
        });
        lst_registry.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                RegistryEditor.this.lst_registryValueChanged(evt);
            }
        });
        
        jScrollPane1.setViewportView(lst_registry);
        
        jSplitPane1.setRightComponent(jScrollPane1);
        
        add(jSplitPane1, BorderLayout.CENTER);
        
        jPanel3.setLayout(new BorderLayout());
        
        jPanel7.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        btn_add_key.setBackground(new Color(200, 200, 200));
        btn_add_key.setText("Add Key");
        btn_add_key.setEnabled(false);
        btn_add_key.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RegistryEditor.this.btn_add_keyActionPerformed(evt);
            }
        });
        
        jPanel7.add(btn_add_key);
        
        btn_edit_key.setBackground(new Color(200, 200, 200));
        btn_edit_key.setText("Edit Key");
        btn_edit_key.setEnabled(false);
        btn_edit_key.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RegistryEditor.this.btn_edit_keyActionPerformed(evt);
            }
        });
        
        jPanel7.add(btn_edit_key);
        
        btn_create_folder.setBackground(new Color(200, 200, 200));
        btn_create_folder.setText("Create Folder");
        btn_create_folder.setEnabled(false);
        btn_create_folder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RegistryEditor.this.btn_create_folderActionPerformed(evt);
            }
        });
        
        jPanel7.add(btn_create_folder);
        
        btn_delete_folder.setBackground(new Color(200, 200, 200));
        btn_delete_folder.setText("Delete Folder");
        btn_delete_folder.setEnabled(false);
        btn_delete_folder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RegistryEditor.this.btn_delete_folderActionPerformed(evt);
            }
        });
        
        jPanel7.add(btn_delete_folder);
        
        btn_delete_key.setBackground(new Color(200, 200, 200));
        btn_delete_key.setText("Delete Key");
        btn_delete_key.setEnabled(false);
        btn_delete_key.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RegistryEditor.this.btn_delete_keyActionPerformed(evt);
            }
        });
        
        jPanel7.add(btn_delete_key);
        
        btn_registry_refresh.setBackground(new Color(200, 200, 200));
        btn_registry_refresh.setText("Refresh");
        btn_registry_refresh.setEnabled(false);
        btn_registry_refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RegistryEditor.this.btn_registry_refreshActionPerformed(evt);
            }
        });
        
        jPanel7.add(btn_registry_refresh);
        
        jPanel3.add(jPanel7, BorderLayout.SOUTH);
        
        add(jPanel3, BorderLayout.NORTH);
    }
    
    /**
     * Edit Key and Delete Key are enabled only while a list row is selected; an index of -1 means
     * no selection.
     */
    private void lst_registryValueChanged(ListSelectionEvent evt) {
        int selectedIndex = lst_registry.getSelectedIndex();
        btn_edit_key.setEnabled(selectedIndex>=0);
        btn_delete_key.setEnabled(selectedIndex>=0);
    }
    
    /**
     * Removes a folder by writing an empty value to each key shown in the list, all in one
     * request, then selects the parent folder and lists it again. Only the keys currently in the
     * list go into the request.
     */
    private void btn_delete_folderActionPerformed(ActionEvent evt) {
        if (main.m_demo) {
            JOptionPane.showMessageDialog( this, "Demo Version", "Demo Applet",  JOptionPane.ERROR_MESSAGE );
            return;
        }
        
        String keySelect;
        String regKey;
        int result = JOptionPane.showConfirmDialog(this,"Are you sure you want to delete the folder "+treePathToString(selPath), "Registry Folder Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        if(result==JOptionPane.YES_OPTION ){
            Vector<String> regKeys = new Vector<>();
            RegistryRequest request = new RegistryRequest();
            for(int i=0;i<lst_registry.getModel().getSize();i++){
                // List rows are "key = value", so the key is the text before the first " = ". For
                // example, "System/Net/Ip = 10" gives "System/Net/Ip".
                keySelect = lst_registry.getModel().getElementAt(i).toString().substring(0,(lst_registry.getModel().getElementAt(i).toString().indexOf(" = ")));
                regKey = keySelect;
                regKeys.addElement(regKey);
                request.addKey(registry.getRegKey(regKey,""));
            }
            try {
                registry.writeRegistry(request,false);
                // Selecting the parent fires tree_registryValueChanged, which moves selPath to the
                // parent before any early return, so the listing below is of the parent folder.
                TreePath tp = tree_registry.getSelectionPath().getParentPath();
                tree_registry.setSelectionPath(tp);
                registry.listRegistry(treePathToString(selPath));
            } catch ( NotLoggedInException ex) {
                ex.printStackTrace();
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
            }
            
        }
    }
    
    /**
     * Only a double click on a selected row edits its key; single clicks just change the
     * selection.
     */
    private void lst_registryMouseClicked(MouseEvent evt) {
        int count = evt.getClickCount();
        if(count!=2 || lst_registry.getSelectedValue()==null){return;}
        
        editRegKey(lst_registry.getSelectedValue().toString().substring(0,(lst_registry.getSelectedValue().toString().indexOf(" = "))));
    }
    
    /**
     * A double click edits the node as a key only when it has no children. The full key is the
     * folder path from selPath plus the node's name: for leaf "Ip" under "System/Net/", that gives
     * "System/Net/Ip".
     */
    private void tree_registryMouseClicked(MouseEvent evt) {
        int count = evt.getClickCount();
        if(count==2){
            if((selectedNode.getChildCount()>0)) return;
            String sel_key = selectedNode.getPath()[selectedNode.getPath().length-1].toString();
            editRegKey(treePathToString(selPath)+sel_key);
        }
    }
    
    /**
     * Joins the node names below the root "/" up to the next-to-last one, and adds the last only
     * if it ends in '/'. A folder path therefore keeps its own name, while a key path stops at its
     * folder. Example: / > System/ > Net/ > Ip gives "System/Net/", and / > System/ > Net/ also
     * gives "System/Net/". A null path or the root alone gives the empty string.
     */
    private String treePathToString(TreePath path){
        String retVal = new String();
        if(path==null) return retVal;
        int i;
        Object[] paths = path.getPath();
        if(path.getPathCount()>1){
            for(i = 1; i<(path.getPathCount()-1);i++){
                retVal = retVal.concat(paths[i].toString());
            }
            if(paths[i].toString().charAt(paths[i].toString().length()-1) == '/') { retVal = retVal.concat(paths[i].toString()); }
        }
        return retVal;
    }
    
    /**
     * Records the new selection; for a folder that differs from the previous lead selection, it
     * requests a listing and enables the folder buttons. Folders are recognised by having
     * children, since an unlisted folder still holds its "loading..." placeholder. Selecting a key
     * leaf therefore leaves the buttons as they were.
     */
    private void tree_registryValueChanged(TreeSelectionEvent evt) {
        
        if (!evt.isAddedPath()) return; //a path that is only removed (e.g. by reload) is no new selection
        selectedNode = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
        selPath = evt.getPath();
        if(selectedNode.getChildCount()==0) return; //if we are a leaf, then we know nothing else needs to be done
        
        // Reselecting the same path does not list it again.
        TreePath tp = evt.getOldLeadSelectionPath();
        if(selPath.equals(tp)) return;
        
        updateRegTree();
        btn_add_key.setEnabled(tree_registry.getSelectionCount()>0);
        btn_create_folder.setEnabled(tree_registry.getSelectionCount()>0);
        btn_delete_folder.setEnabled(tree_registry.getSelectionCount()>0);
        btn_registry_refresh.setEnabled(tree_registry.getSelectionCount()>0);
    }
    
    /**
     * Because expansion selects the expanded node, expanding a folder through its handle lists it
     * the same way a click does.
     */
    private void tree_registryTreeExpanded(TreeExpansionEvent evt) {
        selectedNode = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
        tree_registry.setSelectionPath(evt.getPath());
        selPath = evt.getPath();
    }
    
    /**
     * Lists the currently selected folder again.
     */
    private void btn_registry_refreshActionPerformed(ActionEvent evt) {
        updateRegTree();
    }
    
    /**
     * Deletes the selected key by writing an empty value to it. Demo mode and dynamic keys are
     * refused first, and the user must confirm.
     */
    private void btn_delete_keyActionPerformed(ActionEvent evt) {
        if (main.m_demo) {
            JOptionPane.showMessageDialog( this, "Demo Version", "Demo Applet",  JOptionPane.ERROR_MESSAGE );
            return;
        }
        
        String keySelect;
        String regKey;
        
        if(lst_registry.getSelectedValue()==null){ return; }
        
        keySelect = lst_registry.getSelectedValue().toString().substring(0,(lst_registry.getSelectedValue().toString().indexOf(" = ")));
        regKey = keySelect;
        
        // A key whose last segment starts with '$' is dynamic. For "System/$Uptime",
        // lastIndexOf('/') is 6 and the character at 7 is '$'; with no '/', -1 + 1 checks the
        // first character.
        if(regKey.charAt(regKey.lastIndexOf('/')+1)=='$'){
            JOptionPane.showMessageDialog(this,"Dynamic Keys are not editable.", "Can not edit this key.",JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        int result = JOptionPane.showConfirmDialog(this,"Are you sure you want to delete registry key "+regKey, "Registry Key Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        if(result == JOptionPane.YES_OPTION ){
            try {
                main.m_details.setStatusText("Removing Key");
                // The overlay is released by the list reply that updateRegTree triggers, or here
                // by closeWorking if a call fails.
                main.m_blur.setVisibleWithLock(true,this);
                registry.writeRegistry(regKey,"");
                this.updateRegTree();
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();
                closeWorking();
                JOptionPane.showMessageDialog(this, "Removing Key failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
                closeWorking();
                JOptionPane.showMessageDialog(this, "Removing Key failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
                closeWorking();
                JOptionPane.showMessageDialog(this, "Removing Key failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Edits the selected list row's key or, with no row, the bare name of the selected tree node.
     * With neither, the empty key makes editRegKey return without doing anything.
     */
    private void btn_edit_keyActionPerformed(ActionEvent evt) {
        String sel_key = new String();
        if(lst_registry.getSelectedValue()!=null){
            sel_key = lst_registry.getSelectedValue().toString().substring(0,(lst_registry.getSelectedValue().toString().indexOf(" = ")));
        }else if(selectedNode!=null){
            sel_key = selectedNode.getPath()[selectedNode.getPath().length-1].toString();
        }
        editRegKey(sel_key);
    }
    
    /**
     * Asks for a key name and a value, then writes them. Spaces are removed from the name; a
     * leading '/' makes it a path from the root, otherwise it goes under the selected folder.
     * Example: folder "System/Net/" and input "Ip Addr" give "System/Net/IpAddr", while "/Top"
     * gives "Top". Cancelling either dialog returns null and nothing is written.
     */
    private void btn_add_keyActionPerformed(ActionEvent evt) {
        if (main.m_demo) {
            JOptionPane.showMessageDialog( this, "Demo Version", "Demo Applet",  JOptionPane.ERROR_MESSAGE );
            return;
        }
        
        try {
            String regKey = JOptionPane.showInputDialog(this,"Enter the registry key that you would like to add to " + treePathToString(selPath) + ":","Adding registry key",JOptionPane.WARNING_MESSAGE);
            if(regKey==null) return;
            
            regKey = regKey.replaceAll(" ","");
            if(regKey.isEmpty()) return;
            if(regKey.charAt(0)=='/'){
                regKey = regKey.substring(1);
            }else{
                regKey = treePathToString(selPath)+regKey;
            }
            String regVal = JOptionPane.showInputDialog(this,"Enter the value for "+regKey+":", "Adding registry key",JOptionPane.WARNING_MESSAGE);
            
            if(regVal!=null) {
                registry.writeRegistry(regKey,regVal);
                updateRegTree();
            }
        } catch (NotLoggedInException ex) {
            ex.printStackTrace();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Creates a folder by writing a placeholder "Comment" key under the new name. Spaces are
     * removed from the name, so folder "System/" and name "New Dir" give "System/NewDir/Comment".
     * Cancelling the dialog writes nothing.
     */
    private void btn_create_folderActionPerformed(ActionEvent evt) {
        if (main.m_demo) {
            JOptionPane.showMessageDialog( this, "Demo Version", "Demo Applet",  JOptionPane.ERROR_MESSAGE );
            return;
        }
        
        try {
            String folderName = JOptionPane.showInputDialog(this,"Enter the name of the folder that you would like to add to " + treePathToString(selPath) + ":","Creating registry folder", JOptionPane.WARNING_MESSAGE);
            if(folderName==null) return;
            
            folderName = folderName.replaceAll(" ","");
            String regKey = "Comment";
            if(regKey.charAt(0)=='/'){
                regKey = regKey.substring(1);
            }else{
                regKey = treePathToString(selPath) + folderName + "/" + regKey;
            }
            
            String regVal = "This is a placeholder.  You can change the value to be meaningful.";
            
            registry.writeRegistry(regKey,regVal);
            updateRegTree();
        } catch ( NotLoggedInException ex) {
            ex.printStackTrace();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads the key's current value and shows it as the dialog's initial text. It writes the
     * edited value back and relists only when the dialog returns non-null; demo mode, an empty key
     * and dynamic '$' keys are refused first.
     */
    private void editRegKey(String regKey){
        if (main.m_demo) {
            JOptionPane.showMessageDialog( this, "Demo Version", "Demo Applet",  JOptionPane.ERROR_MESSAGE );
            return;
        }
        if(regKey.equals("") || regKey==null) return;
        
        if(regKey.charAt(regKey.lastIndexOf('/')+1)=='$'){
            JOptionPane.showMessageDialog(this,"Dynamic Keys are not editable.", "Can not edit this key.",JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        try {
            String[] values = new String[1];
            String regVal = null;
            values[0] = registry.readRegistry(regKey);
            regVal = JOptionPane.showInputDialog(this,"Edit Registry Key: ", values[0]);
            if(regVal!=null){
                registry.writeRegistry(regKey,regVal);
                updateRegTree();
            }
        } catch ( NotLoggedInException ex) {
            ex.printStackTrace();
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Locks the overlay, then lists the selected folder on a later event-queue turn. selPath is
     * read when the Runnable runs, not when this is called. The reply arrives in
     * onRegistryListReceived, which releases the overlay; failures release it here.
     */
    private void updateRegTree(){
        main.m_details.setStatusText("Updating Registry Editor");
        main.m_blur.setVisibleWithLock(true,this);
        SwingUtilities.invokeLater(
                new Runnable() {
            public void run() {
                String sp = treePathToString(selPath);
                if(sp.length()>0){
                    // Drops one trailing '/': "System/Net/" becomes "System/Net", and the root
                    // stays "".
                    if(sp.lastIndexOf("/")==sp.length()-1) sp=sp.substring(0,sp.length()-1);
                    
                }
                try {
                    registry.listRegistry(sp,true);
                } catch (NotYetConnectedException ex) {
                    ex.printStackTrace();
                    closeWorking();
                    JOptionPane.showMessageDialog(RegistryEditor.this, "Updating Registry Editor failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                } catch (CommandTimeoutException ex) {
                    ex.printStackTrace();
                    closeWorking();
                    JOptionPane.showMessageDialog(RegistryEditor.this, "Updating Registry Editor failed: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        );
    }
    /**
     * Hides the blur overlay that this panel locked.
     */
    private void closeWorking(){
        main.m_blur.setVisibleWithLock(false,this);
    }
    /**
     * Single-key replies need no handling in this panel.
     */
    @Override
    public void onRegistryKeyReceived(EventObject evt, RegistryKey regKey) {
    }
    
    /**
     * Handles a folder listing; a reply for any path other than the selected folder only releases
     * the overlay and is dropped. For a match, it rebuilds the target node's children from the
     * names, reads every key's value in one request and replaces the list with "key = value" rows.
     * The overlay is released afterwards, even when the read throws one of the caught exceptions.
     */
    @Override
    public void onRegistryListReceived(EventObject evt, String parent, String[] nodes) {
        // Set before the path check, so even a dropped reply marks the editor as loaded.
        loaded=true;
        String currentPath=treePathToString(selPath);
        String parentPath=parent;
        // Trailing slashes are stripped from both paths so "System/Net/" and "System/Net" compare
        // equal. On the first load selPath is null, and both paths are "".
        if(currentPath.indexOf("/")>=0){
            while(currentPath.charAt(currentPath.length()-1)=='/'){
                currentPath=currentPath.substring(0,currentPath.length()-1);
            }
        }
        if(parentPath.indexOf("/")>=0){
            while(parentPath.charAt(parentPath.length()-1)=='/'){
                parentPath=parentPath.substring(0,parentPath.length()-1);
            }
        }
        
        if(!(currentPath.trim().equals(parentPath.trim()))){
            closeWorking();
            return;
        }
        try{
            DefaultMutableTreeNode new_node;
            DefaultListModel listModel =  new DefaultListModel<>();
            // Sorting the names gives the tree and the list the same string order.
            Arrays.sort(nodes);
            
            // The first reply creates the root "/" model. Later replies fill the selected folder,
            // or its parent when a key leaf is selected, or the root when nothing is selected.
            if(jt == null){
                new_node = new DefaultMutableTreeNode("/");
                jt = new JTree(new_node);
                DefaultTreeCellRenderer tcr = (DefaultTreeCellRenderer) jt.getCellRenderer();
                tcr.setTextSelectionColor(Color.red);
                tree_registry.setModel(jt.getModel());
            } else {   // From here on in, this is all about putting only selected stuff in the passed argument.  In both cases we give new_node
                // something to work with, and if we get something in nodes, we make updated the tree view.
                if(selectedNode!=null){
                    if(selectedNode.getChildCount()==0){
                        selectedNode = (DefaultMutableTreeNode)selectedNode.getParent();
                    }
                    new_node = selectedNode;
                }else{
                    tree_registry.setSelectionRow(0);
                    new_node = (DefaultMutableTreeNode) tree_registry.getModel().getRoot();
                }
            }
            boolean is_children = false;
            RegistryRequest request = new RegistryRequest(); //its time we requested some registry values.
            for(int i=0;i<nodes.length;i++){
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodes[i]);
                // Old children are cleared only once an entry arrives, so an empty listing leaves
                // the node's previous children in place.
                if(!is_children && new_node!=null){
                    new_node.removeAllChildren();
                }
                is_children=true;
                // Folder names end in '/' and get a "loading..." child, so they show an expander
                // and count as folders in tree_registryValueChanged.
                if(nodes[i].charAt(nodes[i].length()-1) == '/'){
                    node.add(new DefaultMutableTreeNode("loading..."));
                }else{
                    // The key path is the parent plus '/' plus the name, or just the name at the
                    // root: parent "System/Net" and "Ip" give "System/Net/Ip".
                    String regKey = parent;
                    if(regKey.length()>0) regKey=regKey+"/";
                    regKey = regKey + nodes[i];
                    request.addKey(registry.getRegKey(regKey));
                }
                new_node.add(node);
            }
            registry.readRegistry(request,false,true);
            RegistryKey[] keys = request.getAllKeys();
            for(int i=0;i<keys.length;i++){
                // In demo mode, keys containing "Slave" are left out of the list.
                if(keys[i].getKey().indexOf("Slave")<0 || !main.m_demo){
                    listModel.addElement(keys[i].getKey() + " = " + keys[i].getValue() );
                }
            }
            ((DefaultTreeModel) tree_registry.getModel()).reload(new_node);
            lst_registry.setModel(listModel);
            
        } catch ( NotYetConnectedException ex) {
            ex.printStackTrace();
        } catch (CommandTimeoutException ex) {
            ex.printStackTrace();
        }
        // Expanding the selected path shows its new children; this runs even after a failed read.
        tree_registry.expandPath(selPath);
        closeWorking();
    }
}
