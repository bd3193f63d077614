package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tortetec.util.Util;

/**
 * Starts the photo preview stream in a TextureView, on the UI thread of its container.
 */
final class PhotoCaptureTextureStarter implements Runnable {
	private final FrameLayout container;
	private final Handler handler;
	private final TextureView view;
	private final View.OnLayoutChangeListener layoutListener;

	PhotoCaptureTextureStarter(FrameLayout container, Handler handler, TextureView view, View.OnLayoutChangeListener layoutListener) {
		this.container = container;
		this.handler = handler;
		this.view = view;
		this.layoutListener = layoutListener;
	}

	@Override
	public void run() {
		container.post(new Runnable() {
			@Override
			public void run() {
				VideoEngine.createPlayer(Util.photo_url, container, false, handler, null, view, layoutListener);
			}
		});
	}
}
