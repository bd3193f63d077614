/*
 * A horizontally scrolling row of text tabs kept in step with a ViewPager. setViewPager builds one
 * TextView per adapter page from its title, and a page listener recolours the tabs and redraws
 * them on each page change. onDraw paints a full-width underline, a thicker indicator under the
 * current tab and short dividers between tabs. Setters for values held by the tab views restyle
 * the tabs, while setters for values used only in drawing just invalidate.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab row over a ViewPager: one tab per page title, the current tab coloured and underlined;
 * tapping a tab turns to its page unless tab clicks are off.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private boolean shouldExpand = false;
	private boolean tabClick = true;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int textSize;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab container stretch to the strip's width, which expanded tabs need to share
		// it by weight.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; the indicator and dividers are drawn there.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Defaults of 2 dp indicator, 1 dp underline and 14 sp text are converted to pixels once;
		// at density 2 the indicator is 4 px.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabStyles();
				invalidate();
			}
		});
		// The tabs are rebuilt from the adapter on each call, so the pager must already have its
		// adapter with its final page count.
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With tab clicks off, taps are ignored, but the pager itself can still be
					// swiped.
					if (tabClick) {
						PagerSlidingTabStrip.this.pager.setCurrentItem(position);
					}
				}
			});
			tabsContainer.addView(tab, tabParams());
		}
		updateTabStyles();
	}

	private LinearLayout.LayoutParams tabParams() {
		// Expanded tabs get zero width and weight 1 and share the row equally; otherwise each tab
		// is as wide as its text.
		return shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Both text colours default to the same grey, so the current tab only stands out once
			// one of them is changed.
			tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setViewPager or when the adapter has no pages.
		if (pager == null || tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		// The indicator moves only when onPageSelected invalidates, so it jumps between tabs
		// rather than following a swipe.
		View current = tabsContainer.getChildAt(pager.getCurrentItem());
		paint.setColor(indicatorColor);
		canvas.drawRect(current.getLeft(), height - indicatorHeight, current.getRight(), height, paint);
		paint.setColor(dividerColor);
		// n tabs get n-1 dividers, each spanning the middle half of the height; a height of 48 px
		// draws from 12 to 36.
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, paint);
		}
	}

	/**
	 * Existing tabs get new layout params here; tabs built later pick up the flag through
	 * tabParams.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setLayoutParams(tabParams());
		}
	}

	public void setTabClick(boolean tabClick) {
		this.tabClick = tabClick;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * Takes pixels, unlike the sp-based default.
	 */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}
}
