/*
 * Extends MMediaPlayer to turn one-based audio and subtitle track numbers into the zero-based
 * indexes the parent takes. It merges subtitles embedded in the stream with subtitle files found
 * beside a local video, and reads codec details from playback metadata. getAllSubtitleTrackInfo
 * records the internal and external subtitle counts and the list of external files in fields.
 * setSubtitleTrack reads those fields, so it should run after that listing; before it, both counts
 * are zero and no files are known. Several sound-manager and input methods return fixed values
 * without touching the player.
 */
package com.ralsadex.media;

import android.media.MediaPlayer;
import android.media.Metadata;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public class TMediaPlayer extends MMediaPlayer {
	
	 private static final String TAG="TMediaPlayer";
	 private   int mNaticeSubtitleSurfaceTexture;
	 

	 
	 private SurfaceHolder mSubtitleSurfaceHolder;
	 
	 private static final int KEY_PARAMETER_DEMUX_RESET = 2000;
	 private static final int KEY_PARAMETER_SET_SEAMLESS_MODE = 2001;
	 private static final int KEY_PARAMETER_DATASOURCE_SWITCH = 2002;
	 private static final int KEY_PARAMETER_PAYLOAD_SHOT = 2003;	//payload screenshot
	 private static final int KEY_PARAMETER_SWITCH_TO_PUSH_DATA_MODE= 2004;
	 private static final int KEY_PARAMETER_CHANGE_PROGRAM 	= 2005;				
	 private static final int KEY_PARAMETER_MEDIA_CREATE_THUMBNAIL_MODE = 2006;


	private int mDataSourcePlayerType = 0;
	private int mDataSourceContentType = 0;
	private int mDataSourceVideoCodec = 0;
	private int mDataSourceAudioCodec = 0;
	private int mDataSourceMediaFormat = 0;
	private int mDataSourceAppType = 0;
	private int mStreamNum = 1;
	private int mEnable = 0;
	private int mTextEncoding = 1000;
	private int mTextColor = 0;
	private int mFontSize = 16;
	
	/**
	 * Info event code that signals a subtitle change; it is package-visible so an info listener in
	 * this package can compare incoming events against it.
	 */
	static final int MEDIA_INFO_SUBTITLE_UPDATA = 1000;

	    //all preMixer source:
	    public final static int SOURCE_PREMIXER_KTV_MIC_IN = 0;
	    public final static int SOURCE_PREMIXER_KTV_MP3_IN	= 1;	
	    
	 public final static int INTPUT_SOURCE_KTV			= 0x3;
	 
	/**
	 * Last path passed to setDataSource. getExterSubNum reads it to look for subtitle files; it
	 * stays null until a path-based source is set.
	 */
	private String mPath = null;
	/**
	 * Subtitle files found beside the video, filled in by getExterSubNum. setSubtitleTrack indexes
	 * into it for selections that fall after the internal tracks.
	 */
	private File[] mExSubtiesPath;
	/**
	 * Counts recorded by getAllSubtitleTrackInfo; in the combined numbering the internal tracks
	 * come first, then the external files.
	 */
	private int mSubTitleInternNum = 0;
	private int mSubTitleExtNum = 0;
	
	private Surface mSurface = null;
	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {

		 super.setOnInfoListener(listener);

	}


@Override
public void setSubtitleDisplay(SurfaceHolder sh){
	
	Log.i(TAG, "setSubtitleDisplay out");
    super.setSubtitleDisplay(sh);
	Log.i(TAG, "setSubtitleDisplay out");
}


	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		mPath=path;
		
		Log.i(TAG,"setDataSource = "+ mPath);
		// mPath is stored before the parent call, so it is set even if super.setDataSource throws.
		super.setDataSource(path);
	}

	

	  /**
	   * Reads the track count from metadata, keeping 0 if the key is absent or reading throws. It
	   * then asks the parent for its track info with the flag false and initialises that info with
	   * the count.
	   */
	  public AudioTrackInfo getAudioTrackInfo(){
		 
		Log.i(TAG,"getAudioTrackInfo 2015:");
		  AudioTrackInfo mAudioTrackInfo;  
		  int num = 0;
		  try {
			  Metadata metadata=super.getMetadata(false,false);
			  Log.i(TAG,"getAudioTrackInfo:1 num =  "+num);
			  // key 35: number of audio tracks
			  if(metadata!=null&&metadata.has(35)){
				  	num = metadata.getInt(35);
					Log.i(TAG,"getAudioTrackInfo:2 num =  "+num);
				}
			  }
			  catch (Exception e) {
				  e.printStackTrace();
			  }
		  // The count gathered above is passed in even when it stayed 0.
		  mAudioTrackInfo = super.getAudioTrackInfo(false);
	      mAudioTrackInfo.initAudioTrackInfo(this, num);
		  Log.i(TAG,"getAudioTrackInfo:num =  "+num);
		  return mAudioTrackInfo;


	  }
	 
	  /**
	   * Works like the no-argument form, except that the caller's flag is passed on to the
	   * parent's getAudioTrackInfo.
	   */
	  @Override
	  public AudioTrackInfo getAudioTrackInfo(boolean Flag){
		  Log.i(TAG,"GetAudioTrackInfo(final boolean typeIsAudio)：");
		  AudioTrackInfo mAudioTrackInfo;
		  int num = 0;
		  try {
			  Metadata metadata=super.getMetadata(false,false);
			  Log.i(TAG,"getAudioTrackInfo(final boolean typeIsAudio) 1  num =  "+num);
			  if(metadata!=null&&metadata.has(35)){
			  	num = metadata.getInt(35);
				Log.i(TAG,"getAudioTrackInfo(final boolean typeIsAudio) 2 num =  "+num);
			  }
		        }
				
			  catch (Exception e) {
				  e.printStackTrace();
		       } 
			Log.i(TAG,"getAudioTrackInfo(final boolean typeIsAudio) num =  "+num);
		  mAudioTrackInfo = super.getAudioTrackInfo(Flag);
	      mAudioTrackInfo.initAudioTrackInfo(this, num);
		  return mAudioTrackInfo;
	  }
	  
	  /**
	   * The combined count is internal tracks plus external files; for example, 2 embedded tracks
	   * and 3 matching files give 5. Each call also rescans the video's directory and refreshes
	   * the fields setSubtitleTrack depends on.
	   */
	  @Override
	  public SubtitleTrackInfo getAllSubtitleTrackInfo(){
		  SubtitleTrackInfo mSubtitleTrackInfo;
		  mSubtitleTrackInfo=super.getAllSubtitleTrackInfo();
		  mSubTitleInternNum=mSubtitleTrackInfo.getAllInternalSubtitleCount();
		  mSubTitleExtNum=getExterSubNum();
		  int num=mSubTitleInternNum+mSubTitleExtNum;
		  mSubtitleTrackInfo.initSubtitleTrackInfo(this,num);
		  Log.i(TAG,"SubtitleTrack InternNum =  "+mSubTitleInternNum);
		  Log.i(TAG,"SubtitleTrack ExtNum =  "+mSubTitleExtNum);
		  return mSubtitleTrackInfo;		 
	  }

	  @Override
	  public void setAudioTrack(int nAudioTrackIndex){
		  // Callers number tracks from 1, so 1 selects parent index 0, and 0 or any negative input
		  // is ignored.
		  nAudioTrackIndex = nAudioTrackIndex - 1;
		  Log.i(TAG,"setAudioTrack  =  "+nAudioTrackIndex);
		   if(nAudioTrackIndex < 0)
			    return;
		  super.setAudioTrack(nAudioTrackIndex);
	  }
	  
	  
	 
	  @Override
	  public void  setSubtitleTrack(int nSubtitleTrackIndex){  
	      Log.i(TAG,"setSubtitleTrack  =  "+nSubtitleTrackIndex);
		 // subTrack is zero-based across the combined list. With 2 internal tracks, input 3 gives
		 // subTrack 2, which is not below 2, so it selects external file 0.
		 int subTrack=nSubtitleTrackIndex-1;
		
		 if(mSubTitleInternNum>0){//have internal subtitle			 
	        Log.i(TAG,"setSubtitleTrack:  have internal subtitle");
			 if(subTrack<mSubTitleInternNum){
				 Log.i(TAG,"setSubtitleTrack:  set internal subtite");	
				  // Subtitles are switched off and on again before each new selection. The
				  // internal path also clears the file source with null so the embedded track is
				  // shown.
				  super.offSubtitleTrack();
		          super.onSubtitleTrack();				 
				  Log.i(TAG,"setSubtitleTrack:  set internal subtite for ms828");	
				  super.setSubtitleDataSource(null);
				  super.setSubtitleTrack(subTrack);
			  }else{//set external subtitle				  	
				  Log.i(TAG,"setSubtitleTrack:  set external subtite");
				  int pos=subTrack-mSubTitleInternNum;
				  // An index past the end of the file list is ignored, leaving the current
				  // subtitle as it was.
				  if(mExSubtiesPath!=null&&mExSubtiesPath.length>pos){
				      File path=mExSubtiesPath[pos];
					  super.offSubtitleTrack();
		              super.onSubtitleTrack();
					  super.setSubtitleDataSource(path.getAbsolutePath());					 
					  Log.i(TAG,"setSubtitleDataSource " +path.getAbsolutePath());
				  }	
			  }
		 }else{//have external subtitle
		 
		  	Log.i(TAG,"setSubtitleTrack:  have external subtitle");
		  	// With no internal tracks, subTrack maps straight onto the file list; an input of 0 or
		  	// less makes subTrack negative and is ignored.
		  	if(subTrack>=0&&mExSubtiesPath!=null&&mExSubtiesPath.length>subTrack){
				  File path=mExSubtiesPath[subTrack];
				  super.offSubtitleTrack();
		          super.onSubtitleTrack();
				  super.setSubtitleDataSource(path.getAbsolutePath());				  
				  Log.i(TAG,"setSubtitleDataSource " +path.getAbsolutePath());
			  }	
			  	 
		 } 
		
	  }
	  
	  @Override
	  public void setSubtitleDataSource(String Uri){
		super.setSubtitleDataSource(Uri);
	    
	  }
	  
	  @Override
	  public void onSubtitleTrack(){
		super.onSubtitleTrack();
	    
	  }
	  
	  @Override
	  public void offSubtitleTrack(){
		super.offSubtitleTrack();
	    
	  }
	  
private void updateSubtitleSurfaceScreenOn() {
		
		if(mSubtitleSurfaceHolder != null) {
     		mSubtitleSurfaceHolder.setKeepScreenOn(false);

		}
	}

	/**
	 * Finds files in the video's own directory that VideoExtSubtitleFilter accepts for the video's
	 * base name. For /sdcard/movies/film.mkv, the directory is /sdcard/movies and the prefix is
	 * film. Returns null rather than an empty array when nothing matches or the directory is
	 * missing.
	 */
	private File[] getExtSubPath(String videoFilePath)
	{
		if (null == videoFilePath)
			return null;
		
		// a path without a directory part or without a file extension has no prefix to match
		if (videoFilePath.lastIndexOf("/") < 0
				|| videoFilePath.lastIndexOf(".") <= videoFilePath.lastIndexOf("/"))
			return null;
		
		//file prefix
		String videoPrefix = videoFilePath.substring(videoFilePath
				.lastIndexOf("/") + 1, videoFilePath.lastIndexOf("."));
		String mVideoPath = videoFilePath.substring(0,
				videoFilePath.lastIndexOf("/"));
		
		File mFilePath = new File(mVideoPath);

		if (true == mFilePath.exists() && true == mFilePath.isDirectory()) {
			File[] mSubFiles = mFilePath
					.listFiles(new VideoExtSubtitleFilter(
							videoPrefix));
			// listFiles gives null if the directory cannot be read.
			if (mSubFiles == null)
				return null;
			
			for(int i = 0;i <mSubFiles.length;i++){
				Log.i(TAG, "getExtSubPath = "+mSubFiles[i].getAbsolutePath());
			}
			if (mSubFiles.length > 0) {
				return mSubFiles;
			}
		}

		return null;
	}
	
	/**
	 * Only local paths are scanned. A null path, or one starting with http or rtsp, gives 0 and
	 * leaves mExSubtiesPath as any earlier scan left it.
	 */
	private int getExterSubNum(){
		int nums = 0;		
		Log.i(TAG, "getExterSubNum mPath = " + mPath);
		if((mPath != null)&&(mPath.startsWith("http")== false)&&(mPath.startsWith("rtsp")== false)){
		  	mExSubtiesPath = getExtSubPath(mPath);
		    Log.i(TAG, "getExterSubNum mExSubtiesPath = " + mExSubtiesPath);
		    if(mExSubtiesPath != null &&mExSubtiesPath.length>0)
			 nums=mExSubtiesPath.length+nums;
		}
		
		Log.i(TAG, "getExterSubNum = " + nums);
		return nums;
	}
	@SuppressWarnings("unused")
	private static final native void native_init();
	
	
	/**
	 * Only logs; the flag is not used.
	 */
	public void _setPlaySeamless(boolean Seamless){		
		Log.i(TAG, "---_setPlaySeamless---");	
	}


	/**
	 * These sound and input controls do nothing and return fixed values: true here, and false or 0
	 * in the ones below.
	 */
	public boolean openTTvSoundManager()
	{
		return true;
	}

	private void closeTTvSoundManager()
	{
	}


	public boolean setMicrophoneMute(boolean on)
	{
		return false;
	}

	public boolean setInputLevel(int AudioInputSourceType, int level)
	{
		return false;
	}
	
	public int getInputLevel(int AudioInputSourceType)
	{
		return 0;
	}

	public int getAudioTrackNs()
	{
		return 0;
	}
	public boolean  setInputSource( int inputSource)
	{
		return false;
	}

	/**
	 * Returns the array from tclGetVideoInfo_2 after logging each slot; the loop bound matches
	 * that array's fixed length of 9.
	 */
	public int[] tclGetVideoInfo()
	{	
		Log.i(TAG, "tclGetVideoInfo data in ");
		int[] data = tclGetVideoInfo_2();
		for(int i = 0; i < 9; i++){
			Log.i(TAG, "tclGetVideoInfo->data[" + i +"]:" + data[i]);
		}
		return data;
	}
	
	private int[] tclGetVideoInfo_2()
	{
		//data[2] 			= videoCodec ;
		//data[5]  = iVideoWidth;
		//data[6]  = iVideoHeight;
		int[] data = new int [9];
		for(int i = 0; i < 9; i++){
			data[i] = 0;
		}
		int video_codec_int = -1;
		try {
		
		// Every slot stays 0 when metadata is null or holds no video codec, or an IllegalStateException is caught. Only
		// slots 2, 5 and 6 are ever filled.
		Metadata metadata=super.getMetadata(false,false);
				
		if(metadata!=null&&metadata.has(Metadata.VIDEO_CODEC)) 
		{
			Log.i(TAG,"getVideoInfo Metadata != null");
			String video_codec = metadata.getString(Metadata.VIDEO_CODEC);
			
			Log.i(TAG,"getVideoInfo Metadata video_codec" + video_codec);
		
			// Each known codec name maps to a fixed integer code, and any other name becomes 100;
			// for example, H264 stores 6 in slot 2.
			if(video_codec.equals("MPEG 4"))
			{
				video_codec_int = 2;
			}
			
			else if(video_codec.equals("DIVX"))
			{
				video_codec_int = 4;
			}
			
			else if(video_codec.equals("motion JPG"))
			{
				video_codec_int = 3;
			}
			
			else if(video_codec.equals("H263"))
			{
				video_codec_int = 7;
			}
			
			else if(video_codec.equals("H264"))
			{
				video_codec_int = 6;
			}
			
			else if(video_codec.equals("RealVideo"))
			{
				video_codec_int = 5;
			}
			
			else if(video_codec.equals("MPEG 1/2"))
			{
				video_codec_int = 1;
			}
			
			else if(video_codec.equals("VC1"))
			{
				video_codec_int = 8;
			}
			
			else if(video_codec.equals("Audio Video Standard"))
			{
				video_codec_int = 11;
			}
			
			else if(video_codec.equals("VP6"))
			{
				video_codec_int = 9;
			}
			
			else if(video_codec.equals("VP8"))
			{
				video_codec_int = 10;
			}
			else if(video_codec.equals("FLV"))
			{
				video_codec_int = 15;
			}
			else if(video_codec.equals("MVC"))
			{
				video_codec_int = 16;
			}
			else if(video_codec.equals("HEVC"))
			{
				video_codec_int = 17;
			}
			else 
			{
				video_codec_int = 100;
			}


			data[2] = video_codec_int;

			// Width and height are read only once metadata has shown a video codec.
			data[5]=super.getVideoWidth();
			data[6]=super.getVideoHeight();
																		
			
		}			
			else
			{
				Log.i(TAG,"getVideoInfo Metadata == null");
			}
				
		} catch (IllegalStateException e) {
			Log.i(TAG,"getVideoInfo Metadata IllegalStateException");
			e.printStackTrace();
		}
		
		return data;
	}

	/**
	 * Returns 1 for AC3, 2 for EAC3, 3 for any codec name containing DTS, and 0 otherwise,
	 * including when metadata or the audio codec key is missing. AC3 and EAC3 must match exactly,
	 * while DTS matches as a substring, so a name such as DTS-HD also gives 3.
	 */
	public int checkCurrentStreamIsDolby()
	{
		int DolbyStreamFlag = 0 ; 
		 String audio_codec = null;
		 Metadata metadata=super.getMetadata(false,false);
		 if(metadata!=null&&metadata.has(Metadata.AUDIO_CODEC)){
			  audio_codec = metadata.getString(Metadata.AUDIO_CODEC);
			  Log.i(TAG,"getVideoInfo Metadata audio_codec：" + audio_codec);
			  
		 }else{
			  Log.e(TAG,"getAudioCodecType getMetadata return null!!");
		 }
		 	
		if((audio_codec != null)&&(audio_codec.equals("AC3")) ){
			Log.i(TAG,"checkCurrentStreamIsDolby is AC3");
			DolbyStreamFlag = 1 ;
		}else if((audio_codec != null)&&(audio_codec.equals("EAC3")) ){
			Log.i(TAG,"checkCurrentStreamIsDolby is EAC3");
			DolbyStreamFlag = 2 ;
		}else if((audio_codec != null)&&(audio_codec.contains("DTS")) ){
			Log.i(TAG,"checkCurrentStreamIsDolby is DTS");
			DolbyStreamFlag = 3 ;
		}
		return DolbyStreamFlag;
		
	}
	 
}
