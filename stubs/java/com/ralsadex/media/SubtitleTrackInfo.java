// Stand-in for the TV platform's player API, which the device provides: the subtitle track info that
// MMediaPlayer hands out.
package com.ralsadex.media;

public class SubtitleTrackInfo {
	private final int mInternalSubtitleCount;
	private int mAllSubtitleCount;

	SubtitleTrackInfo(int internalSubtitleCount) {
		mInternalSubtitleCount = internalSubtitleCount;
		mAllSubtitleCount = internalSubtitleCount;
	}

	public int getAllInternalSubtitleCount() {
		return mInternalSubtitleCount;
	}

	public void initSubtitleTrackInfo(MMediaPlayer player, int num) {
		mAllSubtitleCount = num;
	}

	public int getAllSubtitleCount() {
		return mAllSubtitleCount;
	}
}
