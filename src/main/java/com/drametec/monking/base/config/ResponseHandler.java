/*
 * Turns server replies and network failures into a success flag or a user message. Both response
 * checks return true only for code 0. The expired-session code posts UserFinishEvent on RxBus, and
 * other codes show the server's msg as a toast when asked. Toasts use UserSession's context, so it
 * must be set first.
 */
package com.drametec.monking.base.config;

import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.LogLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.CustomToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

public class ResponseHandler {

	/**
	 * 处理Data<T>类型的Json数据结构, 处理服务器错误数据
	 */

	public static boolean handleDataResponse(Data data, boolean needToast) {
		boolean result = false;
		if (data.getCode() == Constant.WEB_SUCCESS) {
			result = true;
		} else if (Constant.WEB_WITHDRAW_ING == data.getCode()) {
			// 提现中, 不做提示
		} else if (Constant.WEB_TOKEN_EXPIRED == data.getCode()) {
			RxBus.getInstance().post(new UserFinishEvent());
		}else{
			if (needToast)
				CustomToast.show(UserSession.getContext(), data.getMsg());
		}
		
		return result;
	}

	/**
	 * 处理ListData<T>类型的Json数据结构, 处理服务器错误数据
	 */

	public static boolean handleListResponse(ListData listData,
			boolean needToast) {
		boolean result = false;
		if (listData.getCode() == Constant.WEB_SUCCESS) {
			result = true;
		} else if (Constant.WEB_TOKEN_EXPIRED == listData.getCode()) {
			RxBus.getInstance().post(new UserFinishEvent());
		} else {
			if (needToast)
				CustomToast.show(UserSession.getContext(), listData.getMsg());
		}
		return result;
	}

	/**
	 * Returns null both when the wrapper is null and when it carries no data, so callers only need
	 * to check for a single null.
	 */
	public static <T> T extractData(Data<T> data) {
		T result = null;

		if (data != null && data.getData() != null) {
			result = data.getData();
		}

		return result;
	}

	public static <T> List<T> extractListData(ListData<T> listData) {
		List<T> result = null;

		if (listData != null && listData.getData() != null) {
			result = listData.getData();
		}

		return result;
	}

	public static void handleNetworkError(Throwable throwable,
			boolean needToast) {
		// Connect failures, timeouts and unresolved hosts show the weak-network text; any other
		// throwable shows the server-error text.
		if (throwable instanceof ConnectException
				|| throwable instanceof SocketTimeoutException
				|| throwable instanceof UnknownHostException) {
			if (needToast) {
				CustomToast.show(UserSession.getContext(), UserSession
						.getContext().getString(R.string.common_network_weak_try));
			}
		} else {
			if (needToast)
				CustomToast.show(UserSession.getContext(), UserSession
						.getContext().getString(R.string.common_server_error));

		}

		// The message is logged whether or not a toast was shown.
		LogLess.$d("error throwable:" + throwable.getMessage());
	}
}
