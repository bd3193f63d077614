/*
 * Holds app-wide static state and helpers: connection flags, preference key names, device-type and
 * OEM codes, and assorted Android utilities. The OEM code in g_current_oem selects the storage
 * folder returned by getFileRootPath, and setValueToPrefrence and getValueFromPrefrence share one
 * private SharedPreferences file, so values written by one are read by the other. Other helpers
 * cover time formatting, the foreground check that reConnectBack uses to decide whether to finish
 * an activity, package version lookup, file copying, screen size, view layout and rounding, and
 * launching a system video player.
 */
package com.solbetro.roprocam.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garretro.trendvision.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
	public static int NNN = 1;
	/**
	 * Mutable statics shared across the app; every reader sees whatever the last writer stored.
	 */
	public static int connectId = -99999999;
	public static String connectSSID = "";
	public static boolean isDeviceConnect = false;


	/**
	 * These strings are preference key names, not stored values.
	 */
	public static String curDeviceSSIDPrefence = "curDeviceSSID";
	public static String curDeviceVersionPrefence = "curDeviceVersion";

	public static String supportGPSPrefence = "supportGPS";

	public static String pushIdPrefence = "pushServerDvId";
	public static String pushTokenPrefence = "googlePushToken";
	
	public static String lastDeviceTypePrefence = "lastDeviceType";
	public static String lastMediaTypePrefence = "lastMediaType";

	/**
	 * getFileRootPath tests these with ==, not as bit masks, so the hex ones are plain ints: 0x11
	 * is 17, 0x0100 is 256, 0x0110 is 272, and each must differ from every other code, including
	 * the decimal 1 and 16.
	 */
	public static int g_oem_fujida = 1;
	public static int g_oem_wonda = 16;
	public static int g_oem_streetstorm = 0x11;
	public static int g_oem_webvision = 0x0100;
	public static int g_oem_aguri = 0x0101;
	public static int g_oem_marubox = 0x0110;
	public static int g_oem_axper = 0x0111;
	public static int g_oem_incar = 0x1000;
	public static int g_oem_muben = 0x1001;
	
	public static int g_oem_carcam = 0x1010;
	public static int g_oem_trendvision = 0x1011;
    
	/**
	 * Changing this single value switches the folder returned by getFileRootPath; with this
	 * setting it yields "/TVConnect/".
	 */
	public static int g_current_oem = g_oem_trendvision;

	public static boolean isLogcatMode = false;
	public static boolean g_bNeedEnterPlayback = false;
	
	public static int LuDeviceType_none = 0, LuDeviceType_nvt = 1, LuDeviceType_hisi = 2;
	/**
	 * Starts as LuDeviceType_none (0).
	 */
	public static int g_deviceType = LuDeviceType_none;

    /**
     * ARGB colour int; the leading 0xff byte is full opacity.
     */
    public static int carcamTheamColor=0xffff8200;

	public static void main(String[] args) {
	}

    public static String getFileRootPath() {
        // The local copy shadows the field with the same value; a code matching no branch returns
        // an empty path.
        int g_current_oem = Utils.g_current_oem;
        String path="";
        if(g_current_oem == Utils.g_oem_fujida){
            path="/Fujida/";
        }
        else if(g_current_oem == Utils.g_oem_wonda){
            path="/DashGoPush/";
        }
        else if(g_current_oem == Utils.g_oem_streetstorm){
            path="/streetstorm/";
        }
        else if(g_current_oem == Utils.g_oem_webvision){
            path="/webvision/";
        }
        else if(g_current_oem == Utils.g_oem_aguri){
            path="/aguri/";
        }
        else if(g_current_oem == Utils.g_oem_marubox){
            path="/MARUBOX/";
        }
        else if(g_current_oem == Utils.g_oem_axper){
            path="/Axper/";
        }
        else if(g_current_oem == Utils.g_oem_incar){
            path="/incar/";
        }
        else if(g_current_oem == Utils.g_oem_muben){
            path="/muben/";
        }
        else if(g_current_oem == Utils.g_oem_carcam){
            path="/carcam/";
        }else if (g_current_oem == Utils.g_oem_trendvision){
            path="/TVConnect/";
        }
        return path;
    }
	public static String getCurrentTime(String format) {
		// Uses the device's default locale, so digits and month names follow the current system
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		Date date = new Date();
		return sdf.format(date);
	}

	public static String getCurrentTime() {
		// Note the two spaces between date and time in this default pattern.
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}

	public static void setValueToPrefrence(Context con, String key, String value) {

		// Both preference helpers open the same private file named DashGoPush, which is what lets
		// the getter read what this setter stored.
		SharedPreferences mPreferences = con.getSharedPreferences("DashGoPush", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();

		editor.putString(key, value);
		// commit writes synchronously before returning; its success flag is ignored.
		editor.commit();

	}

	public static String getValueFromPrefrence(Context con, String key) {

		SharedPreferences mPreferences = con.getSharedPreferences("DashGoPush", Context.MODE_PRIVATE);
		// A missing key yields an empty string, never null.
		return mPreferences.getString(key, "");
	}

	public static void alertDownloadingDialog(Context context, DialogInterface.OnClickListener listener) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.notice_dialog, null);

		TextView tv1 = (TextView) view.findViewById(R.id.dialog_title1);

		tv1.setText(context.getResources().getString(R.string.downloadIng));

		// The cancel label sits on the positive button with no listener, so it only dismisses;
		// confirm is on the negative button and runs the caller's listener.
		new AlertDialog.Builder(context).setTitle(null).setView(view)
				.setPositiveButton(context.getResources().getString(R.string.cancel), null)
				.setNegativeButton(context.getResources().getString(R.string.confirm), listener).show();

	}

	public static void reConnectBack(Activity context) {
		// Only finishes the activity when the app process is not in the foreground.
		if (!isAppOnForeground(context))
		{
			context.finish();
		}

	}

	
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// No process list counts as not in the foreground.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		// Stays null if the lookup throws, and that null is returned.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}
	
	public static void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source does nothing and creates no target file.
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				// Copies in 1444-byte chunks, printing the running byte total after each chunk.
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; //字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			// Any error is printed and swallowed, so callers get no signal of failure.
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}
	
	public static int getScreenWidth(Context context) {
		WindowManager mWindowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics reports the full display size, including areas taken by system bars.
		mWindowMgr.getDefaultDisplay().getRealMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		WindowManager mWindowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowMgr.getDefaultDisplay().getRealMetrics(metrics);
		return metrics.heightPixels;
	}
	
	
	public static void setViewFLayout(float x, float y, float width, float height, View view) {

		if(view==null)
			return;

		// Float arguments are cast to int, truncating toward zero: x of 10.9 becomes a 10 px left
		// margin.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) width, (int) height);
		fl.setMargins((int) x, (int) y, 0, 0);

		// These params carry the margins, so the position only applies when the parent is a
		// FrameLayout.
		view.setLayoutParams(fl);
	}
	
	public static void setRadius(final int margin, final int strokeWidth, final int color,final float radius, View v) {
		if(v==null)
			return;

		GradientDrawable myGrad = new GradientDrawable();
		// The drawable gives the rounded stroke; on API 21+ the outline clip also cuts the view's
		// content to the same radius.
		myGrad.setCornerRadius(radius);
		myGrad.setStroke(strokeWidth, color);
		v.setBackground(myGrad);
		if (Build.VERSION.SDK_INT >= 21) {
			ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					// Computed at outline time from the view's current size, so the clip follows
					// later resizes.
					outline.setRoundRect(0 , 0, view.getWidth()  , view.getHeight(),  radius);
				}
			};
			v.setOutlineProvider(viewOutlineProvider);
			v.setClipToOutline(true);
		}
	}
	
	public static void playVideoBySystem(String url,Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces all flags, leaving only read permission for the receiving app.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(url);
        Uri uri;
        //判断版本是否在7.0以上
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // The authority is the package name plus ".fileprovider", which must match a provider
            // declared for this app.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "video/*");
        // startActivity throws ActivityNotFoundException if no installed app handles video.
        context.startActivity(intent);
    }
}
