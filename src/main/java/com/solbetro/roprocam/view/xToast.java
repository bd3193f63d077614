/*
 * Builds short-duration toasts from either a string resource id, resolved through the application
 * context, or literal text; callers must still call show().
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.widget.Toast;

public class xToast {
	public static Toast makeText(Context context, int text){
		return Toast.makeText(context, context.getApplicationContext().getString(text), Toast.LENGTH_SHORT);
	}
	public static Toast makeText(Context context, String text){
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
