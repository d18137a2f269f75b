package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ads.FlagWallpaper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {

	@Test
	public void eachStartTogglesTheSavedSongAndFrozenFollows() throws Exception {
		ServiceController<BGService> c = Robolectric.buildService(BGService.class).create();
		BGService s = c.get();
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
