/*
 * Shows a two-box Swing panel. The left box lists four input channels, each with a value label.
 * The right box lists two output channels, each with a value label and a "Set" button. The
 * description setters find their labels at run time by component name through getByName, so the
 * names given in initComponents must match the strings the setters build. Per-channel prefix and
 * description arrays let either setter redraw a label as "prefix - description". Channels are
 * numbered from 1.
 */
package RalveTor.Devices.Externals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

public class FourInTwoOut extends javax.swing.JPanel {
    /**
     * Per-channel input prefixes. A null entry, which is the initial state or the result of
     * passing "", means the label shows the description alone with no " - " separator.
     */
    private String[] inPrefixes = new String[4];
    private String[] outPrefixes = new String[2];
    /**
     * Seeded with the same texts that initComponents puts on the labels, so setting only a prefix
     * still gives a full label, e.g. prefix "A" on channel 1 shows "A - Channel 1".
     */
    private String[] inDesc = {"Channel 1", "Channel 2", "Channel 3", "Channel 4"};
    private String[] outDesc = {"Channel 1", "Channel 2"};
    
    /**
     * Creates new form FourInTwoOut
     */
    public FourInTwoOut() {
        initComponents();
    }
    
    /**
     * Iterate through a container's components and return the component that
     * matches the specified name (case sensitive).
     * @param container Container to search
     * @param name Component name to match
     * @return Component matching the specified name, or null.
     */
    public static Component getByName(Container container, String name){
        // Scans only the container's direct children, not nested panels, so callers must pass the
        // panel that directly holds the label. The first match in add order is returned.
        for(int i=0; i<container.getComponentCount(); i++) {
            // Calling equals on the argument lets unnamed children (null name) simply fail to
            // match. A null name argument throws NullPointerException.
            if(name.equals(container.getComponent(i).getName())) {
              return container.getComponent(i);
            }
        }
        return null;
    }
    
    public void setInDesc(String desc) {
        lblInDesc.setText(desc);
    }
    
    public void setInChannelPrefix(int channel, String prefix) {
        // A null prefix throws NullPointerException here. An empty string is stored as null so
        // that the separator is dropped.
        if (prefix.equals(""))
            prefix = null;
        // channel must be 1 to 4, because it is shifted to a 0-based index. Any other value throws
        // ArrayIndexOutOfBoundsException before any label changes.
        inPrefixes[channel-1] = prefix;
        // Builds e.g. "lblInChannel3Desc", the name set on lblChannel3Desc in initComponents. If
        // no child carries that name, the text is stored but nothing is shown.
        JLabel lbl = (JLabel) getByName(pnlDescriptions, "lblInChannel" + channel + "Desc");
        if (lbl != null)
            lbl.setText((inPrefixes[channel-1] != null ? inPrefixes[channel-1] + " - " : "") + inDesc[channel-1]);
    }
    
    public void setInChannelDesc(int channel, String desc) {
        // An empty desc is still stored even though the label is left as is. A later
        // setInChannelPrefix(1, "A") then renders "A - " + "" = "A - ".
        inDesc[channel-1] = desc;
        JLabel lbl = (JLabel) getByName(pnlDescriptions, "lblInChannel" + channel + "Desc");
        if (lbl != null)
            if (!desc.equals(""))
                lbl.setText((inPrefixes[channel-1] != null ? inPrefixes[channel-1] + " - " : "") + inDesc[channel-1]);
    }
    
    public void setInValue(int channel, String value) {
        // Looks up "lblIn" + channel inside pnlValues. A channel with no such label, e.g. 5, makes
        // the lookup return null and the call does nothing instead of throwing.
        JLabel lbl = (JLabel) getByName(pnlValues, "lblIn" + channel);
        if (lbl != null)
            lbl.setText(value);
    }
    
    public void setOutDesc(String desc) {
        lblOutDesc.setText(desc);
    }
    
    public void setOutChannelPrefix(int channel, String prefix) {
        if (prefix.equals(""))
            prefix = null;
        // Same rules as the input side, but channel must be 1 or 2 to index the two-element
        // arrays.
        outPrefixes[channel-1] = prefix;
        // Searches pnlOutDescriptions, which directly holds the labels named "lblOutChannel1Desc"
        // and "lblOutChannel2Desc".
        JLabel lbl = (JLabel) getByName(pnlOutDescriptions, "lblOutChannel" + channel + "Desc");
        if (lbl != null)
            lbl.setText((outPrefixes[channel-1] != null ? outPrefixes[channel-1] + " - " : "") + outDesc[channel-1]);
    }
    
    public void setOutChannelDesc(int channel, String desc) {
        // As with inputs, an empty desc is stored but not displayed until a prefix change redraws
        // the label.
        outDesc[channel-1] = desc;
        JLabel lbl = (JLabel) getByName(pnlOutDescriptions, "lblOutChannel" + channel + "Desc");
        if (lbl != null)
            if (!desc.equals(""))
                lbl.setText((outPrefixes[channel-1] != null ? outPrefixes[channel-1] + " - " : "") + outDesc[channel-1]);
    }
    
    public void setOutValue(int channel, String value) {
        // Writes through the fields instead of by name. Channels other than 1 and 2 match no case
        // and are silently ignored.
        switch(channel) {
            case 1:
                lblOut1.setText(value);
                break;
            case 2:
                lblOut2.setText(value);
                break;
            
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        pnlDescriptions = new javax.swing.JPanel();
        lblChannel1Desc = new javax.swing.JLabel();
        lblChannel2Desc = new javax.swing.JLabel();
        lblChannel3Desc = new javax.swing.JLabel();
        lblChannel4Desc = new javax.swing.JLabel();
        pnlValues = new javax.swing.JPanel();
        lblIn1 = new javax.swing.JLabel();
        lblIn2 = new javax.swing.JLabel();
        lblIn3 = new javax.swing.JLabel();
        lblIn4 = new javax.swing.JLabel();
        lblInDesc = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        pnlOutDescriptions = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        pnlOut = new javax.swing.JPanel();
        pnlOutValues = new javax.swing.JPanel();
        lblOut1 = new javax.swing.JLabel();
        btnOut1 = new javax.swing.JButton();
        jPanel9 = new javax.swing.JPanel();
        lblOut2 = new javax.swing.JLabel();
        btnOut2 = new javax.swing.JButton();
        lblOutDesc = new javax.swing.JLabel();

        // One row whose column count follows the number of children, so the input and output boxes
        // share the width equally.
        setLayout(new java.awt.GridLayout(1, 0));

        setMinimumSize(null);
        setOpaque(false);
        setPreferredSize(null);
        jPanel1.setLayout(new java.awt.BorderLayout());

        // A 1-pixel empty margin sits outside a black line, leaving a small gap between the two
        // boxes.
        jPanel1.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1), javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0))));
        jPanel1.setOpaque(false);
        // Zero rows and one column stack the four description labels vertically in equal-height
        // rows.
        pnlDescriptions.setLayout(new java.awt.GridLayout(0, 1));

        // Rows alternate grey (230) and white. Each value label uses its row's colour so that a
        // row reads across both columns.
        lblChannel1Desc.setBackground(new java.awt.Color(230, 230, 230));
        lblChannel1Desc.setText("Channel 1");
        lblChannel1Desc.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        // This name, not the field name, is the key that setInChannelPrefix and setInChannelDesc
        // use. Renaming it makes those setters find nothing.
        lblChannel1Desc.setName("lblInChannel1Desc");
        lblChannel1Desc.setOpaque(true);
        pnlDescriptions.add(lblChannel1Desc);

        lblChannel2Desc.setBackground(new java.awt.Color(255, 255, 255));
        lblChannel2Desc.setText("Channel 2");
        lblChannel2Desc.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        lblChannel2Desc.setName("lblInChannel2Desc");
        lblChannel2Desc.setOpaque(true);
        pnlDescriptions.add(lblChannel2Desc);

        lblChannel3Desc.setBackground(new java.awt.Color(230, 230, 230));
        lblChannel3Desc.setText("Channel 3");
        lblChannel3Desc.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        lblChannel3Desc.setName("lblInChannel3Desc");
        lblChannel3Desc.setOpaque(true);
        pnlDescriptions.add(lblChannel3Desc);

        lblChannel4Desc.setBackground(new java.awt.Color(255, 255, 255));
        lblChannel4Desc.setText("Channel 4");
        lblChannel4Desc.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        lblChannel4Desc.setName("lblInChannel4Desc");
        lblChannel4Desc.setOpaque(true);
        pnlDescriptions.add(lblChannel4Desc);

        // Descriptions sit in CENTER and take the spare width. Values in EAST get their preferred
        // width. Both columns have four grid rows, so the rows line up.
        jPanel1.add(pnlDescriptions, java.awt.BorderLayout.CENTER);

        pnlValues.setLayout(new java.awt.GridLayout(0, 1));

        lblIn1.setBackground(new java.awt.Color(230, 230, 230));
        // Five spaces give the value column a non-zero preferred width before any value is set.
        lblIn1.setText("     ");
        lblIn1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        // setInValue finds this label by this name inside pnlValues.
        lblIn1.setName("lblIn1");
        lblIn1.setOpaque(true);
        pnlValues.add(lblIn1);

        lblIn2.setBackground(new java.awt.Color(255, 255, 255));
        lblIn2.setText("     ");
        lblIn2.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblIn2.setName("lblIn2");
        lblIn2.setOpaque(true);
        pnlValues.add(lblIn2);

        lblIn3.setBackground(new java.awt.Color(230, 230, 230));
        lblIn3.setText("     ");
        lblIn3.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblIn3.setName("lblIn3");
        lblIn3.setOpaque(true);
        pnlValues.add(lblIn3);

        lblIn4.setBackground(new java.awt.Color(255, 255, 255));
        lblIn4.setText("     ");
        lblIn4.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblIn4.setName("lblIn4");
        lblIn4.setOpaque(true);
        pnlValues.add(lblIn4);

        jPanel1.add(pnlValues, java.awt.BorderLayout.EAST);

        // The bold orange header sits in NORTH above both columns. setInDesc replaces its text.
        lblInDesc.setBackground(new java.awt.Color(255, 204, 102));
        lblInDesc.setFont(new java.awt.Font("SansSerif", 1, 14)); // NOI18N
        lblInDesc.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblInDesc.setText("INPUTS");
        lblInDesc.setOpaque(true);
        jPanel1.add(lblInDesc, java.awt.BorderLayout.NORTH);

        add(jPanel1);

        jPanel5.setLayout(new java.awt.BorderLayout());

        jPanel5.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1), javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0))));
        jPanel5.setOpaque(false);
        pnlOutDescriptions.setLayout(new java.awt.GridLayout(0, 1));

        jLabel10.setBackground(new java.awt.Color(230, 230, 230));
        jLabel10.setText("Channel 1");
        jLabel10.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        // This is the lookup key for output channel 1's prefix and description setters.
        jLabel10.setName("lblOutChannel1Desc");
        jLabel10.setOpaque(true);
        pnlOutDescriptions.add(jLabel10);

        jLabel11.setBackground(new java.awt.Color(255, 255, 255));
        jLabel11.setText("Channel 2");
        jLabel11.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        jLabel11.setName("lblOutChannel2Desc");
        jLabel11.setOpaque(true);
        pnlOutDescriptions.add(jLabel11);

        jPanel5.add(pnlOutDescriptions, java.awt.BorderLayout.CENTER);

        pnlOut.setLayout(new java.awt.GridLayout(0, 1));

        // Each output row is its own BorderLayout panel: value label in CENTER, Set button in
        // EAST. pnlOut stacks the rows with GridLayout(0, 1).
        pnlOutValues.setLayout(new java.awt.BorderLayout());

        lblOut1.setBackground(new java.awt.Color(230, 230, 230));
        lblOut1.setText("     ");
        lblOut1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblOut1.setName("lblOut1");
        lblOut1.setOpaque(true);
        pnlOutValues.add(lblOut1, java.awt.BorderLayout.CENTER);

        btnOut1.setText("Set");
        pnlOutValues.add(btnOut1, java.awt.BorderLayout.EAST);

        pnlOut.add(pnlOutValues);

        jPanel9.setLayout(new java.awt.BorderLayout());

        lblOut2.setBackground(new java.awt.Color(255, 255, 255));
        lblOut2.setText("     ");
        lblOut2.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblOut2.setName("lblOut2");
        lblOut2.setOpaque(true);
        jPanel9.add(lblOut2, java.awt.BorderLayout.CENTER);

        btnOut2.setText("Set");
        jPanel9.add(btnOut2, java.awt.BorderLayout.EAST);

        pnlOut.add(jPanel9);

        // pnlOut has two rows, matching the two description rows in pnlOutDescriptions.
        jPanel5.add(pnlOut, java.awt.BorderLayout.EAST);

        lblOutDesc.setBackground(new java.awt.Color(255, 204, 102));
        lblOutDesc.setFont(new java.awt.Font("SansSerif", 1, 14)); // NOI18N
        lblOutDesc.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblOutDesc.setText("OUTPUTS");
        lblOutDesc.setOpaque(true);
        jPanel5.add(lblOutDesc, java.awt.BorderLayout.NORTH);

        add(jPanel5);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton btnOut1;
    /**
     * The Set buttons are public and get no listeners here, so the enclosing code attaches their
     * actions.
     */
    public javax.swing.JButton btnOut2;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JLabel lblChannel1Desc;
    private javax.swing.JLabel lblChannel2Desc;
    private javax.swing.JLabel lblChannel3Desc;
    private javax.swing.JLabel lblChannel4Desc;
    private javax.swing.JLabel lblIn1;
    private javax.swing.JLabel lblIn2;
    private javax.swing.JLabel lblIn3;
    private javax.swing.JLabel lblIn4;
    private javax.swing.JLabel lblInDesc;
    private javax.swing.JLabel lblOut1;
    private javax.swing.JLabel lblOut2;
    private javax.swing.JLabel lblOutDesc;
    private javax.swing.JPanel pnlDescriptions;
    private javax.swing.JPanel pnlOut;
    private javax.swing.JPanel pnlOutDescriptions;
    private javax.swing.JPanel pnlOutValues;
    private javax.swing.JPanel pnlValues;
    // End of variables declaration//GEN-END:variables
}
