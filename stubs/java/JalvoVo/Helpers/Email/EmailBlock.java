// Replacement of the JalvoVo library (not the original): an e-mail profile, the registry keys Email/<name>/...
package JalvoVo.Helpers.Email;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;

public class EmailBlock {

    /** the keys of a profile, below Email/<name>/ */
    private static final String[] KEYS = {"ToAddress", "CcAddress", "BccAddress", "Subject", "Message",
        "MessageFile", "HtmlMessageFile", "Attachments"};
    private static final int TO = 0, CC = 1, BCC = 2, SUBJECT = 3, MESSAGE = 4, MESSAGE_FILE = 5, HTML_FILE = 6, ATTACHMENTS = 7;

    private final JniorSession m_session;
    private final String m_name;
    private final String[] m_values = {"", "", "", "", "", "", "", ""};

    public EmailBlock(JniorSession session, String name) {
        m_session = session;
        m_name = name;
    }

    /** the default profile is stored as no profile name, its keys right in Email/ */
    private String key(int field) {
        return "Email/" + (m_name.equals("default") ? "" : m_name + "/") + KEYS[field];
    }

    /** reads the profile from the device; a key it does not have is empty */
    public void get() throws NotYetConnectedException, CommandTimeoutException {
        String[] words = new String[KEYS.length + 1];
        words[0] = "READ";
        for (int i = 0; i < KEYS.length; i++) {
            words[i + 1] = key(i);
        }
        String[] values = m_session.call(words);
        for (int i = 0; i < KEYS.length; i++) {
            m_values[i] = values[i] != null ? values[i] : "";
        }
    }

    public String getToAddress() {
        return m_values[TO];
    }

    public String getCcAddress() {
        return m_values[CC];
    }

    public String getBccAddress() {
        return m_values[BCC];
    }

    public String getSubject() {
        return m_values[SUBJECT];
    }

    public String getMessage() {
        return m_values[MESSAGE];
    }

    public String getMessageFile() {
        return m_values[MESSAGE_FILE];
    }

    public String getHtmlMessageFile() {
        return m_values[HTML_FILE];
    }

    public String getAttachments() {
        return m_values[ATTACHMENTS];
    }

    public void set(String to, String subject, String message) {
        m_values[TO] = to;
        m_values[SUBJECT] = subject;
        m_values[MESSAGE] = message;
    }

    public void setCcAddress(String s) {
        m_values[CC] = s;
    }

    public void setBccAddress(String s) {
        m_values[BCC] = s;
    }

    public void setMessageFile(String s) {
        m_values[MESSAGE_FILE] = s;
    }

    public void setHtmlMessageFile(String s) {
        m_values[HTML_FILE] = s;
    }

    public void setAttachments(String s) {
        m_values[ATTACHMENTS] = s;
    }

    /** writes the whole profile to the device (an empty value deletes its key) */
    public void commit() throws NotLoggedInException, CommandTimeoutException, NotYetConnectedException {
        String[] words = new String[KEYS.length * 2 + 1];
        words[0] = "WRITE";
        for (int i = 0; i < KEYS.length; i++) {
            words[2 * i + 1] = key(i);
            words[2 * i + 2] = m_values[i];
        }
        m_session.callLoggedIn(words);
    }
}
