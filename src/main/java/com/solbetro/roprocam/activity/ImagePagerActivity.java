/*
 * Displays a swipeable gallery of the image addresses passed in the launching intent, one
 * ImageView page for each address, with an "n/total" label that follows the selected page.
 * onCreate reads the array and makes sure the shared ImageLoader singleton is initialised before
 * any page asks it to load. It then attaches an inline PagerAdapter and a page listener. Both read
 * the images field, so it must be set before the adapter is attached.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garretro.trendvision.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows photos one page each: extra "dataArray" holds their addresses ("file://..."), extra
 * "dataPosition" the page to open at.
 */
public class ImagePagerActivity extends Activity {
	private String[] images;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// Only the first screen to get here configures the loader; later ones reuse its
		// configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
		}
		// The extra must be present, since getCount and showIndicator both read its length.
		images = getIntent().getStringArrayExtra("dataArray");
		indicator = (TextView) findViewById(R.id.pager_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, so an identity comparison is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The loader fetches and decodes the image asynchronously and fills the view when
				// it is ready.
				showImage(image, images[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// Without the extra, the pager opens at page 0.
		int position = getIntent().getIntExtra("dataPosition", 0);
		pager.setCurrentItem(position);
		// Called directly because selecting the page the pager is already on, such as position 0,
		// does not fire onPageSelected.
		showIndicator(position);
	}

	protected void showImage(ImageView image, String uri) {
		ImageLoader.getInstance().displayImage(uri, image);
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so position 2 of 5 images shows "3/5".
		indicator.setText((position + 1) + "/" + images.length);
	}
}
