// Replacement of the JalvoVo library (not the original): status box shown on the BlurPane.
package JalvoVo.Helpers.Effects;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A translucent box with a big status text and a smaller sub-status text.
 * The texts may be set from any thread; the labels change on the event thread.
 */
public class DetailView extends JPanel {

    private static final Color DEFAULT_COLOR = new Color(0x20, 0x20, 0x20, 200);

    private final JLabel lblStatus = new JLabel();
    public JLabel lblSubStatus = new LinkLabel();

    // the last texts set, applied to the labels on the event thread
    private final Object lock = new Object();
    private String statusText = "";
    private String subStatusText = "";
    private Color statusColor = DEFAULT_COLOR;

    // colour of the box, used on the event thread only
    private Color boxColor = DEFAULT_COLOR;

    public DetailView() {
        super(new GridBagLayout());
        setOpaque(false);
        setBorder(new EmptyBorder(16, 28, 16, 28));

        lblStatus.setName("status");
        lblStatus.setForeground(Color.WHITE);
        lblStatus.setFont(lblStatus.getFont().deriveFont(Font.BOLD, 18f));
        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);

        lblSubStatus.setName("subStatus");
        lblSubStatus.setHorizontalAlignment(SwingConstants.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        add(lblStatus, c);
        c.gridy = 1;
        c.insets = new Insets(6, 0, 0, 0);
        add(lblSubStatus, c);
    }

    public void setStatusText(String s) {
        setStatusText(s, DEFAULT_COLOR);
    }

    public void setStatusText(String s, Color c) {
        synchronized (lock) {
            statusText = s == null ? "" : s;
            statusColor = c == null ? DEFAULT_COLOR : c;
        }
        update();
    }

    public void setSubStatusText(String s) {
        synchronized (lock) {
            subStatusText = s == null ? "" : s;
        }
        update();
    }

    public void clearSubStatus() {
        setSubStatusText("");
    }

    private void update() {
        if (SwingUtilities.isEventDispatchThread()) {
            apply();
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    apply();
                }
            });
        }
    }

    private void apply() {
        String status;
        String subStatus;
        Color color;
        synchronized (lock) {
            status = statusText;
            subStatus = subStatusText;
            color = statusColor;
        }
        lblStatus.setText(status);
        lblSubStatus.setText(subStatus);
        boxColor = color;
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(boxColor);
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 20, 20);
        g2.setColor(new Color(255, 255, 255, 90));
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 20, 20);
        g2.dispose();
    }

    /**
     * The sub-status label: looks like a link (underlined, hand cursor) while
     * someone listens for clicks on it.
     */
    private static class LinkLabel extends JLabel {

        private static final Color PLAIN_COLOR = new Color(0xDD, 0xDD, 0xDD);
        private static final Color LINK_COLOR = new Color(0x99, 0xCC, 0xFF);

        private Font plainFont;
        private Font linkFont;

        LinkLabel() {
            plainFont = getFont().deriveFont(Font.PLAIN, 13f);
            Map<TextAttribute, Object> underline = new HashMap<TextAttribute, Object>();
            underline.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            linkFont = plainFont.deriveFont(underline);
            updateLook();
        }

        @Override
        public synchronized void addMouseListener(MouseListener l) {
            super.addMouseListener(l);
            updateLook();
        }

        @Override
        public synchronized void removeMouseListener(MouseListener l) {
            super.removeMouseListener(l);
            updateLook();
        }

        private void updateLook() {
            if (plainFont == null) {
                return;
            }
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        updateLook();
                    }
                });
                return;
            }
            boolean link = getMouseListeners().length > 0;
            setFont(link ? linkFont : plainFont);
            setForeground(link ? LINK_COLOR : PLAIN_COLOR);
            setCursor(link ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
        }
    }
}
