/*
 * Runs Bang the two ways it starts: through main(), which opens a full-screen window, and as an
 * applet whose host is faked with a proxy AppletStub. Helpers find the Bang in the open windows,
 * read its private fields ("thread", "banger", and the scheme's "bac" and "dot") by reflection,
 * stop its thread, paint it into an image and send it keys. Most tests pass resetBoundary 0 so the
 * animation does not start the fade to grey while it is being checked. The quit keys end the whole
 * process, so they are tested in a child JVM that runs this class's main().
 */
package bang;

import static org.junit.Assert.*;

import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

// the jobs, through Bang as main() or an applet host joins it
public class BangTest {
	/**
	 * 127 in each channel: the colour of a Ler at the centre and of the window's background.
	 */
	static final int GREY = 0x7f7f7f;

	@After
	public void closeWindows() {
		// Stopping every Bang and disposing its window keeps animation threads from running into
		// later tests; disposed windows are no longer displayable, so startMain skips them.
		for (Window w : Window.getWindows()) {
			for (Component c : w.getComponents())
				if (c instanceof Bang)
					((Bang)c).stop();
			w.dispose();
		}
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not its superclasses; setAccessible
	 * lets private fields be read.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// starts the window program and returns its animation
	static Bang startMain(String... args) {
		// The tests rely on main() returning once the window is up; the Bang is taken to be the
		// first component of the first displayable window that has any.
		Bang.main(args);
		for (Window w : Window.getWindows())
			if (w.isDisplayable() && w.getComponentCount() > 0)
				return (Bang)w.getComponent(0);
		throw new AssertionError("no window");
	}

	// what paint() puts on the screen
	static BufferedImage shot(Bang bang) {
		// The image is the size of the component, so pixel coordinates are relative to the Bang,
		// not to the screen.
		BufferedImage img = new BufferedImage(bang.getWidth(), bang.getHeight(),
					BufferedImage.TYPE_INT_RGB);
		bang.paint(img.getGraphics());
		return img;
	}

	// halts the animation thread so the picture holds still
	static void halt(Bang bang) throws Exception {
		// The thread is read before stop(), which may clear the field; the join of up to 5 s keeps
		// later reads from racing with a running step.
		Thread t = (Thread)field(bang, "thread");
		bang.stop();
		t.join(5000);
	}

	static void press(Bang bang, int mods, int key, char chr) {
		Window w = (Window)bang.getParent();
		// The key goes to the window that main() made, where key handling for the window program
		// is expected; dispatchEvent delivers it before returning.
		w.dispatchEvent(new KeyEvent(w, KeyEvent.KEY_PRESSED, 0, mods, key, chr));
	}

	@Test
	public void startShowsDotOverBackdropCentredInGreyFullScreen() throws Exception {
		Bang bang = startMain("-width", "300", "-height", "200", "-resetBoundary", "0");
		Window window = (Window)bang.getParent();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertEquals(screen, window.getSize());
		assertEquals(new Color(127, 127, 127), window.getBackground());
		// Centred on the screen: a 1920-wide screen gives (1920-300)/2 = 810.
		assertEquals((screen.width-300)/2, bang.getX());
		assertEquals((screen.height-200)/2, bang.getY());
		assertEquals(new Dimension(300, 200), bang.getSize());

		// Gives the thread time to draw frames before the picture is held still.
		Thread.sleep(200);
		halt(bang);
		Object scheme = field(bang, "banger");
		int bac = ((Ler)field(scheme, "bac")).getPackedCoords();
		int dot = ((Ler)field(scheme, "dot")).getPackedCoords();
		BufferedImage img = shot(bang);
		assertEquals(bac, img.getRGB(0, 0) & 0xffffff);
		assertEquals(bac, img.getRGB(299, 199) & 0xffffff);
		// (150,100) is the centre of the 300x200 area, where the dot is.
		assertEquals(dot, img.getRGB(150, 100) & 0xffffff);
	}

	@Test
	public void optionsSetTheAnimationAndSchemeParams() throws Exception {
		// "-WIDTH" is upper case and still sets width, so option names are expected to match
		// regardless of case.
		Bang bang = startMain("-WIDTH", "120", "-height", "90", "-dt", "7", "-jumpSize", "9",
					"-cloudRadius", "3", "-resetBoundary", "0", "-dotDiameter", "20");
		assertEquals(120, field(bang, "width"));
		assertEquals(90, field(bang, "height"));
		assertEquals(7, field(bang, "dt"));
		assertEquals(0, field(bang, "resetBoundary"));
		Object scheme = field(bang, "banger");
		assertEquals(9, ((BangScheme)scheme).jumpSize);
		assertEquals(3, ((Ler)field(scheme, "bac")).cloudRadius);
		assertEquals(20, field(scheme, "dotDiam"));
	}

	@Test
	public void timePrintsLoopAndIterTimings() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured through a PrintStream that flushes automatically, and the finally
		// block puts System.out back even when startMain fails.
		System.setOut(new PrintStream(buf, true));
		try {
			Bang bang = startMain("-time", "-resetBoundary", "0");
			Thread.sleep(100);
			halt(bang);
		} finally {
			System.setOut(out);
		}
		// (?s) lets . match line breaks, so an "iter:" timing must come somewhere before a "loop:"
		// timing.
		assertTrue(buf.toString().matches("(?s)iter: \\d+.* loop: \\d+.*"));
	}

	@Test
	public void logWritesALinePerStep() throws Exception {
		// Old logs are deleted so the counted lines come from this run only.
		new File("bac.log").delete();
		new File("dot.log").delete();
		Bang bang = startMain("-log", "-resetBoundary", "0");
		Thread.sleep(300);
		halt(bang);
		for (String name : new String[] {"bac", "dot"}) {
			List<String> lines = Files.readAllLines(new File(name + ".log").toPath());
			assertTrue(lines.size() > 5);
			String last = lines.get(lines.size()-1);
			assertTrue(last, last.matches("O=\\[.*\\] X=\\[.*\\] dX=\\[-?\\d+,-?\\d+,-?\\d+\\]"));
			Ler ler = (Ler)field(field(bang, "banger"), name);
			// After the halt, the last line logged must carry each Ler's current position, so a
			// line is written for the last step taken.
			assertTrue(last.contains("X=[" + ler.X.x + "," + ler.X.y + "," + ler.X.z + "]"));
		}
	}

	@Test
	public void passingResetBoundaryFadesToGreyThenStartsAgain() throws Exception {
		// Boundary 1 with dt 1 starts the fade almost at once.
		Bang bang = startMain("-resetBoundary", "1", "-dt", "1");
		Thread first = (Thread)field(bang, "thread");
		BangSchemeDot scheme = (BangSchemeDot)field(bang, "banger");
		long end = System.currentTimeMillis() + 3000;
		// Polls, with a 3 s limit, until both Lers reach the centre.
		while (!((Ler)field(scheme, "bac")).atCenter() || !((Ler)field(scheme, "dot")).atCenter()) {
			assertTrue("no fade to the centre", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		Thread.sleep(50);
		BufferedImage img = shot(bang);
		assertEquals(GREY, img.getRGB(0, 0) & 0xffffff);
		assertEquals(GREY, img.getRGB(75, 50) & 0xffffff);
		// The fade runs in the first thread; no new thread has been started yet.
		assertSame(first, field(bang, "thread"));
		// no second fade once it has started again
		Field boundary = Bang.class.getDeclaredField("resetBoundary");
		boundary.setAccessible(true);
		// Boundary 0 keeps the restarted animation from fading a second time.
		boundary.setInt(bang, 0);
		end = System.currentTimeMillis() + 6000;
		// A restart shows up as a new Thread object in the field; up to 6 s are allowed for it.
		while (field(bang, "thread") == first) {
			assertTrue("no restart", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		Thread.sleep(100);
		assertNotEquals(GREY, shot(bang).getRGB(0, 0) & 0xffffff);
	}

	@Test
	public void rAndCtrlRResetTheAnimation() throws Exception {
		Bang bang = startMain("-resetBoundary", "1");
		Thread first = (Thread)field(bang, "thread");
		// r in the middle of the fade: the fading thread is gone before the new one runs
		Thread.sleep(200);
		Field boundary = Bang.class.getDeclaredField("resetBoundary");
		boundary.setAccessible(true);
		// Boundary 0 keeps the thread started by r from fading.
		boundary.setInt(bang, 0);
		press(bang, 0, KeyEvent.VK_R, 'r');
		// The press is handled synchronously, so the old thread must already be dead when it
		// returns.
		assertFalse(first.isAlive());
		Thread second = (Thread)field(bang, "thread");
		assertNotSame(first, second);
		// with Ctrl down AWT gives the control character
		press(bang, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_R, (char)18);
		Thread third = (Thread)field(bang, "thread");
		assertNotSame(second, third);
		assertTrue(third.isAlive());
	}

	// child JVM for the quit keys: starts the window program, sends it one key, and exits 3 if
	// it is still running
	public static void main(String[] args) throws Exception {
		Bang bang = startMain("-resetBoundary", "0");
		// The three arguments are the modifier mask, the key code and the character code, as
		// integers.
		press(bang, Integer.parseInt(args[0]), Integer.parseInt(args[1]), (char)Integer.parseInt(args[2]));
		Thread.sleep(3000);
		// Exit code 3 tells quitCode that the key did not end the program within 3 s.
		System.exit(3);
	}

	static int quitCode(int mods, int key, char chr) throws Exception {
		// Starts the child with the same Java and class path as the running tests.
		String java = System.getProperty("java.home") + "/bin/java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
					"bang.BangTest", "" + mods, "" + key, "" + (int)chr).inheritIO().start();
		// A child that runs past 30 s fails the test instead of hanging it.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	public void escapeAndCtrlCQuit() throws Exception {
		// Both quit keys must end the process with exit code 0.
		assertEquals(0, quitCode(0, KeyEvent.VK_ESCAPE, (char)27));
		assertEquals(0, quitCode(KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, (char)3));
	}

	@Test
	public void appletTakesThePageParamsRunsFromStartToStopAndIgnoresKeys() throws Exception {
		Map<String, String> page = Map.of("width", "120", "height", "80", "dotDiameter", "10");
		Bang bang = new Bang();
		// The proxy answers getParameter by looking its first argument up in the page map.
		bang.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {AppletStub.class}, (p, m, a) -> page.get(a[0])));
		Frame frame = new Frame();
		frame.add(bang);
		frame.setSize(200, 150);
		frame.setVisible(true);
		// init() sizes the off-screen image from the page params (120x80), not from the 200x150
		// frame.
		bang.init();
		Image image = (Image)field(bang, "image");
		assertEquals(120, image.getWidth(null));
		assertEquals(80, image.getHeight(null));
		// No dt param is given, so 10 is the default.
		assertEquals(10, field(bang, "dt"));
		assertEquals(10, field(field(bang, "banger"), "dotDiam"));

		bang.start();
		Thread thread = (Thread)field(bang, "thread");
		Thread.sleep(100);
		assertTrue(thread.isAlive());
		bang.stop();
		thread.join(1000);
		assertFalse(thread.isAlive());

		// As an applet, r starts no thread and Escape does not quit: the field stays null and the
		// test goes on running.
		bang.keyPressed(new KeyEvent(bang, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
		bang.keyPressed(new KeyEvent(bang, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char)27));
		assertNull(field(bang, "thread"));
	}
}
