/*
 * Shows a titled panel of four input channels, each as a description label beside a value label.
 * Callers change the title, a channel's prefix, its description or its value; each setter finds
 * the target label by its component name through getByName rather than through the label fields.
 * The prefix and description of each channel are kept in two arrays, so changing either one
 * rebuilds the whole label text from both. Channels are numbered from 1 to 4.
 */
package RalveTor.Devices.Externals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FourIn extends JPanel {

  /**
   * Per-channel prefixes indexed by channel - 1; a null entry means the label shows only the
   * description, with no " - " separator.
   */
  private String[] inPrefixes = new String[4];
  /**
   * Starts equal to the labels' initial text, so setting a prefix before any description still
   * shows "Channel n".
   */
  private String[] inDesc = {"Channel 1", "Channel 2", "Channel 3", "Channel 4"};

  /** Creates new form FourIn */
  public FourIn() {
    initComponents();
  }

  /**
   * Searches only the direct children of container and returns the first whose name equals name,
   * or null; nested panels are not searched, unnamed children never match, and name must not be
   * null.
   */
  public static Component getByName(Container container, String name) {
    for (int i = 0; i < container.getComponentCount(); i++) {
      if (name.equals(container.getComponent(i).getName())) {
        return container.getComponent(i);
      }
    }
    return null;
  }

  public void setInDesc(String desc) {
    lblInDesc.setText(desc);
  }

  public void setInChannelPrefix(int channel, String prefix) {
    // An empty prefix is stored as null so the separator is dropped; prefix itself must not be
    // null or equals throws.
    if (prefix.equals("")) {
      prefix = null;
    }
    // A channel outside 1 to 4 throws ArrayIndexOutOfBoundsException here, before any label is
    // touched.
    inPrefixes[channel - 1] = prefix;
    JLabel lbl = (JLabel) getByName(pnlDescriptions, "lblInChannel" + channel + "Desc");
    if (lbl != null) {
      // For example, channel 2 with prefix "A3" and the default description reads "A3 - Channel
      // 2".
      lbl.setText((inPrefixes[channel - 1] != null ? inPrefixes[channel - 1] + " - " : "") + inDesc[channel - 1]);
    }
  }

  public void setInChannelDesc(int channel, String desc) {
    // Stored even when empty, so a later prefix change uses whatever was last given here.
    inDesc[channel - 1] = desc;
    JLabel lbl = (JLabel) getByName(pnlDescriptions, "lblInChannel" + channel + "Desc");
    if (lbl != null) {
      // An empty description leaves the label unchanged for now, but setInChannelDesc(3, "")
      // followed by setInChannelPrefix(3, "X") shows "X - ".
      if (!desc.equals("")) {
        lbl.setText((inPrefixes[channel - 1] != null ? inPrefixes[channel - 1] + " - " : "") + inDesc[channel - 1]);
      }
    }
  }

  public void setInValue(int channel, String value) {
    // No array is indexed here, so a channel outside 1 to 4 finds no label and nothing changes.
    JLabel lbl = (JLabel) getByName(pnlValues, "lblIn" + channel);

    if (lbl != null) {
      lbl.setText(value);
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {

    jPanel1 = new javax.swing.JPanel();
    pnlTitle = new javax.swing.JPanel();
    lblInDesc = new javax.swing.JLabel();
    pnlDescriptions = new javax.swing.JPanel();
    lblInChannel1Desc = new javax.swing.JLabel();
    lblInChannel2Desc = new javax.swing.JLabel();
    lblInChannel3Desc = new javax.swing.JLabel();
    lblInChannel4Desc = new javax.swing.JLabel();
    pnlValues = new javax.swing.JPanel();
    lblIn1 = new javax.swing.JLabel();
    lblIn2 = new javax.swing.JLabel();
    lblIn3 = new javax.swing.JLabel();
    lblIn4 = new javax.swing.JLabel();

    setOpaque(false);
    setLayout(new java.awt.GridLayout(1, 0));

    jPanel1.setOpaque(false);
    jPanel1.setLayout(new java.awt.BorderLayout());

    pnlTitle.setBackground(new java.awt.Color(255, 204, 102));
    pnlTitle.setLayout(new java.awt.BorderLayout());

    lblInDesc.setFont(new java.awt.Font("SansSerif", 1, 14));
    lblInDesc.setText("INPUTS");
    pnlTitle.add(lblInDesc, java.awt.BorderLayout.CENTER);

    jPanel1.add(pnlTitle, java.awt.BorderLayout.NORTH);

    pnlDescriptions.setLayout(new java.awt.GridLayout(0, 1));

    // Rows alternate grey and white, and the value labels repeat the same order so each row reads
    // as one stripe across both columns.
    lblInChannel1Desc.setBackground(new java.awt.Color(230, 230, 230));
    lblInChannel1Desc.setText("Channel 1");
    lblInChannel1Desc.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
    // getByName matches this name, built in the setters as "lblInChannel" + channel + "Desc"; if
    // it is renamed, the setters stop updating this label without any error.
    lblInChannel1Desc.setName("lblInChannel1Desc");
    lblInChannel1Desc.setOpaque(true);
    pnlDescriptions.add(lblInChannel1Desc);

    lblInChannel2Desc.setBackground(new java.awt.Color(255, 255, 255));
    lblInChannel2Desc.setText("Channel 2");
    lblInChannel2Desc.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
    lblInChannel2Desc.setName("lblInChannel2Desc");
    lblInChannel2Desc.setOpaque(true);
    pnlDescriptions.add(lblInChannel2Desc);

    lblInChannel3Desc.setBackground(new java.awt.Color(230, 230, 230));
    lblInChannel3Desc.setText("Channel 3");
    lblInChannel3Desc.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
    lblInChannel3Desc.setName("lblInChannel3Desc");
    lblInChannel3Desc.setOpaque(true);
    pnlDescriptions.add(lblInChannel3Desc);

    lblInChannel4Desc.setBackground(new java.awt.Color(255, 255, 255));
    lblInChannel4Desc.setText("Channel 4");
    lblInChannel4Desc.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 1));
    lblInChannel4Desc.setName("lblInChannel4Desc");
    lblInChannel4Desc.setOpaque(true);
    pnlDescriptions.add(lblInChannel4Desc);

    jPanel1.add(pnlDescriptions, java.awt.BorderLayout.CENTER);

    pnlValues.setLayout(new java.awt.GridLayout(0, 1));

    lblIn1.setBackground(new java.awt.Color(230, 230, 230));
    lblIn1.setText("     ");
    lblIn1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 3));
    // Value labels are found as "lblIn" + channel, so this name must keep that pattern.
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

    // Values sit at the east edge while the descriptions take the remaining width in the center,
    // both under the title.
    jPanel1.add(pnlValues, java.awt.BorderLayout.EAST);

    add(jPanel1);

  }

  private javax.swing.JPanel jPanel1;
  private javax.swing.JLabel lblIn1;
  private javax.swing.JLabel lblIn2;
  private javax.swing.JLabel lblIn3;
  private javax.swing.JLabel lblIn4;
  private javax.swing.JLabel lblInChannel1Desc;
  private javax.swing.JLabel lblInChannel2Desc;
  private javax.swing.JLabel lblInChannel3Desc;
  private javax.swing.JLabel lblInChannel4Desc;
  private javax.swing.JLabel lblInDesc;
  private javax.swing.JPanel pnlDescriptions;
  public javax.swing.JPanel pnlTitle;
  private javax.swing.JPanel pnlValues;
}
