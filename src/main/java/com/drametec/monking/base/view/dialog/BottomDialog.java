/*
 * Bottom sheet that builds one button per DialogButtonItem above a fixed cancel button. Each row's
 * layout is picked by its position so the stack gets proper ends: a lone item uses the single
 * layout; otherwise the first uses top, the last uses bottom and the rest use center. Item buttons
 * run only their own listener, and cancel dismisses the sheet.
 */
package com.drametec.monking.base.view.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;

import java.util.List;

public class BottomDialog extends BottomSheetDialog {

    public BottomDialog(Context context, List<DialogButtonItem> items) {
        super(context);

        View layout = LayoutInflater.from(context).inflate(R.layout.view_dialog_bottom_window, null);
        LinearLayout contentView = layout.findViewById(R.id.item_content);
        Button cancelButton = layout.findViewById(R.id.cancel);

        for (int i = 0; i < items.size(); i++) {
            DialogButtonItem item = items.get(i);

            int layoutId;
            // Example: three items give top, center, bottom; two items give top, bottom; an empty
            // list adds no rows and leaves only cancel.
            if (items.size() == 1) {
                layoutId = R.layout.view_dialog_bottom_item_single;
            } else {
                if (i == 0) {
                    layoutId = R.layout.view_dialog_bottom_item_top;
                } else if (i == items.size() - 1) {
                    layoutId = R.layout.view_dialog_bottom_item_bottom;
                } else {
                    layoutId = R.layout.view_dialog_bottom_item_center;
                }
            }

            View itemLayout = LayoutInflater.from(context).inflate(layoutId, null);
            Button itemButton = ViewLess.$(itemLayout, R.id.item_button);
            itemButton.setText(item.getText());
            // -1 means keep the layout's colour. Color.WHITE is 0xFFFFFFFF, which is -1 as an int,
            // so an item left at its default white also keeps the layout colour.
            if (item.getTextColor() != -1) {
                itemButton.setTextColor(item.getTextColor());
            }
            // The item's listener is set as given; this code does not dismiss the sheet after an
            // item click.
            itemButton.setOnClickListener(item.getListener());
            contentView.addView(itemLayout);
        }

        setContentView(layout);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
