/*
 * Drives the recording service through its start and destroy callbacks under shadowed recorders.
 * It reads the service's private static recorder field by reflection to see which recorder, if
 * any, is live. The first test checks the recorder's setup: microphone source, output to /dev/null
 * and the recording state. It also checks that a second start reuses the same recorder and that
 * destroy releases it and clears the field. The second test installs a shadow whose prepare can be
 * made to fail and whose stop always throws. It shows that a failed start leaves no recorder, that
 * a later start succeeds, and that destroy still releases the recorder.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class BOServiceTest {

    @Test
    public void recordsMicToDevNullUntilStopped() throws Exception {
        // The field is static, so f.get(null) reads it without an instance; setAccessible is
        // needed because it is private.
        Field f = BOService.class.getDeclaredField("recorder");
        f.setAccessible(true);
        BOService s = Robolectric.buildService(BOService.class).create().get();
        s.onStart(new Intent(), 1);
        MediaRecorder r = (MediaRecorder) f.get(null);
        ShadowMediaRecorder rec = shadowOf(r);
        assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
        assertEquals("/dev/null", rec.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        // The shadow recorder reports no amplitude, so the normalized level reads zero even while
        // recording.
        assertEquals(0.0, BOService.getNormalizedAmplitude(), 0.0);
        // a second start keeps the running recorder
        s.onStart(new Intent(), 2);
        assertSame(r, f.get(null));
        s.onDestroy();
        assertNull(f.get(null));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        // With the recorder gone after destroy, the level still reads zero rather than failing.
        assertEquals(0.0, BOService.getNormalizedAmplitude(), 0.0);
    }

    // a microphone that is busy at first and that has recorded nothing when it is stopped
    @Implements(MediaRecorder.class)
    public static class BusyMic extends ShadowMediaRecorder {
        /**
         * Static so the test can flip it between starts; prepare reads it on every call.
         */
        static boolean busy;

        @Implementation
        protected void prepare() {
            if (busy) throw new IllegalStateException("microphone busy");
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // Always throws, so the release asserted later must happen even though stop fails.
            throw new RuntimeException("stop before any audio");
        }
    }

    @Test
    @Config(shadows = BusyMic.class)
    public void failedStartIsRetriedAndFailedStopStillReleases() throws Exception {
        Field f = BOService.class.getDeclaredField("recorder");
        f.setAccessible(true);
        BOService s = Robolectric.buildService(BOService.class).create().get();
        BusyMic.busy = true;
        s.onStart(new Intent(), 1);
        // A failed prepare must leave the field null, since a start keeps any recorder already in
        // it, as the first test shows, and so would never retry.
        assertNull(f.get(null));
        BusyMic.busy = false;
        s.onStart(new Intent(), 2);
        ShadowMediaRecorder rec = shadowOf((MediaRecorder) f.get(null));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        s.onDestroy();
        assertNull(f.get(null));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
    }
}
