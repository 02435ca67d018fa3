// Stand-in for the TV platform's player API, which the device provides: the audio track info that
// MMediaPlayer hands out.
package com.ralsadex.media;

public class AudioTrackInfo {
	private int mAudioTrackCount = 0;

	public void initAudioTrackInfo(MMediaPlayer player, int num) {
		mAudioTrackCount = num;
	}

	public int getAllAudioTrackCount() {
		return mAudioTrackCount;
	}
}
