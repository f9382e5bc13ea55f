/*
 * Shows one wheel of caller-supplied strings and reads or sets the selection by its text. setItems
 * must run before getValue or setValue, since both read the items list.
 */
package com.drametec.monking.base.view.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drametec.monking.base.R;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.drametec.monking.third.wheel.WheelChangedListener;
import com.drametec.monking.third.wheel.WheelView;
import com.drametec.monking.third.wheel.adapters.ArrayWheelAdapter;

import java.util.List;

public class SingleWheelDialog extends CommonDialog implements WheelChangedListener{
    private List<String> items;
    private WheelView wheel;
    public SingleWheelDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
    	wheel= (WheelView)LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_select, null);
    	wheel.addChangingListener(this);
        
        customContainer.addView(wheel);
        customContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);
    }
    
    public void setItems(List<String> items){
    	// The list itself is kept for lookups while the adapter gets a new array, so later changes
    	// to the list alter getValue results without changing what the wheel shows.
    	this.items=items;
    	wheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), items.toArray(new String[items.size()])));
    }

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
	}



    public String getValue() {
    	int currentIndex=wheel.getCurrentItem();
    	return items.get(currentIndex);
    }
    
    public void setValue(String text) {
    	int currentIndex=0;
    	// The first equal entry wins; unmatched or null text selects index 0.
    	for(int i=0;i<items.size();i++){
    		String item=items.get(i);
    		if(item.equals(text)){
    			currentIndex=i;break;
    		}
    	}
    	wheel.setCurrentItem(currentIndex);
    }

	public void setUnit(String unit) {
		// Unlike the scope dialogs, the unit is passed through without an empty check.
		wheel.setPostText(unit);
    }
}
