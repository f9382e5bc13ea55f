package com.drametec.monking.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.w;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppContext;

/**
 * List footer whose single text view shows loading, no-more-data or custom text.
 */
public class FooterView extends RelativeLayout {

    private String noMoreDataText;

    private TextView footerText;

    public FooterView(Context context) {
        super(context);
        // Default no-more-data text, read once. setNoMoreDataText replaces it for later calls.
        noMoreDataText = AppContext.getContext().getString(R.string.list_no_more_data);
        initView(null, 0);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_footer, this, true);
        footerText = w.a(this, R.id.footer_text);
    }

    public void setFooterText(String text) {
        footerText.setText(text);
    }

    public void clearText() {
        footerText.setText("");
    }

    public void showLoading() {
        footerText.setText(AppContext.getContext().getString(R.string.list_footer_loading));
    }

    public void showNoMoreData() {
        footerText.setText(noMoreDataText);
    }

    public void setNoMoreDataText(String text) {
        noMoreDataText = text;
    }

    /**
     * Compares against what is on screen, so custom text equal to noMoreDataText also reports
     * true. noMoreDataText must not be null here.
     */
    public boolean isShowingNoMoreData() {
        return noMoreDataText.equals(footerText.getText().toString());
    }
}
