/*
 * Mutable integer 3-vector that the Lers use for positions, steps and scratch buffers. The static
 * helpers write into a caller-supplied buffer, so existing objects are reused instead of
 * allocating results.
 */
package bang;

// vector wrapper class
final class LerVec {
	int x;
	int y;
	int z;

	LerVec() {
		x = 0;
		y = 0;
		z = 0;
	}

	LerVec(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}	

	void shift(int x, int y, int z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}	
	void shift(LerVec vec) {
		this.x += vec.x;
		this.y += vec.y;
		this.z += vec.z;
	}

	void copy(LerVec vec) {
		this.x = vec.x;
		this.y = vec.y;
		this.z = vec.z;
	}

	double mag () {
		return Math.sqrt(x*x+y*y+z*z);	
	}

	void random(int range) {
		random(range, 0);
	}

	/**
	 * Each component is randomInt(range) - offset, in [-offset, range-1-offset]; random(21, 10)
	 * gives -10..10.
	 */
	void random(int range, int offset) {
		x = randomInt(range)-offset;
		y = randomInt(range)-offset;
		z = randomInt(range)-offset;
	}

	/**
	 * Math.random() is below 1, so the result runs from 0 to range-1; range 256 gives one color
	 * channel.
	 */
	static int randomInt(int range) {
		return (int)(Math.random() * range);
	}

	static void subtract(LerVec vec1, LerVec vec2, LerVec buf) {
		buf.x = (vec1.x - vec2.x);
		buf.y = (vec1.y - vec2.y);
		buf.z = (vec1.z - vec2.z);
	}

	/**
	 * buf must be distinct from both inputs: components are written in order, and later lines
	 * still read the earlier inputs.
	 */
	static void crossProduct(LerVec vec1, LerVec vec2, LerVec buf) {
		buf.x = (vec1.y * vec2.z - vec2.y * vec1.z);
		buf.y = (vec2.x * vec1.z - vec1.x * vec2.z);
		buf.z = (vec1.x * vec2.y - vec2.x * vec1.y);
	}

	/**
	 * Halves all components together, which roughly keeps the direction, until each magnitude is
	 * at most 2^bits; with 8 bits, (1000,10,-3) becomes (250,2,-1).
	 */
	void bitShiftRightUntil(int bitsUntilRightZero) {
		int upperbound = 1 << bitsUntilRightZero;
		while (Math.abs(x) > upperbound ||
			   Math.abs(y) > upperbound ||
			   Math.abs(z) > upperbound) {
			x >>= 1;
			y >>= 1;
			z >>= 1;
		}
	}

	/**
	 * Takes a LerVec, so it overloads rather than overrides Object.equals.
	 */
	boolean equals(LerVec vec) {
		return ((x == vec.x) && (y == vec.y) && (z == vec.z));
	}
}
