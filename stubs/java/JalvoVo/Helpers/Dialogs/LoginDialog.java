// Replacement of the JalvoVo library (not the original): modal login dialog (user name and password).
package JalvoVo.Helpers.Dialogs;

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
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class LoginDialog extends JDialog {

    private JTextField txtUsername = new JTextField(16);
    private JPasswordField txtPassword = new JPasswordField(16);
    private JButton btnOk = new JButton("OK");
    private JButton btnCancel = new JButton("Cancel");
    private int result = 0;

    public LoginDialog(Frame owner, boolean modal) {
        super(owner, "JNIOR Login", modal);
        initComponents();
    }

    public LoginDialog(Dialog owner, boolean modal) {
        super(owner, "JNIOR Login", modal);
        initComponents();
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        txtUsername.setName("username");
        txtPassword.setName("password");
        btnOk.setName("ok");
        btnCancel.setName("cancel");

        JPanel pnlFields = new JPanel(new GridBagLayout());
        pnlFields.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0;
        c.gridy = 0;
        pnlFields.add(new JLabel("User name:"), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        pnlFields.add(txtUsername, c);

        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        pnlFields.add(new JLabel("Password:"), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        pnlFields.add(txtPassword, c);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOk);
        pnlButtons.add(btnCancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlFields, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);

        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close(1);
            }
        });
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close(0);
            }
        });

        // Enter in a field presses OK, ESC cancels
        getRootPane().setDefaultButton(btnOk);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                close(0);
            }
        });

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                txtUsername.requestFocusInWindow();
            }
        });

        pack();
    }

    private void close(int result) {
        this.result = result;
        dispose();
    }

    public void centerParent() {
        setLocationRelativeTo(getOwner());
    }

    public int getResult() {
        return result;
    }

    public String getUsername() {
        return txtUsername.getText().trim();
    }

    public String getPassword() {
        return new String(txtPassword.getPassword());
    }
}
