/*
 * Shows a platform DatePicker in the dialog's custom area, limited to dates from 90 down to 18
 * years before today, and exposes the picked year, month and day. Its selection dividers are
 * recolored to app_color through reflection; a failure there only prints the stack trace and
 * leaves the default look.
 */
package com.drametec.monking.base.view.form;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.drametec.monking.base.R;
import com.drametec.monking.base.view.dialog.CommonDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DatePickerDialog  extends CommonDialog{

	private DatePicker picker;
	public DatePickerDialog(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		picker=(DatePicker)LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_date, null);
		Calendar maxCalender=Calendar.getInstance();
		int maxYear=maxCalender.get(Calendar.YEAR)-18;
		maxCalender.set(Calendar.YEAR,maxYear);
		picker.setMaxDate(maxCalender.getTimeInMillis());
		//最小日期为最大日期再往前72年
		Calendar minCalender=maxCalender;
		int minYear=minCalender.get(Calendar.YEAR)-72;
		minCalender.set(Calendar.YEAR,minYear);
		picker.setMinDate(minCalender.getTimeInMillis());
		try {
			tintDividers(picker);
		} catch (Exception e) {
			e.printStackTrace();
		}
		customContainer.addView(picker);
		customContainer.setVisibility(View.VISIBLE);
		textContainer.setVisibility(View.GONE);
	}
	
	/**
	 * month is zero-based as in Calendar, and no change listener is attached.
	 */
	public void setDate(int year,int month,int dayOfMonth){
		picker.init(year, month, dayOfMonth, null);
	}
	
	public int getYear(){
		return picker.getYear();
	}
	
	/**
	 * Returns 0 to 11, matching the month passed to setDate.
	 */
	public int getMonth(){
		return picker.getMonth();
	}
	
	public int getDayOfMonth(){
		return picker.getDayOfMonth();
	}

	private void tintDividers(DatePicker picker) {
		// Assumes the picker's first child holds a layout whose children are all NumberPickers;
		// any other structure throws a ClassCastException, which initView catches.
		LinearLayout descendant = (LinearLayout) this.picker.getChildAt(0);
		LinearLayout linearLayout = (LinearLayout) descendant.getChildAt(0);
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			NumberPicker child = (NumberPicker) linearLayout.getChildAt(i);
			Field[] pickerFields = NumberPicker.class.getDeclaredFields();
			for (Field pf : pickerFields) {
				// Only the first field with this name is replaced, with a new ColorDrawable for
				// each NumberPicker; reflection errors are printed and the loop moves on to the
				// next picker.
				if (pf.getName().equals("mSelectionDivider")) {
					pf.setAccessible(true);
					try {
						pf.set(child, new ColorDrawable(getContext().getResources().getColor(R.color.app_color)));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} 
					break;
				}
			}
		}
	}
}
