/*
 * Robolectric tests drive the app's media paths: each test starts the app, registers fake media
 * info with ShadowMediaPlayer under a path so the shadow player can prepare it and report its
 * duration, then starts playback as the app would and polls the player's state. The video test
 * fires the surface callbacks itself, since the fake surface holder does not. Each test ends with
 * App.stop, whose release of core music the last test checks.
 */
package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.MusicPlayer;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.VideoViewActivity;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.screens.support.App;
import com.calvolia.screens.support.RealSleep;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.UiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;


/** A video link plays in the player with pause and progress; a page's bgsound plays and stops with the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealSleep.class)
public class MediaTest {
	/**
	 * The URL serves as the key under which the test's media info is registered and looked up by
	 * ShadowMediaPlayer.
	 */
	static final String VIDEO = "http://127.0.0.1:1/clip.mp4";

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void videoPlaysPausesAndShowsProgress() throws Exception {
		App.start();
		// A 65000 ms duration with no preparation delay; 65000 ms is 65 s, which the player shows
		// as 01:05 below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(65000, 0));
		PlatformUtil2.openVideoUrl(VIDEO);
		VideoViewActivity player = App.started(VideoViewActivity.class);
		// the display creates the player's surface
		SurfaceView surface = player.findViewById(ResourceIds.videoSurfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(surface).getFakeSurfaceHolder();
		// Playback is expected only once the surface exists, so every registered callback is told
		// the surface was created.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The activity's own player, read by field name, so its state can be polled.
		MediaPlayer media = (MediaPlayer) App.field(player, "mediaPlayer");
		assertTrue("playing", App.waitFor(media::isPlaying, 10000));
		assertEquals("01:05", ((TextView) player.findViewById(ResourceIds.videoDurationText)).getText().toString());

		// Progress above zero shows the player's position is being read into the seek bar while
		// playing.
		SeekBar progress = player.findViewById(ResourceIds.videoSeekBar);
		assertTrue("progress moves", App.waitFor(() -> progress.getProgress() > 0, 10000));
		// The same button toggles pause and play, and the state is checked right after each click.
		player.findViewById(ResourceIds.videoPlayButton).performClick();
		assertFalse("paused", media.isPlaying());
		player.findViewById(ResourceIds.videoPlayButton).performClick();
		assertTrue("playing again", media.isPlaying());
	}

	@Test
	public void bgsoundPlaysWhenItsPageShows() throws Exception {
		App.start();
		String song = "/sdcard/song.mp3";
		// A 3000 ms sound, registered before the page is built so its player can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(3000, 0));
		BaseWindow page = App.frame("<form><body><bgsound id=\"bg\" src=\"" + song + "\" loop=\"1\"/></body></form>");
		// The player built for the page's bgsound, which must stay silent until the page is shown.
		MusicPlayer music = (MusicPlayer) MusicService.getInstance().pending.lastElement();
		assertFalse(music.mediaPlayer.isPlaying());
		UiManager.openFrame(page, "_self");
		assertTrue("playing once the page shows", App.waitFor(music.mediaPlayer::isPlaying, 10000));
	}

	/** Music the core plays stops when the app ends, also when a page's sound has been given a new src since. */
	@Test
	public void coreMusicStopsWhenTheAppEnds() throws Exception {
		App.start();
		String song = "/sdcard/tune.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlatformUtil2.playMusic(song, false);
		// The core's current player, kept so its state can be checked after the app ends.
		MediaPlayer media = ((MusicPlayer) App.field(MusicService.getInstance(), "currentPlayer")).mediaPlayer;
		assertTrue(media.isPlaying());
		App.frame("<form><body><bgsound id=\"bg\" src=\"" + song + "\"/></body></form>");
		((MusicPlayer) MusicService.getInstance().pending.lastElement()).normalizeUrl("/sdcard/other.mp3"); // as a script sets its src
		// END in the shadow is the state after release, so this shows the core's player was
		// released when the app stopped.
		App.stop();
		// before: only the page's sound was released, the core's played on
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(media).getState());
	}
}
