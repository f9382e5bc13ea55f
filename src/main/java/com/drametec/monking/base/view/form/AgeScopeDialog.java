package com.drametec.monking.base.view.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.zallavex.lesscode.core.w;
import com.drametec.monking.base.R;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.drametec.monking.third.wheel.WheelChangedListener;
import com.drametec.monking.third.wheel.WheelView;
import com.drametec.monking.third.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an age range on two wheels, 18 to 70 inclusive. Only the min wheel listens, and each
 * change rebuilds the max wheel.
 */
public class AgeScopeDialog extends CommonDialog implements WheelChangedListener{
    private WheelView minWheel,maxWheel;
    private List<String> minItems;
	private List<String> maxItems;

    private boolean includeAny=false;
    
    public AgeScopeDialog(Context context,boolean includeAny) {
        super(context);
        this.includeAny=includeAny;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_select_scope, null);
        minWheel = w.a(view, R.id.wheelview_min);
        maxWheel = w.a(view, R.id.wheelview_max);
        minWheel.addChangingListener(this);
        
        customContainer.addView(view);
        customContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);
        initItems();
    }
    
    private void initItems(){
    	minItems = new ArrayList<String>();
    	maxItems  = new ArrayList<String>();
		// With includeAny, index 0 of each list is a sentinel, which shifts every age up one
		// index.
		if(includeAny){
			minItems.add(FormView.UNLIMITED_TEXT);
			maxItems.add(FormView.TYPE_EMPTY);
		}
		int begin=18;
		int end=71;
		for(;begin<end;begin++){
    		minItems.add(""+begin);
    		maxItems.add(""+begin);
    	}
    	minWheel.setPostText(getContext().getString(R.string.search_age));
    	maxWheel.setPostText(getContext().getString(R.string.search_age));
        maxWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), maxItems.toArray(new String[maxItems.size()])));
		minWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), minItems.toArray(new String[minItems.size()])));
    }

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		// The max list starts one year above the chosen min. With includeAny, index 3 is "20";
		// without it, index 2 is "20". Both give 21 to 70.
		int currentItem=minWheel.getCurrentItem();
		int value=includeAny?18+currentItem:19+currentItem;
    	maxItems  = new ArrayList<String>();
    	if(includeAny && currentItem==0){
    		maxItems.add(FormView.TYPE_EMPTY);
    	}else{
    		for(;value<71;value++){
        		maxItems.add(""+value);
        	}
    		// Choosing 70 as min leaves the loop empty, so "70" is the only max.
    		if(maxItems.size()==0) maxItems.add("70");
    	}
        maxWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), maxItems.toArray(new String[maxItems.size()])));
        maxWheel.setCurrentItem(0);
	}



    public String getValue() {
    	int currentIndex=minWheel.getCurrentItem();
    	int maxIndex=maxWheel.getCurrentItem();
    	String res=minItems.get(currentIndex)+"-"+maxItems.get(maxIndex);
    	// If either end is unlimited, the whole range collapses to that single text.
    	if(res.contains(FormView.UNLIMITED_TEXT)){
    		res=FormView.UNLIMITED_TEXT;
    	}
    	return res;
    }
    
    public void setValue(String text) {
    	int currentIndex=0;
    	int maxIndex=0;
    	if(!TextUtils.isEmpty(text)){
    		String min=text;
    		String max=text;
    		// Text without "-" is used for both ends. An end that matches no item selects index 0.
    		// Empty text leaves the wheels untouched.
    		if(text.indexOf("-")>-1){
    			min=text.split("-")[0];
    			max=text.split("-")[1];
    		}
    		// The listener is detached so that setting the min wheel below does not rebuild the
    		// max list and reset it to index 0.
    		minWheel.removeChangingListener(this);
    		initItems();
        	for(int i=0;i<minItems.size();i++){
        		String item=minItems.get(i);
        		if(item.equals(min)){
        			currentIndex=i;break;
        		}
        	}
         
        	// Same rule as onWheelChanged. The max list must be rebuilt before max is looked up in
        	// it.
        	int begin=includeAny?18+currentIndex:19+currentIndex;
        	maxItems  = new ArrayList<String>();
            if(includeAny && currentIndex==0){
        		maxItems.add(FormView.TYPE_EMPTY);
            }else{
            	for(;begin<71;begin++){
            		maxItems.add(""+begin);
	        	}
	    		if(maxItems.size()==0) maxItems.add("70");
            }
            maxWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), maxItems.toArray(new String[maxItems.size()])));
        	for(int i=0;i<maxItems.size();i++){
        		String item=maxItems.get(i);
        		if(item.equals(max)){
        			maxIndex=i;break;
        		}
        	}
        	minWheel.setCurrentItem(currentIndex);
        	maxWheel.setCurrentItem(maxIndex);
    		minWheel.addChangingListener(this);
    	}
    }

	/**
	 * An empty unit keeps the current suffix.
	 */
	public void setUnit(String unit) {
		if(!TextUtils.isEmpty(unit)){
			minWheel.setPostText(unit);
			maxWheel.setPostText(unit);
		}
    }
}
