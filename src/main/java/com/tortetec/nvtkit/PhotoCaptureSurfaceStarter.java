package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Starts the photo preview stream in a SurfaceView, on the UI thread of its container.
 */
final class PhotoCaptureSurfaceStarter extends LiveViewSurfaceStarter {
	PhotoCaptureSurfaceStarter(FrameLayout container, Handler handler, SurfaceView view, View.OnLayoutChangeListener layoutListener) {
		// liveView false: Util.photo_url plays in the SurfaceView, with textureView null.
		super(container, handler, false, view, null, layoutListener);
	}
}
