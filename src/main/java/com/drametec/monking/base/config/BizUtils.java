/*
 * Static helpers shared across the app. They build upload keys for images, audio and video from
 * the user id and a random hash, and turn timestamps, distances and place names into display text.
 * They also read a duration back out of a media key, show payment dialogs and new-message
 * notifications, play a throttled ringtone, and flag which chat messages show a time. The date
 * formatters are shared static state used by every caller.
 */
package com.drametec.monking.base.config;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.zallavex.lesscode.core.EncodeLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.module.start.StartActivity;
import com.drametec.monking.base.view.dialog.CommonDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class BizUtils {
	/**
	 * These formatters take the device's default locale and time zone as they are when the class
	 * loads.
	 */
	private static DateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	private static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private static DateFormat shortDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
	private static DateFormat yearMonthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
	
	/**
	 * Builds "<userId>/<EncodeLess.$md5 of a random UUID>_<w>x<h>_". For example, 640 by 480 ends in
	 * "_640x480_".
	 */
	public static String buildImagePath(int width,int height) {
		return UserSession.getUserId() + "/" + EncodeLess.$md5(UUID.randomUUID().toString()) + "_" + width + "x" + height + "_";
	}
	
	public static String buildAudioPath(long duration) {
		return buildMediaPath(Constant.MEDIA_TYPE_AUDIO, duration);
	}
	
	public static String buildVideoPath(long duration) {
		return buildMediaPath(Constant.MEDIA_TYPE_VIDEO, duration);
	}
	
	/**
	 * Audio gets .m4a and video gets .mp4. For example, audio lasting 5200 ms gives
	 * "<userId>/<md5>_5200_.m4a", and a duration of 0 drops the underscore segment to give
	 * "<userId>/<md5>.m4a". Any other type gets no extension and a fixed nonzero duration, so its
	 * key always carries the "_<n>_" segment.
	 */
	public static String buildMediaPath(int type,long duration) {
		String extension = "";
		if(type == Constant.MEDIA_TYPE_AUDIO) {
			extension = ".m4a";
		} else if(type == Constant.MEDIA_TYPE_VIDEO) {
			extension = ".mp4";
		} else {
			duration = 10086L;
		}
		return UserSession.getUserId() + "/" + EncodeLess.$md5(UUID.randomUUID().toString()) + (duration == 0 ? "" : "_" + duration + "_") + extension;
	}
	
	/**
	 * Future times give a negative or small offset and fall through to "刚刚". Past a day, the full
	 * date is shown, with the year only when it differs from the current one.
	 */
	public static String formatRelativeTime(long time) {
		long now = System.currentTimeMillis();
		// 容许5秒的误差
		long offset = now - time + 5000;
		if(offset > Constant.TIME_ONE_HOUR * 24) {
			if(isPreviousYear(time)) {
				return dateTimeFormat.format(new Date(time));
			} else {
				return shortDateTimeFormat.format(new Date(time));
			}
		} else if(offset > Constant.TIME_ONE_HOUR) {
			return (offset / Constant.TIME_ONE_HOUR) + "小时前";
		} else if(offset > Constant.TIME_ONE_MINITUE) {
			return (offset / Constant.TIME_ONE_MINITUE) + "分钟前";
		}
		return "刚刚";
	}
	
	public static boolean isPreviousYear(long timestamp) {
		Calendar calNow = Calendar.getInstance();
		int currentYear = calNow.get(Calendar.YEAR);
		// calNow is reused rather than copied, so the current year must be read before
		// setTimeInMillis overwrites it.
		Calendar calSetting = calNow;
		calSetting.setTimeInMillis(timestamp);
		return calSetting.get(Calendar.YEAR) < currentYear;
	}
	
	/**
	 * Day numbers come from adding the zone's raw offset, which ignores daylight saving, and
	 * dividing by one day in milliseconds. A difference of 0 gives "今天" and -1 gives "昨天"; for
	 * example, in a UTC+8 zone, 23:00 local time yesterday lands one day before now. Any other
	 * day, future ones included, gets its weekday label.
	 */
	public static String getWeekdayLabel(long timestamp) {
		String retVal = "";
		
		TimeZone tz = Calendar.getInstance().getTimeZone();
        int rawOffset = tz.getRawOffset();
        long curUtcNow = (System.currentTimeMillis() + rawOffset) / (86400 * 1000);
        long tarUtc = (timestamp + rawOffset) / (86400 * 1000);
        long utcOffset = tarUtc - curUtcNow;
        if(utcOffset == 0) {
        	return "今天";
        }
        if(utcOffset == -1) {
        	return "昨天";
        }
        
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek) {
			case Calendar.MONDAY:
				retVal = "周一";
				break;
			case Calendar.TUESDAY:
				retVal = "周二";
				break;
			case Calendar.WEDNESDAY:
				retVal = "周三";
				break;
			case Calendar.THURSDAY:
				retVal = "周四";
				break;
			case Calendar.FRIDAY:
				retVal = "周五";
				break;
			case Calendar.SATURDAY:
				retVal = "周六";
				break;
			case Calendar.SUNDAY:
				retVal = "周日";
				break;
			default:
				break;
		}
		return retVal;
	}
	
	public static String formatMonthDay(long timestamp) {
		return shortDateFormat.format(new Date(timestamp));
	}
	
	public static String formatYearMonth(long timestamp) {
		return yearMonthFormat.format(new Date(timestamp));
	}
	
	/**
	 * Reads the number between the first and last underscore, where buildMediaPath places the
	 * duration in milliseconds, and shows whole seconds: "u/abc_5200_.m4a" gives "5''". A key
	 * without two underscores makes substring throw inside the try, so the result is an empty
	 * string.
	 */
	public static String getAudioDurationText(String key) {
		String voiceLength = "";
		try {
			voiceLength = Long.parseLong(key.substring(key.indexOf("_") + 1,key.lastIndexOf("_"))) / 1000 + "''";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return voiceLength;
	}
	
	/**
	 * Uses the same parsing as getAudioDurationText but returns 0 instead of an empty string when
	 * the key cannot be parsed; 5200 ms truncates to 5.
	 */
	public static long getAudioDurationSeconds(String key) {
		long voiceLength = 0;
		try {
			voiceLength = Long.parseLong(key.substring(key.indexOf("_") + 1,key.lastIndexOf("_"))) / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return voiceLength;
	}
	
	/**
	 * 返回当前年份与给定时间所在年份的差值
	 */
	public static int getYearDifference(long timestamp) {
		Calendar calculatedDate = Calendar.getInstance();
		calculatedDate.setTimeInMillis(timestamp);
		
		Calendar nowCalendar = Calendar.getInstance();
		
		// Only calendar years are compared, so a timestamp from the last day of the previous year
		// gives 1.
		return nowCalendar.get(Calendar.YEAR) - calculatedDate.get(Calendar.YEAR);
	}
	
	/**
	 * Treats the input as kilometres. Above 1 it rounds to one decimal and appends km, so 1.26
	 * gives "1.3km" and 2 gives "2.0km". From 0 to 1 it rounds to two decimals and converts to
	 * metres, so 0.347 gives "350m", exactly 1 gives "1000m", and anything under 5 m shows as
	 * "5m". Negative input returns an empty string.
	 */
	public static String formatDistance(double distance) {
		String showDistance = "";
		if(distance > 1) {
			showDistance = Double.parseDouble(String.format(Locale.US, "%.1f", distance)) + "km";
		} else if(distance >= 0) {
			double meters = Double.parseDouble(String.format(Locale.US, "%.2f", distance)) * 1000;
			showDistance = ((int) meters) + "m";
			if(meters < 5) {
				showDistance = "5m";
			}
		}
		return showDistance;
	}
	
	/**
	 * Null or empty input gives an empty string. If the first two dot-separated parts match, only
	 * the first is kept; then all dots are removed and every 省, 市, 县 and 区 character is stripped.
	 * So "北京市.北京市" gives "北京" and "广东省.深圳市" gives "广东深圳". Text like "abc." has no second part, so
	 * the check throws and is caught, and the dots are still removed.
	 */
	public static String normalizeLocation(String locationTxt) {
		String result = "";
		if(TextUtils.isEmpty(locationTxt)) {
		} else {
			if (locationTxt.contains(".")) {
				try {
					if (locationTxt.split("\\.")[0].equals(locationTxt.split("\\.")[1])) {
						locationTxt = locationTxt.split("\\.")[0];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				locationTxt = locationTxt.replace(".", "");
			}
			result = locationTxt.replace("省", "").replace("市", "").replace("县", "").replace("区", "");
		}
		
		return result;
	}
	
	@Keep
	public static void playRingtone() {
		// UserSession.lastRingtoneTime holds the time of the last ring. Sound plays only with setting
		// 1 and more than 3000 ms since then. The time is stamped before playing, so a failed play
		// still counts.
		long elapsed = System.currentTimeMillis() - UserSession.lastRingtoneTime;
		if(UserSession.getSoundSetting() == Constant.SOUND_TURN_ON && elapsed > 3000) {
			UserSession.lastRingtoneTime = System.currentTimeMillis();
			// 发出提示音 - 开始
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(UserSession.getContext(), notification);
			if(ringtone != null) {
				try {
					ringtone.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 发出提示音 - 结束
		}
	}
	/**
	 * Confirming opens the web pay page at AppUrls.getAccountUrl() and then dismisses the dialog;
	 * the buy and VIP variants below differ only in the confirm label.
	 */
	public static void showRechargeDialog(final Context context, String content) {
		final CommonDialog dialog = new CommonDialog(context);

		dialog.setContent(content);
		dialog.setCancelText(context.getString(R.string.dialog_cancel));
		dialog.setConfirmText(context.getString(R.string.dialog_recharge_corns));
		dialog.setConfirmTextColor(Color.parseColor("#da574b"));
		dialog.setCancelTextColor(Color.parseColor("#da574b"));
		dialog.showCancel();
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.startWebPayActivity(context,AppUrls.getAccountUrl());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	public static void showBuyCornsDialog(final Context context, String content) {
		final CommonDialog dialog = new CommonDialog(context);

		dialog.setContent(content);
		dialog.setCancelText(context.getString(R.string.dialog_cancel));
		dialog.setConfirmText(context.getString(R.string.dialog_buy_corns));
		dialog.setConfirmTextColor(Color.parseColor("#da574b"));
		dialog.setCancelTextColor(Color.parseColor("#da574b"));
		dialog.showCancel();
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.startWebPayActivity(context,AppUrls.getAccountUrl());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	public static void showVipDialog(final Context context, String content) {
		final CommonDialog dialog = new CommonDialog(context);

		dialog.setContent(content);
		dialog.setCancelText(context.getString(R.string.dialog_cancel));
		dialog.setConfirmText(context.getString(R.string.chat_open_vipmember));
		dialog.setConfirmTextColor(Color.parseColor("#da574b"));
		dialog.setCancelTextColor(Color.parseColor("#da574b"));
		dialog.showCancel();
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.startWebPayActivity(context, AppUrls.getAccountUrl());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Posts only while ChannelInfo.isAppInForeground is false. The fixed request code and notify id
	 * (R.string.app_name + 1) mean each call replaces the previous notification instead of adding
	 * one.
	 */
	public static void showNewMessageNotification(Context context) {
		if(!ChannelInfo.isAppInForeground(context)) {
			String newMessage = context.getString(R.string.chat_accept_new_message);
			// uiVersion is passed to ChannelInfo.postNotification and is also added to the id
			// given to notificationManager.notify.
			final int uiVersion = 1;

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.mipmap.ic_launcher);
			mBuilder.setAutoCancel(true);
			Intent intent = new Intent(context, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentTitle(context.getString(R.string.app_name));

			mBuilder.setContentText(newMessage);
			mBuilder.setContentIntent(contentIntent);
			android.app.Notification notification = mBuilder.build();

			ChannelInfo.postNotification(context, uiVersion, notification);

			try {
				notificationManager.notify(R.string.app_name + uiVersion, mBuilder.build());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	//压缩消息发送时间，只展示有效时间
	public static void markMessageTimes(List<ChatMessage> messages){
		// The first message always shows its time. Each later one shows it only when more than
		// three minutes (180000 ms) have passed since the message just before it, not since the
		// last shown time; for times of 0, 2, 4 and 8 minutes, only the first and last are
		// flagged. Flags are only set and never cleared, so earlier true values stay.
		if(messages == null || messages.size() == 0){
			return;
		}
		for(int i = 0 ; i < messages.size() ; i++){
			if(i == 0){
				messages.get(i).setLocal_show_time(true);
			}else{
				ChatMessage nextMessage = messages.get(i);
				ChatMessage preMessage = messages.get(i - 1);

				long showTimeMinute = 1000*60*3;//最小时间间隔

				long subInMills = nextMessage.getTime() - preMessage.getTime();

				if(subInMills > showTimeMinute){
					nextMessage.setLocal_show_time(true);
				}
			}
		}
	}
	/**
	 * The dictionary word string is a comma-separated list. Each entry is trimmed, blank entries
	 * are skipped, and a plain substring match returns true, so "foo, bar" matches "a bar b". Any
	 * exception, such as a null dictionary or input, gives false.
	 */
	public static boolean containsBlockedWord(String input) {
		try {
			String blockedWords = UserSession.getDictionary().getWord();
			String[] arrayWords = blockedWords.split(",");
			for (String word : arrayWords) {
				String trimmedWord = word.trim();
				if (!trimmedWord.isEmpty() && input.contains(trimmedWord)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
