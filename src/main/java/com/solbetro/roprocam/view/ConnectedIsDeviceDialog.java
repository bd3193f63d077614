/*
 * Builds a confirm/cancel dialog from the dialog_isdevicewifi layout, with an optional image, and
 * asks for right-edge gravity on its window. The Builder stores labels, an image resource id and
 * listeners through chainable setters. create() inflates the layout, writes the image and both
 * labels into it, and binds each button to a handler. Labels and image are read only during
 * create(), but each button handler reads the Builder's listener field at tap time, so replacing a
 * listener after create() changes what a tap calls.
 */
package com.solbetro.roprocam.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.trendvision.R;

public class ConnectedIsDeviceDialog extends Dialog {


    public ConnectedIsDeviceDialog(Context context) {
        super(context);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        layoutParams.gravity = Gravity.RIGHT;
    }

    public ConnectedIsDeviceDialog(Context context, int theme) {
        super(context, theme);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        // Gravity is changed on the params object the window hands back, asking for the dialog to
        // sit at the right edge; the one-argument constructor does the same.
        layoutParams.gravity = Gravity.RIGHT;
    }


    public static class Builder {
        private Context context;
        private String message;
        private String confirmButtonText;
        private String cancelButtonText;
        private ImageView messaImg;
        private DialogInterface.OnClickListener confirmButtonClickListener;
        private DialogInterface.OnClickListener cancelButtonClickListener;
        private DialogInterface.OnClickListener msgClickListener;

        /**
         * Drawable resource id for the image view. 0, which Android never assigns as a resource
         * id, means none was chosen and the layout's default image stays.
         */
        private int imageRource = 0;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, so this cast holds only for plain-text resources;
            // styled text comes back as a non-String and throws ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Image Rerouce
         */
        public Builder setImageRerouce(int imageRource) {
            this.imageRource = imageRource;
            return this;
        }


        /**
         * Set the positive button resource and it's listener
         */
        public Builder setConfirmButton(int confirmButtonText, DialogInterface.OnClickListener listener) {
            this.confirmButtonText = (String) context.getText(confirmButtonText);
            this.confirmButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setCancelButton(int cancelButtonText, DialogInterface.OnClickListener listener) {
            // Same plain-text requirement as setMessage(int); the listener is only stored here and
            // is looked up when the cancel button is tapped.
            this.cancelButtonText = (String) context.getText(cancelButtonText);
            this.cancelButtonClickListener = listener;
            return this;
        }


        /**
         * 图片点击事件
         */
        public Builder setMsgOnclickListener(DialogInterface.OnClickListener listener) {
            this.msgClickListener = listener;
            return this;
        }

        public ConnectedIsDeviceDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ConnectedIsDeviceDialog dialog = new ConnectedIsDeviceDialog(context, R.style.Dialog);
            // With a null parent, root layout attributes that need a parent's LayoutParams are
            // dropped during inflation.
            View layout = inflater.inflate(R.layout.dialog_isdevicewifi, null);

            //设置dialog布局 添加到window中
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));


            //如果消息中存在图片的Id，就显示它
            if (imageRource != 0) {
                ((ImageView) layout.findViewById(R.id.messaImg)).setImageResource(imageRource);
            }

            layout.findViewById(R.id.messaImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            //set the confirm button
            //设置确定按键的文本
            ((TextView) layout.findViewById(R.id.comfirmText)).setText(confirmButtonText);
            //设置确定按键点击监听事件
            layout.findViewById(R.id.confirm_button)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener gets this dialog and BUTTON_POSITIVE. No code here
                            // dismisses the dialog, so closing it on confirm is up to the
                            // listener.
                            confirmButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
            //set the cancel button
            //设置取消按键的文本
            ((TextView) layout.findViewById(R.id.cancelText)).setText(cancelButtonText);
            //设置取消按键点击监听事件
            layout.findViewById(R.id.cancel_button)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Also passes BUTTON_POSITIVE, matching the confirm button, so one
                            // listener registered for both buttons receives identical arguments
                            // from either.
                            cancelButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });

            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setContentView(View v) {
            return this;
        }
    }
}
