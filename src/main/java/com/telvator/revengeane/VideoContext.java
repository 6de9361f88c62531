/*
 * Native extension context that plays a bundled video over the activity and reports back through
 * status events. PlayVideo copies the named asset into private app storage when needed, then play
 * adds a FrameLayout holding a lazily built VideoView to the root container and starts it.
 * onPrepared and onVideoSizeChanged then size the view. Completion, error and stop each remove the
 * container and drop the view, player and container references. That lets a later PlayVideo run,
 * because isVideoLoaded only checks whether a VideoView exists.
 */
package com.telvator.revengeane;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class VideoContext extends FREContext implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,  MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {
	
	/**
	 * Created on first use by getVideoView and nulled by cleanupPlayer.
	 */
	private VideoView _videoView = null;
	private ViewGroup _videoContainer = null;
	/**
	 * Milliseconds saved by pause for resume to seek to; cleanupPlayer resets it to 0.
	 */
	private int _videoCurrentPosition = 0;
	/**
	 * Set only in onPrepared, so it stays null until a video is prepared.
	 */
	private MediaPlayer _mediaPlayer = null;

	public final class InitFunction implements FREFunction {  
		
		/**
		 * Registered as "Init" but does no setup; the views are built lazily on first play.
		 */
		public final FREObject call(FREContext context, FREObject[] args) {  
			return null;  
		}
		
	} 	
	
	public final class PlayVideo implements FREFunction {
		
		/**
		 * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
		 */
		private static void copyFile(InputStream in, OutputStream out) throws IOException {
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
		}
		
		public final FREObject call(FREContext context, FREObject[] args) {
			
			Boolean result = false;
			
			try{
				String videoName = args[0].getAsString();
				VideoContext videoContext = (VideoContext)context;
				
				// Only one video at a time: while a VideoView exists the call returns false and
				// leaves the current playback alone.
				if(videoContext.isVideoLoaded() == true)
				{
					result = false;
				}
				else
				{
					// For "videos/intro.mp4" the loop ends with lastSlashIndex 7, giving
					// "intro.mp4"; a name with no '/' keeps index 0 and the whole name.
					int lastSlashIndex = 0;
					int slashIndex = videoName.indexOf("/");
					
					// Find the file name after the last '/'
					while(slashIndex >= 0)
					{
						lastSlashIndex = slashIndex + 1;
						slashIndex = videoName.indexOf("/", lastSlashIndex);
					}
					
					String videoFileName = videoName.substring(lastSlashIndex);
					Log.i("VideoContext", "Video File Name: " + videoFileName);
						
					Context baseContext = context.getActivity().getBaseContext();
					// The copy lives in the app's private files directory under the bare file name
					// only.
					String videoPath = baseContext.getFileStreamPath(videoFileName).getAbsolutePath();
					Log.i("VideoContext", "Destination Video File Path: " + videoPath);
					File videoFile = new File(videoPath);
					
					// The asset is copied only when no file of that name exists yet; an existing
					// file is reused as is.
					if(!videoFile.exists())
					{
						Log.i("VideoContext", "Video doesnt exist, need to create one");
						try (InputStream in = baseContext.getAssets().open(videoName);
								OutputStream out = baseContext.openFileOutput(videoFileName, Context.MODE_PRIVATE)) {
							copyFile(in, out);
							out.flush();
						} catch (IOException e) {
							// A partial copy would pass for the whole video on the next call.
							videoFile.delete();
							throw e;
						}
					}

					Log.i("VideoContext", "Playing Video: " + videoFileName);
					
					// play always returns true, so false comes only from an already loaded video
					// or an exception.
					result = videoContext.play(videoPath);
				}
				
			}catch(Exception e){
				e.printStackTrace();
				result = false;
			}
			
			FREObject retVal = null;
			
			try {
				// If this fails on the wrong thread, null is returned instead of a Boolean.
				retVal = FREObject.newObject(result);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
			
			return retVal;
		}
	}
	
	public final class StopVideo implements FREFunction {
		
		public final FREObject call(FREContext context, FREObject[] args) {
			
			VideoContext ctx = (VideoContext)context;
			ctx.stop();
			
			return null;
		}
	}
	
	public final class PauseVideo implements FREFunction {
		
		public final FREObject call(FREContext context, FREObject[] args) {
			
			VideoContext ctx = (VideoContext)context;
			ctx.pause();
			
			return null;
		}
	}
	
	public final class ResumeVideo implements FREFunction {
		
		public final FREObject call(FREContext context, FREObject[] args) {
			
			VideoContext ctx = (VideoContext)context;
			ctx.resume();
			return null;
		}
	}
	
	public final class GetCurrentPosition implements FREFunction {
		
		public final FREObject call(FREContext context, FREObject[] args) {
			
			FREObject retVal = null;
			
			try {
				// Milliseconds from the VideoView, or 0 when nothing is loaded.
				retVal = FREObject.newObject(((VideoContext)context).getCurrentPosition());
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
			
			return retVal;
			
		}
	}

	public final class GetVideoLength implements FREFunction {
		
		public final FREObject call(FREContext context, FREObject[] args) {
			
			FREObject retVal = null;
			
			try {
				// Whole seconds, because getVideoLength divides milliseconds as integers.
				retVal = FREObject.newObject(((VideoContext)context).getVideoLength());
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
			
			return retVal;
		}
	}
	
	public final class ShowPlayer implements FREFunction {
		
		public final FREObject call(FREContext context, FREObject[] args) {
			
			VideoContext ctx = (VideoContext)context;
			ctx.showPlayer();
			return null;
		}
	}
	
	public final class HidePlayer implements FREFunction {
		
		public final FREObject call(FREContext context, FREObject[] args) {
			
			VideoContext ctx = (VideoContext)context;
			ctx.hidePlayer();
			return null;
		}
	}

	private ViewGroup getRootContainer()
	{
		// The first child of the activity's content view must be a ViewGroup, or the cast fails.
		ViewGroup content = (ViewGroup)this.getActivity().findViewById(android.R.id.content);
		return (ViewGroup)content.getChildAt(0);
	}
	    
	/**
	 * Only drops listeners and references; it neither stops playback nor removes the container, so
	 * callers hide first.
	 */
	private void cleanupPlayer()
	{
		_videoCurrentPosition = 0;
		
		if(_mediaPlayer != null)
		{
			_mediaPlayer.setOnVideoSizeChangedListener(null);
			_mediaPlayer = null;
		}
		
		if(_videoView != null)
		{
			_videoView.setOnCompletionListener(null);
			_videoView.setOnPreparedListener(null);
			_videoView.setOnErrorListener(null);
			_videoView = null;
		}
		
		if(_videoContainer != null){
			_videoContainer = null;
		}
	}
	
	private View getVideoView()
	{
		if(_videoView == null)
		{
			_videoView = new VideoView(this.getActivity());
			// Puts the video surface above the window's other content.
			_videoView.setZOrderOnTop(true);
			_videoView.setOnCompletionListener(this);
			_videoView.setOnPreparedListener(this);
			_videoView.setOnErrorListener(this);
		}
			
		return _videoView;
	}
	
	private ViewGroup getVideoContainer()
	{
		if(_videoContainer == null){
			// Built once per playback and wrapping the current VideoView at full size;
			// cleanupPlayer discards both together.
			_videoContainer = new FrameLayout (this.getActivity());
			View videoView = getVideoView();
			_videoContainer.addView(videoView, new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		
		return _videoContainer;
	}
	
	/**
	 * The keys are the names the AIR side uses to call each function.
	 */
	public final Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("PlayVideo", new PlayVideo());
		functionMap.put("StopVideo", new StopVideo());
		functionMap.put("PauseVideo", new PauseVideo());
		functionMap.put("ResumeVideo", new ResumeVideo());
		functionMap.put("GetCurrentPosition", new GetCurrentPosition());
		functionMap.put("GetVideoLength", new GetVideoLength());
		functionMap.put("ShowPlayer", new ShowPlayer());
		functionMap.put("HidePlayer", new HidePlayer());
		functionMap.put("Init", new InitFunction());
		return functionMap;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Hiding must come first: after cleanup, hidePlayer no longer holds the shown container.
		hidePlayer();
		cleanupPlayer();
		
		dispatchStatusEventAsync("PLAYBACK_DID_FINISH", "OK");
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		hidePlayer();
		cleanupPlayer();
		
		Log.e("VideoContext", "Error What: " + what);
		Log.e("VideoContext", "Error extra: " + extra);
		
		dispatchStatusEventAsync("PLAYBACK_NOT_AVAILABLE", "OK");
		
		// Returning false reports that the error was not fully handled here.
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
		if(mp == null)
		{
			return;
		}
		
		Log.i("VideoContext", "Updating video size");
		
		// The dimensions are read back from the player, not taken from the width and height
		// arguments.
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		
		ViewGroup rootContainer = this.getRootContainer();
		ViewGroup videoContainer = this.getVideoContainer();

		int maxVideoWidth = rootContainer.getWidth();
		int maxVideoHeight = rootContainer.getHeight();
		
		// Height of the video when scaled to the full screen width
		int scaledVideoHeight = (int)((double)maxVideoWidth/(double)videoWidth * (double)videoHeight);
			
		double vidToScreenRatio = (double)scaledVideoHeight/(double)maxVideoHeight;
		
		// Shrink the view if the scaled video would take more than 90% of the screen height
		final double vidToScreenMax = 0.90;
		// On a 1920x1080 root, a 1280x720 video scales to height 1080 and ratio 1.0, so both
		// bounds shrink by 0.9 to 1728x972; the compound assignment truncates to int.
		if(vidToScreenRatio > vidToScreenMax)
		{
			maxVideoWidth *= (vidToScreenMax / vidToScreenRatio);
			maxVideoHeight *= (vidToScreenMax / vidToScreenRatio);
		}
		
		// The bounds are the root size, possibly reduced, pinned to the top of the container.
		videoContainer.updateViewLayout(getVideoView(), new FrameLayout.LayoutParams (maxVideoWidth, maxVideoHeight, Gravity.TOP));
		_videoView.invalidate();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		Log.i("VideoContext", "Updating video sizing");
		// Kept so cleanupPlayer can detach the size listener registered next.
		_mediaPlayer = player;
		player.setOnVideoSizeChangedListener(this);
		
		int videoWidth = player.getVideoWidth();
		int videoHeight = player.getVideoHeight();
		// Sizing is applied now only if both dimensions are known; otherwise it waits for a later
		// size callback.
		if (videoWidth > 0 && videoHeight > 0)
		{
			onVideoSizeChanged(_mediaPlayer, videoWidth, videoHeight);
		}
	}

	/**
	 * Playback functions
	 */
	
	public final boolean play(String movie)
	{
		Log.i("VideoContext", "Playing Video: " + movie);
		// showPlayer creates the VideoView through getVideoContainer, so _videoView is non-null on
		// the next two lines.
		showPlayer();

		_videoView.setVideoPath(movie);
		// VideoView defers this start until the media is prepared.
		_videoView.start();
		
		return true;
	}


	public final Boolean isVideoLoaded()
	{
		// True from the first play until stop, completion or error clears the view, including
		// while paused.
		return _videoView != null;
	}
	
	public final int getCurrentPosition()
	{
		if(_videoView != null)
		{
			return _videoView.getCurrentPosition();
		}
		
		return 0;
	}
	
	public final double getVideoLength()
	{
		if (_videoView != null)
		{
			// Integer division, so 90500 ms gives 90.0; a duration of -1 before preparation gives
			// 0.
			return _videoView.getDuration()/1000;
		}
		
		return 0;
	}
	
	/**
	 * GUI functions 
	 */
	
	public final void showPlayer()
	{
		Log.i("VideoContext", "Showing Player");
	
		ViewGroup rootContainer = this.getRootContainer();
		ViewGroup videoContainer = this.getVideoContainer();
		// A view can have only one parent, so showPlayer must not run again before hidePlayer
		// removes the container.
		rootContainer.addView(videoContainer, new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}
	
	public final void hidePlayer()
	{
		Log.i("VideoContext", "Hiding Player");
		// With no container, this only logs.
		if(_videoContainer != null)
			this.getRootContainer().removeView(_videoContainer);
	}
	
	public final void stop()
	{
		// Does nothing when no video is loaded.
		if(_videoView != null)
		{
			_videoView.stopPlayback();
			hidePlayer();
			cleanupPlayer();
		}
	}
	
	public final void pause()
	{
		// The position is saved before pausing so resume can seek back to it.
		if(_videoView != null && _videoView.canPause())
		{
			Log.i("VideoContext", "Pausing Video");
			_videoCurrentPosition = getCurrentPosition();
			_videoView.pause();
		}
	}
	
	public final void resume()
	{
		if(_videoView != null)
		{	
			Log.i("VideoContext", "Resuming Video");
			// Seeks to the position saved by the last pause since setup, or 0 if there was none.
			_videoView.seekTo(_videoCurrentPosition);
			_videoView.start();
		}
	}
	
	public final void dispose() {
		// Disposing the context stops playback and removes any shown video.
		stop();
	}

	
}
