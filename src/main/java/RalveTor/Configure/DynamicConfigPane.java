/*
 * Builds a modal form with one label and text field per entry, from parallel arrays of label texts
 * and starting values, stacked in a single grid column. The caller constructs it and shows it,
 * which blocks because the dialog is modal, and then reads getReturnValues. Save, or Enter in any
 * field, copies the field texts in row order into returnValues and hides the dialog. Cancel sets
 * returnValues to null, so null signals a cancel.
 */
package RalveTor.Configure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DynamicConfigPane extends javax.swing.JDialog {

    private JPanel configPane = new JPanel(new GridBagLayout());
    /**
     * Sized to the number of entries. It keeps its null elements if the window is closed without
     * Save or Cancel, and is null after Cancel.
     */
    private String[] returnValues;

    /**
     * labelsValue alone sets the row count, so labelsText must hold at least as many entries; a
     * shorter labelsText throws ArrayIndexOutOfBoundsException.
     */
    public DynamicConfigPane(java.awt.Frame parent, String winTitle, String[] labelsText, String[] labelsValue) {
        super(parent, true);
        JLabel labels[] = new JLabel[labelsValue.length];
        JTextField fields[] = new JTextField[labelsValue.length];
        int maxLabelWidth = 0;
        int maxFieldWidth = 0;
        returnValues = new String[labelsValue.length];

        for (int i = 0; i < labelsValue.length; i++) {
            JPanel panel = new JPanel();
            labels[i] = new JLabel(labelsText[i]);
            fields[i] = new JTextField(labelsValue[i]);
            if (labels[i].getPreferredSize().width > maxLabelWidth) {
                maxLabelWidth = labels[i].getPreferredSize().width;
            }

            fields[i].addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {
                }

                @Override
                public void keyPressed(KeyEvent e) {
                }

                @Override
                public void keyReleased(KeyEvent evt) {
                    // Enter in any field saves the whole form, just like the Save button.
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) { //the enter key
                        saveActionPerformed(new ActionEvent(this, 0, "Save"));
                    }
                }
            });

            fields[i].setMinimumSize(new Dimension(150, 20));
            // The widest preferred width seen so far, plus 50 px, becomes the shared width: a 100
            // px field gives 150, and a later 120 px field does not exceed 150, so the width stays
            // 150.
            if (fields[i].getPreferredSize().width > maxFieldWidth) {
                maxFieldWidth = fields[i].getPreferredSize().width + 50;
            }

            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            panel.add(labels[i]);
            panel.add(fields[i]);

            //add panel to config pane
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = i;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            configPane.add(panel, gridBagConstraints);
        }
        // This second pass runs after all rows exist. Every label gets the widest label width so
        // the fields line up, and every field gets the shared width capped at 300 px, so 330
        // becomes 300.
        for (int i = 0; i < labelsValue.length; i++) {
            labels[i].setPreferredSize(new java.awt.Dimension(maxLabelWidth, 21));
            fields[i].setPreferredSize(new java.awt.Dimension((maxFieldWidth <= 300) ? maxFieldWidth : 300, 21));
        }

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(configPane, BorderLayout.CENTER);
        JPanel panelButtons = new JPanel();
        JButton buttonSave = new JButton();
        JButton buttonCancel = new JButton();

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        buttonSave.setText("Save");
        buttonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });

        panelButtons.add(buttonSave);

        buttonCancel.setText("Cancel");
        buttonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                returnValues = null;
                setVisible(false);
            }
        });

        panelButtons.add(buttonCancel);

        contentPane.add(panelButtons, BorderLayout.SOUTH);

        setContentPane(contentPane);
        if (winTitle == null) {
            winTitle = "Config";
        }

        this.pack();

        setTitle(winTitle);
        // pack sizes the dialog to its contents first, and then 20 px is added on each axis.
        setSize(super.getSize().width + 20, super.getSize().height + 20);
        setLocationRelativeTo(parent);
    }

    public void saveActionPerformed(java.awt.event.ActionEvent evt) {
        //gather all of the panels
        int cnt = 0;
        for (int i = 0; i < configPane.getComponentCount(); i++) {
            Component component = configPane.getComponent(i);
            // The exact class checks skip subclasses of JPanel and JTextField. Fields are found in
            // the order their rows were added, which keeps returnValues aligned with labelsValue.
            if (component.getClass() == JPanel.class) {
                for (int j = 0; j < ((JPanel) component).getComponentCount(); j++) {
                    if (((JPanel) component).getComponent(j).getClass() == JTextField.class) {
                        returnValues[cnt++] = ((JTextField) ((JPanel) component).getComponent(j)).getText();
                    }
                }
            }
        }
        this.setVisible(false);
    }

    public String[] getReturnValues() {
        return returnValues;
    }
}
