/*
 * Runs a Telnet command-line session inside a text-area panel: connect gathers credentials, opens
 * a TelnetProtocol on a worker thread and registers this panel as its listener. Host output
 * arrives in GetResponse, which prints it through Message and answers the first login and password
 * prompts automatically. Keystrokes are forwarded to the host by the key handlers and suppressed
 * locally, so what appears on screen comes from the host's replies. A non-null m_tlnt marks an
 * open session; disconnect and connectionLost clear it and reset the buttons.
 */
package RalveTor.Telnet;

import JalvoVo.Helpers.Dialogs.LoginDialog;
import JalvoVo.Helpers.Telnet.TelnetListener;
import JalvoVo.Helpers.Telnet.TelnetProtocol;

import RalveTor.Jr310Main;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * This class handles command line interface of the GUI.
 */
public class TelnetConsole extends JPanel implements TelnetListener {

    private Jr310Main m_main;        // Main container
    private TelnetProtocol m_tlnt;    // Actual connection
    private String m_ip;            // IP address
    private String m_username;    // Username
    private String m_password;    // Password
    private boolean logged_in = false;
    /**
     * Set once the password has been sent for the current connection; after that, a repeated login
     * or password prompt unlocks the terminal for manual typing instead of resending the stored
     * credentials.
     */
    private boolean loginSent = false;

    private JButton btnClearWindow;
    private JButton btnConnect;
    private JButton btnDisconnect;
    private JButton btnHelp;
    private JPanel jPanel1;
    private JPanel jPanel15;
    private JScrollPane jScrollPane1;
    private JTextArea txt_terminal;

    /**
     * initComponents runs first so the buttons and text area exist before any connect or listener
     * call reaches them.
     */
    public TelnetConsole(Jr310Main main) {
        initComponents();
        m_main = main;
    }

    /**
     * Does nothing if a session already exists, apart from focusing the terminal. The blur layer
     * is locked to this panel and the terminal made read-only until the worker thread has created
     * the connection and a prompt arrives.
     */
    public void connect(String ip, String username, String password) {

        txt_terminal.requestFocus();
        if (m_tlnt != null)
            return;

        m_ip = ip;

        m_main.m_details.setStatusText("Command Line Connecting...");
        m_main.m_blur.setVisibleWithLock(true, this);
        txt_terminal.setEditable(false);

        // If either credential is empty, a login dialog is shown; its values replace the passed
        // ones only when getResult returns 1, otherwise the empty values are kept and later sent
        // as they are.
        if (username.equals("") || password.equals("")) {

            // The window ancestor is cast to Frame, or otherwise to Dialog, so the panel must sit
            // inside one of these.
            Window win = SwingUtilities.getWindowAncestor(this);

            LoginDialog dialog;
            if (win instanceof Frame)
                dialog = new LoginDialog((Frame) win, true);
            else
                dialog = new LoginDialog((Dialog) win, true);
            dialog.centerParent();
            dialog.setVisible(true);

            if (dialog.getResult() == 1) {
                username = dialog.getUsername();
                password = dialog.getPassword();
            }
        }

        m_username = username;
        m_password = password;

        txt_terminal.setText("");

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset for every new connection so the automatic login replies happen again.
                loginSent = false;
                // The connection is built on the worker thread, so connect returns before m_tlnt
                // is assigned.
                m_tlnt = new TelnetProtocol(m_ip);
                m_tlnt.addTelnetListener(TelnetConsole.this);

                btnConnect.setEnabled(false);
                btnDisconnect.setEnabled(true);
                btnClearWindow.setEnabled(true);

                //Unlock Blur Layer
                m_main.m_blur.setVisibleWithLock(false, TelnetConsole.this);

            }
        })).start();
    }

    /**
     * Does nothing without a session. An IOException on close is only printed; the field and
     * buttons are reset regardless, and Help stays disabled until the next prompt is seen.
     */
    public void disconnect() {
        if (m_tlnt != null) {
            try {
                m_tlnt.disconnect();
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
            m_tlnt = null;
            btnConnect.setEnabled(true);
            btnDisconnect.setEnabled(false);
            btnClearWindow.setEnabled(false);
            btnHelp.setEnabled(false);
        }
    }

    /**
     * Checks in order, case-sensitively: "login:", then "password:", then "/>". Example: "host
     * login:" with loginSent false sends the username plus a carriage return; "password:" then
     * sends the password and sets loginSent; a later "login:" only makes the terminal editable.
     * "/>" is taken as the command prompt, which enables typing and Help.
     */
    public void GetResponse(String txt, boolean echo) {
        Message(txt);

        if (txt.lastIndexOf("login:") >= 0 && m_username != null) {
            if (loginSent == false) {
                m_tlnt.send(m_username + '\r');
            } else
                txt_terminal.setEditable(true);
        } else if (txt.lastIndexOf("password:") >= 0 && m_password != null) {
            if (loginSent == false) {
                m_tlnt.send(m_password + '\r');
                loginSent = true;
            } else
                txt_terminal.setEditable(true);
        } else if (txt.lastIndexOf("/>") >= 0) {
            logged_in = true;
            txt_terminal.setEditable(true);
            btnHelp.setEnabled(true);
            txt_terminal.requestFocus();
        }
    }

    /**
     * Empty text is ignored. A chunk starting with a lone carriage return overwrites the last
     * line, one containing backspaces is applied character by character, and anything else is
     * appended.
     */
    public void Message(String txt) {
        if (txt.compareTo("") == 0)
            return;

        try {
            int lines = txt_terminal.getLineCount();
            int start = txt_terminal.getLineStartOffset(lines - 1);
            int end = txt_terminal.getLineEndOffset(lines - 1);

            // Overwrite example: last line "abcdef" at offsets 10 to 16 and txt "\rxy" (length 3)
            // give end = 13, so "abc" is replaced by "\rxy". A leading "\r\n" fails the
            // second-character check and is appended as a normal line break.
            if (txt.length() > 1 && end > start && txt.charAt(0) == '\r' && txt.charAt(1) != '\n') {
                if (start + txt.length() < end)
                    end = start + txt.length();
                txt_terminal.replaceRange(txt, start, end);
            } else if (txt.indexOf("\b") >= 0) {
                // Each backspace removes the last character of the whole text; other characters
                // are appended singly, so "ab\bc" leaves "ac".
                for (int i = 0; i < txt.length(); i++)
                    if (txt.charAt(i) == '\b') {
                        txt_terminal.setSelectionStart(txt_terminal.getText().length() - 1);
                        txt_terminal.setSelectionEnd(txt_terminal.getText().length());
                        txt_terminal.replaceSelection("");
                    } else
                        txt_terminal.append(String.valueOf(txt.charAt(i)));
            } else
                txt_terminal.append(txt);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
        // Keeps the caret at the end of the output after every update.
        txt_terminal.setSelectionStart(txt_terminal.getText().length());
    }

    /**
     * Lays out the text area in a scroll pane in the centre with the four buttons right-aligned
     * above it; every button starts disabled.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel15 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txt_terminal = new javax.swing.JTextArea();
        jPanel1 = new javax.swing.JPanel();
        btnConnect = new javax.swing.JButton();
        btnDisconnect = new javax.swing.JButton();
        btnClearWindow = new javax.swing.JButton();
        btnHelp = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        jPanel15.setLayout(new java.awt.BorderLayout());

        // A monospaced font keeps the host's column-aligned output lined up.
        txt_terminal.setFont(new java.awt.Font("Courier New", 0, 12));
        txt_terminal.setMargin(new java.awt.Insets(5, 5, 5, 5));
        txt_terminal.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txt_terminalKeyPressed(evt);
            }

            public void keyTyped(java.awt.event.KeyEvent evt) {
                txt_terminalKeyTyped(evt);
            }
        });
        txt_terminal.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txt_terminalMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(txt_terminal);

        jPanel15.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnConnect.setBackground(new java.awt.Color(230, 230, 230));
        btnConnect.setText("Connect");
        // Connect becomes enabled only through disconnect, so it always reconnects to a previously
        // used address.
        btnConnect.setEnabled(false);
        btnConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConnectActionPerformed(evt);
            }
        });

        jPanel1.add(btnConnect);

        btnDisconnect.setBackground(new java.awt.Color(230, 230, 230));
        btnDisconnect.setText("Disconnect");
        btnDisconnect.setEnabled(false);
        btnDisconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDisconnectActionPerformed(evt);
            }
        });

        jPanel1.add(btnDisconnect);

        btnClearWindow.setBackground(new java.awt.Color(230, 230, 230));
        btnClearWindow.setText("Clear Window");
        btnClearWindow.setEnabled(false);
        btnClearWindow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearWindowActionPerformed(evt);
            }
        });

        jPanel1.add(btnClearWindow);

        btnHelp.setBackground(new java.awt.Color(230, 230, 230));
        btnHelp.setText("Help");
        btnHelp.setEnabled(false);
        btnHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnHelpActionPerformed(evt);
            }
        });

        jPanel1.add(btnHelp);

        jPanel15.add(jPanel1, java.awt.BorderLayout.NORTH);

        add(jPanel15, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void btnConnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConnectActionPerformed
        // Reuses the address and credentials stored by the last connect call.
        connect(m_ip, m_username, m_password);
    }//GEN-LAST:event_btnConnectActionPerformed

    private void btnDisconnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDisconnectActionPerformed
        // The quit command is sent before the connection is closed.
        m_tlnt.send("quit\r");
        disconnect();
    }//GEN-LAST:event_btnDisconnectActionPerformed

    /**
     * Sends cmd and a carriage return in a single send, framed by a fixed three-character sequence
     * before it and another after it.
     */
    public void SendRedirect(String cmd) {
        m_tlnt.send(new Character((char) 255) + "" + new Character((char) 252) + "" + (char) 1 + cmd
                + '\r' + (char) 255 + (char) 251 + (char) 1);
    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txt_terminal.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * Ignored while the terminal is read-only. Enter becomes a carriage return, the arrow keys
     * become escape sequences, and other characters with key codes below 128 (Shift excluded) are
     * sent singly.
     */
    private void txt_terminalKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txt_terminalKeyPressed
        if (txt_terminal.isEditable() == false)
            return;

        char c = evt.getKeyChar();

        int keyCode = evt.getKeyCode();

        if (m_tlnt != null && m_tlnt.isConnected()) {
            if (c == (char) 10) {
                m_tlnt.send("\r");
            } else if (keyCode == java.awt.event.KeyEvent.VK_UP)  //Send Arrow keys (up,down,right,left) to Telnet Console
            {
                m_tlnt.send((char) (27) + "[A");
            } else if (keyCode == java.awt.event.KeyEvent.VK_DOWN) {
                m_tlnt.send((char) (27) + "[B");
            } else if (keyCode == java.awt.event.KeyEvent.VK_RIGHT) {
                m_tlnt.send((char) (27) + "[C");
            } else if (keyCode == java.awt.event.KeyEvent.VK_LEFT) {
                m_tlnt.send((char) (27) + "[D");
            } else if (keyCode < 128 && keyCode != java.awt.event.KeyEvent.VK_SHIFT && c != java.awt.event.KeyEvent.CHAR_UNDEFINED)
                m_tlnt.send(Character.toString(c));
        }

        // Clearing the key character and consuming the event stops the text area from inserting
        // the key locally; this happens whether or not a connection is open.
        evt.setKeyChar(((char) 0));
        evt.consume();
    }//GEN-LAST:event_txt_terminalKeyPressed

    /**
     * Only acts while connected; after wiping the text it sends a bare carriage return, the same
     * thing Enter sends.
     */
    private void btnClearWindowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClearWindowActionPerformed
        if (m_tlnt != null && m_tlnt.isConnected()) {
            txt_terminal.setText("");
            m_tlnt.send("\r");
        }
    }//GEN-LAST:event_btnClearWindowActionPerformed

    private void btnHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnHelpActionPerformed
        if (m_tlnt != null && m_tlnt.isConnected())
            m_tlnt.send("help\r");
    }//GEN-LAST:event_btnHelpActionPerformed

    private void txt_terminalMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txt_terminalMouseClicked
        // Clicking moves the caret back to the end so host output and backspace handling keep
        // working at the end of the text.
        txt_terminal.setSelectionStart(txt_terminal.getText().length());
    }//GEN-LAST:event_txt_terminalMouseClicked

    /**
     * Swing text components insert characters on key-typed events, so the character is cleared
     * here as well as in the key-pressed handler.
     */
    private void txt_terminalKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txt_terminalKeyTyped
        if (txt_terminal.isEditable() == false)
            return;

        evt.setKeyChar(((char) 0));
        return;
    }//GEN-LAST:event_txt_terminalKeyTyped

    /**
     * Appends a notice and then runs disconnect, which closes the protocol and restores the
     * buttons to the disconnected state.
     */
    @Override
	public void connectionLost(EventObject evt) {
        txt_terminal.append("\r\n\r\n\r\nConnection to host lost.");
        disconnect();
    }
}
