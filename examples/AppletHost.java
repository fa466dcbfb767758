// Does the browser's part for RalveTor.Applet (no browser here runs applets), and no more: it
// gives the applet a stub with the page address http://HOST/ (also its code base) and the
// "port" and "demo" parameters from its arguments, shows it in a window, calls init and start,
// and stop and destroy when the window closes.  The applet asks for no AppletContext.
//
//   java -cp target/jr310.jar examples/AppletHost.java HOST [PORT] [demo]
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("removal")
public class AppletHost {

    public static void main(String[] args) throws Exception {
        URL page = new URL("http://" + args[0] + "/");
        Map<String, String> parameters = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            parameters.put(args[i].equals("demo") ? "demo" : "port", args[i]);
        }
        SwingUtilities.invokeLater(() -> {
            RalveTor.Applet applet = new RalveTor.Applet();
            applet.setStub(new AppletStub() {
                public boolean isActive() {
                    return true;
                }

                public URL getDocumentBase() {
                    return page;
                }

                public URL getCodeBase() {
                    return page;
                }

                public String getParameter(String name) {
                    return parameters.get(name);
                }

                public AppletContext getAppletContext() {
                    return null;
                }

                public void appletResize(int width, int height) {
                }
            });
            JFrame frame = new JFrame("Applet " + page);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    applet.stop();
                    applet.destroy();
                }
            });
            frame.getContentPane().add(applet);
            applet.init();
            frame.setSize(700, 625);
            frame.setVisible(true);
            applet.start();
        });
    }
}
