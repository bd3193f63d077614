package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tortetec.util.Util;

/**
 * Starts the live view stream (reconnecting) in a SurfaceView, on the UI thread of its container.
 * The other starters are this one with a TextureView or with the photo stream (not reconnecting).
 */
class LiveViewSurfaceStarter implements Runnable {
	private final FrameLayout container;
	private final Handler handler;
	private final boolean liveView;
	private final SurfaceView surfaceView;
	private final TextureView textureView;
	private final View.OnLayoutChangeListener layoutListener;

	LiveViewSurfaceStarter(FrameLayout container, Handler handler, SurfaceView view, View.OnLayoutChangeListener layoutListener) {
		// Live view in a SurfaceView, with textureView null.
		this(container, handler, true, view, null, layoutListener);
	}

	LiveViewSurfaceStarter(FrameLayout container, Handler handler, boolean liveView, SurfaceView surfaceView,
			TextureView textureView, View.OnLayoutChangeListener layoutListener) {
		this.container = container;
		this.handler = handler;
		this.liveView = liveView;
		this.surfaceView = surfaceView;
		this.textureView = textureView;
		this.layoutListener = layoutListener;
	}

	@Override
	public void run() {
		// Posted to the container's thread because the player is built with its views; run()
		// itself may be called from any thread.
		container.post(new Runnable() {
			@Override
			public void run() {
				// The URL is read when the post runs, so links that InitRunnable stored before
				// then are used.
				VideoEngine.createPlayer(liveView ? Util.movie_url : Util.photo_url, container, liveView, handler,
						surfaceView, textureView, layoutListener);
			}
		});
	}
}
