/*
 * Checks TMediaPlayer and Tinfo together against Robolectric's shadow player and the MMediaPlayer
 * stub, using real files in a temporary folder beside an empty movie.mkv. Each test describes a
 * stream's tracks and plays it through setDataSource, prepare and start. It then drives the shadow
 * player's position and info events and reads what reached the SubtitleDisplay or the forward
 * listener.
 */
package com.ralsadex.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TMediaPlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new instance per test, so every test starts with a fresh player, lists and
	 * Tinfo.
	 */
	private final TMediaPlayer player = new TMediaPlayer();
	private final List<String> shown = new ArrayList<>();
	private final List<String> forwarded = new ArrayList<>();
	/**
	 * Field initialisers run in order, so player already exists when Tinfo is built from it.
	 */
	private final Tinfo tinfo = new Tinfo(player);
	private String video;

	@Before
	public void setUp() throws Exception {
		tinfo.SetSubtitleDisplay(shown::add);
		player.setOnInfoListener(tinfo);
		// The video path sits in the temporary folder, whose other files the subtitle lookup
		// scans.
		video = new File(folder.getRoot(), "movie.mkv").getPath();
		// The video file itself exists; its .mkv extension keeps it out of the subtitle count.
		folder.newFile("movie.mkv");
	}

	private void srt(String name) throws Exception {
		// Two cues: 1 to 4 s with two lines, and 5 to 6 s whose text is the file's own name, so
		// the second cue tells which file is selected; newFile fails if the name already exists.
		Files.writeString(folder.newFile(name).toPath(),
				"1\n00:00:01,000 --> 00:00:04,000\nHello\nthere\n\n2\n00:00:05,000 --> 00:00:06,000\n" + name + "\n");
	}

	private void play(String path) throws Exception {
		player.setDataSource(path);
		player.prepare();
		player.start();
	}

	// what the app sees after the device's subtitle update at the given position
	private String subtitleAt(int position) {
		// Sets the position, then fires an update with extra 1 so Tinfo shows the cue there; the
		// last shown entry is returned and may be null, and an empty list makes get throw.
		shadowOf(player).setCurrentPosition(position);
		shadowOf(player).invokeInfoListener(TMediaPlayer.MEDIA_INFO_SUBTITLE_UPDATA, 1);
		return shown.get(shown.size() - 1);
	}

	@Test
	public void setDataSourceHandsThePathToThePlayer() throws Exception {
		Example.describeStream(video);
		play(video);
		// The shadow records the source it was handed, so this shows the path went through
		// unchanged.
		assertEquals(DataSource.toDataSource(video), shadowOf(player).getDataSource());
	}

	@Test
	public void subtitleTracksCountFilesBesideTheVideo() throws Exception {
		srt("movie.srt");
		folder.newFile("movie.en.ass");
		folder.newFile("movie.SMI");
		folder.newFile("movie.nfo");
		folder.newFile("other.srt");
		Example.describeStream(video);
		play(video);
		SubtitleTrackInfo info = player.getAllSubtitleTrackInfo();
		// One internal text/vtt track, plus movie.srt, movie.en.ass and movie.SMI; movie.nfo fails
		// the extension test and other.srt the prefix test, so 1 + 3 = 4.
		assertEquals(1, info.getAllInternalSubtitleCount());
		assertEquals(4, info.getAllSubtitleCount());
	}

	@Test
	public void remoteStreamsAndMissingSourcesHaveNoExternalSubtitles() throws Exception {
		srt("movie.srt");
		// Before any source there are no tracks and no folder to scan, so nothing counts.
		assertEquals(0, player.getAllSubtitleTrackInfo().getAllSubtitleCount());
		String remote = "http://example.invalid/movie.mkv";
		Example.describeStream(remote);
		play(remote);
		// A URL has no folder to scan, so only the stream's internal track counts, though
		// movie.srt exists.
		assertEquals(1, player.getAllSubtitleTrackInfo().getAllSubtitleCount());
	}

	@Test
	public void setSubtitleTrackNumbersInternalTracksThenFiles() throws Exception {
		srt("movie.srt");
		Example.describeStream(video);
		play(video);
		// Needed: the files are only numbered once the track info is asked for, as the next test
		// shows.
		player.getAllSubtitleTrackInfo();
		// Track 1 is the internal vtt, track 2 the first file, movie.srt.
		player.setSubtitleTrack(2);
		// 2000 ms lies in the 1 to 4 s cue; 4500 ms falls between cues and gives an empty string
		// rather than null.
		assertEquals("Hello\nthere", subtitleAt(2000));
		assertEquals("", subtitleAt(4500));
		player.setSubtitleTrack(3); // past the last track: the file stays selected
		assertEquals("movie.srt", subtitleAt(5500));
		player.offSubtitleTrack();
		// Off gives null, and so does the internal track, since only file subtitles come back as
		// text.
		assertNull(subtitleAt(2000));
		player.setSubtitleTrack(1);
		assertNull(subtitleAt(2000));
		player.setSubtitleTrack(0);
		// 0 is ignored like 3, so the internal track stays selected and the answer stays null.
		assertNull(subtitleAt(2000));
	}

	@Test
	public void setSubtitleTrackWithOnlyExternalFiles() throws Exception {
		srt("movie.srt");
		// A stream with only a video track, so movie.srt is track 1.
		Example.describeStream(video, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480));
		play(video);
		player.setSubtitleTrack(1);
		assertNull("nothing is selected before getAllSubtitleTrackInfo", subtitleAt(2000));
		assertEquals(1, player.getAllSubtitleTrackInfo().getAllSubtitleCount());
		player.setSubtitleTrack(1);
		assertEquals("Hello\nthere", subtitleAt(2000));
		player.setSubtitleTrack(0);
		// 0 and 2 both fall outside 1..1 and are ignored, so the file chosen before stays
		// selected.
		player.setSubtitleTrack(2);
		assertEquals("Hello\nthere", subtitleAt(2000));
	}

	@Test
	public void subtitleEventsGoToTheDisplayAndOthersToTheListener() throws Exception {
		// Fired before any forward listener exists; the test expects no error and nothing
		// recorded.
		shadowOf(player).invokeInfoListener(701, 0);
		tinfo.SetOnInfoListener((mp, what, extra) -> forwarded.add(what + " " + extra));
		shadowOf(player).invokeInfoListener(TMediaPlayer.MEDIA_INFO_SUBTITLE_UPDATA, 0);
		shadowOf(player).invokeInfoListener(TMediaPlayer.MEDIA_INFO_SUBTITLE_UPDATA, 2);
		shadowOf(player).invokeInfoListener(701, 0);
		// Extra 0 shows a single space; extra 2 is not taken as a subtitle update and is forwarded
		// as "1000 2", followed by the 701 event.
		assertEquals(List.of(" "), shown);
		assertEquals(List.of("1000 2", "701 0"), forwarded);
		// onInfo answers true for an event it forwards.
		assertTrue(tinfo.onInfo(player, 702, 0));
	}

	@Test
	public void audioTrackInfoCountsTheStreamsAudioTracks() throws Exception {
		// No source yet, so zero audio tracks.
		assertEquals(0, player.getAudioTrackInfo().getAllAudioTrackCount());
		Example.describeStream(video);
		play(video);
		assertEquals(2, player.getAudioTrackInfo().getAllAudioTrackCount());
		// The typeIsAudio flag does not change the count.
		assertEquals(2, player.getAudioTrackInfo(true).getAllAudioTrackCount());
	}

	@Test
	public void setAudioTrackCountsFromOne() throws Exception {
		Example.describeStream(video);
		play(video);
		// The first audio track, AC3, is selected by default and answers 1, and track 2, DTS,
		// answers 3; 0 and 3 fall outside 1..2 and leave DTS selected.
		assertEquals(1, player.checkCurrentStreamIsDolby());
		player.setAudioTrack(2);
		assertEquals(3, player.checkCurrentStreamIsDolby());
		player.setAudioTrack(0);
		player.setAudioTrack(3);
		assertEquals(3, player.checkCurrentStreamIsDolby());
		player.setAudioTrack(1);
		assertEquals(1, player.checkCurrentStreamIsDolby());
	}

	@Test
	public void videoInfoHoldsCodecAndSize() throws Exception {
		// Nine zeros before any source.
		assertArrayEquals(new int[9], player.tclGetVideoInfo());
		Example.describeStream(video);
		play(video);
		// An H264 1280x720 stream gives 6 at index 2 and the size at indices 5 and 6.
		assertArrayEquals(new int[] {0, 0, 6, 0, 0, 1280, 720, 0, 0}, player.tclGetVideoInfo());
		String other = folder.newFile("other.webm").getPath();
		Example.describeStream(other, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AV1, 320, 240));
		// reset returns the player to idle, which setDataSource needs before a second source.
		player.reset();
		play(other);
		// An AV1 stream gives 100 at index 2.
		assertEquals(100, player.tclGetVideoInfo()[2]);
		String song = folder.newFile("song.mka").getPath();
		Example.describeStream(song, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2));
		player.reset();
		play(song);
		// An audio-only stream has no video track, so all nine values are zero again.
		assertArrayEquals(new int[9], player.tclGetVideoInfo());
	}

	@Test
	public void dolbyCheckNamesTheSelectedAudioCodec() throws Exception {
		// With no source the answer is 0.
		assertEquals(0, player.checkCurrentStreamIsDolby());
		Example.describeStream(video, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_EAC3, 48000, 6),
				MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2));
		play(video);
		// With EAC3 first the answer is 2; after switching to the AAC track it is 0.
		assertEquals(2, player.checkCurrentStreamIsDolby());
		player.setAudioTrack(2);
		assertEquals(0, player.checkCurrentStreamIsDolby());
	}

	@Test
	public void soundCallsGiveFixedAnswers() {
		// These sound calls answer the same whatever the argument, and _setPlaySeamless only has
		// to not throw.
		assertTrue(player.openTTvSoundManager());
		assertFalse(player.setMicrophoneMute(true));
		assertFalse(player.setInputLevel(TMediaPlayer.SOURCE_PREMIXER_KTV_MIC_IN, 5));
		assertEquals(0, player.getInputLevel(TMediaPlayer.SOURCE_PREMIXER_KTV_MP3_IN));
		assertEquals(0, player.getAudioTrackNs());
		assertFalse(player.setInputSource(TMediaPlayer.INTPUT_SOURCE_KTV));
		player._setPlaySeamless(true);
	}
}
