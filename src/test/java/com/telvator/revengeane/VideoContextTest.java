package com.telvator.revengeane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.VideoView;

import example.AirHost;
import example.HostRunner;

import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(HostRunner.class)
public class VideoContextTest {
	private AirHost host;

	// Storage that fills up after the first write.
	public static class FullStorageActivity extends Activity {
		@Override
		public Context getBaseContext() {
			return new ContextWrapper(super.getBaseContext()) {
				@Override
				public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
					return new FileOutputStream(getFileStreamPath(name)) {
						@Override
						public void write(byte[] b, int off, int len) throws IOException {
							super.write(b, off, len);
							throw new IOException("storage full");
						}
					};
				}
			};
		}
	}

	private ViewGroup root() {
		return (ViewGroup) ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	// Robolectric shadows VideoView: the test plays the device's part (duration, progress, end).
	private VideoView play() throws Exception {
		assertTrue(host.call("PlayVideo", "video/intro.mp4").getAsBool());
		return (VideoView) ((ViewGroup) root().getChildAt(0)).getChildAt(0);
	}

	@Test
	public void playsControlsAndReports() throws Exception {
		host = new AirHost("com.telvator.revengeane.RevengeANE", "video");
		assertFalse(host.call("PlayVideo", "video/missing.mp4").getAsBool());

		// a copy that fails partway leaves no file behind
		VideoContext failing = new VideoContext();
		failing.attach(Robolectric.buildActivity(FullStorageActivity.class).setup().get(), null);
		assertFalse(failing.getFunctions().get("PlayVideo").call(failing, new FREObject[] { FREObject.newObject("video/intro.mp4") }).getAsBool());
		File copy = host.activity.getFileStreamPath("intro.mp4");
		assertFalse(copy.exists());

		// hiding the player before any video leaves PlayVideo free; the copy is private, as
		// Android 7 and later require
		host.call("HidePlayer");
		host.activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		VideoView view = play();
		assertEquals(2146, copy.length());
		ShadowVideoView video = shadowOf(view);
		assertEquals(copy.getAbsolutePath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertFalse(host.call("PlayVideo", "video/intro.mp4").getAsBool());
		video.setDuration(95500);
		assertEquals("95.0", host.call("GetVideoLength").toString());
		view.seekTo(12000);
		host.call("PauseVideo");
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		view.seekTo(0);
		host.call("ResumeVideo");
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(12000, host.call("GetCurrentPosition").getAsInt());
		host.call("HidePlayer");
		assertEquals(0, root().getChildCount());
		host.call("ShowPlayer");
		assertEquals(1, root().getChildCount());
		host.call("StopVideo");
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertEquals(0, root().getChildCount());
		assertEquals(0, host.call("GetCurrentPosition").getAsInt());

		shadowOf(play()).getOnCompletionListener().onCompletion(null);
		shadowOf(play()).getOnErrorListener().onError(null, 1, 0);
		AirHost.settle();
		assertEquals(0, root().getChildCount());
		assertEquals("PLAYBACK_DID_FINISH", host.events.get(0)[0]);
		assertEquals("PLAYBACK_NOT_AVAILABLE", host.events.get(1)[0]);
	}
}
