/*
 * A clickable tile that inflates main_webvision_part_view into itself, with an icon and a title
 * laid out by hand. Init fixes the title size at 16 and makes the title the tap target, and
 * onClick hands the tile itself to the custom listener. onLayout sizes the children only when the
 * tile's bounds change.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.Utils;

/**
 * @类描述 ：主界面跳转webvision界面
 */

public class LuMainWebvisionPartView extends FrameLayout implements View.OnClickListener {

    private TextView m_titleView;
    private ImageView m_iconImgView;
    private Context Cntx = null;
    public LuMainWebvisionPartView.customClickListener mOnClickListener;

    public LuMainWebvisionPartView(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuMainWebvisionPartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuMainWebvisionPartView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.main_webvision_part_view, this, true);

        m_titleView = view.findViewById(R.id.titleTextView);
        m_iconImgView = view.findViewById(R.id.iconImageView);

        // The single-argument setTextSize uses scaled-pixel units, so this size follows the user's
        // font scale.
        m_titleView.setTextSize(16);

        // The title receives taps for the whole tile because onLayout sizes it to the tile's full
        // width and height.
        m_titleView.setOnClickListener(this);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Setting the children's params requests another layout, so it is done only when the
        // tile's size changed; otherwise the tile would be laid out again on every frame.
        if (!changed) {
            return;
        }

        // The icon is a square whose side is the tile's height, pinned to the top-left. A 600 by
        // 120 tile gives a 120 by 120 icon at 0,0, while the title on the next line spans all 600
        // by 120 and overlaps it.
        Utils.setViewFLayout(0, 0, getHeight(), getHeight(), m_iconImgView);
        Utils.setViewFLayout(0, 0, getWidth() - (0), getHeight(), m_titleView);
    }

    public void setTitle(String text) {
        m_titleView.setText(text);
    }

    public void setImage(int resId) {
        m_iconImgView.setImageResource(resId);
    }

    public interface customClickListener {
        void onClick(View v);
    }

    public void setCustomClickListener(@Nullable LuMainWebvisionPartView.customClickListener  mOnClickListener){
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // Reports the tile instead of the tapped title view, matching the view that
            // setCustomClickListener callers registered on.
            mOnClickListener.onClick(this);
        }
    }


}
