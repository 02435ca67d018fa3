/*
 * Runs a whole playback session under Robolectric. It registers fake track formats for the given
 * path and drives TMediaPlayer through setDataSource, prepare and start. It then routes the
 * player's info events through Tinfo to a printing display and listener, and prints the subtitle,
 * position, video and audio details. Without -Dvideo it only prints usage and passes.
 */
package com.ralsadex.media;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Plays a video as an app would, with Robolectric as the host:
// mvn -q test -Dtest=Example -Dvideo=/path/to/movie.mkv [-Dsubtitle=2] [-Dposition=2000]
@RunWith(RobolectricTestRunner.class)
public class Example {

	// The host's part: the device would read these tracks from the file itself.
	static void describeStream(String path, MediaFormat... tracks) {
		// Both registrations key on this one DataSource, which is how the shadow player and the
		// shadow extractor recognise the path later.
		DataSource source = DataSource.toDataSource(path);
		// A 60000 ms duration with no preparation delay, so prepare completes at once.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Each track gets empty sample data; only its format matters here.
		for (MediaFormat track : tracks)
			ShadowMediaExtractor.addTrack(source, track, new byte[0]);
	}

	// H264 1280x720 video, AC3 and DTS audio, one text/vtt subtitle track.
	static void describeStream(String path) {
		// Track order matters: AC3 becomes audio track 1 and DTS track 2 in the player's
		// numbering.
		describeStream(path, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720),
				MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AC3, 48000, 6),
				MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_DTS, 48000, 6),
				MediaFormat.createSubtitleFormat(MediaFormat.MIMETYPE_TEXT_VTT, "en"));
	}

	@Test
	public void play() throws Exception {
		String video = System.getProperty("video");
		if (video == null || video.isEmpty()) {
			System.out.println("usage: mvn -q test -Dtest=Example -Dvideo=/path/to/movie.mkv [-Dsubtitle=2] [-Dposition=2000]");
			return;
		}
		describeStream(video);

		TMediaPlayer player = new TMediaPlayer();
		player.setDataSource(video);
		player.prepare();
		player.start();
		Tinfo tinfo = new Tinfo(player);
		tinfo.SetSubtitleDisplay(text -> System.out.println("subtitle: " + text));
		tinfo.SetOnInfoListener((MediaPlayer mp, int what, int extra) -> {
			System.out.println("info: " + what + " " + extra);
			return true;
		});
		// From here the player's info events pass through Tinfo: subtitle updates go to the
		// display, the rest to the listener set above.
		player.setOnInfoListener(tinfo);

		// Listing the tracks first matters: the tests show setSubtitleTrack selects nothing before
		// getAllSubtitleTrackInfo.
		SubtitleTrackInfo subtitles = player.getAllSubtitleTrackInfo();
		System.out.println("subtitle tracks: " + subtitles.getAllSubtitleCount()
				+ " (internal: " + subtitles.getAllInternalSubtitleCount() + ")");
		// Integer.getInteger reads the -D property, falling back to 2; with one internal track, 2
		// is the first subtitle file beside the video.
		player.setSubtitleTrack(Integer.getInteger("subtitle", 2));
		player.seekTo(Integer.getInteger("position", 2000));
		// Runs what the shadow player queued on the main looper, so the seek has landed before the
		// position is printed.
		shadowOf(getMainLooper()).idle();
		System.out.println("position: " + player.getCurrentPosition() + " ms");
		// Fakes the device's events: per the tests, extra 1 shows the cue at the current position,
		// extra 0 clears it to a space, and 701 reaches the listener.
		shadowOf(player).invokeInfoListener(TMediaPlayer.MEDIA_INFO_SUBTITLE_UPDATA, 1);
		shadowOf(player).invokeInfoListener(TMediaPlayer.MEDIA_INFO_SUBTITLE_UPDATA, 0);
		shadowOf(player).invokeInfoListener(701, 0);

		// Nine ints; per the tests, element 2 depends on the codec and elements 5 and 6 hold width
		// and height.
		System.out.println("video info: " + Arrays.toString(player.tclGetVideoInfo()));
		System.out.println("audio tracks: " + player.getAudioTrackInfo().getAllAudioTrackCount());
		System.out.println("dolby: " + player.checkCurrentStreamIsDolby());
		// Audio tracks count from 1, so 2 selects DTS; the tests expect the answer to change from
		// 1 to 3.
		player.setAudioTrack(2);
		System.out.println("dolby after setAudioTrack(2): " + player.checkCurrentStreamIsDolby());
	}
}
