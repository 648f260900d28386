/*
 * Checks the vector maths and colour rules that the Lers' wandering and the fade to grey depend
 * on. Covers LerVec's cross product and its shared right shift, and Ler's rotation step, its
 * clamping into packed RGB, and its repeated steps back to the centre.
 */
package bang;

import static org.junit.Assert.*;

import org.junit.Test;

// the rules the Lers' wandering and the fade rest on
public class LerTest {
	static void assertVec(int x, int y, int z, LerVec v) {
		// Comparing the components as one string makes a failure show all three at once.
		assertEquals(x + "," + y + "," + z, v.x + "," + v.y + "," + v.z);
	}

	@Test
	public void crossProductIsRightHanded() {
		LerVec buf = new LerVec();
		// (3*7-4*6, 4*5-2*7, 2*6-3*5) = (-3, 6, -3).
		LerVec.crossProduct(new LerVec(2, 3, 4), new LerVec(5, 6, 7), buf);
		assertVec(-3, 6, -3, buf);
	}

	@Test
	public void bitShiftRightUntilHalvesAllComponentsTogether() {
		LerVec v = new LerVec(1000, -300, 5);
		// All components are shifted by the same amount until none exceeds 256 in magnitude: 1000
		// needs two shifts to reach 250, so -300 becomes -75 and 5 becomes 1; (256,-256,3) is
		// already within the bound and stays unchanged.
		v.bitShiftRightUntil(8);
		assertVec(250, -75, 1, v);
		v.set(256, -256, 3);
		v.bitShiftRightUntil(8);
		assertVec(256, -256, 3, v);
	}

	@Test
	public void deltaVecRotatesAboutTheAxis() {
		Ler ler = new Ler(16, 2);
		LerVec v = new LerVec(100, 100, 100), result = new LerVec();
		ler.deltaVec(v, new LerVec(0, 0, 5), 0.2, result);
		// The three cases are cyclic permutations of each other, and the component along the axis
		// comes out 0 every time.
		assertVec(-22, 18, 0, result);
		ler.deltaVec(v, new LerVec(5, 0, 0), 0.2, result);
		assertVec(0, -22, 18, result);
		ler.deltaVec(v, new LerVec(0, 5, 0), 0.2, result);
		assertVec(18, 0, -22, result);
	}

	@Test
	public void packedCoordsClampToTheColourCube() {
		Ler ler = new Ler(16, 2);
		ler.X.set(300, -5, 128);
		// 300 clamps to 0xff in the red byte, -5 to 0 in green, and 128 is 0x80 in blue.
		assertEquals(0xff0080, ler.getPackedCoords());
	}

	@Test
	public void stepTowardsCenterReachesTheCentre() {
		for (int n = 0; n < 50; n++) {
			Ler ler = new Ler(16, 2);
			if (n == 0)
				ler.X.set(500, -200, 400);
			// Up to 2000 rounds of center() then stepTowardsCenter() are allowed to reach the
			// centre.
			for (int i = 0; i < 2000 && !ler.atCenter(); i++) {
				ler.center();
				ler.stepTowardsCenter();
			}
			assertTrue(ler.atCenter());
			assertEquals(0x7f7f7f, ler.getPackedCoords());
		}
	}
}
