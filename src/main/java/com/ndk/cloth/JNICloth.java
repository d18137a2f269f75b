package com.ndk.cloth;

/**
 * Cloth simulation in the native library cloth3d: a grid of particles, row 0 on top, stepped
 * with Verlet integration under gravity and wind.
 */
public class JNICloth {

	static {
		// The wallpaper service reaches this class without Flag3D, which also loads the library.
		System.loadLibrary("cloth3d");
	}

	public static native void setmass(float mass);

	public static native void setdamping(float damping);

	public static native void settimestep(float timestep);

	public static native void setiteration(int iteration);

	public static native void init(float width, float height, int columns, int rows);

	public static native void init2();

	public static native void init3();

	public static native void uninit2();

	public static native void wind(float x, float y, float z);

	public static native void gravity(float x, float y, float z);

	public static native void step();

	public static native void fillpos(float[] pos);

	public static native void fillnor(float[] nor);
}
