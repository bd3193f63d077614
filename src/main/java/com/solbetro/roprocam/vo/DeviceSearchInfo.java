/*
 * Package-private fields pair an icon view and a label view with a checked flag.
 */
package com.solbetro.roprocam.vo;

import android.widget.ImageView;
import android.widget.TextView;

public class DeviceSearchInfo {
    ImageView icon;
    TextView label;
    boolean checked = false;
}
