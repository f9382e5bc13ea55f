/*
 * Dialog shown while recording audio. It switches between a normal view with a volume icon and a
 * cancel icon with a red hint. setRecordingState picks the state and then shows the dialog, and
 * every show resizes the window to a 200 dp square with a transparent background.
 */
package com.drametec.monking.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.ResourceLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;

public class RecordingDialog  extends Dialog{
	private View normalStateView;
	private ImageView cancelStateIcon;
	private ImageView volumeLevelIcon;
	private TextView hintText;
	
	public RecordingDialog(Context context) {
		this(context, R.style.LoadingDialogTheme);
		initViews();
	}
	
	public RecordingDialog(Context context, int theme) {
		super(context, theme);
		initViews();
	}
	
	private void initViews() {
		setContentView(R.layout.dialog_recording);
		normalStateView = ViewLess.$(this,R.id.state_normal);
		cancelStateIcon = ViewLess.$(this,R.id.state_cancel);
		volumeLevelIcon = ViewLess.$(this,R.id.volume_level);
		hintText = ViewLess.$(this,R.id.text);
	}
	
	/**
	 * The update is posted to the icon's view, so it runs on the UI thread and callers may use any
	 * thread. The drawable is looked up by name, so level 3 loads dialog_recording_voice_level3.
	 */
	public void setVolumeLevel(final int level) {
		volumeLevelIcon.post(new Runnable() {
			
			@Override
			public void run() {
				int drawableResourceId = ResourceLess.$id(getContext(),"dialog_recording_voice_level" + level,ResourceLess.TYPE.DRAWABLE);
				volumeLevelIcon.setImageResource(drawableResourceId);
			}
		});
	}
	
	/**
	 * Values other than 0 and 1 leave the views unchanged but still show the dialog.
	 */
	public void setRecordingState(int state) {
		if(state == 0) {
			normalStateView.setVisibility(View.VISIBLE);
			cancelStateIcon.setVisibility(View.GONE);
			hintText.setText(R.string.chat_record_upscroll_cancel);
			hintText.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		} else if(state == 1) {
			normalStateView.setVisibility(View.GONE);
			cancelStateIcon.setVisibility(View.VISIBLE);
			hintText.setText(R.string.chat_record_up_cancel);
			hintText.setBackgroundColor(Color.parseColor("#9E0000"));
		}
		show();
	}
	
	@Override
	public void show() {
		super.show();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = DisplayLess.$dp2px(200.0F);
		lp.height = DisplayLess.$dp2px(200.0F);
		getWindow().setAttributes(lp);
	}
}
