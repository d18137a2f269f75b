/*
 * Cloth simulation behind com.ndk.cloth.JNICloth: a grid of particles stepped with Verlet
 * integration under gravity and wind, then held together by distance constraints.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

static float mass = 1.0f;
static float damping = 0.01f;
static float timestep = 0.5f;
static int iterations = 15;

static int cols, rows, count;
/* x, y, z per particle, row-major: index = row * cols + col, row 0 on top */
static float *pos, *old, *force, *nor;
static unsigned char *pinned;
static float gx, gy, gz, wx, wy, wz;

/* structural and shear constraints: particle pairs and their rest lengths */
static int *pairs;
static float *rest;
static int npairs;

static float dist(int a, int b) {
	float dx = pos[b * 3] - pos[a * 3], dy = pos[b * 3 + 1] - pos[a * 3 + 1], dz = pos[b * 3 + 2] - pos[a * 3 + 2];
	return sqrtf(dx * dx + dy * dy + dz * dz);
}

static void link(int a, int b) {
	pairs[npairs * 2] = a;
	pairs[npairs * 2 + 1] = b;
	rest[npairs++] = dist(a, b);
}

/* unnormalised normal of triangle a, b, c: its length is twice the area */
static void face(int a, int b, int c, float *n) {
	float e1[3], e2[3];
	int k;
	for (k = 0; k < 3; k++) {
		e1[k] = pos[b * 3 + k] - pos[a * 3 + k];
		e2[k] = pos[c * 3 + k] - pos[a * 3 + k];
	}
	n[0] = e1[1] * e2[2] - e1[2] * e2[1];
	n[1] = e1[2] * e2[0] - e1[0] * e2[2];
	n[2] = e1[0] * e2[1] - e1[1] * e2[0];
}

/* calls f for both triangles of every cell, wound as FlagWallpaper's indices (front faces +z) */
static void triangles(void (*f)(int, int, int)) {
	int r, c;
	for (r = 0; r < rows - 1; r++) {
		for (c = 0; c < cols - 1; c++) {
			int i = r * cols + c;
			f(i, i + cols, i + 1);
			f(i + 1, i + cols, i + cols + 1);
		}
	}
}

/*
 * Wind pushes each triangle along its unit normal and drags it along the wind. A particle
 * takes a sixth from each of its (up to six) triangles, so its share is about the wind itself.
 */
static void windforce(int a, int b, int c) {
	float n[3], len, d, f[3];
	int k;
	face(a, b, c, n);
	len = sqrtf(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
	if (len <= 0.0f)
		return;
	d = (n[0] * wx + n[1] * wy + n[2] * wz) / len;
	f[0] = (n[0] / len * d + wx) / 6.0f;
	f[1] = (n[1] / len * d + wy) / 6.0f;
	f[2] = (n[2] / len * d + wz) / 6.0f;
	for (k = 0; k < 3; k++) {
		force[a * 3 + k] += f[k];
		force[b * 3 + k] += f[k];
		force[c * 3 + k] += f[k];
	}
}

static void normalsum(int a, int b, int c) {
	float n[3];
	int k;
	face(a, b, c, n);
	for (k = 0; k < 3; k++) {
		nor[a * 3 + k] += n[k];
		nor[b * 3 + k] += n[k];
		nor[c * 3 + k] += n[k];
	}
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_setmass(JNIEnv *env, jclass cls, jfloat m) {
	mass = m;
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_setdamping(JNIEnv *env, jclass cls, jfloat d) {
	damping = d;
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_settimestep(JNIEnv *env, jclass cls, jfloat t) {
	timestep = t;
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_setiteration(JNIEnv *env, jclass cls, jint n) {
	iterations = n;
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_init(JNIEnv *env, jclass cls, jfloat width, jfloat height, jint columns, jint nrows) {
	int r, c;
	cols = columns;
	rows = nrows;
	count = cols * rows;
	pos = realloc(pos, count * 3 * sizeof(float));
	old = realloc(old, count * 3 * sizeof(float));
	force = realloc(force, count * 3 * sizeof(float));
	nor = realloc(nor, count * 3 * sizeof(float));
	pinned = realloc(pinned, count);
	memset(pinned, 0, count);
	/* a grid centred on the origin in the z = 0 plane, column 0 at -width/2 */
	for (r = 0; r < rows; r++) {
		for (c = 0; c < cols; c++) {
			int i = (r * cols + c) * 3;
			pos[i] = -width / 2.0f + width * c / (cols - 1);
			pos[i + 1] = height / 2.0f - height * r / (rows - 1);
			pos[i + 2] = 0.0f;
		}
	}
	memcpy(old, pos, count * 3 * sizeof(float));
	/* at most a right, a down and two diagonal neighbours per particle */
	pairs = realloc(pairs, count * 4 * 2 * sizeof(int));
	rest = realloc(rest, count * 4 * sizeof(float));
	npairs = 0;
	for (r = 0; r < rows; r++) {
		for (c = 0; c < cols; c++) {
			int i = r * cols + c;
			if (c < cols - 1)
				link(i, i + 1);
			if (r < rows - 1)
				link(i, i + cols);
			if (c < cols - 1 && r < rows - 1) {
				link(i, i + cols + 1);
				link(i + 1, i + cols);
			}
		}
	}
}

/* pins the left (pole) column */
JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_init2(JNIEnv *env, jclass cls) {
	int r;
	memset(pinned, 0, count);
	for (r = 0; r < rows; r++)
		pinned[r * cols] = 1;
}

/* pins only the top corner of the pole column */
JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_init3(JNIEnv *env, jclass cls) {
	memset(pinned, 0, count);
	pinned[0] = 1;
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_uninit2(JNIEnv *env, jclass cls) {
	memset(pinned, 0, count);
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_wind(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
	wx = x;
	wy = y;
	wz = z;
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_gravity(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
	gx = x;
	gy = y;
	gz = z;
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_step(JNIEnv *env, jclass cls) {
	int i, k, n;
	float dt2 = timestep * timestep;
	for (i = 0; i < count; i++) {
		force[i * 3] = gx;
		force[i * 3 + 1] = gy;
		force[i * 3 + 2] = gz;
	}
	triangles(windforce);
	/* Verlet: the last move, less damping, plus acceleration times the step squared */
	for (i = 0; i < count; i++) {
		if (pinned[i])
			continue;
		for (k = 0; k < 3; k++) {
			float p = pos[i * 3 + k];
			pos[i * 3 + k] = p + (p - old[i * 3 + k]) * (1.0f - damping) + force[i * 3 + k] / mass * dt2;
			old[i * 3 + k] = p;
		}
	}
	for (n = 0; n < iterations; n++) {
		for (i = 0; i < npairs; i++) {
			int a = pairs[i * 2], b = pairs[i * 2 + 1];
			float len = dist(a, b), share;
			if (len <= 0.0f || (pinned[a] && pinned[b]))
				continue;
			/* each free end takes half the correction, or all of it when the other is pinned */
			share = (1.0f - rest[i] / len) * (pinned[a] || pinned[b] ? 1.0f : 0.5f);
			for (k = 0; k < 3; k++) {
				float d = (pos[b * 3 + k] - pos[a * 3 + k]) * share;
				if (!pinned[a])
					pos[a * 3 + k] += d;
				if (!pinned[b])
					pos[b * 3 + k] -= d;
			}
		}
	}
}

JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_fillpos(JNIEnv *env, jclass cls, jfloatArray out) {
	(*env)->SetFloatArrayRegion(env, out, 0, count * 3, pos);
}

/* unit vertex normals: the sum of the faces around each particle */
JNIEXPORT void JNICALL Java_com_ndk_cloth_JNICloth_fillnor(JNIEnv *env, jclass cls, jfloatArray out) {
	int i;
	memset(nor, 0, count * 3 * sizeof(float));
	triangles(normalsum);
	for (i = 0; i < count; i++) {
		float *v = nor + i * 3, len = sqrtf(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (len > 0.0f) {
			v[0] /= len;
			v[1] /= len;
			v[2] /= len;
		}
	}
	(*env)->SetFloatArrayRegion(env, out, 0, count * 3, nor);
}
