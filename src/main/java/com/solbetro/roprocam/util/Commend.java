package com.solbetro.roprocam.util;

import android.content.Context;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.hisi.LuHisiDeviceParamModel;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the pages: the camera's setting options (the index of an option is the
 * value its command sends), the HiSi capability models, the local files picked for deletion, and
 * the flags that tell the local pages to reload after a download.
 */
public class Commend {
	/** Video resolution, cmd 2002. */
	public static List<GraphicItem> recordResolutiondatalist = new ArrayList<GraphicItem>();
	/** Photo resolution, cmd 1002. */
	public static List<GraphicItem> photoResolutiondatalist = new ArrayList<GraphicItem>();
	/** Loop recording length, cmd 2003. */
	public static List<GraphicItem> cycleRecord = new ArrayList<GraphicItem>();
	/** G-sensor sensitivity, cmd 2011. */
	public static List<GraphicItem> HS_Gsensor = new ArrayList<GraphicItem>();
	/** Camera menu language, cmd 3008. */
	public static List<GraphicItem> languageList = new ArrayList<GraphicItem>();

	/**
	 * These are null until assigned; this class never sets them.
	 */
	public static LuHisiDeviceParamModel gsensorModel;
	public static LuHisiDeviceParamModel cycleModel;

	public static ArrayList<String> deleteFileList = new ArrayList<String>();

	public static boolean fresh_Local_Image = false;
	public static boolean fresh_Local_Video = false;
	public static boolean fresh_Local_Locked = false;

	/** Builds the option lists with this context's texts. */
	public static void init(Context context) {
		// The order must match the camera's numbering, because the index is the value sent:
		// "1080P" is 0 and "720P" is 1.
		recordResolutiondatalist = items("1080P", "720P");
		photoResolutiondatalist = items("12M", "8M", "5M");
		String min = context.getString(R.string.min);
		cycleRecord = items("1 " + min, "3 " + min, "5 " + min);
		HS_Gsensor = items(context.getString(R.string.dev_setting_level_close), context.getString(R.string.dev_setting_level_low),
				context.getString(R.string.dev_setting_level_medium), context.getString(R.string.dev_setting_level_high));
		// The language names are written in their own scripts, so they are not taken from this
		// context.
		languageList = items("English", "简体中文", "Русский", "Tiếng Việt");
	}

	private static List<GraphicItem> items(String... names) {
		List<GraphicItem> list = new ArrayList<GraphicItem>();
		for (String name : names) {
			list.add(new GraphicItem(name));
		}
		return list;
	}
}
