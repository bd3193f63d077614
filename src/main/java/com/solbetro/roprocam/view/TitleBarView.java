/*
 * A reusable title bar made of a left button, a centered title and a right button. Both
 * constructors inflate a shared layout into this view and cache its children before any setter can
 * run. The setters then change the text, visibility, margins and side images of those children.
 * The image setters scale each drawable to a fixed height in dp while keeping its aspect ratio,
 * and adjust the button margin at the same time.
 */
package com.solbetro.roprocam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.SystemMethod;

public class TitleBarView extends RelativeLayout {
	
	private View titleView;
	private Button btnLeft;
	private Button btnRight;
	private TextView tv_center;
	private RelativeLayout title_bar_layout;

	private Context mContext;
	private static final String TAG = "TitleBarView";

	public TitleBarView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	private void initView() {
		// With a non-null root, inflate attaches the layout as a child of this view and returns
		// the root, so titleView is this TitleBarView itself. Hiding titleView therefore hides the
		// whole bar.
		titleView = LayoutInflater.from(mContext).inflate(R.layout.common_title_bar, this);
		btnLeft = (Button) this.findViewById(R.id.title_btn_left);
		btnRight = (Button) this.findViewById(R.id.title_btn_right);
		tv_center = (TextView) this.findViewById(R.id.title_txt);
		title_bar_layout = (RelativeLayout) this.findViewById(R.id.title_bar_layout);
	}
	
	/**
	 * 设置title bar 位置
	 * @param topMageing
	 */
	
	public void setTitleTopMaging(int topMageing){
		// The cast requires title_bar_layout to sit inside a FrameLayout in the inflated layout;
		// any other parent type throws ClassCastException.
		FrameLayout.LayoutParams relayParams = (FrameLayout.LayoutParams) title_bar_layout.getLayoutParams();
		relayParams.topMargin = topMageing;
		title_bar_layout.setLayoutParams(relayParams);
	}

	/**
	 * 隐藏title_bar_common
	 */
	public void setViewGone() {
		this.titleView.setVisibility(View.GONE);
	}

	/**
	 * 显示title_bar_common
	 */
	public void setViewVisible() {
		this.titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题栏显示类型
	 * @param leftType
	 *            左边按钮visible/gone
	 * @param centerType
	 *            中间textview的visible/gone
	 * @param rightType
	 *            右边button的visible/gone
	 */
	public void setCommonTitle(int leftType, int centerType, int rightType) {
		// Each argument is one of the View visibility constants: VISIBLE, INVISIBLE or GONE.
		this.btnLeft.setVisibility(leftType);
		this.btnRight.setVisibility(rightType);
		this.tv_center.setVisibility(centerType);
	}

	/**
	 * 设置左按钮带有文字和图片
	 * 
	 * @param imgId
	 *            图片的ID号
	 * @param textId
	 *            文字的ID号
	 */
	public void setBtnLeft(int imgId, int textId) {
		Drawable btnleft = mContext.getResources().getDrawable(imgId);
		int height = SystemMethod.dip2px(mContext, 20);
		// Scales the width to the 20dp target height, keeping the aspect ratio. Multiplying before
		// dividing keeps integer precision: an image of 60x30 at density 2 gets height 40, so
		// width = 60*40/30 = 80.
		int width = btnleft.getIntrinsicWidth() * height / btnleft.getIntrinsicHeight();
		btnleft.setBounds(0, 0, width, height);
		this.btnLeft.setText(textId);
		this.btnLeft.setCompoundDrawables(btnleft, null, null, null);
	}
	
	public void setBtnLeft(int textId){
		this.btnLeft.setText(textId);
		// The text-only variant resets the left margin to 0, undoing the 20 px that
		// setBtnLeftImage sets.
		RelativeLayout.LayoutParams relayParams = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
		relayParams.leftMargin = 0;
		btnLeft.setLayoutParams(relayParams);
	}

	/**
	 * 设置左按钮带有文字
	 * 
	 * @param text
	 *            文字
	 */
	public void setBtnLeft(String text) {
		this.btnLeft.setText(text);
	}
	
	public void setBtnLeftImage(int imgId){
		
		RelativeLayout.LayoutParams relayParams = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
		// Margins are raw pixels, not dp, so the visible gap changes with screen density.
		relayParams.leftMargin = 20;
		btnLeft.setLayoutParams(relayParams);
		
		Drawable btnleftImage = mContext.getResources().getDrawable(imgId);
		int height = SystemMethod.dip2px(mContext, 25);
		int width = btnleftImage.getIntrinsicWidth() * height / btnleftImage.getIntrinsicHeight();
		btnleftImage.setBounds(0, 0, width, height);
		this.btnLeft.setCompoundDrawables(btnleftImage, null, null, null);
	}
	
	public void removeBtnLeftImage(){
		this.btnLeft.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 设置右按钮带文字
	 * 
	 * @param textId
	 *            文字资源id
	 */
	public void setBtnRight(int textId) {

		RelativeLayout.LayoutParams relayParams = (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
		// The right margin depends on the setter called last: 0 for a text resource, 20 for a
		// String and 30 for an image.
		relayParams.rightMargin = 0;
		btnRight.setLayoutParams(relayParams);

		this.btnRight.setText(textId);
	}
	
	/**
	 *  设置右按钮字符串
	 * @param text
	 */
	public void setBtnRightText(String text){
		
		RelativeLayout.LayoutParams relayParams = (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
		relayParams.rightMargin = 20;
		btnRight.setLayoutParams(relayParams);
		
		this.btnRight.setText(text);
	}

	/**
	 * 设置按钮文本为空
	 */
	public void setBtnRightEmpty() {
		this.btnRight.setText("");
		this.btnRight.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 设置右按钮带图片
	 * 
	 * @param imgId
	 *            图片资源id
	 */
	public void setBtnRightImage(int imgId) {
		
		RelativeLayout.LayoutParams relayParams = (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
		relayParams.rightMargin = 30;
		btnRight.setLayoutParams(relayParams);
		
		Drawable btnright = mContext.getResources().getDrawable(imgId);
		int height = SystemMethod.dip2px(mContext, 30);
		
		// Subtracts 20 px from both the width and the height after scaling. A square 48x48 image
		// at density 2 gives height 60, width 60 - 20 = 40 and a drawn height of 40.
		int width = btnright.getIntrinsicWidth() * height / btnright.getIntrinsicHeight() - 20;
		btnright.setBounds(0, 0, width, height - 20);
		this.btnRight.setCompoundDrawables(null, null, btnright, null);
	}
	
	public void removeBtnRightImage(){
		this.btnRight.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 设置标题栏居中textview文字
	 * 
	 * @param txtid
	 */
	public void setTitleText(int txtid) {
		this.tv_center.setText(txtid);
	}

	/**
	 * 设置标题栏居中textview文字
	 * 
	 * @param txt
	 */
	public void setTitleTextStr(String txt) {
		this.tv_center.setText(txt);
	}

	/**
	 * 设置左按钮的监听事件
	 * 
	 * @param listener
	 */
	public void setBtnLeftOnclickListener(OnClickListener listener) {
		this.btnLeft.setOnClickListener(listener);
	}

	/**
	 * 设置右按钮的监听
	 * 
	 * @param listener
	 */
	public void setBtnRightOnclickListener(OnClickListener listener) {
		this.btnRight.setOnClickListener(listener);
	}
	
	/**
	 * 清理资源
	 */
	public void destoryView() {
		// Only the texts are cleared; click listeners and compound drawables stay attached.
		this.btnLeft.setText(null);
		this.btnRight.setText(null);
		this.tv_center.setText(null);
	}

	@SuppressLint("NewApi")
	public void setPopWindow(PopupWindow popWindow, TitleBarView titleView){
	}
	
	
}
