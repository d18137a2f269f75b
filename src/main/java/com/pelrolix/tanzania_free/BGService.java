/*
 * Plays the song file whose path Settings.readSongName returns, and each start request toggles it:
 * if it is playing, the player is reset and the wallpaper frozen; otherwise the file is prepared,
 * played and the wallpaper unfrozen. The player is static, so isPlaying can be asked without a
 * service reference. The completed flag records when the player must be reset before it takes a
 * new data source.
 */
package com.pelrolix.tanzania_free;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.ads.FlagWallpaper;

import java.io.File;

public class BGService extends Service {
    static MediaPlayer player;
    boolean completed = false;

    /**
     * Reports false when no service has created the player, or when the player throws because it
     * was released.
     */
    public static boolean isPlaying() {
      try {
        if (player != null) return player.isPlaying();
      } catch (Exception e) {}
      return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The completion listener only marks the player for reset, so the next start request can
        // load the file again.
        player = new MediaPlayer();
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            completed = true;
          }
        });
    }

    @Override
    public void onDestroy() {
        if (player != null) {
          if (player.isPlaying()) {
            player.stop();
            FlagWallpaper.frozen = true;
          }
          player.release();
          player = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (player == null) return;
        String name = Settings.readSongName(this);
        Settings.log("Song Name onStart: " + name);
        // The start request acts as a toggle, so the same intent both starts and stops the song.
        if (player.isPlaying()) {
          player.reset();
          FlagWallpaper.frozen = true;
          Settings.log("audio player paused and reset to start");
          completed = true;
        } else {
          try {
            // setDataSource needs an idle player, so a finished or stopped one is reset first.
            if (completed) try { player.reset(); } catch (Exception e) {}
            if (new File(name).exists()) {
              player.setDataSource(name);
              player.prepare();
              player.start();
              completed = false;
            }
          } catch (Exception e) {
            Settings.log("audio player exp:" + e.toString());
            // A failed start leaves the player in a state that the next start has to reset.
            completed = true;
          }
          FlagWallpaper.frozen = false;
        }
    }
}
