/*
 * Shows a short text toast with a custom layout, centred vertically. show builds a plain Toast
 * each time rather than an instance of this class.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drametec.monking.base.R;

public class CustomToast extends Toast {
    protected CustomToast() {
        super(null);
    }

    public static void show(Context context, CharSequence text) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root view has no parent to supply layout
        // params.
        View view = inflater.inflate(R.layout.view_toast_new, null);
        TextView tv = view.findViewById(R.id.text);
        tv.setText(text);
        toast.setView(view);
        // Centres vertically with zero x and y offsets.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
