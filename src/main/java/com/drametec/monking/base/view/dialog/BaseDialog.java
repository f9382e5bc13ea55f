/*
 * Makes every dialog built through it use the CommonDialogTheme style, passed to Dialog on
 * construction.
 */
package com.drametec.monking.base.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.drametec.monking.base.R;

/**
 * 对话框基类，使用应用的对话框主题
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.CommonDialogTheme);
    }
}
