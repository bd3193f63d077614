/*
 * A CheckBox subclass that adds only its two constructors, so it keeps all of CheckBox's checked
 * state and behaviour. The constructor that takes an AttributeSet lets layouts inflate it.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The on/off switch of a settings row.
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context) {
		super(context);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
