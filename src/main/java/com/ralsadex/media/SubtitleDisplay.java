/*
 * One-method callback for subtitle text; the tests expect it to receive null and a lone space too.
 */
package com.ralsadex.media;

// The app implements this and hands it to Tinfo.SetSubtitleDisplay; Tinfo shows each subtitle text with it.
public interface SubtitleDisplay {
	void ShowSub(String text);
}
