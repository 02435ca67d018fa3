/*
 * Picks a video's external subtitle files out of a directory listing: the prefix must match
 * exactly, case included, and only the extension test ignores case.
 */
package com.ralsadex.media;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

// Accepts the subtitle files beside a video: names that begin with the video's prefix and end in a
// subtitle extension, case ignored.
public class VideoExtSubtitleFilter implements FilenameFilter {
	private static final String[] SUBTITLE_EXTENSIONS = {".srt", ".ssa", ".ass", ".smi", ".sub"};
	private String mVideoPrefix;

	public VideoExtSubtitleFilter(String videoPrefix) {
		mVideoPrefix = videoPrefix;
	}

	@Override
	public boolean accept(File dir, String filename) {
		// The dir argument is never consulted; only the name decides.
		if (!filename.startsWith(mVideoPrefix))
			return false;
		// Locale.ROOT keeps lowercasing independent of the default locale, so "movie.SMI" becomes
		// "movie.smi" and matches ".smi".
		String name = filename.toLowerCase(Locale.ROOT);
		for (String extension : SUBTITLE_EXTENSIONS) {
			if (name.endsWith(extension))
				return true;
		}
		return false;
	}
}
