/*
 * Builds a content URI for one fixed file, starts an ACTION_VIEW intent for it with read access
 * granted, and plays the same URI in the layout's VideoView. onStart sets the URI and starts
 * playback, onPause saves the position and stops, and onResume seeks back to that position, then
 * clears it.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.garretro.trendvision.R;

import java.io.File;

/**
 * This screen hands a fixed file path to an external viewer through an ACTION_VIEW intent, and
 * plays it in its own VideoView as well.
 */
public class VideoViewDemo extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
	public static final String TAG = "VideoPlayer";
	/**
	 * -1 means no position is saved.
	 */
	private int mPositionWhenPaused = -1;

	private VideoView mVideoView;

	private Uri mUri;
	private MediaController mMediaController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		// A fixed file under external storage, handed on through the file provider.
		String fileName = Environment.getExternalStorageDirectory() + "/rorocam/Videos/2015_0712_221822_004A.MOV";
		
		mUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(fileName));
		// setAction below replaces the action given here, so the intent sent is a plain
		// ACTION_VIEW.
		Intent intent = new Intent("com.cooliris.media.MovieView");
		intent.setAction(Intent.ACTION_VIEW);
		// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		intent.setDataAndType(mUri, "video/quicktime");
		startActivity(intent);
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Closes this screen when the media player reports completion.
		finish();
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		return false;
	}

	@Override
	public void onStart() {
		// onStart runs before onResume, so playback restarts from the beginning and onResume then
		// seeks to any saved position.
		mVideoView.setVideoURI(mUri);
		mVideoView.start();
		super.onStart();
	}

	@Override
	public void onPause() {
		// The position is read before stopPlayback, which releases the player.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		Log.d(TAG, "OnStop: mPositionWhenPaused = " + mPositionWhenPaused);
		Log.d(TAG, "OnStop: getDuration  = " + mVideoView.getDuration());
		super.onPause();
	}

	@Override
	public void onResume() {
		// Seeks only when onPause saved a position, then resets it so it is used once.
		if (mPositionWhenPaused >= 0) {
			mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}
		super.onResume();
	}
}
