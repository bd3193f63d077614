package com.solbetro.roprocam.activity;

import android.widget.ImageView;

import com.garretro.trendvision.R;

/**
 * The photo pager of the camera's photo list: its pages follow the list's rows, and a row whose
 * photo is not downloaded ("NOIMAGE") shows the no-picture mark.
 */
public class ImagePager2Activity extends ImagePagerActivity {
	@Override
	protected void showImage(ImageView image, String uri) {
		// "NOIMAGE" marks a row whose photo is not downloaded. It still gets a page, so page
		// positions stay aligned with the list rows.
		if ("NOIMAGE".equals(uri)) {
			image.setImageResource(R.mipmap.picture_no);
		} else {
			super.showImage(image, uri);
		}
	}
}
