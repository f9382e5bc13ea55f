/*
 * Process-wide store for the signed-in user's session. Each getter returns a static cached value
 * and, when that value is empty, loads it from shared preferences or Hawk storage; each setter
 * writes the cache and the store together. Several keys end in the current user id, so setUserId
 * must run before per-user values are saved. Per-user values must also be cleared before
 * clearUserId, or they will target the key for id 0. setContext must be called before
 * getDictionary or ResponseHandler's toasts.
 */
package com.drametec.monking.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;
import com.google.gson.Gson;
import com.zallavex.lesscode.core.FileLess;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.SharedPreferenceLess;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.im.a.AccountInfo;
import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.model.Dictionary;
import com.drametec.monking.base.model.Search;
import com.drametec.monking.base.model.User;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 本地用户信息
 * 
 */
public class UserSession {
	/** appContext应用的上下文 */
	private static Context appContext;

	/**
	 * A null or empty token, or a user id of 0, means the value is not cached and triggers a read
	 * from preferences on the next get.
	 */
	private static String token;
	private static long userId = 0;
	private static String accountName;
	
	private static User user;
	private static AccountInfo imUser;
	private static Dictionary dictionary;
	private static Account accountInfo;
	private static Search search;
	/**
	 * This default package name is replaced only through setPackageName; it is not read from the
	 * context.
	 */
	private static String packageName = "com.drametec.monking";

	public static long lastRingtoneTime = 0;
	public static long lastVisitUid = 0;			// 记录最后访问人Id
	public static long lastLikeUid = 0;			// 记录最后点赞人Id
	

	public static int popJsonBoyIndex = -1;
	public static int popJsonGirlIndex = -1;
	public static ArrayList<android.support.v4.util.ArrayMap<String, Object>> keyValueList = null;

	// ////////////////////////////////////////////////////////////
	// getter/setter
	// ////////////////////////////////////////////////////////////
	public static Context getContext() {
		return appContext;
	}
	
	public static void setContext(Context mContext) {
		appContext = mContext;
	}

	public static String getToken() {
		if (TextUtils.isEmpty(token))
			token = SharedPreferenceLess.$get(Constant.PREFERENCE_KEY_USER_TOKEN, "");
		return token;
	}

	public static void setToken(String mToken) {
		SharedPreferenceLess.$put(Constant.PREFERENCE_KEY_USER_TOKEN, mToken);
		token = mToken;
	}
	
	public static void clearToken() {
		SharedPreferenceLess.$remove(Constant.PREFERENCE_KEY_USER_TOKEN);
		// Setting null makes the next getToken read preferences again, which now hold no token.
		token = null;
	}
	
	public static long getUserId() {
		if (userId == 0)
			userId = SharedPreferenceLess.$get(Constant.PREFERENCE_KEY_USER_ID, 0L);
		return userId;
	}
	
	public static void setUserId(long _userId) {
		SharedPreferenceLess.$put(Constant.PREFERENCE_KEY_USER_ID, Long.valueOf(_userId));
		userId = _userId;
	}
	
	/**
	 * Unlike the cached getters, this reads preferences on every call and overwrites the public
	 * field, with -1 when nothing is stored.
	 */
	public static int getPopJsonBoyIndex() {
		popJsonBoyIndex = SharedPreferenceLess.$get(Constant.PREFERENCE_KEY_POPJSONBOY_INDEX,
				-1);
		return popJsonBoyIndex;
	}

	public static void setPopJsonBoyIndex(int _index) {
		SharedPreferenceLess.$put(Constant.PREFERENCE_KEY_POPJSONBOY_INDEX, Integer.valueOf(_index));
		popJsonBoyIndex = _index;
	}

	public static int getPopJsonGirlIndex() {
		popJsonGirlIndex = SharedPreferenceLess.$get(
				Constant.PREFERENCE_KEY_POPJSONGIRL_INDEX, -1);
		return popJsonGirlIndex;
	}

	public static void setPopJsonGirlIndex(int _index) {
		SharedPreferenceLess.$put(Constant.PREFERENCE_KEY_POPJSONGIRL_INDEX, Integer.valueOf(_index));
		popJsonGirlIndex = _index;
	}

	public static String getAccountName() {
		if (TextUtils.isEmpty(accountName))
			accountName = SharedPreferenceLess.$get(Constant.PREFERENCE_KEY_USER_ACCOUNT, "");
		return accountName;
	}

	public static void setAccountName(String _account) {
		SharedPreferenceLess.$put(Constant.PREFERENCE_KEY_USER_ACCOUNT, _account);
		accountName = _account;
	}

	public static void clearUserId() {
		SharedPreferenceLess.$remove(Constant.PREFERENCE_KEY_USER_ID);
		userId = 0;
	}

	public static User getUser() {
		if (user == null)
			user = Hawk.get(Constant.SERIALIZE_KEY_USER);
		return user;
	}
	
	public static int getUserGender(){
		// Relies on getUser() returning a user; getOppositeGender checks for null before calling
		// this.
		return getUser().getGender();
	}
	
	public static int getOppositeGender(){
		int oppositeGender = Constant.GENDER_UNKNOWN;
		// Gender 0 maps to male; any other stored value, including unknown, maps to female.
		if(getUser() == null){
			// 没有用户时性别未知
		}else if(getUserGender() == Constant.GENDER_FEMALE){
			oppositeGender = Constant.GENDER_MALE;
		}else{
			oppositeGender = Constant.GENDER_FEMALE;
		}
		return oppositeGender;
	}

	public static void setUser(User mUser) {
		user = mUser;
		// Hawk.put's boolean result is only logged; the in-memory user is set even if the write
		// fails.
		LogLess.$d("setUser result:"
				+ Hawk.put(Constant.SERIALIZE_KEY_USER, user));
	}

	public static String getCurrentAvatar() {
		User tmpUser = getUser();
		String avatarUrl;
		// State 1 selects last_avatar, while state 0 or any other value selects avatar.
		if (tmpUser.getAvatar_state() == Constant.AVATAR_STATE_ING) {
			avatarUrl = tmpUser.getLast_avatar();
		} else {
			avatarUrl = tmpUser.getAvatar();
		}
		return avatarUrl;
	}

	public static void clearUser() {
		user = null;
		Hawk.delete(Constant.SERIALIZE_KEY_USER);
	}

	public static AccountInfo getImUser() {
		if (imUser == null)
			imUser = Hawk.get(Constant.SERIALIZE_KEY_USER_IM);
		return imUser;
	}

	public static void setImUser(AccountInfo _imUser) {
		imUser = _imUser;
		LogLess.$d("setIMUser result:"
				+ Hawk.put(Constant.SERIALIZE_KEY_USER_IM, imUser));
	}

	public static void clearImUser() {
		imUser = null;
		Hawk.delete(Constant.SERIALIZE_KEY_USER_IM);
	}

	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String _packageName) {
		packageName = _packageName;
	}

	/**
	 * Lookup order is memory, then Hawk, then the bundled dictionary.json asset parsed with Gson.
	 * The asset copy is kept only in memory and is not written to Hawk. A read or parse failure is
	 * printed and leaves null as the result.
	 */
	public static Dictionary getDictionary() {
		if (dictionary == null)
			dictionary = Hawk.get(Constant.SERIALIZE_KEY_DICTIONARY);
		
		if(dictionary == null){
			try {
				// 没有缓存时从assets中读取默认字典
				InputStream is = appContext.getResources().getAssets().open("dictionary.json");
				String json = FileLess.$read(is);
				Gson gson = new Gson();
				dictionary  = gson.fromJson(json, Dictionary.class);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		return dictionary;
	}

	public static void setDictionary(Dictionary dic) {
		dictionary = dic;
		Hawk.put(Constant.SERIALIZE_KEY_DICTIONARY, dictionary);

	}

	public static Account getAccountInfo() {
		if (accountInfo == null)
			accountInfo = Hawk.get(Constant.SERIALIZE_KEY_ACCOUNT + getUserId());
		Account account;
		if (accountInfo == null) {
			// 没有缓存时请求更新, 先返回一个空账户
			com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new AccountUpdateEvent());
			account = new Account();
			account.setUid(getUserId());
			account.setGold(0);
			account.setPoint(0.0f);
		} else {
			account = accountInfo;
		}

		return account;
	}

	public static void setAccountInfo(Account _account) {
		accountInfo = _account;
		Hawk.put(Constant.SERIALIZE_KEY_ACCOUNT + getUserId(), accountInfo);
	}

	public static void clearAccountInfo() {
		accountInfo = null;
		Hawk.delete(Constant.SERIALIZE_KEY_ACCOUNT + getUserId());
	}

	public static Search getSearch() {
		if (search == null) {
			search = Hawk.get(Constant.SERIALIZE_KEY_SEARCH + getUserId());
			if (search == null) {
				search = new Search();
				
				// The default search targets the other gender: a female user (0) gets
				// SEARCH_GENDER_MALE, a male user (1) gets SEARCH_GENDER_FEMALE, and any other
				// value keeps the female default. The default is saved under "search_" plus the
				// user id.
				int searchGender = Constant.SEARCH_GENDER_FEMALE;
				int gender = getUser().getGender();
				if(gender == Constant.GENDER_FEMALE){
					searchGender = Constant.SEARCH_GENDER_MALE;
				}else if(gender == Constant.GENDER_MALE){
					searchGender = Constant.SEARCH_GENDER_FEMALE;
				}
				
				search.setGender(searchGender);
				Hawk.put(Constant.SERIALIZE_KEY_SEARCH + getUserId(), search);
			}

		}
		return search;
	}

	
	public static int getSoundSetting(){
		// For example, user 42 reads "sound_42"; with nothing stored, the sound is on (1).
		return SharedPreferenceLess.$get(Constant.PREFERENCE_KEY_SOUND + "_" + getUserId(), Constant.SOUND_TURN_ON);
	}
	
	public static void setSoundSetting(int status){
		SharedPreferenceLess.$put(Constant.PREFERENCE_KEY_SOUND + "_" + getUserId(), Integer.valueOf(status));
	}

	
	public static long getLastVisitUid(){
		// A value of 0 means not loaded, so a stored 0 is re-read on each call. The key is
		// "last_visit_uid_" plus the user id.
		if(lastVisitUid == 0){
			lastVisitUid = SharedPreferenceLess.$get(Constant.PREFERENCE_KEY_LAST_VISIT_UID + "_" + getUserId(), 0L);
		}
		
		return lastVisitUid;
	}
	
	public static void setLastVisitUid(long uid){
		SharedPreferenceLess.$put(Constant.PREFERENCE_KEY_LAST_VISIT_UID + "_" + getUserId(), Long.valueOf(uid));
		lastVisitUid = uid;
	}
	
	public static long getLastLikeUid(){
		// Same lazy load as getLastVisitUid, under "last_like_uid_" plus the user id.
		if(lastLikeUid == 0){
			lastLikeUid = SharedPreferenceLess.$get(Constant.PREFERENCE_KEY_LAST_LIKE_UID + "_" + getUserId(), 0L);
		}
		
		return lastLikeUid;
	}
	
	public static void setLastLikeUid(long uid){
		SharedPreferenceLess.$put(Constant.PREFERENCE_KEY_LAST_LIKE_UID + "_" + getUserId(), Long.valueOf(uid));
		lastLikeUid = uid;
	}
}
