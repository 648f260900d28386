package bang;

import java.awt.Graphics;
import java.util.Hashtable;

/**
 * The caller must run the setters first, then initGraphics(), then initLers(). Schemes read width,
 * height, jumpSize and cloudRadius during those calls.
 */
abstract class BangScheme {
	protected Graphics imageSurface;
	protected Hashtable schemeParams;

	protected int width;
	protected int height;
	protected int jumpSize;
	protected int cloudRadius;

	/**
	 * Both objects are shared with Bang. The scheme draws into Bang's offscreen image and reads
	 * the parameter table filled from the arguments.
	 */
	BangScheme(Graphics g, Hashtable params) {
		imageSurface = g;
		schemeParams = params;
	}

	void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	void setJumpSize(int jumpSize) {
		this.jumpSize = jumpSize;
	}

	void setCloudRadius(int cloudRadius) {
		this.cloudRadius = cloudRadius;
	}

	// called once at startup, after setDimensions().
	//  allows scheme to initialize all drawing stuff.
	abstract void initGraphics();

	// called once at startup.
	//  allows scheme to create all Ler objects.
	abstract void initLers();

	// called once per animation step.
	//  should set all Lers to next position, then
	//  draw Lers on imageSurface.
	abstract void iter();

	// called at startup if log is requested.
	abstract void openLog();

	// called once per animation step after iter is called,
	//  if openLog was previously called.
	abstract void logState();

	// called when animation cycle reaches end boundary.
	abstract void resetLers();

	// distance of the Lers from the center; the average
	//  decides when the fade transition and reset begin
	abstract int getMaxLerDistance();
	abstract int getAvgLerDistance();

	// returns number of Ler objects alive
	abstract int getNumLers();

	// called during the fade transition to move this Ler
	//  one step toward the center and redraw.
	//  returns false once the Ler is at the center, else true.
	abstract boolean continueIterFade(int index);
}
