package com.solbetro.roprocam.vo;

import android.graphics.Bitmap;

/**
 * A local picture in a grid: its file, its thumbnail and its selection state.
 */
public class BitmapEntity extends BitmapTempEntity {
	private Bitmap bitmap;
	/**
	 * Whether this picture is chosen; selectFlag only says whether the mark is drawn.
	 */
	private boolean select;
	/** True while the grid is in select mode and the mark is shown. */
	private boolean selectFlag;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
}
