/*
 * Shows one bordered box of output channels. Three rows each have a value label and a public "Set"
 * button, and a fourth row reads "Set Block" with its own button. Description text is kept in the
 * prefix and description arrays, and either setter redraws a label as "prefix - description".
 * getByName finds description labels by component name, while setOutValue writes value labels
 * through their fields.
 */
package RalveTor.Devices.Externals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

public class ThreeOut extends javax.swing.JPanel {
    /**
     * Holds three channels, so the channel arguments to the prefix and description setters must be
     * 1 to 3. A null entry means no prefix.
     */
    private String[] outPrefixes = new String[3];
    /**
     * Matches the initial label texts, so a prefix set alone shows e.g. "A - Channel 3".
     */
    private String[] outDesc = {"Channel 1", "Channel 2", "Channel 3"};
    
    /**
     * Creates new form ThreeOut
     */
    public ThreeOut() {
        initComponents();
    }
    
    public static Component getByName(Container container, String name){
        // Checks only direct children and returns the first child, in add order, whose name equals
        // the argument, or null.
        for(int i=0; i<container.getComponentCount(); i++) {
            if(name.equals(container.getComponent(i).getName())) {
              return container.getComponent(i);
            }
        }
        return null;
    }
    
    public void setOutDesc(String desc) {
        lblOutDesc.setText(desc);
    }
    
    public void setOutChannelPrefix(int channel, String prefix) {
        // A null prefix throws NullPointerException. An empty string becomes null, which removes
        // the " - " separator.
        if (prefix.equals(""))
            prefix = null;
        outPrefixes[channel-1] = prefix;
        // Two children of pnlOutDescriptions are named "lblOutChannel2Desc" (jLabel11 and
        // jLabel14). For channel 2, getByName returns jLabel11 because it was added first, so the
        // "Set Block" text is never changed through these setters.
        JLabel lbl = (JLabel) getByName(pnlOutDescriptions, "lblOutChannel" + channel + "Desc");
        if (lbl != null)
            lbl.setText((outPrefixes[channel-1] != null ? outPrefixes[channel-1] + " - " : "") + outDesc[channel-1]);
    }
    
    public void setOutChannelDesc(int channel, String desc) {
        // An empty desc is stored but the label is not redrawn. A later prefix "A" shows "A - ".
        outDesc[channel-1] = desc;
        JLabel lbl = (JLabel) getByName(pnlOutDescriptions, "lblOutChannel" + channel + "Desc");
        if (lbl != null)
            if (!desc.equals(""))
                lbl.setText((outPrefixes[channel-1] != null ? outPrefixes[channel-1] + " - " : "") + outDesc[channel-1]);
    }
    
    public void setOutValue(int channel, String value) {
        // Only channels 1 to 3 are handled. The fourth row's label, lblOut4, is not reachable
        // through this method.
        switch(channel) {
            case 1:
                lblOut1.setText(value);
                break;
            case 2:
                lblOut2.setText(value);
                break;
            case 3:
                lblOut3.setText(value);
                break;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel12 = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        pnlOutDescriptions = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        pnlOut = new javax.swing.JPanel();
        pnlOutValues1 = new javax.swing.JPanel();
        btnOut1 = new javax.swing.JButton();
        lblOut1 = new javax.swing.JLabel();
        jPanel9 = new javax.swing.JPanel();
        lblOut2 = new javax.swing.JLabel();
        btnOut2 = new javax.swing.JButton();
        pnlOutValues = new javax.swing.JPanel();
        btnOut3 = new javax.swing.JButton();
        lblOut3 = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        lblOut4 = new javax.swing.JLabel();
        btnSetBlock = new javax.swing.JButton();
        lblOutDesc = new javax.swing.JLabel();

        jLabel12.setBackground(new java.awt.Color(230, 230, 230));
        jLabel12.setText("Channel 1");
        jLabel12.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        jLabel12.setName("lblOutChannel1Desc");
        jLabel12.setOpaque(true);

        setOpaque(false);
        // One row with a single child, so jPanel5 fills the whole panel.
        setLayout(new java.awt.GridLayout(1, 0));

        // A black line border sits inside a 1-pixel empty margin.
        jPanel5.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1), javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0))));
        jPanel5.setOpaque(false);
        jPanel5.setLayout(new java.awt.BorderLayout());

        // Four description rows, which align with the four button rows that pnlOut stacks in EAST.
        pnlOutDescriptions.setLayout(new java.awt.GridLayout(0, 1));

        jLabel10.setBackground(new java.awt.Color(230, 230, 230));
        jLabel10.setText("Channel 1");
        jLabel10.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        jLabel10.setName("lblOutChannel1Desc");
        jLabel10.setOpaque(true);
        pnlOutDescriptions.add(jLabel10);

        jLabel11.setBackground(new java.awt.Color(255, 255, 255));
        jLabel11.setText("Channel 2");
        jLabel11.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        jLabel11.setName("lblOutChannel2Desc");
        jLabel11.setOpaque(true);
        pnlOutDescriptions.add(jLabel11);

        jLabel13.setBackground(new java.awt.Color(230, 230, 230));
        jLabel13.setText("Channel 3");
        jLabel13.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        jLabel13.setName("lblOutChannel3Desc");
        jLabel13.setOpaque(true);
        pnlOutDescriptions.add(jLabel13);

        jLabel14.setBackground(new java.awt.Color(255, 255, 255));
        jLabel14.setText("Set Block");
        jLabel14.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
        jLabel14.setName("lblOutChannel2Desc");
        jLabel14.setOpaque(true);
        // Adding this label after jLabel11 decides which of the two same-named labels getByName
        // finds first.
        pnlOutDescriptions.add(jLabel14);

        jPanel5.add(pnlOutDescriptions, java.awt.BorderLayout.CENTER);

        // Each child of pnlOut is a BorderLayout row with a value label and a Set button on the
        // east side.
        pnlOut.setLayout(new java.awt.GridLayout(0, 1));

        pnlOutValues1.setLayout(new java.awt.BorderLayout());

        btnOut1.setText("Set");
        pnlOutValues1.add(btnOut1, java.awt.BorderLayout.EAST);

        lblOut1.setBackground(new java.awt.Color(230, 230, 230));
        lblOut1.setText("     ");
        lblOut1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblOut1.setName("lblOut1");
        lblOut1.setOpaque(true);
        // LINE_START gives lblOut1 its preferred width at the leading edge. The centre area of
        // this row stays empty, while rows 2 and 3 put their label in CENTER.
        pnlOutValues1.add(lblOut1, java.awt.BorderLayout.LINE_START);

        pnlOut.add(pnlOutValues1);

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

        pnlOutValues.setLayout(new java.awt.BorderLayout());

        btnOut3.setText("Set");
        pnlOutValues.add(btnOut3, java.awt.BorderLayout.EAST);

        lblOut3.setBackground(new java.awt.Color(230, 230, 230));
        lblOut3.setText("     ");
        lblOut3.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblOut3.setName("lblOut1");
        lblOut3.setOpaque(true);
        pnlOutValues.add(lblOut3, java.awt.BorderLayout.CENTER);

        pnlOut.add(pnlOutValues);

        jPanel10.setLayout(new java.awt.BorderLayout());

        lblOut4.setBackground(new java.awt.Color(255, 255, 255));
        lblOut4.setText("     ");
        lblOut4.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
        lblOut4.setName("lblOut2");
        lblOut4.setOpaque(true);
        jPanel10.add(lblOut4, java.awt.BorderLayout.CENTER);

        // btnSetBlock is public like the other buttons, and no action is attached here.
        btnSetBlock.setText("Set");
        jPanel10.add(btnSetBlock, java.awt.BorderLayout.EAST);

        pnlOut.add(jPanel10);

        jPanel5.add(pnlOut, java.awt.BorderLayout.EAST);

        // Bold orange header in NORTH. setOutDesc replaces its "OUTPUTS" text.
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
    public javax.swing.JButton btnOut2;
    public javax.swing.JButton btnOut3;
    public javax.swing.JButton btnSetBlock;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JLabel lblOut1;
    private javax.swing.JLabel lblOut2;
    private javax.swing.JLabel lblOut3;
    private javax.swing.JLabel lblOut4;
    private javax.swing.JLabel lblOutDesc;
    private javax.swing.JPanel pnlOut;
    private javax.swing.JPanel pnlOutDescriptions;
    private javax.swing.JPanel pnlOutValues;
    private javax.swing.JPanel pnlOutValues1;
    // End of variables declaration//GEN-END:variables
}
