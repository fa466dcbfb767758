// Replacement of the JalvoVo library (not the original): an e-mail profile, the registry keys Email/<name>/...
package JalvoVo.Helpers.Email;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotLoggedInException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.JniorSession;

public class EmailBlock {

    private final JniorSession m_session;
    private final String m_name;

    public EmailBlock(JniorSession session, String name) {
        m_session = session;
        m_name = name;
    }

    public void get() throws NotYetConnectedException, CommandTimeoutException {
    }

    public String getToAddress() {
        return "";
    }

    public String getCcAddress() {
        return "";
    }

    public String getBccAddress() {
        return "";
    }

    public String getSubject() {
        return "";
    }

    public String getMessage() {
        return "";
    }

    public String getMessageFile() {
        return "";
    }

    public String getHtmlMessageFile() {
        return "";
    }

    public String getAttachments() {
        return "";
    }

    public void set(String to, String subject, String message) {
    }

    public void setCcAddress(String s) {
    }

    public void setBccAddress(String s) {
    }

    public void setMessageFile(String s) {
    }

    public void setHtmlMessageFile(String s) {
    }

    public void setAttachments(String s) {
    }

    public void commit() throws NotLoggedInException, CommandTimeoutException, NotYetConnectedException {
    }
}
