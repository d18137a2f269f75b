/*
 * Renders a live wallpaper in which a textured cloth waves in front of a flat or half-cylinder
 * background, with optional particle effects and a fading line of quote text drawn over it. The
 * cloth is simulated through JNICloth native calls. The libGDX lifecycle drives the work. create
 * sets keyValid and loads sounds. For the first second render only draws a title, then it builds
 * the scene once through initScene. After that, each frame steps the cloth, draws background,
 * effects, cloth and quote in that order, and polls the static captureRequested and pendingReset
 * flags. Touch, fling, double tap, accelerometer and microphone amplitude from BOService write the
 * static swayX, swayY and frozen fields, and updateCloth turns those into wind forces. resize and
 * resume dispose GL resources and rebuild them from the current Settings.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.pelrolix.tanzania_free.BGService;
import com.pelrolix.tanzania_free.BOService;
import com.pelrolix.tanzania_free.FlagStart;
import com.pelrolix.tanzania_free.LWPService2;
import com.pelrolix.tanzania_free.Settings;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.ndk.cloth.JNICloth;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FlagWallpaper
implements ApplicationListener, AndroidWallpaperListener {
    /**
     * Z component of the wind passed to JNICloth. initScene sets it to −forceIn in portrait and
     * −0.1 in landscape, pendingReset 1 sets it to −150, and updateCloth scales it by an
     * orientation factor before use.
     */
    public static float windDirection = -0.1f;
    /**
     * Overwritten by updateViewport from the screen size and flagScale, so these starting values
     * matter only before the first viewport update.
     */
    public float clothWidth = 15.0f;
    public float clothHeight = 10.0f;
    public float backgroundWidth = 41.0f;
    public float backgroundHeight = 41.0f;
    /**
     * Background pan position in 0..1, where 0.5 is centred. easeOffset moves it toward
     * targetOffset a little each frame, and drawBackground turns it into a shift or a rotation in
     * portrait.
     */
    private float currentOffset = 0.5f;
    private Mesh planeMesh;
    /**
     * Interleaved vertex data with eight floats per vertex: position xyz, normal xyz and texture
     * uv, matching the three attributes the plane mesh is created with.
     */
    private float[] planeVerts;
    private short[] planeIndices;
    private Mesh clothMesh;
    private Texture flagTexture;
    private Texture bgTexture;
    private Texture fadeTexture;
    /**
     * Time of the last gust decision, read by maybeRandomizeGust to decide when to re-roll
     * gustActive.
     */
    private long lastGustTime;
    /**
     * Time of the last sway impulse from blow, shake or fling. New blow and shake impulses need at
     * least 1000 ms since it, and sway only starts decaying once 1000 ms have passed.
     */
    private long lastSwayTime;
    /**
     * Cloth size last passed to JNICloth.init. resize compares it with the freshly computed size
     * to decide whether the cloth must be rebuilt.
     */
    public static float lastClothWidth;
    public static float lastClothHeight;
    /**
     * Number of lines in the current quote layout, set by generateQuoteImage. drawQuoteFade moves
     * on to another line only when this is above 1.
     */
    static int lineCount;
    /**
     * Line of the quote that generateQuoteImage renders next. Each call advances it and wraps to 0
     * after the last line.
     */
    static int lineIndex;
    private MenuCallback menuCallback;
    /**
     * Width visible at the cloth's plane, ten units in front of the camera. It equals viewHeight
     * times the aspect ratio and is used to size and place the cloth.
     */
    private float planeWidth;
    /**
     * Height visible at distance 10 with the 90° field of view, which is 20 units.
     */
    private float viewHeight;
    /**
     * Last gust wind in x. When no gust is active it decays by 0.01 per frame while positive, so
     * the cloth settles gradually.
     */
    private float windXCurrent;
    private float windYCurrent;
    private float windZCurrent;
    /**
     * Interleaved position, normal and uv buffer for the cloth mesh. It is refilled each frame and
     * reallocated only when updateClothVertices is forced.
     */
    private float[] clothVerts;
    private long startTime;
    /**
     * X component of user-driven wind. updateCloth clamps it to the sway limit and decays it
     * toward zero.
     */
    public static float swayX;
    public static float swayY;
    /**
     * Toggled by double tap or by a second finger touching down. In ambient wind mode it stops
     * gusts so the wind dies away. It is cleared whenever the wallpaper becomes visible.
     */
    public static boolean frozen;
    /**
     * Polled at the end of each render. captureScreen clears it on both success and failure, so
     * every request is served once.
     */
    public static boolean captureRequested;
    /**
     * Polled at the end of each render and then reset to 0. A value of 1 calls uninit2 and sets a
     * strong wind, and any other positive value reinitialises the cloth.
     */
    public static int pendingReset;
    private boolean gusting;
    /**
     * Set by a double tap when fingerOption is on. The next updateCloth zeroes both sway
     * components instead of applying wind.
     */
    private boolean resetRequested;
    /**
     * True while the launcher reports page scrolling (xOffsetStep > 0). In that state the
     * launcher's offset drives the background, and flings move it only in preview.
     */
    boolean pageOffsetActive;
    /**
     * Step of +1 or −1 queued by a vertical fling. It is applied later in updateCloth, where the
     * new background texture is created, and then reset to 0.
     */
    int pendingBgStep;
    /**
     * Step of +1 or −1 queued by a horizontal fling and applied in updateCloth through
     * changeEffect.
     */
    int pendingEffectStep;
    private boolean previewing;
    private float[] planePositions;
    private float[] planeNormals;
    private float[] planeUvs;
    private Matrix4 tempMatrixA = new Matrix4();
    private Matrix4 tempMatrixB = new Matrix4();
    private GestureDetector gestureDetector;
    /**
     * Created by updateViewport with a 90° field of view and placed at z = 10, so the cloth at z =
     * 0 is ten units away.
     */
    PerspectiveCamera camera;
    public boolean isPreview;
    private BitmapFont bitmapFont;
    private float[] clothPositions;
    private float[] clothNormals;
    private float[] clothUvs;
    private short[] clothIndices;
    private int frameAccum;
    private int frameCounter;
    private int frameStep;
    private int frameLimit;
    private int[] stepCounts = new int[16];
    private int stepIndex;
    /**
     * Time when the current quote image started showing. A value of 0 tells drawQuoteFade to
     * reload the quote texture and restart the fade.
     */
    private long fadeStart;
    /**
     * Index in particleEffects of the entry whose name matches Settings.selectedBgEffect, set by
     * loadParticleEffects and used for firework re-arming.
     */
    private int selectedEffect;
    /**
     * False until initScene has run. resume sets it back to false so the scene is rebuilt after
     * the title period.
     */
    boolean initialized = false;
    /**
     * Set in create. The flag and background textures are loaded only while it is true.
     */
    private boolean keyValid;
    private Context context;
    private int screenHeight;
    private int screenWidth;
    private boolean gustActive;
    /**
     * Visible height at distance 20, which is 40 units. Across the class, frustumHeight >
     * frustumWidth is the test for portrait layout.
     */
    private float frustumHeight;
    private float frustumWidth;
    /**
     * Pan target in 0..1, set from launcher offsets in offsetChange or from flings in stepOffset.
     */
    private float targetOffset = 0.5f;
    private ParticleEffect[] particleEffects;
    private SpriteBatch spriteBatch;
    Sound[] sounds = new Sound[3];
    /**
     * Copy of the SpriteBatch's default projection, taken when the batch is created. drawParticles
     * overwrites the batch projection, so drawTitle and drawQuoteFade set this copy back before
     * drawing in screen pixels.
     */
    private Matrix4 projMatrix;
    /**
     * Set to true by the quote worker thread after the quote PNG has been written. While it is
     * true, drawQuoteFade displays the image instead of starting a new render.
     */
    boolean loadingQuote;
    /**
     * Non-null from the moment a quote render starts until drawQuoteFade releases the line, which
     * keeps a second worker from starting.
     */
    Thread quoteThread;
    private SensorManager sensorManager;
    private final SensorEventListener accelListener;
    /**
     * Magnitude of the latest accelerometer vector. The previous value is kept in prevAccel so
     * each event can add only the change.
     */
    private float accelMagnitude;
    private float prevAccel;
    /**
     * High-pass filtered acceleration: each event keeps 90% of the old value and adds the change
     * in magnitude, so steady gravity fades out and sudden jolts stand out.
     */
    private float smoothedAccel;

    /**
     * Registers the accelerometer listener right away when shakeOption is on. onVisibilityChanged
     * unregisters and re-registers it as the wallpaper is hidden and shown.
     */
    public FlagWallpaper(Context context) {
        this.loadingQuote = false;
        this.quoteThread = null;
        this.accelListener = new SensorEventListener(){

            public void onSensorChanged(SensorEvent event) {
                float ax = event.values[0];
                float ay = event.values[1];
                float az = event.values[2];
                prevAccel = accelMagnitude;
                accelMagnitude = (float)Math.sqrt(ax * ax + ay * ay + az * az);
                // Example: a phone at rest reads about 9.81 each time, so the change is 0 and the
                // value only decays. A jolt to 14.81 adds 5, and onAcceleration receives 5, which
                // passes its 2.0 threshold.
                smoothedAccel = 0.9f * smoothedAccel + (accelMagnitude - prevAccel);
                onAcceleration(Math.abs(smoothedAccel));
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        Settings.log("-------- LiveWallpaperApp() -----------");
        this.context = context;
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (Settings.shakeOption && this.sensorManager != null) {
            this.sensorManager.registerListener(this.accelListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        this.smoothedAccel = 0.0f;
        // Starting both magnitudes at standard gravity (9.80665 m/s²) means the first reading from
        // a resting phone adds almost nothing, instead of a jump of 9.8.
        this.accelMagnitude = 9.80665f;
        this.prevAccel = 9.80665f;
    }

    /**
     * The callback's requestMenu is called once initScene has finished building the scene.
     */
    public FlagWallpaper(Context context, MenuCallback listener) {
        this(context);
        this.menuCallback = listener;
    }

    /**
     * Fixed digest that create compares with hashString of the package name to set keyValid.
     */
    public static String getValidationKey() {
        return "1fdab0197677c54bfeb3979b2ff65227";
    }

    /**
     * Preference keys grouped as force settings. isNotForceKey tests membership against this list.
     */
    public static String[] getForceKeys() {
        return new String[]{"keyforceright", "keyforceup", "keyforcein", "keywindyoption", "keydampfactorinv"};
    }

    private void buildIndices() {
        // Each grid cell becomes two triangles, six indices. Indices are shorts, so
        // clothColumns times clothRows must not exceed 32768 vertices. Example: a 20×15
        // grid gives 19·14·6 = 1596 indices.
        this.clothIndices = new short[(Settings.clothColumns - 1) * (Settings.clothRows - 1) * 6];
        // Vertex (x, y) sits at index y·clothColumns + x, the same row-major order buildClothUvs
        // uses. Example with 20 columns: the first cell yields triangles 0,20,1 and 1,20,21.
        int idx = 0;
        for (int y = 0; y < Settings.clothRows - 1; ++y) {
            for (int x = 0; x < Settings.clothColumns - 1; ++x) {
                this.clothIndices[idx++] = (short)(y * Settings.clothColumns + x);
                this.clothIndices[idx++] = (short)((y + 1) * Settings.clothColumns + x);
                this.clothIndices[idx++] = (short)(y * Settings.clothColumns + x + 1);
                this.clothIndices[idx++] = (short)(y * Settings.clothColumns + x + 1);
                this.clothIndices[idx++] = (short)((y + 1) * Settings.clothColumns + x);
                this.clothIndices[idx++] = (short)((y + 1) * Settings.clothColumns + x + 1);
            }
        }
    }

    /**
     * Order matters here. updateViewport must come first because every later step reads the sizes
     * and the orientation test it computes. loadBackground needs the background size, and
     * initCloth needs the cloth size.
     */
    private void initScene() {
        this.updateViewport();
        this.setupLighting();
        if (Settings.bgEffectNames != null && Settings.bgEffectNames.length > 0) {
            this.loadParticleEffects();
        }
        this.loadBackground();
        // Passing true makes initCloth save the flag texture through Settings.saveFlagTexture. The
        // rebuild in resize passes false.
        this.initCloth(true);
        this.loadingQuote = false;
        this.quoteThread = null;
        // Restarts the quote at its first line and clears any earlier line count.
        lineCount = 0;
        lineIndex = 0;
        this.initialized = true;
        if (this.menuCallback != null) {
            this.menuCallback.requestMenu();
        }
        // Portrait uses the user's inward force as the wind z component. Landscape uses a fixed
        // −0.1, which updateCloth's landscape factor of −1 turns into +0.1.
        windDirection = this.screenHeight > this.screenWidth ? -Settings.forceIn : -0.1f;
    }

    /**
     * Texture coordinates span 0..1 across the columns and 0..1 down the rows. Example: with 20
     * columns, du = 1/19, so the last column gets u = 1.
     */
    private void buildClothUvs() {
        this.clothUvs = new float[Settings.clothColumns * Settings.clothRows * 2];
        float du = 1.0f / (float)(Settings.clothColumns - 1);
        float dv = 1.0f / (float)(Settings.clothRows - 1);
        int idx = 0;
        for (int y = 0; y < Settings.clothRows; ++y) {
            for (int x = 0; x < Settings.clothColumns; ++x) {
                this.clothUvs[idx++] = x * du;
                this.clothUvs[idx++] = y * dv;
            }
        }
    }

    /**
     * Returns false only for the five names from getForceKeys. Any other string, including null,
     * returns true, because k.equals never matches null.
     */
    public static boolean isNotForceKey(String key) {
        String[] forceKeys = FlagWallpaper.getForceKeys();
        for (String k : forceKeys) {
            if (k.equals(key)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLicensed(Context context) {
        return false;
    }

    /**
     * Disposes any earlier effects, then loads one effect per name. Portrait uses effect.txt and
     * landscape uses effectland.txt from that effect's asset folder, and each effect is centred on
     * the screen. allowCompletion stops them from looping, so only an effect that is started keeps
     * running.
     */
    private void loadParticleEffects() {
        if (Settings.bgEffectNames == null || Settings.bgEffectNames.length <= 0) {
            return;
        }
        if (this.particleEffects != null) {
            int n = 0;
            while (n < this.particleEffects.length) {
                this.particleEffects[n].dispose();
                ++n;
            }
        }
        this.particleEffects = new ParticleEffect[Settings.bgEffectNames.length];
        // Stays 0 when no name matches selectedBgEffect, so the first effect is the one scaled and
        // started.
        int selectedEffectIndex = 0;
        int i = 0;
        while (i < this.particleEffects.length) {
            this.particleEffects[i] = new ParticleEffect();
            if (this.frustumHeight > this.frustumWidth) {
                this.particleEffects[i].load(Gdx.files.internal("bgeffect/" + Settings.bgEffectNames[i] + "/effect.txt"), Gdx.files.internal("bgeffect/" + Settings.bgEffectNames[i]));
            } else {
                this.particleEffects[i].load(Gdx.files.internal("bgeffect/" + Settings.bgEffectNames[i] + "/effectland.txt"), Gdx.files.internal("bgeffect/" + Settings.bgEffectNames[i]));
            }
            this.particleEffects[i].setPosition((float)(Gdx.graphics.getWidth() / 2), (float)(Gdx.graphics.getHeight() / 2));
            this.particleEffects[i].allowCompletion();
            if (Settings.bgEffectNames[i].equals(Settings.selectedBgEffect)) {
                this.selectedEffect = i;
                Settings.log("Selected PE=" + Settings.selectedBgEffect + "/" + i);
                selectedEffectIndex = i;
            }
            ++i;
        }
        // Non-firework effects are scaled once here by bgEffectCount and started. Example: an
        // emitter with max 50 and min 10 particles and bgEffectCount 3 becomes max 150 and min 30.
        // Firework emitters are instead re-armed one by one in drawParticles.
        if (Settings.selectedBgEffect.indexOf("Firework") < 0) {
            for (ParticleEmitter emitter : this.particleEffects[selectedEffectIndex].getEmitters()) {
                int n = emitter.getMaxParticleCount();
                int min = emitter.getMinParticleCount();
                emitter.setMaxParticleCount(n * Settings.bgEffectCount);
                emitter.setMinParticleCount(min * Settings.bgEffectCount);
                ParticleEmitter.ScaledNumericValue emission = emitter.getEmission();
                float highMax = emission.getHighMax();
                float highMin = emission.getHighMin();
                emission.setHighMax(highMax * (float)Settings.bgEffectCount);
                emission.setHighMin(highMin * (float)Settings.bgEffectCount);
            }
            this.particleEffects[selectedEffectIndex].start();
        }
    }

    // MD5 as hex digits, in reversed character order
    public static String md5Hex(String message) {
        // Each byte is OR-ed with 256 so toHexString always returns three digits, and substring(1,
        // 3) keeps the last two, preserving a leading zero. Example: byte 0x0A gives "10a" and
        // then "0a". getBytes uses the platform default charset, and the method returns null if
        // MD5 is unavailable.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(message.getBytes());
            StringBuffer sb = new StringBuffer();
            int i = 0;
            while (i < b.length) {
                sb.append(Integer.toHexString(256 | b[i] & 255).substring(1, 3));
                ++i;
            }
            return sb.reverse().toString();
        }
        catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * render shows this for the first 1000 ms after startTime. The font is loaded on first use and
     * kept.
     */
    private void drawTitle() {
        if (this.bitmapFont == null) {
            this.bitmapFont = new BitmapFont(Gdx.files.internal("font/myfont.fnt"), Gdx.files.internal("font/myfont_0.png"), false);
        }
        String pkgVer = "";
        // If the version lookup fails, the title is drawn with an empty version.
        try {
            pkgVer = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        }
        catch (Exception exception) {
        }
        String s = "3D Flag " + pkgVer;
        this.spriteBatch.setProjectionMatrix(this.projMatrix);
        this.spriteBatch.begin();
        this.bitmapFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        BitmapFont.TextBounds tb = this.bitmapFont.getBounds(s);
        int tx = (int)((Gdx.graphics.getWidth() - tb.width) / 2.0f);
        // Places the first line at two thirds of the height left over by the text. Example: an
        // 800-pixel-high screen and 30-pixel text give y = 513. The second line is drawn two text
        // heights lower.
        int subY = (int)((Gdx.graphics.getHeight() - tb.height) / 3.0f * 2.0f);
        this.bitmapFont.draw(this.spriteBatch, s, tx, subY);
        String s2 = "Presented by Example Studio";
        tb = this.bitmapFont.getBounds(s2);
        int sx = (int)((Gdx.graphics.getWidth() - tb.width) / 2.0f);
        int sy = (int)(subY - tb.height * 2.0f);
        this.bitmapFont.draw(this.spriteBatch, s2, sx, sy);
        this.spriteBatch.end();
    }

    private void drawParticles(GL10 gl) {
        // For fireworks, every emitter that has finished is re-armed with a random tint from the
        // seven colours and a random x across the screen. Its y falls between 2/3 and 5/6 of the
        // screen height. The particle count is 80 + (bgEffectCount − 1)·10, so a count of 3 gives
        // a maximum of 100 and a minimum of 70 to 99.
        if (Settings.selectedBgEffect.indexOf("Firework") >= 0) {
            float[][] colors = new float[][]{{1.0f, 0.5f, 0.5f}, {0.5f, 1.0f, 0.5f}, {0.5f, 0.5f, 1.0f}, {1.0f, 1.0f, 0.5f}, {1.0f, 0.5f, 1.0f}, {0.5f, 1.0f, 1.0f}, {1.0f, 1.0f, 1.0f}};
            for (ParticleEmitter emitter : this.particleEffects[this.selectedEffect].getEmitters()) {
                if (emitter.isComplete()) {
                    ParticleEmitter.GradientColorValue c = emitter.getTint();
                    c.getColors();
                    c.setColors(colors[Settings.random.nextInt(7)]);
                    emitter.setPosition(Settings.random.nextInt(this.screenWidth), (float)(this.screenHeight / 3) * (2.0f + Settings.random.nextFloat() * 0.5f));
                    int mc = 80 + (Settings.bgEffectCount - 1) * 10;
                    emitter.setMaxParticleCount(mc);
                    emitter.setMinParticleCount(mc - 30 + Settings.random.nextInt(30));
                    ParticleEmitter.ScaledNumericValue emission = emitter.getEmission();
                    emission.setHighMax(mc);
                    emission.setHighMin(mc);
                    ParticleEmitter.ScaledNumericValue velocity = emitter.getVelocity();
                    // About one burst in five gets the narrow fast velocity of 160 to 199 at both
                    // ends and sound 0. The rest span 80–119 up to 160–199 and play sound 1.
                    // Sounds play only while BGService reports that it is playing.
                    if (Settings.random.nextInt(5) == 0) {
                        velocity.setHigh(160 + Settings.random.nextInt(40), 160 + Settings.random.nextInt(40));
                        if (BGService.isPlaying()) {
                            this.sounds[0].play();
                        }
                    } else {
                        velocity.setHigh(80 + Settings.random.nextInt(40), 160 + Settings.random.nextInt(40));
                        if (BGService.isPlaying()) {
                            this.sounds[1].play();
                        }
                    }
                    emitter.getScale().setHigh(1.0f, 3 + (Settings.bgEffectCount - 1));
                    emitter.start();
                }
            }
        }
        gl.glDisable(GL10.GL_LIGHTING);
        // Projects the batch onto a fixed 480×800 window (portrait) or 800×480 window (landscape),
        // centred on the screen, so effects keep the same scale at any resolution. Example: a
        // 1080×1920 screen gives a window origin of (300, 560).
        if (this.frustumHeight > this.frustumWidth) {
            this.spriteBatch.getProjectionMatrix().setToOrtho2D((float)((this.screenWidth - 480) / 2), (float)((this.screenHeight - 800) / 2), 480.0f, 800.0f);
        } else {
            this.spriteBatch.getProjectionMatrix().setToOrtho2D((float)((this.screenWidth - 800) / 2), (float)((this.screenHeight - 480) / 2), 800.0f, 480.0f);
        }
        float delta = Gdx.graphics.getDeltaTime();
        this.spriteBatch.begin();
        this.spriteBatch.enableBlending();
        for (int i = 0; i < this.particleEffects.length; ++i) {
            if (!this.particleEffects[i].isComplete()) {
                // An exception from one effect is swallowed, so the remaining effects and the
                // batch end still run this frame.
                try {
                    this.particleEffects[i].draw(this.spriteBatch, delta);
                }
                catch (Exception exception) {
                }
            }
        }
        this.spriteBatch.end();
    }

    /**
     * Moves the target by offsetStep in the fling's direction and clamps it to [0, 1]. Example:
     * with offsetStep 0.25 at 0.5, a leftward fling (negative velocity) gives 0.25, and a second
     * gives 0.
     */
    private void stepOffset(float vx) {
        if (vx < 0.0f && this.targetOffset > 0.0f) {
            this.targetOffset -= Settings.offsetStep;
        } else if (vx > 0.0f && this.targetOffset < 1.0f) {
            this.targetOffset += Settings.offsetStep;
        }
        if (this.targetOffset < 0.0f) {
            this.targetOffset = 0.0f;
        } else if (this.targetOffset > 1.0f) {
            this.targetOffset = 1.0f;
        }
    }

    /**
     * The background mesh is rebuilt on every call, since its size depends on the current
     * viewport. The texture is reloaded only when there is none yet or preferences changed, and
     * only while keyValid is true.
     */
    private void loadBackground() {
        if (Settings.backgroundPanorama) {
            this.buildPlaneGrid();
        } else {
            this.buildPlaneQuad();
        }
        if ((this.bgTexture == null || LWPService2.preferencesChanged) && this.keyValid) {
            if (Settings.customBackground && Settings.bgPath != null) {
                File file = new File(Settings.bgPath);
                // The decode only checks that the custom image can be read. If it cannot, the
                // previous texture is kept. Otherwise the texture is loaded straight from the same
                // path.
                Bitmap decoded = file.exists() ? BitmapFactory.decodeFile(Settings.bgPath) : null;
                if (decoded != null) {
                    if (this.bgTexture != null) {
                        this.bgTexture.dispose();
                    }
                    this.bgTexture = null;
                    this.bgTexture = new Texture(Gdx.files.absolute(Settings.bgPath));
                }
            } else {
                String path = "bgimage/" + Settings.selectedBackground;
                if (this.bgTexture != null) {
                    this.bgTexture.dispose();
                }
                this.bgTexture = null;
                // An empty selectedBackground leaves bgTexture null, which drawBackground treats
                // as no background.
                if (!"".equals(Settings.selectedBackground)) {
                    this.bgTexture = new Texture(Gdx.files.internal(path));
                }
            }
            if (this.bgTexture != null) {
                this.bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
    }

    private void updateViewport() {
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        // For a 90° field of view, visibleExtent at distance 10 is 20, so planeWidth = 20·aspect.
        // The cloth is then made 25% (portrait) or 10% (landscape) wider than that and scaled by
        // flagScale.
        float aspect = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        float dist = 10.0f;
        if (this.camera == null) {
            this.camera = new PerspectiveCamera(90.0f, 1.0f * aspect, 1.0f);
        } else {
            // Only the width changes: the viewport height stays at 1, so the width holds the
            // aspect ratio.
            this.camera.viewportWidth = aspect;
        }
        this.camera.position.z = dist;
        this.camera.far = -1000.0f;
        this.planeWidth = (this.viewHeight = this.visibleExtent(90.0f, 10.0f)) * aspect;
        this.clothWidth = this.planeWidth + (this.screenHeight > this.screenWidth ? 0.25f : 0.1f) * this.planeWidth;
        this.clothWidth *= Settings.flagScale;
        float cHeight = this.clothWidth * 10.0f;
        // Cloth height is half the width in landscape and two thirds of it in portrait. Example:
        // 1080×1920 portrait with flagScale 1 gives planeWidth 11.25, clothWidth 14.0625 and
        // clothHeight 9.375.
        this.clothHeight = this.screenWidth > this.screenHeight ? cHeight / 20.0f : cHeight / 15.0f;
        // At distance 20 the view height is 40. Background sizes are taken from this,
        // using the longer screen axis.
        this.frustumHeight = this.visibleExtent(90.0f, 20.0f);
        this.frustumWidth = this.frustumHeight * aspect;
        // The background is a square whose side is the frustum's longer axis: 40 in portrait, or
        // 40·aspect in landscape.
        if (this.screenHeight > this.screenWidth) {
            this.backgroundHeight = this.frustumHeight;
            this.backgroundWidth = this.frustumHeight;
        } else {
            this.backgroundHeight = this.frustumWidth;
            this.backgroundWidth = this.frustumWidth;
        }
    }

    /**
     * Physical parameters are sent to the native side before init so the new cloth uses them.
     * Portrait takes its mass from Settings, and landscape uses 3.
     */
    private void initCloth(boolean onReset) {
        JNICloth.setmass(this.frustumHeight > this.frustumWidth ? Settings.portraitClothMass : 3.0f);
        JNICloth.setdamping(Settings.dampFactor);
        JNICloth.settimestep(Settings.clothTimeStep);
        JNICloth.setiteration(Settings.clothIterations);
        JNICloth.init(this.clothWidth, this.clothHeight, Settings.clothColumns, Settings.clothRows);
        FlagWallpaper.lastClothWidth = this.clothWidth;
        FlagWallpaper.lastClothHeight = this.clothHeight;
        // Three floats per particle. fillpos and fillnor copy the native state into these arrays,
        // which updateCloth refreshes every frame.
        this.clothPositions = new float[Settings.clothColumns * Settings.clothRows * 3];
        this.clothNormals = new float[Settings.clothColumns * Settings.clothRows * 3];
        JNICloth.fillpos(this.clothPositions);
        JNICloth.fillnor(this.clothNormals);
        this.buildClothUvs();
        this.buildIndices();
        // A static mesh with the same eight-float layout that updateClothVertices fills. Its
        // vertex count follows the grid, so it is recreated whenever the cloth is.
        this.clothMesh = new Mesh(true, this.clothPositions.length / 3, this.clothIndices.length, new VertexAttribute[]{new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_textcoord")});
        this.clothMesh.setIndices(this.clothIndices);
        if (onReset) {
            Settings.saveFlagTexture(this.context, true);
        }
        // Forced so a new interleaved buffer matching the possibly changed grid size is allocated.
        this.updateClothVertices(true);
        // init3 is chosen only for a pinned corner in landscape at full scale or larger. Otherwise
        // init2 is called.
        if (Settings.pinCorner && this.screenWidth > this.screenHeight && Settings.flagScale >= 1.0f) {
            JNICloth.init3();
        } else {
            JNICloth.init2();
        }
        // Clears all wind and sway, so a rebuilt cloth starts calm.
        this.gusting = false;
        swayY = 0.0f;
        swayX = 0.0f;
        this.windZCurrent = 0.0f;
        this.windYCurrent = 0.0f;
        this.windXCurrent = 0.0f;
    }

    private void setupLighting() {
        GL10 gl10 = Gdx.graphics.getGL10();
        // Returns when no GL10 interface is available, so no fixed-function light state is
        // touched.
        if (gl10 == null) {
            return;
        }
        if (!Settings.lightOption) {
            gl10.glDisable(GL10.GL_LIGHTING);
            return;
        }
        // Lights 0 and 1 sit in front of and behind the cloth, with w = 0 making them directional.
        // Two-sided lighting lets the back face be lit too. GL_LIGHTING itself is switched
        // on by the draw methods.
        gl10.glEnable(GL10.GL_LIGHT0);
        gl10.glEnable(GL10.GL_LIGHT1);
        float[] light0Position = new float[]{1.0f, 1.0f, 50.0f, 0.0f};
        // Ambient is the light colour scaled by lightBright.
        gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0Position, 0);
        float[] amb = new float[]{Settings.lightRgb[0] * Settings.lightBright, Settings.lightRgb[1] * Settings.lightBright, Settings.lightRgb[2] * Settings.lightBright, 0.0f};
        gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, amb, 0);
        // Diffuse uses the full light colour, while ambient above is the same colour scaled.
        amb = new float[]{Settings.lightRgb[0], Settings.lightRgb[1], Settings.lightRgb[2], 0.0f};
        gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, amb, 0);
        // Light 1 mirrors light 0 at z = −50, behind the cloth, with the same colours.
        light0Position = new float[]{1.0f, 1.0f, -50.0f, 0.0f};
        gl10.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, light0Position, 0);
        amb = new float[]{Settings.lightRgb[0] * Settings.lightBright, Settings.lightRgb[1] * Settings.lightBright, Settings.lightRgb[2] * Settings.lightBright, 0.0f};
        gl10.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, amb, 0);
        amb = new float[]{Settings.lightRgb[0], Settings.lightRgb[1], Settings.lightRgb[2], 0.0f};
        gl10.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, amb, 0);
        gl10.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 1.0f);
    }

    // half cylinder of 32x32 vertices used as panoramic background
    private void buildPlaneGrid() {
        // There are 31 intervals per side, so the grid holds 32×32 = 1024 vertices and 31·31 cells
        // × 6 = 5766 indices, matching the mesh's declared sizes.
        int rows = 31;
        int cols = 32;
        this.planeMesh = new Mesh(false, 1024, 5766, new VertexAttribute[]{new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_textcoord")});
        // Radius of the half cylinder: half the background width in portrait, a quarter in
        // landscape.
        float sx = this.frustumHeight > this.frustumWidth ? this.backgroundWidth / 2.0f : this.backgroundWidth / 4.0f;
        this.planePositions = new float[cols * (rows + 1) * 3];
        int idx = 0;
        int y = 0;
        while (y <= rows) {
            int x = 0;
            while (x <= 31) {
                // Column x maps to x/31·180°, so the columns sweep half a circle. x = 0 sits at
                // (−sx, ·, 0), the middle column near (0, ·, −sx) and x = 31 at (sx, ·, 0),
                // curving away from the camera.
                double lonRad = (double)((float)x / (float)rows * 180.0f + 0.0f) * 0.017453292519943295;
                float sy = this.backgroundHeight;
                this.planePositions[idx++] = (float)Math.cos(lonRad) * -sx;
                // Rows run from +backgroundHeight/2 down to −backgroundHeight/2.
                this.planePositions[idx++] = -sy * (float)y / (float)rows + sy / 2.0f;
                this.planePositions[idx++] = (float)Math.sin(lonRad) * -sx;
                ++x;
            }
            ++y;
        }
        this.planeNormals = new float[cols * (rows + 1) * 3];
        idx = 0;
        int y2 = 0;
        while (y2 <= rows) {
            int x = 0;
            while (x <= 31) {
                // Every normal points along +z, so the curved surface is lit as if it were flat.
                this.planeNormals[idx++] = 0.0f;
                this.planeNormals[idx++] = 0.0f;
                this.planeNormals[idx++] = 1.0f;
                ++x;
            }
            ++y2;
        }
        this.planeUvs = new float[cols * (rows + 1) * 2];
        idx = 0;
        int u = 0;
        while (u <= rows) {
            int v = 0;
            while (v <= 31) {
                // u runs 0..1 across the columns and v 0..1 down the rows, stretching one copy of
                // the texture over the whole half cylinder.
                this.planeUvs[idx++] = (float)v * (1.0f / (float)rows);
                this.planeUvs[idx++] = (float)u * (1.0f / (float)rows);
                ++v;
            }
            ++u;
        }
        this.planeVerts = new float[this.planePositions.length + this.planeNormals.length + this.planeUvs.length];
        idx = 0;
        int p = 0;
        int n = 0;
        int t = 0;
        // Packs each vertex as position, normal and uv, eight floats, in the order the mesh
        // attributes were declared.
        while (idx < this.planeVerts.length) {
            this.planeVerts[idx++] = this.planePositions[p++];
            this.planeVerts[idx++] = this.planePositions[p++];
            this.planeVerts[idx++] = this.planePositions[p++];
            this.planeVerts[idx++] = this.planeNormals[n++];
            this.planeVerts[idx++] = this.planeNormals[n++];
            this.planeVerts[idx++] = this.planeNormals[n++];
            this.planeVerts[idx++] = this.planeUvs[t++];
            this.planeVerts[idx++] = this.planeUvs[t++];
        }
        this.planeMesh.setVertices(this.planeVerts);
        this.planeIndices = new short[5766];
        idx = 0;
        int col = 0;
        // The outer loop walks the grid rows and the inner loop the columns, with 32 vertices per
        // row. Each cell gets the same two-triangle split as the cloth.
        while (col < 31) {
            int row = 0;
            while (row < 31) {
                this.planeIndices[idx++] = (short)(col * 32 + row);
                this.planeIndices[idx++] = (short)((col + 1) * 32 + row);
                this.planeIndices[idx++] = (short)(col * 32 + row + 1);
                this.planeIndices[idx++] = (short)(col * 32 + row + 1);
                this.planeIndices[idx++] = (short)((col + 1) * 32 + row);
                this.planeIndices[idx++] = (short)((col + 1) * 32 + row + 1);
                ++row;
            }
            ++col;
        }
        this.planeMesh.setIndices(this.planeIndices);
    }

    private void buildPlaneQuad() {
        this.planeMesh = new Mesh(false, 4, 6, new VertexAttribute[]{new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_textcoord")});
        // A single quad at z = −10, twenty units from the camera at z = 10. That is the distance
        // frustumHeight was measured at, so the background fills the view.
        float halfW = this.backgroundWidth / 2.0f;
        float halfH = this.backgroundHeight / 2.0f;
        // Each vertex is x, y, z, nx, ny, nz, u, v. v is 0 on the top edge, so the image appears
        // upright.
        float[] verts = new float[]{-halfW, halfH, -10.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, halfW, halfH, -10.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, -halfW, -halfH, -10.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, halfW, -halfH, -10.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        this.planeMesh.setVertices(this.planeVerts = verts);
        this.planeIndices = new short[]{0, 1, 2, 2, 1, 3};
        this.planeMesh.setIndices(this.planeIndices);
    }

    /**
     * Renders one line of Settings.textContent into a 1024×512 transparent PNG in the app's
     * private files and returns whether the PNG was written. drawQuoteFade calls it on a worker
     * thread, and it makes no GL calls.
     */
    public static boolean generateQuoteImage(Context context) {
        boolean large = FlagStart.isLargeScreen(context);
        // The font size is 300 times textSize. Example: textSize 0.25 gives 75 px, with a stroke
        // width of 5 and a blur radius of 7.
        int P_SIZE = (int)(300.0f * Settings.textSize);
        Settings.log("//// P_SIZE=" + P_SIZE + ", Q_SIZE=" + Settings.textSize);
        int width = 924;
        Typeface tf = Settings.loadTypeface(context);
        Settings.log("//////// make title, using font:" + tf.toString());
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth((float)P_SIZE / 15.0f);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setSubpixelText(true);
        paint.setTextSize((float)P_SIZE);
        paint.setTypeface(tf);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float blurRadius = (float)(P_SIZE / 10);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
        TextPaint textPaint = new TextPaint(paint);
        // This first layout only wraps the whole quote at 924 pixels, to find where the current
        // line starts and ends.
        StaticLayout ssq = new StaticLayout(Settings.textContent, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        Settings.log("=============== Quote width height=" + ssq.getWidth() + "x" + ssq.getHeight() + ", size=" + P_SIZE);
        // textTrans maps from 0 (opaque) to 255 (invisible). Example: 51 gives an alpha of 0.8.
        float talpha = (255.0f - Settings.textTrans) / 255.0f;
        Settings.log("====trans=" + Settings.textTrans + ", alpha text=" + talpha);
        paint.setColor(Settings.packColor(Settings.textColor[0], Settings.textColor[1], Settings.textColor[2], talpha));
        paint.setStyle(Settings.textOutline ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setMaskFilter(null);
        // Fills the glyphs with the cached flag image, scaled and repeated as a bitmap shader,
        // instead of a flat colour.
        if (Settings.textFlag) {
            Bitmap flag = Settings.loadFileBitmap(context, Settings.getFlagCacheName(context));
            Bitmap flag2 = Settings.scaleBitmap(flag, 128, 256);
            BitmapShader bmpShader = new BitmapShader(flag2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(bmpShader);
        }
        Settings.log("//// line count: " + ssq.getLineCount());
        Settings.log("//// draw line: " + lineIndex);
        Settings.log("//// start=" + ssq.getLineStart(lineIndex) + ", end=" + ssq.getLineEnd(lineIndex) + ", s=" + Settings.textContent);
        String txt2 = Settings.textContent.substring(ssq.getLineStart(lineIndex), ssq.getLineEnd(lineIndex));
        Settings.log("//// txt: " + txt2);
        // each call renders the next line of the quote
        if (++lineIndex >= ssq.getLineCount()) {
            lineIndex = 0;
        }
        lineCount = ssq.getLineCount();
        // Re-lays out just the chosen line with the final text paint, so the bitmap always holds
        // one line.
        ssq = new StaticLayout(txt2, new TextPaint(paint), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        Bitmap bmp = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        // Centres the single-line layout vertically. The 512 shift puts the centre-aligned text in
        // the middle of the bitmap horizontally.
        int ty = (512 - ssq.getHeight()) / 2;
        canvas.translate(512.0f, ty);
        ssq.draw(canvas);
        paint.setShader(null);
        paint.setMaskFilter(null);
        paint.setColor(Settings.packColor(Settings.textShadowColor[0], Settings.textShadowColor[1], Settings.textShadowColor[2], talpha));
        paint.setStyle(Paint.Style.FILL);
        // An outer blur draws only outside the glyph edges, so the shadow forms a glow around the
        // text without covering it. Drawing it four times strengthens the glow.
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
        TextPaint tp2 = new TextPaint(paint);
        ssq = new StaticLayout(txt2, tp2, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        ssq.draw(canvas);
        ssq.draw(canvas);
        ssq.draw(canvas);
        ssq.draw(canvas);
        canvas.restore();
        FileOutputStream fos = null;
        boolean written = false;
        try {
            fos = context.openFileOutput("quote.png", Context.MODE_PRIVATE);
            // Large screens keep the full 1024×512 image. Other screens write a smaller copy made
            // by Settings.scaleBitmap.
            if (large) {
                written = bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } else {
                Bitmap bmp2 = Settings.scaleBitmap(bmp, 256, 512);
                written = bmp2.compress(Bitmap.CompressFormat.PNG, 90, fos);
                bmp2.recycle();
            }
            bmp.recycle();
        }
        catch (Exception exception) {
        }
        finally {
            try {
                fos.close();
            }
            catch (Exception exception) {}
        }
        return written;
    }

    /**
     * Moves the current offset toward the target by scrollSpeed·0.001 per frame and snaps once it
     * is within one step. Example: scrollSpeed 20 moves 0.02 per frame, so going from 0.5 to 0.25
     * takes 12 steps and a final snap.
     */
    private void easeOffset() {
        float diff = Math.abs(this.currentOffset - this.targetOffset);
        this.currentOffset = diff > Settings.scrollSpeed * 0.001f ? (this.currentOffset > this.targetOffset ? (this.currentOffset -= Settings.scrollSpeed * 0.001f) : (this.currentOffset += Settings.scrollSpeed * 0.001f)) : this.targetOffset;
    }

    /**
     * UVs never change, but they are re-interleaved each frame along with the fresh positions and
     * normals, because the mesh takes one packed array.
     */
    private void updateClothVertices(boolean forceUpdate) {
        if (this.clothVerts == null || forceUpdate) {
            this.clothVerts = new float[this.clothPositions.length + this.clothNormals.length + this.clothUvs.length];
        }
        int pi = 0;
        int ni = 0;
        int ti = 0;
        int vi = 0;
        while (vi < this.clothVerts.length) {
            this.clothVerts[vi++] = this.clothPositions[pi++];
            this.clothVerts[vi++] = this.clothPositions[pi++];
            this.clothVerts[vi++] = this.clothPositions[pi++];
            this.clothVerts[vi++] = this.clothNormals[ni++];
            this.clothVerts[vi++] = this.clothNormals[ni++];
            this.clothVerts[vi++] = this.clothNormals[ni++];
            this.clothVerts[vi++] = this.clothUvs[ti++];
            this.clothVerts[vi++] = this.clothUvs[ti++];
        }
        this.clothMesh.setVertices(this.clothVerts);
    }

    private void maybeRandomizeGust() {
        // The wait is re-rolled on every call as 5000 − random·5000 ms, so a new decision comes
        // after an irregular delay of under five seconds.
        if (System.currentTimeMillis() - this.lastGustTime < 5000.0 - Math.random() * 5000.0) {
            return;
        }
        // windyOption acts as the probability that the next period has a gust. Example: 0.3 gives
        // about a 30% chance.
        this.gustActive = Math.random() < Settings.windyOption;
        this.lastGustTime = System.currentTimeMillis();
    }

    /**
     * Returns 2·distance·tan(fov/2). For 90°, tan is 1, so distance 10 gives 20 and distance 20
     * gives 40.
     */
    private float visibleExtent(float fovDeg, float distance) {
        double halfAngle = fovDeg / 2.0f * 0.0174532925;
        double halfHeight = Math.sin(halfAngle) * distance / Math.cos(halfAngle);
        return (float)halfHeight * 2.0f;
    }

    private void updateCloth() {
        // Queued background and effect changes are applied only when Settings.isEffectActive is
        // false for that layer, which is the same check render uses before drawing it.
        if (this.pendingBgStep != 0 && !Settings.isEffectActive(0)) {
            this.changeBackground(this.pendingBgStep);
        }
        if (this.pendingEffectStep != 0 && !Settings.isEffectActive(1)) {
            this.changeEffect(this.pendingEffectStep);
        }
        // When the cloth layer is off, the simulation is not stepped at all, so the cloth stays
        // where it was.
        if (Settings.isEffectActive(3)) {
            return;
        }
        this.loadFlagTexture();
        // dirSign scales the z wind to 1% in portrait and flips its sign in landscape. sink is the
        // downward gravity passed to the cloth. Example: in portrait with forceIn 5, windDirection
        // is −5, so the z wind is −0.05.
        float dirSign = this.screenHeight > this.screenWidth ? 0.01f : -1.0f;
        float sink = this.screenHeight > this.screenWidth ? -0.2f : -0.4f;
        // With any interactive input on, wind comes from user sway. Otherwise the else branch runs
        // timed gusts from the force settings.
        if (Settings.fingerOption || Settings.shakeOption || Settings.blowOption) {
            float mulTimes = 1.5f;
            if (this.resetRequested) {
                FlagWallpaper.swayY = 0.0f;
                FlagWallpaper.swayX = 0.0f;
                this.resetRequested = false;
            } else if (this.gusting) {
                JNICloth.wind(0.05f, 0.0f, 0.02f);
            } else {
                double amplitude;
                // A loud enough breath (amplitude above 6), at most once per second, sets swayX to
                // a quarter of the amplitude. Example: an amplitude of 10 gives 2.5.
                if (Settings.blowOption && (amplitude = BOService.getNormalizedAmplitude()) > 6.0 && System.currentTimeMillis() - this.lastSwayTime > 1000L) {
                    FlagWallpaper.swayX = Math.abs((float)amplitude / 4.0f);
                    FlagWallpaper.swayY = 0.0f;
                    this.lastSwayTime = System.currentTimeMillis();
                }
                // Portrait sway limit multipliers: animationOption 1 gives 1.2, 2 gives 2.4,
                // anything else 1.0. Landscape always uses 1.5. Example: swayLimit 2 in landscape
                // clamps sway to ±3.
                mulTimes = this.frustumHeight > this.frustumWidth ? (Settings.animationOption == 1 ? 1.2f : (Settings.animationOption == 2 ? 2.4f : 1.0f)) : 1.5f;
                if (FlagWallpaper.swayX > Settings.swayLimit * mulTimes) {
                    FlagWallpaper.swayX = Settings.swayLimit * mulTimes;
                } else if (FlagWallpaper.swayX < -Settings.swayLimit * mulTimes) {
                    FlagWallpaper.swayX = -Settings.swayLimit * mulTimes;
                }
                if (FlagWallpaper.swayY > Settings.swayLimit * mulTimes) {
                    FlagWallpaper.swayY = Settings.swayLimit * mulTimes;
                } else if (FlagWallpaper.swayY < -Settings.swayLimit * mulTimes) {
                    FlagWallpaper.swayY = -Settings.swayLimit * mulTimes;
                }
                JNICloth.gravity(0.0f, sink, 0.0f);
                // The z wind uses windDirection only while there is sway. Otherwise a small
                // constant 0.01 keeps the cloth from going still.
                boolean shaking = Math.abs(FlagWallpaper.swayX) > 0.0f || Math.abs(FlagWallpaper.swayY) > 0.0f;
                float windMag = shaking ? FlagWallpaper.windDirection * dirSign : 0.01f;
                JNICloth.wind(FlagWallpaper.swayX, -FlagWallpaper.swayY, windMag);
                // Sway starts fading only once a second has passed since the last impulse, then
                // drops by 0.01 per frame toward zero.
                if (System.currentTimeMillis() - this.lastSwayTime > 1000L) {
                    if (FlagWallpaper.swayX > 0.0f) {
                        FlagWallpaper.swayX -= 0.01;
                    } else if (FlagWallpaper.swayX < 0.0f) {
                        FlagWallpaper.swayX += 0.01;
                    }
                    if (FlagWallpaper.swayY > 0.0f) {
                        FlagWallpaper.swayY -= 0.01;
                    } else if (FlagWallpaper.swayY < 0.0f) {
                        FlagWallpaper.swayY += 0.01;
                    }
                }
            }
        } else {
            JNICloth.gravity(0.0f, sink, 0.0f);
            this.maybeRandomizeGust();
            // With no gust, or while frozen, the last gust's x and y wind fade by 0.01 per frame
            // while positive, and the z wind keeps blowing.
            if (!this.gustActive || frozen) {
                if (this.windXCurrent > 0.0f) {
                    this.windXCurrent -= 0.01f;
                }
                if (this.windYCurrent > 0.0f) {
                    this.windYCurrent -= 0.01f;
                }
                JNICloth.wind(this.windXCurrent, this.windYCurrent, windDirection * dirSign);
            } else {
                float speedMul = this.frustumHeight > this.frustumWidth ? (Settings.animationOption == 1 ? 1.2f : (Settings.animationOption == 2 ? 2.4f : 1.0f)) : 1.5f;
                float windX = Settings.forceRight;
                float windY = Settings.forceUp;
                float windZ = Settings.forceIn;
                // Battery mode replaces the force settings: charging uses the values a level of 1
                // would give, and otherwise both scale with batteryLevel. Example: a level of 0.7
                // gives 1.0 and 0.5.
                if (Settings.batteryOption) {
                    if (Settings.isCharging) {
                        windX = 1.4285715f;
                        windY = 0.71428573f;
                    } else {
                        windX = 20.0f * Settings.batteryLevel / 14.0f;
                        windY = Settings.batteryLevel * 10.0f / 14.0f;
                    }
                }
                // The scaled values are stored so that, when the gust ends, the decay starts from
                // the wind actually applied.
                JNICloth.wind(windX *= speedMul, windY *= speedMul, windDirection * dirSign);
                this.windXCurrent = windX;
                this.windYCurrent = windY;
                this.windZCurrent = windZ;
            }
        }
        // Advances the native simulation one step, then copies the new positions and normals back
        // and repacks the mesh.
        JNICloth.step();
        JNICloth.fillpos(this.clothPositions);
        JNICloth.fillnor(this.clothNormals);
        this.updateClothVertices(false);
    }

    private void loadFlagTexture() {
        // Loads once while keyValid is true, preferring the cached flag image in the app's files
        // directory. A missing file or any load error falls back to the bundled flag asset. resume
        // clears the texture to force a reload.
        if (this.flagTexture == null && this.keyValid) {
            File cacheDir = this.context.getFilesDir();
            File file = new File(cacheDir.getAbsolutePath() + "/" + Settings.getFlagCacheName(this.context));
            Settings.log("set texture texPNG");
            try {
                if (file.exists()) {
                    this.flagTexture = new Texture(Gdx.files.absolute(cacheDir.getAbsolutePath() + "/" + Settings.getFlagCacheName(this.context)));
                } else {
                    this.flagTexture = new Texture(Gdx.files.internal(Settings.getFlagTexturePath()));
                }
            }
            catch (Exception e) {
                this.flagTexture = new Texture(Gdx.files.internal(Settings.getFlagTexturePath()));
            }
            if (this.flagTexture == null) {
                this.flagTexture = new Texture(Gdx.files.internal(Settings.getFlagTexturePath()));
            }
            this.flagTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    /**
     * MD5 of a followed by b, in md5Hex's reversed-hex form.
     */
    public static String hashConcat(String a, String b) {
        String a2 = a;
        String b2 = b;
        String mboxHash = a2;
        String uidHash = b2;
        String hash = FlagWallpaper.md5Hex(mboxHash + uidHash);
        return hash;
    }

    /**
     * MD5 of str in md5Hex's reversed-hex form. create compares it with getValidationKey.
     */
    public static String hashString(String str) {
        String first = str;
        String b = first;
        String hash = FlagWallpaper.md5Hex(b);
        return hash;
    }

    /**
     * Copies the current frame into a JPEG in the Download folder and opens a share chooser for
     * it. It runs after every layer is drawn, so the capture includes the quote.
     */
    private void captureScreen() {
        FileOutputStream fos = null;
        try {
            this.sounds[2].play();
            int pixelCount = this.screenWidth * this.screenHeight;
            ByteBuffer buffer = ByteBuffer.allocateDirect(pixelCount * 4);
            buffer.order(ByteOrder.nativeOrder());
            // glReadPixels writes rows bottom-up, so the setPixels call below starts at the last
            // row with a negative stride, flipping the image upright.
            Gdx.gl10.glReadPixels(0, 0, this.screenWidth, this.screenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
            int[] pixels = new int[pixelCount];
            // RGBA bytes read as native-order ints come out as A,B,G,R on little-endian devices.
            // Bitmap treats ints as ARGB, so red and blue are swapped, which the loop below undoes
            // in RGB565.
            buffer.asIntBuffer().get(pixels);
            Bitmap bitmap = Bitmap.createBitmap(this.screenWidth, this.screenHeight, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, pixelCount - this.screenWidth, -this.screenWidth, 0, 0, this.screenWidth, this.screenHeight);
            short[] tmp = new short[pixelCount];
            ShortBuffer tmpBuffer = ShortBuffer.wrap(tmp);
            bitmap.copyPixelsToBuffer(tmpBuffer);
            // swap the red and blue channels of each RGB565 pixel
            int i = 0;
            while (i < pixelCount) {
                short v = tmp[i];
                // Masks 0xF800, 0x001F and 0x07E0 select the 5-bit red, 5-bit blue and 6-bit green
                // fields. Red and blue trade places, and green stays.
                tmp[i] = (short)((v & 63488) >> 11 | (v & 31) << 11 | v & 2016);
                ++i;
            }
            ((Buffer)tmpBuffer).rewind();
            bitmap.copyPixelsFromBuffer(tmpBuffer);
            String file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/my_flag_capture.jpg";
            new File(file).delete();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
            Intent iShare = new Intent(Intent.ACTION_SEND);
            iShare.setType("image/*");
            File fileFinal = new File(file);
            // The file is shared through a FileProvider whose authority is the package name plus
            // ".provider".
            Uri screenshotUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", fileFinal);
            iShare.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            this.context.startActivity(Intent.createChooser(iShare, ""));
            // Cleared on both paths, so a failed capture is not retried every frame.
            captureRequested = false;
        }
        catch (Exception e) {
            captureRequested = false;
            e.printStackTrace();
            try {
                fos.close();
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Cycles through bgImageNames, with an empty name meaning no background. From none, +1 picks
     * the first and −1 the last. Stepping past either end goes back to none. Example with three
     * names: at index 2, +1 gives 3, which is out of range, so none. A name not in the list leaves
     * i at the length, so −1 picks the last.
     */
    private void changeBackground(int direction) {
        int index;
        if ("".equals(Settings.selectedBackground)) {
            index = direction > 0 ? 0 : Settings.bgImageNames.length - 1;
        } else {
            int i = 0;
            for (String key : Settings.bgImageNames) {
                if (key.equals(Settings.selectedBackground)) {
                    break;
                }
                ++i;
            }
            index = direction + i;
            if (index >= Settings.bgImageNames.length || index < 0) {
                index = -1;
            }
        }
        Settings.selectedBackground = index == -1 ? "" : Settings.bgImageNames[index];
        if (this.bgTexture != null) {
            this.bgTexture.dispose();
        }
        if (index != -1) {
            String path = "bgimage/" + Settings.selectedBackground;
            this.bgTexture = new Texture(Gdx.files.internal(path));
        }
        this.pendingBgStep = 0;
    }

    /**
     * Lets every running effect finish, then selects the neighbour in bgEffectNames in the same
     * way changeBackground does, with "-" or "" meaning none. Only the new selection is started.
     * With no effects loaded, only the pending step is cleared.
     */
    private void changeEffect(int direction) {
        int index;
        if (this.particleEffects != null) {
            for (int i = 0; i < this.particleEffects.length; ++i) {
                this.particleEffects[i].allowCompletion();
            }
            if ("-".equals(Settings.selectedBgEffect) || "".equals(Settings.selectedBgEffect)) {
                index = direction > 0 ? 0 : Settings.bgEffectNames.length - 1;
            } else {
                int i = 0;
                for (String key : Settings.bgEffectNames) {
                    if (key.equals(Settings.selectedBgEffect)) {
                        break;
                    }
                    ++i;
                }
                index = direction + i;
                if (index >= Settings.bgEffectNames.length || index < 0) {
                    index = -1;
                }
            }
            Settings.selectedBgEffect = index == -1 ? "" : Settings.bgEffectNames[index];
            if (index != -1) {
                this.particleEffects[index].start();
            }
        }
        this.pendingEffectStep = 0;
    }

    /**
     * Draws only when images exist, one is selected and its texture is loaded. The camera's
     * combined matrix goes in as the projection and the modelview is reset, so the mesh's own
     * coordinates are used unchanged.
     */
    private void drawBackground() {
        if (Settings.bgImageNames != null && Settings.bgImageNames.length > 0 && !"".equals(Settings.selectedBackground)) {
            if (this.bgTexture != null) {
                Gdx.gl10.glMatrixMode(GL10.GL_PROJECTION);
                Gdx.gl10.glLoadMatrixf(this.camera.combined.val, 0);
                Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
                Gdx.gl10.glLoadIdentity();
                Gdx.gl10.glEnable(GL10.GL_TEXTURE_2D);
                if (Settings.lightOption) {
                    Gdx.gl10.glEnable(GL10.GL_LIGHTING);
                } else {
                    Gdx.gl10.glDisable(GL10.GL_LIGHTING);
                }
                Gdx.gl10.glPushMatrix();
                // Panning applies only in portrait. The panorama moves forward by a quarter of its
                // width and turns about y by (offset − 0.5)·115°, so offsets 0..1 span −57.5° to
                // +57.5°.
                if (this.frustumHeight > this.frustumWidth) {
                    if (Settings.backgroundPanorama) {
                        Gdx.gl10.glTranslatef(0.0f, 0.0f, this.backgroundWidth / 4.0f);
                        float angle = (this.currentOffset - 0.5f) * 115.0f;
                        Gdx.gl10.glRotatef(angle, 0.0f, 1.0f, 0.0f);
                    } else {
                        // The flat quad slides by up to half its overhang. Example: portrait
                        // 1080×1920 has a background width of 40 and a frustum width of 22.5, so
                        // the shift reaches ±4.375 at offsets 0 and 1.
                        float offsetXRight = 0.5f - this.currentOffset;
                        Gdx.gl10.glTranslatef((this.backgroundWidth - this.frustumWidth) / 2.0f * offsetXRight, 0.0f, 0.0f);
                    }
                }
                this.bgTexture.bind();
                this.planeMesh.render(GL10.GL_TRIANGLES);
                Gdx.gl10.glPopMatrix();
            }
        }
    }

    private void drawEffects() {
        if (Settings.bgEffectNames != null && Settings.bgEffectNames.length > 0 && !"".equals(Settings.selectedBgEffect)) {
            this.drawParticles(Gdx.gl10);
        }
    }

    /**
     * loadFlagTexture runs in updateCloth before this each frame, so the texture bound here is
     * normally already loaded.
     */
    private void drawCloth() {
        Gdx.gl10.glMatrixMode(GL10.GL_PROJECTION);
        Gdx.gl10.glLoadMatrixf(this.camera.combined.val, 0);
        Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
        Gdx.gl10.glLoadIdentity();
        if (Settings.lightOption) {
            Gdx.gl10.glEnable(GL10.GL_LIGHTING);
        } else {
            Gdx.gl10.glDisable(GL10.GL_LIGHTING);
        }
        Gdx.gl10.glEnable(GL10.GL_BLEND);
        // Alpha blending lets transparent parts of the flag texture show the background through.
        Gdx.gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl10.glEnable(GL10.GL_TEXTURE_2D);
        Gdx.gl10.glPushMatrix();
        // Offsets the cloth horizontally by half the difference between the plane and cloth
        // widths, minus 5% of the plane width. Example: planeWidth 11.25 and clothWidth 14.0625
        // give tx = 0.84375.
        float tx = -(this.planeWidth - this.clothWidth) / 2.0f - this.planeWidth * 0.05f;
        // A cloth taller than the view stays at y = 0. Otherwise it is raised by half the free
        // height and lowered by heightOffset/25 of the view height. Example: viewHeight 20,
        // clothHeight 9.375 and heightOffset 5 give 5.3125 − 4 = 1.3125.
        float ty = this.clothHeight >= this.viewHeight ? 0.0f : (this.viewHeight - this.clothHeight) / 2.0f - Settings.heightOffset / 25.0f * this.viewHeight;
        Gdx.gl10.glTranslatef(tx, ty, 0.0f);
        // The tilt applies only in landscape: a roll and a pitch, then a lift of three units.
        if (Settings.flagTilt && this.frustumWidth > this.frustumHeight) {
            Gdx.gl10.glRotatef(-13.0f, 0.0f, 0.0f, 1.0f);
            Gdx.gl10.glRotatef(-23.0f, 1.0f, 0.0f, 0.0f);
            Gdx.gl10.glTranslatef(0.0f, 3.0f, 0.0f);
        }
        this.flagTexture.bind();
        this.clothMesh.render(GL10.GL_TRIANGLES);
        Gdx.gl10.glPopMatrix();
    }

    /**
     * Works as three states: start a worker to render the next line, wait while it runs
     * (quoteThread set, loadingQuote false), then show and fade the result once loadingQuote is
     * true.
     */
    private void drawQuoteFade() {
        if (!Settings.textShow) {
            return;
        }
        if (!this.loadingQuote) {
            if (this.quoteThread == null) {
                // The worker thread only writes the PNG. The texture is created later on the
                // render thread, in the branch below, because GL objects need the GL context. The
                // thread reports a written image through loadingQuote and fadeStart.
                this.quoteThread = new Thread(new Runnable(){

                    public void run() {
                        if (FlagWallpaper.generateQuoteImage(FlagWallpaper.this.context)) {
                            loadingQuote = true;
                            fadeStart = 0L;
                        }
                    }
                });
                this.quoteThread.start();
            }
            return;
        }
        float alpha = 1.0f;
        long passedTime = System.currentTimeMillis() - this.fadeStart;
        // On the first frame of a new image, the old quote texture is disposed and the new one is
        // loaded here on the render thread, and the timer is restarted.
        if (this.fadeStart == 0L || this.fadeTexture == null) {
            this.frameAccum = 0;
            this.frameCounter = 0;
            this.fadeStart = System.currentTimeMillis();
            if (this.fadeTexture != null) {
                this.fadeTexture.dispose();
            }
            this.fadeTexture = new Texture(Gdx.files.absolute(Settings.quotePath + ".png"));
            passedTime = 0L;
        }
        // fade in over the first 20% of the display time, out over the last 20%
        if ((float)passedTime < Settings.textTime * 0.2f) {
            float t = (float)((long)(Settings.textTime * 0.2f) - passedTime) / (Settings.textTime * 0.2f);
            alpha = 1.0f - t;
        } else if ((float)passedTime > Settings.textTime * 0.8f) {
            // Example: textTime 5000 ms fades in over 0–1000 ms (alpha 0.5 at 500 ms), holds at
            // full opacity, then fades out from 4000 ms. Any result outside 0..1 is clamped below.
            float t = (float)(passedTime - (long)(Settings.textTime * 0.8f)) / (Settings.textTime * 0.19999999f);
            alpha = 1.0f - t;
        }
        if (alpha < 0.0f) {
            alpha = 0.0f;
        } else if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        Gdx.gl10.glDisable(GL10.GL_LIGHTING);
        this.spriteBatch.setProjectionMatrix(this.projMatrix);
        this.spriteBatch.begin();
        // Fading applies only when the display time is under ten seconds. Longer times show the
        // quote at full opacity. Scaling all four channels darkens the image as well as making it
        // more transparent.
        if (Settings.textTime < 10000.0f) {
            this.spriteBatch.setColor(alpha, alpha, alpha, alpha);
        } else {
            this.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // Portrait fits the image width to the screen width, and landscape fits its height to half
        // the screen height. Example: a 1080-wide portrait screen scales a 1024-wide image by
        // about 1.05.
        float quoteScale = this.screenHeight > this.screenWidth ? (float)this.screenWidth / this.fadeTexture.getWidth() : (float)(this.screenHeight / 2) / this.fadeTexture.getHeight();
        float quoteWidth = quoteScale * this.fadeTexture.getWidth();
        float quoteHeight = quoteScale * this.fadeTexture.getHeight();
        // Centred horizontally. textPosition moves the image from the bottom (0) to the top (1) of
        // the free height.
        this.spriteBatch.draw(this.fadeTexture, (this.screenWidth - quoteWidth) / 2.0f, (this.screenHeight - quoteHeight) * Settings.textPosition, quoteWidth, quoteHeight);
        this.spriteBatch.end();
        // Once the display time has passed, the timer restarts. For a quote of more than one line,
        // the flags are cleared so the next call renders the following line. A single-line quote
        // stays and repeats its fade.
        if ((float)passedTime > Settings.textTime) {
            this.frameAccum += this.frameStep;
            this.fadeStart = System.currentTimeMillis();
            ++this.frameCounter;
            if (this.frameCounter == this.stepCounts[this.stepIndex]) {
                this.fadeStart = 0L;
                ++this.stepIndex;
                if (this.stepIndex == this.frameLimit) {
                    this.stepIndex = 0;
                }
            }
            if (FlagWallpaper.lineCount > 1) {
                this.loadingQuote = false;
                this.quoteThread = null;
            }
        }
    }

    /**
     * Values below 2.0 count as ordinary handling. A stronger shake sets swayX to a quarter of the
     * movement, at most once per second, sharing the lastSwayTime cooldown with blowing and
     * flings.
     */
    public void onAcceleration(float movement) {
        if (movement < 2.0f) {
            return;
        }
        if (Settings.shakeOption && System.currentTimeMillis() - this.lastSwayTime > 1000L) {
            FlagWallpaper.swayX = Math.abs(movement / 4.0f);
            FlagWallpaper.swayY = 0.0f;
            this.lastSwayTime = System.currentTimeMillis();
        }
    }

    /**
     * When a second finger touches down, music mode starts BGService, and otherwise
     * windCtrlOption2 toggles frozen. Every event also goes to the gesture detector.
     */
    public void onTouch(MotionEvent touchEvent) {
        if (touchEvent.getPointerCount() > 1 && (touchEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            if (Settings.musicOn) {
                this.context.startService(new Intent(this.context, BGService.class));
            } else if (Settings.windCtrlOption2) {
                frozen = !frozen;
            }
        }
        this.gestureDetector.onTouchEvent(touchEvent);
    }

    /**
     * Stops both services and the accelerometer while hidden. On showing, they are restarted
     * according to the current options, and any freeze is cleared.
     */
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            this.context.stopService(new Intent(this.context, BGService.class));
            this.context.stopService(new Intent(this.context, BOService.class));
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this.accelListener);
            }
        } else {
            if (Settings.blowOption) {
                this.context.startService(new Intent(this.context, BOService.class));
            }
            if (this.sensorManager != null && Settings.shakeOption) {
                this.sensorManager.registerListener(this.accelListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
            frozen = false;
        }
    }

    /**
     * keyValid compares the package name's hash with getValidationKey. When the app holds INTERNET
     * permission, keyValid is instead the result of comparing hashConcat of two fixed strings with
     * a fixed digest.
     */
    public void create() {
        Settings.log("------------ create() ------------");
        this.keyValid = FlagWallpaper.getValidationKey().equals(FlagWallpaper.hashString(this.context.getPackageName()));
        Settings.log("getKey valid  " + this.keyValid);
        if (Settings.hasPermission(this.context, "INTERNET")) {
            this.keyValid = "104c67ba347fc4bb55d2f66b5cc62db6".equals(FlagWallpaper.hashConcat("ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/1111111111"));
            Settings.log("calHash valid " + this.keyValid);
        }
        this.initialized = false;
        // Starts the one-second title period that render checks.
        this.startTime = System.currentTimeMillis();
        Gdx.gl10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Index order matters: drawParticles plays 0 and 1 for fireworks, and captureScreen plays
        // 2.
        String[] soundPaths = new String[]{"snd.ogg", "snd2.ogg", "snap.ogg"};
        for (int i = 0; i < soundPaths.length; ++i) {
            this.sounds[i] = Gdx.audio.newSound(Gdx.files.internal(soundPaths[i]));
        }
        FlagWallpaper.pendingReset = 0;
        Settings.registerBatteryReceiver(this.context, true);
    }

    /**
     * Releases sounds, meshes, textures and the sprite batch, stops both services and unregisters
     * the battery receiver. Each reference is nulled so later null checks skip it.
     */
    public void dispose() {
        int i = 0;
        while (i < this.sounds.length) {
            if (this.sounds[i] != null) {
                this.sounds[i].dispose();
            }
            this.sounds[i] = null;
            ++i;
        }
        if (this.planeMesh != null) {
            this.planeMesh.dispose();
            this.planeMesh = null;
        }
        if (this.clothMesh != null) {
            this.clothMesh.dispose();
            this.clothMesh = null;
        }
        if (this.flagTexture != null) {
            this.flagTexture.dispose();
            this.flagTexture = null;
        }
        if (this.bgTexture != null) {
            this.bgTexture.dispose();
            this.bgTexture = null;
        }
        if (this.fadeTexture != null) {
            this.fadeTexture.dispose();
            this.fadeTexture = null;
        }
        if (this.spriteBatch != null) {
            this.spriteBatch.dispose();
            this.spriteBatch = null;
        }
        this.context.stopService(new Intent(this.context, BGService.class));
        this.context.stopService(new Intent(this.context, BOService.class));
        Settings.registerBatteryReceiver(this.context, false);
    }

    /**
     * When the launcher scrolls pages, the target becomes 1 − xOffset, so the first page (offset
     * 0) pans fully to 1. This happens only when offsetStep is nonzero. A zero xOffsetStep hands
     * panning back to flings.
     */
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        if (xOffsetStep > 0.0f) {
            this.pageOffsetActive = true;
            if (Settings.offsetStep != 0.0f) {
                this.targetOffset = 1.0f - xOffset;
            }
        } else {
            this.pageOffsetActive = false;
        }
    }

    /**
     * Stops battery updates while paused. resume registers the receiver again.
     */
    public void pause() {
        Settings.registerBatteryReceiver(this.context, false);
        System.gc();
    }

    public void previewStateChange(boolean isPreview) {
        this.previewing = isPreview;
    }

    /**
     * The camera is updated and the screen cleared every frame, even during the title. The sprite
     * batch is created lazily because resize and resume dispose it.
     */
    public void render() {
        this.camera.update();
        this.camera.apply(Gdx.gl10);
        Gdx.gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
        if (this.spriteBatch == null) {
            this.spriteBatch = new SpriteBatch();
            this.projMatrix = this.spriteBatch.getProjectionMatrix().cpy();
        }
        // The first second after create or resume shows only the title. Scene setup is deferred
        // until this period ends.
        if (System.currentTimeMillis() - this.startTime < 1000L) {
            this.drawTitle();
            Gdx.gl10.glFlush();
            return;
        }
        if (!this.initialized) {
            Settings.log("--------- init setup -----------");
            this.initScene();
        }
        // The cloth is stepped before drawing so every layer shows this frame's positions. Layers
        // are drawn back to front: background, effects, cloth, quote.
        this.updateCloth();
        if (!Settings.isEffectActive(0)) {
            this.drawBackground();
        }
        if (!Settings.isEffectActive(1)) {
            this.drawEffects();
        }
        if (!Settings.isEffectActive(3)) {
            this.drawCloth();
        }
        if (!Settings.isEffectActive(2)) {
            this.drawQuoteFade();
        }
        if (captureRequested) {
            this.captureScreen();
        }
        // The offset eases only while the background layer is shown.
        if (!Settings.isEffectActive(0)) {
            this.easeOffset();
        }
        if (FlagWallpaper.pendingReset > 0) {
            if (FlagWallpaper.pendingReset == 1) {
                windDirection = -150.0f;
                JNICloth.uninit2();
            } else {
                windDirection = -0.1f;
                JNICloth.init(this.clothWidth, this.clothHeight, Settings.clothColumns, Settings.clothRows);
                JNICloth.init2();
            }
            FlagWallpaper.pendingReset = 0;
        }
    }

    /**
     * The reset test runs before updateViewport overwrites the stored screen size. It compares the
     * old size and the cloth size last passed to native init with the new values.
     */
    public void resize(int width, int height) {
        Settings.log("--------- resize -----------");
        boolean reset = this.screenWidth != width || this.screenHeight != height || FlagWallpaper.lastClothWidth != this.clothWidth || FlagWallpaper.lastClothHeight != this.clothHeight;
        this.updateViewport();
        // Before the scene is first built, nothing is rebuilt here, because initScene will build
        // it. The flag texture is kept, and initCloth gets false, so it does not save the flag
        // texture again.
        if (reset && this.initialized) {
            if (this.planeMesh != null) {
                this.planeMesh.dispose();
                this.planeMesh = null;
            }
            if (this.clothMesh != null) {
                this.clothMesh.dispose();
                this.clothMesh = null;
            }
            if (this.bgTexture != null) {
                this.bgTexture.dispose();
                this.bgTexture = null;
            }
            if (this.spriteBatch != null) {
                this.spriteBatch.dispose();
                this.spriteBatch = null;
            }
            if (Settings.bgEffectNames != null && Settings.bgEffectNames.length > 0) {
                this.loadParticleEffects();
            }
            this.initCloth(false);
            this.loadBackground();
        }
        Gdx.gl10.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * A resume outside preview, or after preferences changed, disposes everything and clears
     * initialized. It also restarts startTime, so render shows the title again and then rebuilds
     * through initScene.
     */
    public void resume() {
        Settings.registerBatteryReceiver(this.context, true);
        if (LWPService2.preferencesChanged || !this.isPreview) {
            if (this.planeMesh != null) {
                this.planeMesh.dispose();
                this.planeMesh = null;
            }
            if (this.clothMesh != null) {
                this.clothMesh.dispose();
                this.clothMesh = null;
            }
            if (this.flagTexture != null) {
                this.flagTexture.dispose();
                this.flagTexture = null;
            }
            if (this.bgTexture != null) {
                this.bgTexture.dispose();
                this.bgTexture = null;
            }
            if (this.fadeTexture != null) {
                this.fadeTexture.dispose();
                this.fadeTexture = null;
            }
            if (this.spriteBatch != null) {
                this.spriteBatch.dispose();
                this.spriteBatch = null;
            }
            this.initialized = false;
            this.startTime = System.currentTimeMillis();
            // preferencesChanged is cleared only when isPreview is true and previewing is false.
            if (!(this.previewing || !this.isPreview)) {
                LWPService2.preferencesChanged = false;
            }
        }
        // Light setup is re-applied on every resume, whether or not the scene is rebuilt.
        this.setupLighting();
    }

    /**
     * Turns gestures into wallpaper state: scrolls raise the flag, double taps toggle music or
     * freeze, and flings pan, cycle backgrounds or effects, and push the cloth.
     */
    private class GestureListener
    extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        /**
         * Only mostly vertical drags count. Each changes heightOffset by
         * distanceY/screenHeight·12.5. Example: a 192-pixel drag on a 1920-pixel screen moves it
         * by 1.25. Changes are accepted only while the value is inside −5..20, so one step may
         * overshoot a limit slightly.
         */
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if (!Settings.raiseEnabled) {
                return false;
            }
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                return false;
            }
            float delta = distanceY / FlagWallpaper.this.screenHeight * 25.0f / 2.0f;
            if (delta < 0.0f && Settings.heightOffset > -5.0f) {
                Settings.heightOffset += delta;
                return true;
            }
            if (delta > 0.0f && Settings.heightOffset < 20.0f) {
                Settings.heightOffset += delta;
                return true;
            }
            return false;
        }

        /**
         * With fingerOption on, a double tap also asks updateCloth to clear all sway.
         */
        public boolean onDoubleTap(MotionEvent event) {
            Settings.log("TAP finger=" + event.getPointerCount());
            if (Settings.musicOn) {
                FlagWallpaper.this.context.startService(new Intent(FlagWallpaper.this.context, BGService.class));
            } else if (Settings.windCtrlOption) {
                frozen = !frozen;
            }
            if (Settings.fingerOption) {
                FlagWallpaper.this.resetRequested = true;
            }
            return true;
        }

        public boolean onSingleTapUp(MotionEvent event) {
            Settings.log("Singer TAP finger=" + event.getPointerCount());
            return false;
        }

        /**
         * Horizontal flings step the pan (unless the launcher drives it, outside preview) and
         * queue an effect change. Vertical flings queue a background change. With fingerOption,
         * the velocity divided by 3000 becomes the push. Example: 6000 px/s gives 2.
         */
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (!FlagWallpaper.this.pageOffsetActive || FlagWallpaper.this.previewing) {
                    FlagWallpaper.this.stepOffset(velocityX);
                }
                if (Settings.changeEffect) {
                    FlagWallpaper.this.pendingEffectStep = velocityX > 0.0f ? 1 : -1;
                }
            } else if (Settings.changeBackground) {
                FlagWallpaper.this.pendingBgStep = velocityY > 0.0f ? 1 : -1;
            }
            if (Settings.fingerOption) {
                float pushX = velocityX / 3000.0f;
                float pushY = velocityY / 3000.0f;
                // a leftward fling only pushes the flag when it is pinned in landscape
                float swayTarget = 0.0f;
                // Rightward pushes always count. Leftward ones count only in landscape with a
                // pinned corner at full scale or larger.
                if (!(FlagWallpaper.this.frustumHeight > FlagWallpaper.this.frustumWidth) && Settings.pinCorner && !(Settings.flagScale < 1.0f) || !(pushX < 0.0f)) {
                    swayTarget = pushX;
                }
                // swayX only grows here, so a weaker fling never cuts an existing push. swayY is
                // simply replaced. lastSwayTime restarts the one-second wait before decay.
                if (swayTarget > FlagWallpaper.swayX) {
                    FlagWallpaper.swayX = swayTarget;
                }
                FlagWallpaper.swayY = pushY;
                FlagWallpaper.this.lastSwayTime = System.currentTimeMillis();
            }
            return true;
        }
    }

}
