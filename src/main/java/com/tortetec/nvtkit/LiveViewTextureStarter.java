package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Starts the live view stream (reconnecting) in a TextureView, on the UI thread of its container.
 */
final class LiveViewTextureStarter extends LiveViewSurfaceStarter {
	LiveViewTextureStarter(FrameLayout container, Handler handler, TextureView view, View.OnLayoutChangeListener layoutListener) {
		// liveView true, surfaceView null: Util.movie_url plays on the TextureView.
		super(container, handler, true, null, view, layoutListener);
	}
}
