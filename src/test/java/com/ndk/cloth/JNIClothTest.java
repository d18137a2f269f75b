package com.ndk.cloth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A JNI library binds to one class loader per JVM, so the cloth is loaded in the same
// Robolectric sandbox as Flag3D and the wallpaper, which load it too.
@RunWith(RobolectricTestRunner.class)
public class JNIClothTest {
	static final int COLS = 20, ROWS = 15, N = COLS * ROWS;
	final float[] pos = new float[N * 3];

	@Before
	public void setUp() {
		JNICloth.setmass(1.0f);
		JNICloth.setdamping(0.01f);
		JNICloth.settimestep(0.3f);
		JNICloth.setiteration(15);
		JNICloth.init(14.0f, 9.0f, COLS, ROWS);
		JNICloth.gravity(0.0f, 0.0f, 0.0f);
		JNICloth.wind(0.0f, 0.0f, 0.0f);
	}

	private void steps(int n) {
		for (int i = 0; i < n; i++) JNICloth.step();
		JNICloth.fillpos(pos);
	}

	private float at(int row, int col, int axis) {
		return pos[(row * COLS + col) * 3 + axis];
	}

	@Test
	public void gridIsCentredRowMajorWithRowZeroOnTop() {
		JNICloth.fillpos(pos);
		assertEquals(-7.0f, at(0, 0, 0), 1e-4f);
		assertEquals(4.5f, at(0, 0, 1), 1e-4f);
		assertEquals(7.0f, at(0, COLS - 1, 0), 1e-4f);
		assertEquals(-4.5f, at(ROWS - 1, COLS - 1, 1), 1e-4f);
		assertEquals(0.0f, at(ROWS - 1, 0, 2), 0.0f);
	}

	@Test
	public void pinnedColumnHoldsWhileFreeEdgeFallsUntilLetGo() {
		JNICloth.init2();
		// the app always sends a little z wind, which lets the flat cloth fold
		JNICloth.gravity(0.0f, -0.4f, 0.0f);
		JNICloth.wind(0.0f, 0.0f, 0.01f);
		steps(60);
		for (int r = 0; r < ROWS; r++) {
			assertEquals(-7.0f, at(r, 0, 0), 1e-5f);
			assertEquals(4.5f - r * 9.0f / (ROWS - 1), at(r, 0, 1), 1e-5f);
		}
		assertTrue("free edge falls", at(0, COLS - 1, 1) < 0.0f);
		JNICloth.uninit2();
		steps(30);
		assertTrue("pole column lets go", at(0, 0, 1) < 3.0f);
	}

	@Test
	public void init3PinsOnlyTheTopCorner() {
		JNICloth.init3();
		JNICloth.gravity(0.0f, -0.4f, 0.0f);
		JNICloth.wind(0.0f, 0.0f, 0.01f);
		steps(40);
		assertEquals(-7.0f, at(0, 0, 0), 1e-5f);
		assertEquals(4.5f, at(0, 0, 1), 1e-5f);
		// the cloth swings about the corner, so the foot of the pole column leaves the pole
		assertTrue(at(ROWS - 1, 0, 0) < -9.0f);
	}

	@Test
	public void windPushesAlongItsDirection() {
		JNICloth.init2();
		JNICloth.wind(0.0f, 0.0f, 0.5f);
		steps(20);
		assertTrue("z wind bulges the cloth to +z", at(7, COLS - 1, 2) > 0.5f);
		JNICloth.init(14.0f, 9.0f, COLS, ROWS);
		JNICloth.init2();
		JNICloth.wind(0.0f, 0.0f, -0.5f);
		steps(20);
		assertTrue(at(7, COLS - 1, 2) < -0.5f);
		// with gravity the flag hangs, but a wind to the right holds it out
		JNICloth.init(14.0f, 9.0f, COLS, ROWS);
		JNICloth.init2();
		JNICloth.gravity(0.0f, -0.4f, 0.0f);
		JNICloth.wind(3.0f, 0.0f, 0.1f);
		steps(120);
		assertTrue(at(0, COLS - 1, 0) > 4.0f);
	}

	@Test
	public void normalsAreUnitAndFaceZWhileFlat() {
		float[] nor = new float[N * 3];
		JNICloth.fillnor(nor);
		for (int i = 0; i < N; i++) {
			assertEquals(0.0f, nor[i * 3], 1e-6f);
			assertEquals(0.0f, nor[i * 3 + 1], 1e-6f);
			assertEquals(1.0f, Math.abs(nor[i * 3 + 2]), 1e-6f);
		}
		JNICloth.init2();
		JNICloth.gravity(0.0f, -0.4f, 0.0f);
		JNICloth.wind(1.0f, 0.0f, 0.3f);
		steps(40);
		JNICloth.fillnor(nor);
		for (int i = 0; i < N; i++) {
			float x = nor[i * 3], y = nor[i * 3 + 1], z = nor[i * 3 + 2];
			assertEquals(1.0f, x * x + y * y + z * z, 1e-4f);
		}
	}
}
