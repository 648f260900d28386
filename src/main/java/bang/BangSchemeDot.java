/*
 * Draws each frame as a flat backdrop in one Ler's color with a soft round dot in the other Ler's
 * color, centered in the animation space. Each Ler's clamped position is packed straight into a
 * 24-bit RGB value. iter() jitters and steps both Lers, then repaints. continueIterFade() instead
 * pulls one Ler toward the center and repaints the same way. The working fields are scratch state
 * shared by the paint methods, and initGraphics() must run before any painting.
 */
package bang;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Hashtable;

final class BangSchemeDot extends BangScheme {
	private int dotDiam = 28;

	private MemoryImageSource mem;
	private Image memImage;
	private int[] memPixels;
	private int dotX, dotY;

	private int[] quarterDotMask;
	private int maskSize;
	private int quarterDotMaskSize;

	private Ler bac, dot;
	private int bgRGB, fgRGB;
	private int i, j, p, alpha, rgb, fgR, fgG, fgB, bgR, bgG, bgB;
	private int pBR, pBL, pTR, pTL;  // bottom/top, right/left pixels 

	BangSchemeDot(Graphics g, Hashtable params) {
		super(g, params);

		// retrieve parameters
		String val;
		if ((val = (String)params.get("dotDiameter")) != null)
			dotDiam = Integer.parseInt(val);
	}

	void initGraphics() {		
		// Half the side of the square dot buffer: round to an int, clear the low bit, then halve;
		// with dotDiam 28, 65.9 rounds to 66 and gives 33, so the buffer is 66x66 and dotX is
		// width/2-33.
		maskSize = (((int)Math.round(dotDiam * 2.354)&~1)/2);
		dotX = width/2-maskSize; dotY = height/2-maskSize;
		quarterDotMask = createQuarterDotMask();

		// need memForImageSource to fit quarterDotMask into a quadrant:
		memPixels = new int[4*maskSize*maskSize];
		// 24-bit direct RGB masks match getPackedCoords(), so packed Ler colors go into memPixels
		// unchanged.
		DirectColorModel cm = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
		mem = new MemoryImageSource(2*maskSize, 2*maskSize, cm, memPixels, 
													0, 2*maskSize);
		// Animated with full-buffer updates, so each newPixels() call resends the whole buffer to
		// memImage.
		mem.setAnimated(true);
		mem.setFullBufferUpdates(true);
		memImage = Toolkit.getDefaultToolkit().createImage(mem);
	}

	private int[] createQuarterDotMask() {
		int[] mask = new int[maskSize*maskSize];
		// Gaussian falloff: 255 * exp(-r^2 / (dotDiam^2 / 4))
		double k = (dotDiam*dotDiam)/4.0;
		int i=0;
		for (int y = 0; y < maskSize; y++) {
			for (int x = 0; x < maskSize; x++) {
				// Mask origin is the dot center; with dotDiam 28, k is 196, giving 255 at (0,0)
				// and truncating to 0 near the far corner.
				mask[i++] = (int)(255*Math.exp(-(x*x+y*y)/k));
			}
		}
		return mask;
	}

	void initLers() {
		bac = new Ler(jumpSize, cloudRadius);
		dot = new Ler(jumpSize, cloudRadius);
	}

	void iter() {
		// iterate Lers
		bac.decenter(); dot.decenter();
		bac.iter(); dot.iter();
		bgRGB = bac.getPackedCoords();
		fgRGB = dot.getPackedCoords();

		// draw current state
		paintBackdrop();
		paintDot();
	}

	private void paintBackdrop() {
		imageSurface.setColor(new Color(bgRGB));
		imageSurface.fillRect(0, 0, width, height);
	}

	private void paintDot() {
		// mask is a Gaussian distribution in a quadrant.
		//   (used mirroring to fill image buffer)
		// each pixel blends the bac color toward the dot
		//   color by the mask value.
		fgR = (fgRGB & 0xff0000) >> 16;
		fgG = (fgRGB & 0xff00) >> 8;
		fgB = (fgRGB & 0xff);
		bgR = (bgRGB & 0xff0000) >> 16;
		bgG = (bgRGB & 0xff00) >> 8;
		bgB = (bgRGB & 0xff);

		// The buffer is 2m pixels wide (m = maskSize). pBR starts at column m, row m; the other
		// three cursors sit one pixel left, up, or both, so each mask value is mirrored into all
		// four quadrants.
		pBR = 2*maskSize*maskSize + maskSize; pBL = pBR - 1;
		pTR = pBR - 2*maskSize;  pTL = pTR - 1; p = 0;

		for (j = 0; j < maskSize; j++) {
			for (i = 0; i < maskSize; i++) {
				alpha = quarterDotMask[p++];

				// hit limits, no loss
				if (alpha == 0)
					rgb = bgRGB;
				else if (alpha == 255)
					rgb = fgRGB;
				// otherwise, blend colors
				else
					rgb = ((fgR-bgR)*alpha/255+bgR << 16 |
								 (fgG-bgG)*alpha/255+bgG << 8 |
								 (fgB-bgB)*alpha/255+bgB);

				memPixels[pTL--] = rgb;
				memPixels[pTR++] = rgb;
				memPixels[pBL--] = rgb;
				memPixels[pBR++] = rgb;
			}
			// After a row, the cursors have run m pixels past their start; these offsets put each
			// one at the dot center column of the next row outward.
			pTL -= maskSize;   // goto beginning of next row
			pTR -= 3*maskSize;
			pBL += 3*maskSize;
			pBR += maskSize;
		}

		// push single buffer into double
		mem.newPixels();
		imageSurface.drawImage(memImage, dotX, dotY, null);
	}

	void openLog() {
		bac.openLog("bac.log");
		dot.openLog("dot.log");
	}

	void logState() {
		bac.logState();
		dot.logState();
	}

	void resetLers() {
		bac.reset();
		dot.reset();
	}

	int getMaxLerDistance() {
		return Math.max(bac.getDistanceFromCenter(),
						dot.getDistanceFromCenter());
	}
	/**
	 * Halved sum; Bang resets once this exceeds its boundary, so distances 300 and 381 average
	 * 340, which does not yet pass 340.
	 */
	int getAvgLerDistance() {
		return (bac.getDistanceFromCenter() +
					dot.getDistanceFromCenter()) >> 1;
	}

	int getNumLers() {
		return 2;
	}

	boolean continueIterFade(int i) {
		// Index 0 is the backdrop Ler; any other index selects the dot Ler.
		Ler ler = (i==0?bac:dot);
		if (ler.atCenter())
			return false;
		// Re-centers the origin first, undoing the cloud jitter from decenter().
		ler.center();
		ler.stepTowardsCenter();
		bgRGB = bac.getPackedCoords();
		fgRGB = dot.getPackedCoords();
		paintBackdrop();
		paintDot();
		return true;
	}

}
