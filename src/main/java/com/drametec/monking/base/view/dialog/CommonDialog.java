/*
 * Dialog built from one layout whose parts are switched on demand. It shows a text area by
 * default, a list once items are added, or an input field in mode 1, with confirm and cancel
 * buttons below. initViews looks up every view once in the constructor, and the public setters
 * then change text, visibility and backgrounds on those fields. Cancel and close both dismiss;
 * confirm gets a listener only through setConfirmListener.
 */
package com.drametec.monking.base.view.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;

/**
 * 通用对话框：标题、文本、列表或输入框，以及确认/取消按钮
 */
public class CommonDialog extends BaseDialog {

    // views
    protected View iconView;
    protected TextView titleView;

    protected LinearLayout textContainer;
    protected TextView contentView;
    protected LinearLayout customContainer;

    protected LinearLayout listContainer;

    protected LinearLayout editContainer;
    protected EditText editText;

    protected View buttonDivider;
    protected Button confirmButton;
    protected Button cancelButton;
    protected View closeView;

    /**
     * Only 1 changes the layout, through setMode; other values are just stored. The field is
     * public, so writing it directly skips the visibility switch.
     */
    public int mode = 0;   //0:默认模式，1：输入模式

    public CommonDialog(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // Must run before setContentView, because Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_common);

        titleView = ViewLess.$(this, R.id.title);
        confirmButton = ViewLess.$(this, R.id.confirm);
        cancelButton = ViewLess.$(this, R.id.cancel);
        contentView = ViewLess.$(this, R.id.content);
        editText = ViewLess.$(this, R.id.edit);
        buttonDivider = ViewLess.$(this, R.id.button_divider);
        closeView = ViewLess.$(this, R.id.close);
        iconView = ViewLess.$(this, R.id.icon);
        customContainer = ViewLess.$(this, R.id.custom_container);
        textContainer = ViewLess.$(this, R.id.text_container);
        listContainer = ViewLess.$(this, R.id.list_container);
        editContainer = ViewLess.$(this, R.id.edit_container);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        // Ignored when the layout produced no title view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setContent(String message) {
        contentView.setText(message);
    }

    public void setConfirmText(String confirmText) {
        if (confirmButton != null) {
            confirmButton.setText(confirmText);
        }
    }

    public void setCancelText(String cancelText) {
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // A null listener is ignored, so any earlier listener stays on the button.
        if (confirmButton != null && listener != null) {
            confirmButton.setOnClickListener(listener);
        }
    }


    public void hideTitle() {
        titleView.setVisibility(View.GONE);
        // With the title gone, the text area is the top of the dialog, so it takes the top-rounded
        // shape.
        textContainer.setBackgroundResource(R.drawable.view_dialog_top_shape);
    }

    public void hideCancel() {
        cancelButton.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
        // Confirm is now the only button and takes the bottom shape; showCancel restores
        // visibility but does not change this background.
        confirmButton.setBackgroundResource(R.drawable.view_dialog_bottom);
    }

    public void showCancel() {
        cancelButton.setVisibility(View.VISIBLE);
        buttonDivider.setVisibility(View.VISIBLE);
    }

    public void hideConfirm() {
        // Mirror of hideCancel: cancel becomes the only button and takes the bottom shape.
        confirmButton.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
        cancelButton.setBackgroundResource(R.drawable.view_dialog_bottom);
    }

    public void setConfirmTextColor(int color) {
        confirmButton.setTextColor(color);
    }

    public void setCancelTextColor(int color) {
        cancelButton.setTextColor(color);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 1 swaps the text area for the input area; other values leave visibility as it is,
        // and nothing here switches back.
        if (this.mode == 1) {
            textContainer.setVisibility(View.GONE);
            editContainer.setVisibility(View.VISIBLE);
        }
    }

    public void addListItem(String title, View.OnClickListener listener) {
        // Inflated without a parent; the cast requires this layout's root to be a TextView.
        TextView itemView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_dialog_common_list_item, null);
        itemView.setText(title);
        itemView.setOnClickListener(listener);
        listContainer.addView(itemView);
        // Each call appends one row. The first call also shows the list and hides the text area;
        // later calls repeat those settings without further change.
        listContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setInputText(String text) {
        editText.setText(text);
        Editable etext = editText.getText();
        // Moves the cursor to the end of the new text, e.g. position 5 for a five-character
        // string.
        Selection.setSelection(etext, etext.length());
    }

    public void setInputMaxLength(int length) {
        // Replaces every existing input filter with a single length cap.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(length)
        });
    }
}
