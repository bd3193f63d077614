/*
 * Splits the current yyyy-MM-dd HH:mm:ss timestamp into date (first ten characters) and time (from
 * index 11), then sends each through HttpUtils.submitGetData.
 */
package com.solbetro.roprocam.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SynDateAndTimeThread implements Runnable {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void run() {
		String date = sdf.format(new Date());
		String curDate = date.substring(0, 10);
		String curTime = date.substring(11);
		HttpUtils.submitGetData(HttpUtils.SynchronizeDate + curDate);
		HttpUtils.submitGetData(HttpUtils.SynchronizeTime + curTime);
	}

}
