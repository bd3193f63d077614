/*
 * Hosts three file tabs in a ViewPager driven by a PagerSlidingTabStrip: page 0 holds videos, page
 * 1 images and page 2 locked files. The owner calls setSelect, selectAll, setCancer and
 * deleteAfterNotify, and currPageIndex routes each call to the fragment on the page now shown.
 * Three flags record which pages are in select mode. Note that frag1Select tracks the image page
 * (1) and frag2Select the video page (0). When the user moves to another page, any other page
 * still in select mode is cancelled and message 1 is sent to mainHander.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.view.PagerSlidingTabStrip;

public class Fragment2 extends Fragment {
	//碎片实例
	private LocalImageFrag imageFragment = new LocalImageFrag();
	private LocalVideoFrag videoFragment = new LocalVideoFrag();
	private LocalLockedFrag lockedFragment = new LocalLockedFrag();
	//当前页索引
	public int currPageIndex = 0;
	//屏幕适配对象
	private DisplayMetrics dm;
	//导航菜单控制器
	private PagerSlidingTabStrip tabs;
	//左右滑动布局
	private ViewPager pager;
	//位置是否选中
	private boolean frag1Select = false;
	/**
	 * frag2Select belongs to videoFragment on page 0 and frag3Select to lockedFragment on page 2.
	 */
	private boolean frag2Select = false;
	private boolean frag3Select = false;
	//Activity对象
	private Context context;
	//主线程Handler
	private Handler mainHander;
	public Fragment2(){
		// made again by the system, the fragment has no owner to tell: its messages are dropped
		mainHander = new Handler();
	}
	@SuppressLint("ValidFragment")
	public Fragment2(Handler mainHandler){
		// The owner's handler gets message 1 each time a swipe cancels a page's select mode.
		this.mainHander = mainHandler;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Log.i("Fragment2", "onCreateView");
		View view = inflater.inflate( R.layout.localfile_layout, container,
                false);
		// Must be set before the pager adapter is built, because the adapter's titles read it
		// during construction.
		context = view.getContext();
		pager = (ViewPager) view.findViewById(R.id.pagersssss);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabsssssssssssss);
		dm = getResources().getDisplayMetrics();
		// The pager uses the hosting activity's support fragment manager, not this fragment's
		// child manager.
		pager.setAdapter(new MyPagerAdapter(((FragmentActivity) view.getContext()).
				getSupportFragmentManager()));
		// A limit of 3 on each side keeps all three pages alive, so the fragment references held
		// here stay attached.
		pager.setOffscreenPageLimit(3);
		/*
		 * pager的缓存
		 */
		
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new pageChangeListener());
		setTabsValue();
		return view;
	}
	//当前页进入选择状态
	public void setSelect(){
		// Index 0 maps to the video fragment and its flag frag2Select, and index 1 to the image
		// fragment and frag1Select.
		if (currPageIndex == 0) {
			videoFragment.setSelect();
			frag2Select = true;
		} else if(currPageIndex == 1){
			imageFragment.setSelect();
			frag1Select = true;
		}
		else if(currPageIndex == 2){
			lockedFragment.setSelect();
			frag3Select = true;
		}
	}
	public void refreshImgeList() {
	}
	//取消
	public void setCancer() {
		if (currPageIndex == 0) {
			videoFragment.setCancer();
			frag2Select = false;
		} else if(currPageIndex == 1){
			imageFragment.setCancer();
			frag1Select = false;
		}
		else if(currPageIndex == 2){
			lockedFragment.setCancer();
			frag3Select = false;
		}
		
	}
	//全选
	public void selectAll() {
		// The same index-to-fragment mapping as setSelect; each call also marks that page as being
		// in select mode.
		if (currPageIndex == 0) {
			videoFragment.setSelectAll();
			frag2Select = true;
		} else if (currPageIndex == 1) {
			imageFragment.setSelectAll();
			frag1Select = true;
		}else if(currPageIndex == 2){
			lockedFragment.setSelectAll();
			frag3Select = true;
		}
	}
	//删除之后的 删除文件后的调用初始化
	public void deleteAfterNotify() {
		if (currPageIndex == 0) {
			videoFragment.deleteUpdate();
		} else if (currPageIndex == 1) {
			imageFragment.deleteUpdate();
		}else if(currPageIndex == 2){
			lockedFragment.deleteUpdate();
		}
		// The shared static delete list is emptied after the current page has updated, so the next
		// delete starts from nothing.
		Commend.deleteFileList.clear();
	}
	//不去选中的
	public void initSelct(){
		// Clears select mode on every flagged page, whichever page is shown.
		if(frag1Select){
			imageFragment.setCancer();
		    frag1Select = false;
		}
		if(frag2Select){
			videoFragment.setCancer();
			frag2Select = false;
		}
		if(frag3Select){
			lockedFragment.setCancer();
			frag3Select = false;
		}
	}
	//左右滑动事件
	class pageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int index) {
			currPageIndex = index;
			switch (index) {
			case 0:
				// Example: with the image page in select mode, moving to page 0 sends message 1,
				// cancels that page and clears frag1Select; a page that is not flagged sends
				// nothing.
				if (imageFragment != null && frag1Select) {
					mainHander.sendEmptyMessage(1);
					imageFragment.setCancer();
					frag1Select = false;
				}
				if (lockedFragment != null && frag3Select) {
					mainHander.sendEmptyMessage(1);
					lockedFragment.setCancer();
					frag3Select = false;
				}
				break;
			case 1:
				if (videoFragment != null && frag2Select) {
					mainHander.sendEmptyMessage(1);
					videoFragment.setCancer();
					frag2Select = false;
				}
				if (lockedFragment != null && frag3Select) {
					mainHander.sendEmptyMessage(1);
					lockedFragment.setCancer();
					frag3Select = false;
				}
				break;
			case 2:
				if (imageFragment != null && frag1Select) {
					mainHander.sendEmptyMessage(1);
					imageFragment.setCancer();
					frag1Select = false;
				}
				if (videoFragment != null && frag2Select) {
					mainHander.sendEmptyMessage(1);
					videoFragment.setCancer();
					frag2Select = false;
				}
				break;

			}
		}

	}
	//对碎片加载
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Built in a field initializer, which runs inside the constructor after super(fm). Their
		 * order fixes the tab order, and their count of three is what getCount returns.
		 */
		private final String[] titles = {
				context.getResources().getString(R.string.video_library),
				context.getResources().getString(R.string.image_library),
				context.getResources().getString(R.string.lock_library) };

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the held instances so that calls routed by currPageIndex reach the fragments
			// the pager actually shows; a new one is created only if the field is null.
			switch (position) {
			case 0:
				if (videoFragment == null) {
					videoFragment = new LocalVideoFrag();
				}
				return videoFragment;
			case 1:
				if (imageFragment == null) {
					imageFragment = new LocalImageFrag();
				}
				return imageFragment;
			case 2:
				if (lockedFragment == null) {
					lockedFragment = new LocalLockedFrag();
				}
				return lockedFragment;
			}

			// Reached only for a position outside 0 to 2, which the pager does not request because
			// getCount is 3.
			return null;
		}

	}

	private void setTabsValue() {
		//让各Tab平分宽度
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);//设置 每个卡门隔开的颜色 这里设置为透明色 
		// 设置Tab 底边栏的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度指示栏
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
	
		// Sizes are converted to pixels with the screen metrics, and the cast truncates. For
		// example, at density 2.0 the 4dp indicator becomes 8 px, and at a scaled density of 2.0,
		// 16sp becomes 32.
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#45c01a"));
		tabs.setSelectedTextColor(Color.parseColor("#45c01a"));
		// 0 passes no background resource, so the tabs draw without a background.
		tabs.setTabBackground(0);//无背景
		tabs.setAllCaps(false);//小写
	}

}
