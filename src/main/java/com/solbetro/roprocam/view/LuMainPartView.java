/*
 * A clickable tile that inflates main_part_view into itself and lays out its title, icon and a
 * full-size click overlay by hand. Init picks the look from Utils.g_current_oem: the carcam OEM
 * gets a themed title and a visible icon, and any other value hides the icon. On every layout pass
 * onLayout re-places the children. A tap on the overlay is forwarded to the custom listener with
 * the tile itself as the view.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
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

public class LuMainPartView extends FrameLayout implements View.OnClickListener {

    private TextView m_titleView;
    private ImageView m_iconImgView;
    private TextView m_clickTextView;
    private Context Cntx = null;
    public customClickListener mOnClickListener;

    public LuMainPartView(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuMainPartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuMainPartView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.main_part_view, this, true);

        m_titleView = view.findViewById(R.id.titleTextView);
        m_iconImgView = view.findViewById(R.id.iconImageView);
        if(Utils.g_current_oem == Utils.g_oem_carcam)
        {
            m_titleView.setTextColor(Utils.carcamTheamColor);
            // Color 0 is fully transparent ARGB, so the icon's background is cleared.
            m_iconImgView.setBackgroundColor(0);
        }
        else
        {
            m_iconImgView.setVisibility(GONE);
        }

        m_clickTextView = view.findViewById(R.id.clickTextView);
        m_clickTextView.setOnClickListener(this);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


        if(Utils.g_current_oem == Utils.g_oem_carcam) {
            // Integer math runs before the float conversion. A width of 1000 gives 294000 / 780 =
            // 376, with the fraction dropped, so the icon is a square about 294/780 of the tile's
            // width. It is centred horizontally and lifted by 40 from the vertical centre.
            float iconSize = getWidth() * 294 / 780;
            Utils.setViewFLayout((getWidth()-iconSize)/2, (getHeight()-iconSize)/2-40, iconSize, iconSize, m_iconImgView);

            m_titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            Utils.setViewFLayout(0, m_iconImgView.getBottom(), getWidth(), 140, m_titleView);
        }
        else
        {
            Utils.setViewFLayout(0, 0, getWidth(), getHeight(), m_titleView);
        }

        // The click overlay is given the tile's full size, so its tap area covers the whole tile.
        Utils.setViewFLayout(0, 0, getWidth(), getHeight(), m_clickTextView);


    }

    public void setTitle(String text) {
        m_titleView.setText(text);
    }

    public void  setImage(int resId) {
        m_iconImgView.setImageResource(resId);
    }

    public interface customClickListener {
        void onClick(View v);
    }


    public void setCustomClickListener(@Nullable customClickListener  mOnClickListener){
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // Passes the tile, not the overlay that was tapped, so listeners can compare the view
            // against the tile they registered on.
            mOnClickListener.onClick(this);
        }
    }


}
