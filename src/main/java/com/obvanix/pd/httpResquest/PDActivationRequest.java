/*
 * Sends a card activation POST. After the null and network checks, it builds a body of appkey,
 * card_code, card_user and a derived sign, then hands it to PDDoPost, which calls onStart and
 * reports the server reply. The early exits never reach PDDoPost, so the listener gets onFailed
 * without onStart.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a card activation request. When a card field is null, the network is down, or the body
 * cannot be built, it tells the listener onFailed(NET_ERROR) and sends nothing.
 */
public class PDActivationRequest extends PDHttpBase {
	/**
	 * This is a static method, not a constructor, even though it shares the class name; it is
	 * called as PDActivationRequest.PDActivationRequest(...).
	 */
	public static void PDActivationRequest(
			final Context context,
			final String card_user,
			final String card_code,
			final OnRequestListener<HttpMoudleBase> listenter) {

		// A null card field stops the request before any network check.
		if (card_user == null || card_code == null) {
			PDLog.e("card_user or card_code is null ,check");
			PDPopMsg.showMsg(context, "card_user or card_code is null ,check");
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}

		//检测网络
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString(
					"pd_sdk_error_connect_check")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}

		Map<String, String> postBody = new HashMap<String, String>();

		try {
			postBody
					.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			postBody.put("card_code", card_code);
			postBody.put("card_user", card_user);
			// Any exception from the PDManager lookups here or in getActivationSign lands in the
			// catch below and ends the request.
			postBody.put("sign",getActivationSign(card_user,card_code));

		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString(
					"pd_sdk_error_toast_other")));
			listenter.onFailed(NET_ERROR, "", null);
			return;
		}

		PDDoPost(context, PDHttpContants.getActivityURL(PDHttpContants.PD_ACTIVITY_ACTIVATION_URL), postBody, listenter);

	}


	/**
	 * Hashes three times with encrypt16: first over appkey + card_user + card_code, then over
	 * appkey alone, and last over the first hash followed by card_code and the second hash. With
	 * appkey K, user u and code c, the final input is encrypt16("Kuc") + "c" + encrypt16("K").
	 */
	public static String getActivationSign(String card_user,String card_code) {
		String strTemp = PDManager.getInstance().getPdInfo().getAppKey() + card_user + card_code;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(PDEncryptionUtils.encrypt16(strTemp)).append(card_code).append(PDEncryptionUtils.encrypt16(PDManager.getInstance().getPdInfo().getAppKey()));
		return PDEncryptionUtils.encrypt16(stringBuffer.toString());
	}
}
