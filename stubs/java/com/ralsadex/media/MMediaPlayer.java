// Stand-in for the TV platform's player, MMediaPlayer, which the device provides. It learns the
// stream's tracks from android.media.MediaExtractor and answers for them; the device's decoders and
// subtitle renderer are not rebuilt: internal subtitle tracks are only selected, and an external
// subtitle file is read as SRT.
package com.ralsadex.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.Metadata;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MMediaPlayer extends MediaPlayer {
	private static final String TAG="MMediaPlayer";
	// key 35 of the platform's metadata: number of audio tracks
	private static final int KEY_AUDIO_TRACK_COUNT = 35;
	private static final Pattern SRT_CUE = Pattern.compile(
			"\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+).*");

	private final List<MediaFormat> mTracks = new ArrayList<>();
	private int mAudioTrack = 0;
	private int mSubtitleTrack = -1;
	private String mSubtitlePath = null;
	private boolean mSubtitleOn = false;
	private SurfaceHolder mSubtitleHolder;

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(path);
		mTracks.clear();
		mAudioTrack = 0;
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
			for (int i = 0; i < extractor.getTrackCount(); i++)
				mTracks.add(extractor.getTrackFormat(i));
		} finally {
			extractor.release();
		}
	}

	// The tracks whose MIME begins with type; with null, the tracks that are neither video nor audio.
	private List<MediaFormat> tracks(String type) {
		List<MediaFormat> found = new ArrayList<>();
		for (MediaFormat format : mTracks) {
			String mime = format.getString(MediaFormat.KEY_MIME);
			boolean media = mime.startsWith("video/") || mime.startsWith("audio/");
			if (type == null ? !media : mime.startsWith(type))
				found.add(format);
		}
		return found;
	}

	private static String codecName(MediaFormat format) {
		String mime = format.getString(MediaFormat.KEY_MIME);
		switch (mime) {
			case MediaFormat.MIMETYPE_VIDEO_MPEG2: return "MPEG 1/2";
			case MediaFormat.MIMETYPE_VIDEO_MPEG4: return "MPEG 4";
			case MediaFormat.MIMETYPE_VIDEO_H263: return "H263";
			case MediaFormat.MIMETYPE_VIDEO_AVC: return "H264";
			case MediaFormat.MIMETYPE_VIDEO_HEVC: return "HEVC";
			case MediaFormat.MIMETYPE_VIDEO_VP8: return "VP8";
			case MediaFormat.MIMETYPE_AUDIO_AC3: return "AC3";
			case MediaFormat.MIMETYPE_AUDIO_EAC3: return "EAC3";
			case MediaFormat.MIMETYPE_AUDIO_DTS: return "DTS";
			default: return mime;
		}
	}

	/**
	 * Android's MediaPlayer gets metadata from the native player; this stub builds it from the
	 * extractor's formats, so it answers before prepare and is null only while no tracks are
	 * known.
	 */
	@Override
	public Metadata getMetadata(boolean updateOnly, boolean applyFilter) {
		if (mTracks.isEmpty())
			return null;
		final Map<Integer, Object> values = new HashMap<>();
		List<MediaFormat> video = tracks("video/");
		List<MediaFormat> audio = tracks("audio/");
		if (!video.isEmpty())
			values.put(Metadata.VIDEO_CODEC, codecName(video.get(0)));
		if (mAudioTrack < audio.size())
			values.put(Metadata.AUDIO_CODEC, codecName(audio.get(mAudioTrack)));
		values.put(KEY_AUDIO_TRACK_COUNT, audio.size());
		// Android's own Metadata reads a parcel and refuses key 35, so this one answers from values.
		return new Metadata() {
			@Override
			public boolean has(int key) {
				return values.containsKey(key);
			}

			@Override
			public String getString(int key) {
				return (String) values.get(key);
			}

			@Override
			public int getInt(int key) {
				return (Integer) values.get(key);
			}
		};
	}

	private int videoSize(String key) {
		List<MediaFormat> video = tracks("video/");
		return video.isEmpty() ? 0 : video.get(0).getInteger(key);
	}

	/**
	 * Android's MediaPlayer gives 0 until the size is known after preparing; this stub reads the
	 * first video track's format, so the size is there once setDataSource returns, and 0 with no
	 * video track.
	 */
	@Override
	public int getVideoWidth() {
		return videoSize(MediaFormat.KEY_WIDTH);
	}

	@Override
	public int getVideoHeight() {
		return videoSize(MediaFormat.KEY_HEIGHT);
	}

	public void setAudioTrack(int index) {
		Log.i(TAG, "setAudioTrack " + index);
		if (index >= 0 && index < tracks("audio/").size())
			mAudioTrack = index;
	}

	public AudioTrackInfo getAudioTrackInfo(boolean typeIsAudio) {
		return new AudioTrackInfo();
	}

	public SubtitleTrackInfo getAllSubtitleTrackInfo() {
		return new SubtitleTrackInfo(tracks(null).size());
	}

	// The device draws the selected internal track on the subtitle display.
	public void setSubtitleTrack(int index) {
		Log.i(TAG, "setSubtitleTrack " + index);
		mSubtitleTrack = index;
	}

	public void setSubtitleDataSource(String path) {
		mSubtitlePath = path;
	}

	public void onSubtitleTrack() {
		mSubtitleOn = true;
	}

	public void offSubtitleTrack() {
		mSubtitleOn = false;
	}

	public void setSubtitleDisplay(SurfaceHolder sh) {
		mSubtitleHolder = sh;
	}

	// The text of the external file's SRT cue at the current position: "" where none covers it,
	// null while subtitles are off or only an internal track is selected.
	public String getSubtitleData() {
		if (!mSubtitleOn || mSubtitlePath == null)
			return null;
		int position = getCurrentPosition();
		try (BufferedReader reader = new BufferedReader(new FileReader(mSubtitlePath, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				Matcher cue = SRT_CUE.matcher(line);
				if (!cue.matches())
					continue;
				List<String> text = new ArrayList<>();
				for (String next; (next = reader.readLine()) != null && !next.trim().isEmpty();)
					text.add(next);
				if (millis(cue, 1) <= position && position < millis(cue, 5))
					return String.join("\n", text);
			}
		} catch (IOException e) {
			Log.e(TAG, "getSubtitleData " + mSubtitlePath, e);
		}
		return "";
	}

	private static int millis(Matcher cue, int group) {
		return Integer.parseInt(cue.group(group)) * 3600000 + Integer.parseInt(cue.group(group + 1)) * 60000
				+ Integer.parseInt(cue.group(group + 2)) * 1000 + Integer.parseInt(cue.group(group + 3));
	}
}
