/*
 * Holds one BottomDialog button's label, text colour and click listener.
 */
package com.drametec.monking.base.view.dialog;

import android.graphics.Color;
import android.view.View;

public class DialogButtonItem {
    private String text;
    /**
     * No setter exists here, so this stays Color.WHITE, the int -1 that BottomDialog reads as
     * "keep the layout colour".
     */
    private int textColor = Color.WHITE;
    private View.OnClickListener listener;
    public DialogButtonItem() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }


}
