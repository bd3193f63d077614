package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Starts the photo preview stream in a TextureView, on the UI thread of its container.
 */
final class PhotoCaptureTextureStarter extends LiveViewSurfaceStarter {
	PhotoCaptureTextureStarter(FrameLayout container, Handler handler, TextureView view, View.OnLayoutChangeListener layoutListener) {
		// liveView false, surfaceView null: Util.photo_url plays on the TextureView.
		super(container, handler, false, null, view, layoutListener);
	}
}
