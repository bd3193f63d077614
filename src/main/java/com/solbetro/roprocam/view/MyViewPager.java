package com.solbetro.roprocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, as the file pages do while files are selected.
 */
public class MyViewPager extends ViewPager {
	private boolean scrollble = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When off, touches are neither taken nor handled, so child views still get them.
		// setCurrentItem still turns pages.
		return scrollble && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollble && super.onInterceptTouchEvent(ev);
	}
}
