// A stand-in for the applet's host (a browser's Java plug-in), which Java 17 no longer has. It
// does the host's part only: the arguments name=value are the page's <param> values, width and
// height give the applet's area, and it calls init() and start(), and stop() when the window is
// closed. Not part of the program; run it after the build with Java's single-file launch:
//   java -cp target/classes stubs/AppletHost.java width=300 height=200 dotDiameter=20

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import bang.Bang;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub {
	private final Map<String, String> params = new HashMap<>();

	public static void main(String[] args) {
		AppletHost host = new AppletHost();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			host.params.put(arg.substring(0, eq), arg.substring(eq+1));
		}
		Bang bang = new Bang();
		bang.setStub(host);
		bang.setPreferredSize(new Dimension(Integer.parseInt(host.getParameter("width")),
					Integer.parseInt(host.getParameter("height"))));

		Frame frame = new Frame("applet");
		frame.add(bang);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				bang.stop();
				frame.dispose();
			}
		});
		frame.pack();
		frame.setVisible(true);
		bang.init();
		bang.start();
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) { }
}
