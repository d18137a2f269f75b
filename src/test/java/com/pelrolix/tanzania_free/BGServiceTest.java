package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import app.ads.FlagWallpaper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BGServiceTest.FailingPrepare.class)
public class BGServiceTest {

	// a player whose next prepare calls fail, as with a song file that cannot be read
	@Implements(MediaPlayer.class)
	public static class FailingPrepare extends ShadowMediaPlayer {
		static int failures;

		@Implementation
		protected void prepare() {
			if (failures-- > 0) throw new IllegalStateException("cannot prepare");
			super.prepare();
		}
	}

	@Test
	public void eachStartTogglesTheSavedSongAndFrozenFollows() throws Exception {
		ServiceController<BGService> c = Robolectric.buildService(BGService.class).create();
		BGService s = c.get();
		// a device's player refuses calls made in the wrong state
		((ShadowMediaPlayer) Shadow.extract(BGService.player))
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// no song saved: nothing plays, but the wind is released
		s.deleteFile(Settings.songFileName);
		FlagWallpaper.frozen = true;
		c.startCommand(0, 1);
		assertFalse(BGService.isPlaying());
		assertFalse(FlagWallpaper.frozen);
		File song = new File(s.getFilesDir(), "anthem.mp3");
		new FileOutputStream(song).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		FileOutputStream out = s.openFileOutput(Settings.songFileName, 0);
		out.write(song.getPath().getBytes());
		out.close();
		// a start whose prepare fails leaves the player to be reset, so the next start plays
		FailingPrepare.failures = 1;
		c.startCommand(0, 2);
		assertFalse(BGService.isPlaying());
		c.startCommand(0, 2);
		assertTrue(BGService.isPlaying());
		assertFalse(FlagWallpaper.frozen);
		c.startCommand(0, 3);
		assertFalse(BGService.isPlaying());
		assertTrue(FlagWallpaper.frozen);
		// a stopped player is reset before it takes the song again
		c.startCommand(0, 4);
		assertTrue(BGService.isPlaying());
		assertFalse(FlagWallpaper.frozen);
		c.destroy();
		assertNull(BGService.player);
		assertTrue(FlagWallpaper.frozen);
	}
}
