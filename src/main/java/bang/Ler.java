package bang;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

// animated object

class Ler {
	// A Ler is a point X wandering in RGB space. Each step
	//  is rotated about the axis perpendicular to X - O and
	//  the previous step, while the origin O jitters in a
	//  small random cloud.

	protected int jumpSize;
	protected int cloudRadius;
	protected int cloudDiameter;
	protected int stepSize;
	protected LerVec				// lcl buffers:
			O,				// origin
			X,				// current position
			dX,				// X step
			XO,				// X - O
			axis,			// rotation axis
			step;			// jump step
	protected PrintWriter log = null;

	Ler(int jumpSize, int cloudRadius) {
		this.jumpSize = jumpSize;
		this.cloudRadius = cloudRadius;
		// cloudPop() returns values in [-cloudRadius, cloudRadius], e.g. -2..2 for a radius of 2.
		cloudDiameter = (2*cloudRadius)+1;
		stepSize = 1;

		// allocate Lers buffers
		O	= new LerVec();	// origin
		X	= new LerVec();	// current position
		dX	= new LerVec();	// X step
		XO 	= new LerVec();	// X - O
		axis = new LerVec();		// rotation axis
		step = new LerVec();		// jump step

		// put the origin at the center
		center();

		// current position is a rand. pt. in animation space
		X.random(256);
		// X starts in 0..255 per axis, and O starts at 127.
		LerVec.subtract(X, O, XO);

		// random vector in [-10, 10]
		LerVec acceleration = new LerVec();
		acceleration.random(21, 10);

		// initial step is perpendicular to X - O
		LerVec.crossProduct(XO, acceleration, dX);
	}

	// jitter the origin by a random offset within the cloud
	void decenter() {
		O.shift(cloudPop(), cloudPop(), cloudPop());
	}

	// rotates the step about the axis perpendicular to
	//  X - O and the step, then moves X by it
	void iter() {
		LerVec.subtract(X, O, XO);

		// between XO and dX -> perp. to both
		LerVec.crossProduct(XO, dX, axis);

		// keep the axis components within 8 bits
		axis.bitShiftRightUntil(8);

		// rotation angle shrinks with distance from O
		deltaVec(XO, axis, jumpSize/XO.mag(), dX);

		// move Lers one step toward direction
		X.shift(dX);
	}

	// returns a rand int in the width of the cloud
	protected int cloudPop() {
		return LerVec.randomInt(cloudDiameter)-cloudRadius;
	}

	// applies a second-order approximation of (R - I), R being
	//  the rotation by phi about rotationAxis, to vec
	// result is set in result
	protected void deltaVec(LerVec vec, 
							LerVec rotationAxis, double phi, LerVec result) {
		mag = rotationAxis.mag();
		ax = rotationAxis.x / mag;
		ay = rotationAxis.y / mag;
		az = rotationAxis.z / mag;

		phiSquaredOverTwo = phi*phi/2.00;

		// The matrix is phi*K + (phi^2/2)*K^2, with K the cross-product matrix of the unit axis.
		// The diagonal of K^2 is a_i^2 - 1.
		m00 = ((ax*ax-1) * phiSquaredOverTwo);
		m11 = ((ay*ay-1) * phiSquaredOverTwo);
		m22 = ((az*az-1) * phiSquaredOverTwo);

		tmp1 = (ax*ay * phiSquaredOverTwo);
		tmp2 = (phi*az);
		m01 = (tmp1 - tmp2);
		m10 = (tmp1 + tmp2);

		tmp1 = (ax*az * phiSquaredOverTwo);
		tmp2 = (phi*ay);
		m02 = (tmp1 + tmp2);
		m20 = (tmp1 - tmp2);

		tmp1 = (ay*az * phiSquaredOverTwo);
		tmp2 = (phi*ax);
		m12 = (tmp1 - tmp2);
		m21 = (tmp1 + tmp2);

		// Each component is rounded to an integer, so very small changes become 0.
		result.x = (int)Math.round(m00*vec.x + m01*vec.y + m02*vec.z);
		result.y = (int)Math.round(m10*vec.x + m11*vec.y + m12*vec.z);
		result.z = (int)Math.round(m20*vec.x + m21*vec.y + m22*vec.z);
	}

	// current point
	int getX() {
		return clamp(X.x);
	}
	int getY() {
		return clamp(X.y);
	}
	int getZ() {
		return clamp(X.z);
	}

	int getPackedCoords() {
		// Packed as 0xRRGGBB. X itself is never clamped and may leave the 0..255 cube.
		return (clamp(X.x) << 16 | clamp(X.y) << 8 | clamp(X.z));
	}

	protected int clamp(int v) {
		return Math.min(Math.max(0, v), 255);
	}

	// opens the log file once; errors are ignored
	void openLog(String fn) {
		if (log != null)
			return;
		try {
			log = new PrintWriter(new BufferedWriter(new FileWriter(fn)));
		} catch (IOException e) { 
		}
	}

	void logState() {
		if (log == null)
			return;

		log.print("O=[" + O.x + "," + O.y + "," + O.z + "] ");
		log.print("X=[" + X.x + "," + X.y + "," + X.z + "] ");
		if (dX != null)
			log.println("dX=[" + dX.x + "," + dX.y + "," + dX.z + "]");
		else
			log.println();
		log.flush();
	}

	int getDistanceFromCenter() {
		// Uses XO from the last iter, reset or stepTowardsCenter and does not recompute it.
		return (int)Math.round(XO.mag());
	}

	void reset() {
		center();
		X.random(256);
		LerVec.subtract(X, O, XO);
		LerVec acceleration = new LerVec();
		acceleration.random(21, 10);
		LerVec.crossProduct(XO, acceleration, dX);
	}

	void center() {
		O.set(127, 127, 127);
	}

	boolean atCenter() {
		return X.equals(O);
	}
	
	void stepTowardsCenter() {
		LerVec.subtract(X, O, XO);
		LerVec.crossProduct(XO, dX, axis);
		axis.bitShiftRightUntil(8);
		deltaVec(XO, axis, 
					Math.min(jumpSize/XO.mag(), 0.05), dX);
		X.shift(dX);

		// then pull X toward O
		LerVec.subtract(X, O, XO);
		// Each component moves by XO_i/(0.707*|XO|), rounded. XO=(100,0,0) gives -1 on x;
		// XO=(1,0,0) gives -1, which lands on O.
		mag = XO.mag()*0.707;
		X.shift((int)-Math.round(XO.x/mag), (int)-Math.round(XO.y/mag), 
   										(int)-Math.round(XO.z/mag));
	}

	// scratch values reused between calls
	private double mag;
	private double ax, ay, az;
	private double phiSquaredOverTwo;
	private double m00, m01, m02, m10, m11, m12, m20, m21, m22;
	private double tmp1, tmp2;
}
