/*
 * Draws a single frame of the dot scheme into a 100x100 image and checks the picture against the
 * colours of its two Lers, "bac" and "dot", which are read by reflection. The scheme is configured
 * first, then initGraphics, initLers and one iter() call draw the frame. The backdrop must fill
 * the area outside the dot image, and the dot's colour must fill its centre. Colours must fade
 * channel by channel toward the backdrop along the radius, and the pattern must be mirrored in all
 * four quadrants and across the diagonal.
 */
package bang;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.Hashtable;
import org.junit.Test;

public class BangSchemeDotTest {
	// true when each channel of mid lies between those of a and b
	static boolean between(int a, int mid, int b) {
		// Shifts 0, 8 and 16 cover blue, green and red; the alpha byte is skipped. Since min and
		// max are used, a and b may come in either order: a=0x10, mid=0x08, b=0 passes.
		for (int shift = 0; shift < 24; shift += 8) {
			// Shift binds tighter than &, so each value is (v >> shift) & 0xff.
			int x = a >> shift & 0xff, m = mid >> shift & 0xff, y = b >> shift & 0xff;
			if (m < Math.min(x, y) || m > Math.max(x, y))
				return false;
		}
		return true;
	}

	@Test
	public void dotBlendsFromItsColourToTheBackdropMirroredInEachQuadrant() throws Exception {
		// getRGB on this type sets the alpha byte, so values compared with packed Ler coordinates
		// are masked to 0xffffff.
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Hashtable params = new Hashtable();
		params.put("dotDiameter", "28");
		BangSchemeDot scheme = new BangSchemeDot(img.getGraphics(), params);
		scheme.setDimensions(100, 100);
		scheme.setJumpSize(16);
		scheme.setCloudRadius(2);
		scheme.initGraphics();
		scheme.initLers();
		scheme.iter();
		int bg = ((Ler)BangTest.field(scheme, "bac")).getPackedCoords();
		int fg = ((Ler)BangTest.field(scheme, "dot")).getPackedCoords();
		// the dot image is 66x66, from 17 to 82; its centre pixels take the dot's colour
		assertEquals(bg, img.getRGB(0, 0) & 0xffffff);
		// Column 16 is just left of the dot image's first column, so it still shows the backdrop.
		assertEquals(bg, img.getRGB(16, 50) & 0xffffff);
		assertEquals(fg, img.getRGB(50, 50) & 0xffffff);
		int last = fg;
		// d up to 32 walks columns 50..82 right and 49..17 left, half of the 66-pixel image each
		// way.
		for (int d = 0; d < 33; d++) {
			int rgb = img.getRGB(50+d, 50) & 0xffffff;
			// Each pixel must lie between its left neighbour and the backdrop, so the fade never
			// turns back.
			assertTrue(between(last, rgb, bg));
			last = rgb;
			for (int e = 0; e < 33; e++) {
				rgb = img.getRGB(50+d, 50+e);
				// 49-d mirrors 50+d about the centre line between columns 49 and 50.
				assertEquals(rgb, img.getRGB(49-d, 50+e));
				assertEquals(rgb, img.getRGB(50+d, 49-e));
				assertEquals(rgb, img.getRGB(49-d, 49-e));
				// Swapping d and e checks symmetry across the diagonal.
				assertEquals(rgb, img.getRGB(50+e, 50+d));
			}
		}
	}
}
