/*
 * Inflates a tag layout into this LinearLayout and forwards text, size and padding calls to the
 * TextView inside it. The layout is chosen from the mode field when the object is built. mode
 * starts at 0 and the only constructor calls initView straight away, so the details layout is the
 * one inflated.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;

public class TagView extends LinearLayout {
    private TextView tagText;
    /**
     * Read only in initView during construction, so changing it later has no effect on the
     * inflated layout.
     */
    private int mode = 0;  //0:详情模式，1:游客模式

    public TagView(Context context) {
        super(context);
        initView(null, 0);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        int layoutId = R.layout.view_tag_for_details;
        if (mode == 0) {
            layoutId = R.layout.view_tag_for_details;
        } else if (mode == 1) {
            layoutId = R.layout.view_tag_for_visitor;
        } else if (mode == 1) {
            layoutId = R.layout.view_tag_for_edit;
        }
        // attachToRoot is true, so the layout becomes a child of this view and the next line can
        // find tag_text under it.
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        tagText = ViewLess.$(this, R.id.tag_text);
    }

    public void setTagText(String text) {
        tagText.setText(text);
    }

    public void setTextSize(int sp) {
        // The int is passed to TextView.setTextSize(float), which reads the value as sp.
        tagText.setTextSize(sp);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is applied to the inner TextView, not to this LinearLayout.
        tagText.setPadding(left, top, right, bottom);
    }
}
