package com.ralsadex.media;

import android.media.MediaPlayer;
import android.util.Log;

public class Tinfo implements MediaPlayer.OnInfoListener {
 private String TAG="Tinfo";
 private MediaPlayer.OnInfoListener mOnInfoListener=null;
 private SubtitleDisplay mSubtitleDisplay=null;
 private TMediaPlayer mTMediaPlayer=null;
 
 public Tinfo(TMediaPlayer mediaPlayer){
        mTMediaPlayer=mediaPlayer;
	 
 }
 
 public void SetOnInfoListener(MediaPlayer.OnInfoListener Listener){
	Log.i(TAG,"SetOnInfoListener in");
 	mOnInfoListener=Listener;
	Log.i(TAG,"SetOnInfoListener out");
 }

public void SetSubtitleDisplay(SubtitleDisplay subtitleDisplay){
     mSubtitleDisplay=subtitleDisplay;
}

@Override
public boolean onInfo(MediaPlayer mp, int what, int extra) {
	String subtitletext=null;
	Log.i(TAG,"onInfo in");
	Log.i(TAG,"Info: "+what+","+extra);
	 // MEDIA_INFO_SUBTITLE_UPDATA is the subtitle update event. Extra 1 means new text is ready,
	 // so it is fetched from the player and shown.
	 if(what==TMediaPlayer.MEDIA_INFO_SUBTITLE_UPDATA&&extra==1){//enable show subtitle
	
	    subtitletext= mTMediaPlayer.getSubtitleData();
        Log.i(TAG,"onInfo extra ==1  subtitletext: "+subtitletext);

		if(mSubtitleDisplay!=null)
		 mSubtitleDisplay.ShowSub(subtitletext);
		
	}else if(what==TMediaPlayer.MEDIA_INFO_SUBTITLE_UPDATA&&extra==0){
	    // Extra 0 clears the subtitle by showing a single space. Any other extra with that event
	    // falls through and is forwarded.
	    subtitletext=" ";
	    Log.i(TAG,"onInfo extra == 0 subtitletext: "+subtitletext);
	   
	
		if(mSubtitleDisplay!=null)
		 mSubtitleDisplay.ShowSub(subtitletext);
	
	}else{
	       
	       if(mOnInfoListener!=null){	       	
				mOnInfoListener.onInfo(mp,what, extra);
		   }
	}
    
	Log.i(TAG,"onInfo out");
	// Every event is reported as handled, even when no listener is set.
	return true;
}

 
}
