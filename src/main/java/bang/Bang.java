package bang;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

/**
 * Runs either as an applet or from main() as a full-screen window; a daemon thread redraws an
 * offscreen image that paint() copies to the screen.
 */
public final class Bang extends Applet implements KeyListener, Runnable {
	// applet params
  //    these can also be specified via command line args

	// size of animation space (default 150 x 100)
	private int width  = 150;
	private int height = 100;

	// target loop time in msec (default 10 = 1/100th of a sec)
	private int dt = 10;

	// jump size (default 16)
	private int jumpSize = 16;

	// jump cloud radius (default 2)
	private int cloudRadius = 2;

	// print loop timings to stdout
	private boolean printTimings = false;

	// log iter details to files
	private boolean log = false;

	// average Ler distance from center that triggers a reset (default 340)
	private int resetBoundary = 340;

	private Bang bang = null;

	// if isRunningAsApplet, ignore key input
	private boolean isRunningAsApplet = false;

	// the animation scheme to be used
	private BangScheme banger;
	private Hashtable schemeParams;

	// the applet thread
	private Thread thread = null;
	private long t;
	private long t0;
	private long elapsed;

	// animation stuff
	private Image image = null;
	private Graphics imageSurface;

	// Java command line entry point
	public static void main(String args[]) {
		// start a frame 
		Frame frame = new Frame("!");
		frame.setBounds(0, 0, 0, 0);
		frame.setVisible(true);
		Dimension screen = frame.getToolkit().getScreenSize();

		// start a window that goes full screen
		Window window = new Window(frame);
		window.setBounds(0, 0, screen.width, screen.height);
		window.setBackground(new Color(127, 127, 127));
		window.setLayout(null);
		window.setVisible(true);
			
		// add the applet to the window and catch key events
		Bang bang = new Bang();
		// Key handling only works while this is false; init() sets it to true for the applet path.
		bang.isRunningAsApplet = false;
		bang.parseArgs(args);
		// The applet is added to the window before initialize(), because Component.createImage
		// returns null until the component is displayable.
		window.add(bang);
		frame.addKeyListener(bang);
		window.addKeyListener(bang);

		// center() comes after parseArgs() so it uses the parsed width and height.
		bang.center(screen);
		bang.initialize();
		bang.start();
	}

	// create the animation parameter table.
	public Bang() {
		super();
		schemeParams = new Hashtable();
	}

	private void parseArgs(String argv[]) {
		// parse command line args
		int i;
		// A valued flag takes the next argument through ++i, so a trailing flag with no value
		// throws ArrayIndexOutOfBoundsException. Any unknown flag drops its first character to
		// form the key: "-dotDiameter 20" stores "dotDiameter" -> "20".
		for (i = 0; i < argv.length; i++) {
			// standard arguments
			if (argv[i].equalsIgnoreCase("-width"))
				width = Integer.parseInt(argv[++i]);
			else if (argv[i].equalsIgnoreCase("-height"))
				height = Integer.parseInt(argv[++i]);
			else if (argv[i].equalsIgnoreCase("-dt"))
				dt = Integer.parseInt(argv[++i]);
			else if (argv[i].equalsIgnoreCase("-jumpSize"))
				jumpSize = Integer.parseInt(argv[++i]);
			else if (argv[i].equalsIgnoreCase("-cloudRadius"))
				cloudRadius = Integer.parseInt(argv[++i]);
			else if (argv[i].equalsIgnoreCase("-time"))
				printTimings = true;
			else if (argv[i].equalsIgnoreCase("-log"))
				log = true;
			else if (argv[i].equalsIgnoreCase("-resetBoundary"))
				resetBoundary = Integer.parseInt(argv[++i]);
			// non-standard, scheme-dependent parameters
			else
				schemeParams.put(argv[i].substring(1), argv[++i]);
		}
	}

	// get params and initialize animation
	public void init() {
		isRunningAsApplet = true;
		getAppletParameters();
		initialize();
	}

	private void getAppletParameters() {
		// the html <param> tags
		String val;
		if ((val = getParameter("width")) != null)
			width = Integer.parseInt(val);
		if ((val = getParameter("height")) != null)
			height = Integer.parseInt(val);
		if ((val = getParameter("dt")) != null)
			dt = Integer.parseInt(val);
		if ((val = getParameter("jumpSize")) != null)
			jumpSize = Integer.parseInt(val);
		if ((val = getParameter("cloudRadius")) != null)
			cloudRadius = Integer.parseInt(val);
		if ((val = getParameter("resetBoundary")) != null)
			resetBoundary = Integer.parseInt(val);
		// This is the only scheme-specific parameter read from the page.
		if ((val = getParameter("dotDiameter")) != null)
			schemeParams.put("dotDiameter", val);
	}

	// center the animation on the screen
	private void center(Dimension screen) {
		// The offsets go negative when the animation is larger than the screen.
		setBounds((screen.width-width)/2, (screen.height-height)/2,
							width, height);
	}

	// initialize the animation
	private void initialize() {
		// create graphics resources
		initImageSurface();

		// initialize the scheme
		banger = new BangSchemeDot(imageSurface, schemeParams);
		banger.setDimensions(width, height);
		banger.setJumpSize(jumpSize);
		banger.setCloudRadius(cloudRadius);
		banger.initGraphics();
		banger.initLers();
		if (log) {
			banger.openLog();
			banger.logState();
		}

		System.gc();
	}

	// graphics resource initialization
	private void initImageSurface() {
		image = createImage(width, height);
		imageSurface = image.getGraphics();
	}

	// start the animation thread
	public void start() {
		// stop() nulls the thread, so each start after a stop gets a fresh Thread; a Thread object
		// cannot be started twice.
		if (thread == null)
			thread = new Thread(this);
		setVisible(true);
		// A daemon thread does not keep the JVM alive after main() returns or after exit.
		thread.setDaemon(true);
		thread.start();
	}

	// animation thread body
	public void run() {
		Thread myThread = Thread.currentThread();

		// inital timer info
		t0 = 0;

		// main animation loop
		while (thread == myThread) {

			// report loop time on all but the first iteration
			t = System.currentTimeMillis();
			// t0 is 0 only on the first pass, when there is no previous loop start to measure
			// from.
			if (printTimings && t0 != 0) {
				elapsed = t - t0;
				System.out.println(" loop: " + elapsed);
			}
			t0 = t;

			// check to see if we are receding to boundaries
			if (resetBoundary > 0  && 
						banger.getAvgLerDistance() > resetBoundary) {
				// reset() stops this thread and starts a new one, so this thread must return
				// rather than continue iterating.
				doFadeTransition();
				reset();
				return;
			}

			// calculate next animation image
			banger.iter();
			repaint();
			if (log)
				banger.logState();

			// sleep to adjust for target framerate
			try {
				t = System.currentTimeMillis();
				elapsed = t - t0;
				if (printTimings) System.out.print("iter: " + elapsed);
				// elapsed counts from the loop start, so only the remainder of dt is slept. A
				// frame slower than dt gets no sleep.
				if (elapsed < dt)
					Thread.sleep(dt - elapsed);
			} catch (InterruptedException e) {
			}
		}
	}

	// callback to animated display
	public synchronized void paint(Graphics g) {
		// paint can be called before initialize() has created the image.
		if (image == null)
			return;
		g.drawImage(image, 0, 0, this);
	}

	/**
	 * Overridden so the background is not cleared first; the image covers the whole area anyway.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	// stop the animation thread
	public void stop() {
		if (thread != null) {
			Thread oldThread = thread;
			// The field is cleared before the interrupt, so run() exits at its next check and the
			// interrupt wakes it from sleep.
			thread = null;
			oldThread.interrupt();
		}
	}

	public void keyTyped(KeyEvent evt) { }

	// Escape or Ctrl-C kills the application, 'r' resets the animation
	public void keyPressed(KeyEvent evt) {
		if (isRunningAsApplet)
			return;
		int key = evt.getKeyCode();
		char chr = evt.getKeyChar();
		if (key == KeyEvent.VK_ESCAPE ||
			  (key == KeyEvent.VK_C && evt.isControlDown()))
			kill();
		else if (key == KeyEvent.VK_R && evt.isControlDown())
			reset();
		else if (chr == 'r')
			reset();
	}
	public void keyReleased(KeyEvent evt) { }

	private void kill() {
		if (!isRunningAsApplet)
			System.exit(0);
	}

	private void reset() {
		Thread oldThread = thread;
		stop();
		// wait until the old thread has left the scheme, unless this is it
		if (oldThread != null && oldThread != Thread.currentThread())
			try {
				oldThread.join();
			} catch (InterruptedException e) {
			}
		// a thread stopped mid-fade resets and starts the new one itself on its way out
		if (thread != null)
			return;
		banger.resetLers();
		start();
	}

	private void doFadeTransition() {
		int numLers = banger.getNumLers();
		for (int i = 0; i < numLers; i++) {
			// Ler i keeps stepping until it sits exactly on the center, then the next one starts.
			while (banger.continueIterFade(i)) {
				repaint();
				try {
					t = System.currentTimeMillis();
					elapsed = t - t0;
					if (elapsed < dt)
						Thread.sleep(dt - elapsed);
				} catch (InterruptedException e) {
					// stop() ends the fade
					return;
				}
				// The next step's elapsed time is measured from here.
				t0 = System.currentTimeMillis();
			}
		}
		System.gc();
		try {
			// Holds the centered image for 4 seconds before reset.
			Thread.sleep(4000);
		} catch (InterruptedException e) {
		}
	}

}
