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
 * Picks a height range in cm, 150 to 199 inclusive. Only the min wheel listens, and each change
 * rebuilds the max wheel.
 */
public class HeightScopeDialog extends CommonDialog implements WheelChangedListener{
    private WheelView minWheel,maxWheel;
    private List<String> minItems;
	private List<String> maxItems;
    private boolean includeAny=false;
    public HeightScopeDialog(Context context,boolean includeAny) {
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
    	// Unlike the age dialog, the max list's sentinel here is also the unlimited text.
    	if(includeAny){
    		minItems.add(FormView.UNLIMITED_TEXT);
    		maxItems.add(FormView.UNLIMITED_TEXT);
		}
		int begin=150;
		int end=200;
		for(;begin<end;begin++){
    		minItems.add(""+begin);
    		maxItems.add(""+begin);
    	}
    	minWheel.setPostText("cm");
    	maxWheel.setPostText("cm");
        minWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), minItems.toArray(new String[minItems.size()])));
        maxWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), maxItems.toArray(new String[maxItems.size()])));
    }

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		int currentItem=minWheel.getCurrentItem();
		// The max list starts at the chosen min. With includeAny, min index 11 is "160"; without
		// it, index 10 is "160". Both give 160 to 199.
		int value=includeAny?149+currentItem:150+currentItem;
    	maxItems  = new ArrayList<String>();
    	if(includeAny && currentItem==0){
    		maxItems.add(FormView.TYPE_EMPTY);
    	}else{
    		for(;value<200;value++){
        		maxItems.add(""+value);
        	}
    		// A guard only: a min of 199 already gives "199" as the only max.
    		if(maxItems.size()==0) maxItems.add("199");
    	}
        maxWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), maxItems.toArray(new String[maxItems.size()])));
        maxWheel.setCurrentItem(0);
	}



    public String getValue() {
    	int currentIndex=minWheel.getCurrentItem();
    	int maxIndex=maxWheel.getCurrentItem();
    	String res=minItems.get(currentIndex)+"-"+maxItems.get(maxIndex);
    	// Either end unlimited collapses the whole result to that single text.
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
    		if(text.indexOf("-")>-1){
    			min=text.split("-")[0];
    			max=text.split("-")[1];
    		}
    		// Detached so that setting the min wheel below does not rebuild the max list and reset
    		// its selection. Text without "-" is used for both ends, and an unmatched end selects
    		// index 0.
    		minWheel.removeChangingListener(this);
    		initItems();
        	for(int i=0;i<minItems.size();i++){
        		String item=minItems.get(i);
        		if(item.equals(min)){
        			currentIndex=i;break;
        		}
        	}
         
        	// Must match onWheelChanged so the restored max list equals what a user scroll would
        	// produce.
        	int begin=includeAny?149+currentIndex:150+currentIndex;
        	maxItems  = new ArrayList<String>();
            if(includeAny && currentIndex==0){
        		maxItems.add(FormView.TYPE_EMPTY);
            }else{
            	for(;begin<200;begin++){
            		maxItems.add(""+begin);
	        	}
	    		if(maxItems.size()==0) maxItems.add("199");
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
	 * An empty unit keeps "cm" or the previous unit.
	 */
	public void setUnit(String unit) {
		if(!TextUtils.isEmpty(unit)){
			minWheel.setPostText(unit);
			maxWheel.setPostText(unit);
		}
    }
}
