/*
 * Asks for a host and a port in a dialog and keeps the outcome for the caller to read after it
 * closes. OK, the default button, is accepted only when the port text is a number from 1 to 65535;
 * it then sets result to 1 and disposes the dialog. Cancel, ESC and the window's close box dispose
 * it with result still 0, which is also its starting value. The caller can prefill the port with
 * setPort, place the dialog with centerParent, and read the trimmed texts with getHost and
 * getPort.
 */
package RalveTor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal prompt for the host and port of the JNIOR to connect to.
 * An empty host means: wait for JNIORs that connect to this computer.
 */
public class ConnectionInfoDlg extends JDialog {

    private JTextField txtHost = new JTextField(20);
    private JTextField txtPort = new JTextField(6);
    private JButton btnOk = new JButton("OK");
    private JButton btnCancel = new JButton("Cancel");
    /**
     * 1 after an accepted OK, 0 otherwise.
     */
    private int result = 0;

    public ConnectionInfoDlg(Frame owner, boolean modal) {
        super(owner, "Connect to JNIOR", modal);
        initComponents();
    }

    public ConnectionInfoDlg(Dialog owner, boolean modal) {
        super(owner, "Connect to JNIOR", modal);
        initComponents();
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        txtHost.setName("host");
        txtPort.setName("port");
        btnOk.setName("ok");
        btnCancel.setName("cancel");

        JPanel pnlFields = new JPanel(new GridBagLayout());
        pnlFields.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0;
        c.gridy = 0;
        pnlFields.add(new JLabel("Host:"), c);
        c.gridx = 1;
        // Only the host field stretches with the dialog width.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        pnlFields.add(txtHost, c);

        c.gridx = 0;
        c.gridy = 1;
        // The constraints object is reused, so fill and weight are reset here, and the port field
        // keeps its preferred width of six columns.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        pnlFields.add(new JLabel("Port:"), c);
        c.gridx = 1;
        pnlFields.add(txtPort, c);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOk);
        pnlButtons.add(btnCancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlFields, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);

        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        // Enter in a field presses OK, ESC cancels
        getRootPane().setDefaultButton(btnOk);
        // The binding is made on the root pane for the whole window, so ESC cancels whichever
        // field has the focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                // The host field gets the focus when the dialog is first shown.
                txtHost.requestFocusInWindow();
            }
        });

        // The dialog takes its packed size and cannot be resized afterwards.
        pack();
    }

    /** closes only with a port the caller can read, a number from 1 to 65535 */
    private void ok() {
        try {
            // getPort trims the text, so " 502 " is accepted. "70000" fails the range check and
            // "abc" throws; in both cases the dialog stays open.
            int port = Integer.parseInt(getPort());
            if (port >= 1 && port <= 65535) {
                result = 1;
                dispose();
                return;
            }
        } catch (NumberFormatException ex) {
            // not a number: the port is asked again
        }
        // The port text is selected so that typing replaces it.
        txtPort.requestFocusInWindow();
        txtPort.selectAll();
    }

    private void cancel() {
        result = 0;
        dispose();
    }

    public void setPort(int port) {
        txtPort.setText(String.valueOf(port));
    }

    public void centerParent() {
        // The position depends on the dialog's size, which the constructor has already set by
        // packing.
        setLocationRelativeTo(getOwner());
    }

    public int getResult() {
        return result;
    }

    public String getHost() {
        // The host may be empty.
        return txtHost.getText().trim();
    }

    public String getPort() {
        return txtPort.getText().trim();
    }
}
