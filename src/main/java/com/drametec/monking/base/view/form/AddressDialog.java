/*
 * Reads address_regions into two parallel lists, provinces and their city arrays, and shows them
 * on two wheels from the view_dialog_select_scope layout. Turning the province wheel swaps the
 * city wheel's adapter and resets it to the first city. setValue turns stored text back into wheel
 * positions, and the two getters turn the positions into text.
 */
package com.drametec.monking.base.view.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.drametec.monking.third.wheel.WheelChangedListener;
import com.drametec.monking.third.wheel.WheelView;
import com.drametec.monking.third.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province and a city on two wheels, from the array address_regions ("省:市,市").
 * The value is province + city ("广东广州"), or "广东.广州" when split; a city named like its
 * province (北京) is left out of the plain value.
 */
public class AddressDialog extends CommonDialog implements WheelChangedListener {
    private List<String> provinces = new ArrayList<>();
    private List<String[]> cities = new ArrayList<>();
    private WheelView provinceWheel, cityWheel;

    public AddressDialog(Context context, boolean includeAny) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_select_scope, null);
        provinceWheel = ViewLess.$(view, R.id.wheelview_min);
        cityWheel = ViewLess.$(view, R.id.wheelview_max);
        // The optional any entry goes into both lists together, so index i of provinces always
        // matches index i of cities.
        if (includeAny) {
            provinces.add(FormView.UNLIMITED_TEXT);
            cities.add(new String[]{FormView.TYPE_EMPTY});
        }
        for (String region : context.getResources().getStringArray(R.array.address_regions)) {
            // Each entry is split on the colon, and the part after it on commas into that
            // province's cities.
            String[] parts = region.split(":");
            provinces.add(parts[0]);
            cities.add(parts[1].split(","));
        }
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(context, provinces.toArray(new String[0])));
        // Called by hand to fill the city wheel for the first province before the listener is
        // registered, which only reacts to later turns.
        onWheelChanged(provinceWheel, 0, 0);
        provinceWheel.addChangingListener(this);
        customContainer.addView(view);
        textContainer.setVisibility(View.GONE);
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the wheel's current item rather than newValue; resetting to 0 keeps the city index
        // inside the new, possibly shorter, array.
        cityWheel.setViewAdapter(new ArrayWheelAdapter<>(getContext(), cities.get(provinceWheel.getCurrentItem())));
        cityWheel.setCurrentItem(0);
    }

    /**
     * Selects the province the text starts with and the city it ends with; other text keeps the
     * first entries.
     */
    public void setValue(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Dropping the dot lets a split value such as 广东.广州 match the same way as 广东广州.
        text = text.replace(".", "");
        for (int i = 0; i < provinces.size(); i++) {
            if (text.startsWith(provinces.get(i))) {
                provinceWheel.setCurrentItem(i);
                String[] list = cities.get(i);
                // The loop does not stop at a match, so when several cities end the text the last
                // of them in the array is selected.
                for (int j = 0; j < list.length; j++) {
                    if (text.endsWith(list[j])) {
                        cityWheel.setCurrentItem(j);
                    }
                }
                return;
            }
        }
    }

    public String getAddressValue() {
        String province = provinces.get(provinceWheel.getCurrentItem());
        String city = cities.get(provinceWheel.getCurrentItem())[cityWheel.getCurrentItem()];
        // For 北京:北京 the city equals the province and the value is just 北京; otherwise the two are
        // joined.
        return city.equals(province) ? province : province + city;
    }

    public String getSplitAddressValue() {
        String province = provinces.get(provinceWheel.getCurrentItem());
        // The any choice is returned alone, with no dot or city.
        if (FormView.UNLIMITED_TEXT.equals(province)) {
            return province;
        }
        return province + "." + cities.get(provinceWheel.getCurrentItem())[cityWheel.getCurrentItem()];
    }
}
