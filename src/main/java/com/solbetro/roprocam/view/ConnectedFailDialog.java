/*
 * Builds a confirm/cancel dialog from the dialog_notconnect layout, optionally with an image, and
 * asks for right-edge gravity on its window. Callers chain the Builder setters and then call
 * create(), which inflates the layout, copies the stored image id and button labels into it, and
 * attaches click handlers to both buttons. Labels and image are copied once, during create(). Each
 * button handler looks up the Builder's listener field only when tapped, so a listener replaced
 * after create() is still the one called.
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

public class ConnectedFailDialog extends Dialog {


    public ConnectedFailDialog(Context context) {
        super(context);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        // Changes gravity on the params object the window returns, so the dialog asks to sit
        // against the right edge; the two-argument constructor does the same.
        layoutParams.gravity = Gravity.RIGHT;
    }

    public ConnectedFailDialog(Context context, int theme) {
        super(context, theme);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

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
         * Resource id of the image to show. 0 is never a valid Android resource id, so it means no
         * image was set and the layout's own drawable is kept.
         */
        private int imgId = 0;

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
         * 设置图片
         */
        public Builder setImgId(int id) {
            this.imgId = id;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource must be plain text: getText returns a CharSequence, and for styled text
            // that is not a String, so this cast throws ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }


        /**
         * Set the positive button resource and it's listener
         */
        public Builder setConfirmButton(int confirmButtonText, DialogInterface.OnClickListener listener) {
            // Same plain-text rule as setMessage(int); the listener is kept in a field and read
            // only when the button is tapped.
            this.confirmButtonText = (String) context.getText(confirmButtonText);
            this.confirmButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setCancelButton(int cancelButtonText, DialogInterface.OnClickListener listener) {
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


        public ConnectedFailDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConnectedFailDialog dialog = new ConnectedFailDialog(context, R.style.Dialog);
            // Inflated with a null parent, so attributes on the layout's root that depend on a
            // parent's LayoutParams are not applied.
            View layout = inflater.inflate(R.layout.dialog_notconnect, null);

            //设置dialog布局 添加到window中
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));

            //如果消息中存在图片的Id，就显示它
            if (imgId != 0) {
                ((ImageView) layout.findViewById(R.id.messaImg)).setImageResource(imgId);
            }

            layout.findViewById(R.id.messaImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            //set the confirm button
            //设置确定按键的文本
            ((TextView) layout.findViewById(R.id.comfirmText)).
                    setText(confirmButtonText);
            //设置确定按键点击监听事件
            layout.findViewById(R.id.confirm_button)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Reads the Builder's listener when tapped and passes it this dialog
                            // and BUTTON_POSITIVE. Nothing here dismisses the dialog, so the
                            // listener must close it if it should go away.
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
                            // Sends BUTTON_POSITIVE, the same code as the confirm button, so a
                            // listener shared by both buttons cannot tell them apart by its second
                            // argument.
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
