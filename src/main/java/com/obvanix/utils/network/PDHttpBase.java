/*
 * Static wrappers that send HTTP requests through AsyncHttpUtils with Volley listeners and report
 * to an OnRequestListener. Each helper calls onStart first, then reports through onSuccess or
 * onFailed from the Volley callbacks, or through onFailed from its own catch when setting up the
 * request throws. The helpers differ in how they read the reply: PDDoPost and PDDoPostBilling
 * parse a {status, info, data} envelope into HttpMoudleBase, PDDoGet expects success and a data
 * array, PDDoJSONGet and PDDoNormalPost return the parsed JSONObject, and PDDoStringPost and
 * PDDoTestConnect do not parse. PDDoPost, PDDoGet and PDDoNormalPost add an ecid entry to the
 * caller's map for one channel id.
 */
package com.obvanix.utils.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.AsyncHttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class PDHttpBase {
	public static final int NET_SUCCESS = 200;
	/**
	 * Used for every transport error, setup exception, unparseable reply in the GET and normal
	 * POST paths, and caller-side early exit, not only for an HTTP 404.
	 */
	public static final int NET_ERROR = 404;
	/**
	 * Reported only when PDDoPost or PDDoPostBilling cannot read the reply envelope.
	 */
	public static final int JSON_ERROR = -2;

	/**
	 * The code passed to onFailed is one of the constants above or, for an envelope with a status
	 * other than 1, the server's info code; obj then carries the envelope's data.
	 */
	public interface OnRequestListener<T> {
		void onStart();

		void onSuccess(int code,T t);

		void onFailed(int code, String msg,Object obj);
	}

	//test connect
	public static void PDDoTestConnect(final Context context,
									   String URL,
									   final OnRequestListener<HttpMoudleBase> listener) {
		try {
			listener.onStart();
			PDLog.d("URL:" + URL);

			// No body is sent. Any successful reply counts as a working connection, whatever its
			// content, and onSuccess gets null.
			AsyncHttpUtils.post(context, URL, null,
					new Listener<String>() {

						@Override
						public void onResponse(String res) {
							listener.onSuccess(NET_SUCCESS,null);
						}

					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							listener.onFailed(NET_ERROR,volleyError.toString(),null);
						}
					});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR,"请求失败请稍后再试",null);
		}
	}

	public static void PDDoPost(final Context context,
								String URL,
								Map<String, String> jsonObject,
								final OnRequestListener<HttpMoudleBase> listener) {
		try {
			listener.onStart();
			PDLog.d("URL:" + URL);

			// When the channel id equals this value and an ECID is set, ecid is added to the
			// caller's own map, so the map keeps it after the call. A null channel id throws here
			// and ends in the outer catch as NET_ERROR.
			if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
				if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
					jsonObject.put("ecid", PDManager.getInstance().getPdInfo().getECID());
				}
			}

			// only field names are logged, values may hold tokens
			PDLog.d("BODY:" + jsonObject.keySet().toString());
			AsyncHttpUtils.post(context, URL, jsonObject,
					new Listener<String>() {

						@Override
						public void onResponse(String res) {
							try {
								PDLog.d("Response:" + res);
								JSONObject jsonRet = new JSONObject(res);

								HttpMoudleBase info = new HttpMoudleBase();
								// getInt throws for a missing or non-numeric status or info, which
								// sends the reply to the JSON_ERROR path below.
								info.setStatus(jsonRet.getInt("status"));
								info.setInfo(jsonRet.getInt("info"));

								try {
									// A missing or non-object data field does not fail the reply;
									// data becomes a single space string, which onFailed may then
									// pass on as obj.
									info.setData(jsonRet.getJSONObject("data"));
								} catch (Exception e) {
									info.setData(" ");
								}

								// Status 1 is the only success. Otherwise the server's info code
								// becomes the onFailed code, and both the toast and the message
								// come from getServerReturnCode; for example, status 0 with info
								// 1005 gives onFailed(1005, text for 1005, data).
								if (info.getStatus() == 1) {
									listener.onSuccess(NET_SUCCESS, info);
								} else {
									PDPopMsg.showMsg(context, PDStringUtils.getServerReturnCode(info.getInfo(), context));
									listener.onFailed(info.getInfo(), PDStringUtils.getServerReturnCode(info.getInfo(), context),info.getData());
									PDLog.e(info.getInfo());
								}
							} catch (Exception e) {
								// This catch also covers the listener calls above, so an exception
								// thrown from onSuccess or onFailed is reported again as a
								// JSON_ERROR failure.
								listener.onFailed(JSON_ERROR, "解析Json异常", null);
								PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_getjson_error")));
								PDLog.e(e);
							}
						}

					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PDLog.e(volleyError);
							listener.onFailed(NET_ERROR, volleyError.toString(), null);
							PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
						}
					});
		} catch (Exception e) {
			// Catches exceptions raised while preparing or issuing the request, such as a null map
			// or a failing PDManager lookup.
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
		}
	}

	/**
	 * 从sdk服务器获取String
	 */
	public static void PDDoStringPost(final Context context,
									  String URL,
									  Map<String, String> jsonObject,
									  final OnRequestListener<String> listener) {
		try {
			listener.onStart();
			PDLog.d("URL:" + URL);
			// Unlike PDDoPost, this adds no ecid and does not parse the reply; the raw response
			// text goes to onSuccess.
			PDLog.d("BODY:" + jsonObject.keySet().toString());
			AsyncHttpUtils.post(context, URL, jsonObject,
					new Listener<String>() {

						@Override
						public void onResponse(String res) {

								listener.onSuccess(NET_SUCCESS,res);
						}

					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PDLog.e(volleyError);
							listener.onFailed(NET_ERROR,volleyError.toString(),null);
							PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
						}
					});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR,"请求失败请稍后再试",null);
			PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
		}
	}

	public static void PDDoJSONGet(final Context context,
								   String URL,
								   Map<String, Object> map,
								   final OnRequestListener<JSONObject> listener) {
		try {
			listener.onStart();
			// The query always starts with action=message, then appends each map entry as
			// &key=value in the map's iteration order with no URL encoding; {page=1} gives
			// URL?action=message&page=1.
			StringBuilder stringBuilder = new StringBuilder(URL);
			stringBuilder.append("?");
			stringBuilder.append("action=message");
			for (String key : map.keySet()) {
				stringBuilder.append("&").append(key).append("=").append(map.get(key));
			}

			PDLog.d("URL:" + stringBuilder.toString());
			AsyncHttpUtils.get(context, stringBuilder.toString(),
					new Listener<String>() {

						@Override
						public void onResponse(String res) {
							try {
								PDLog.d("Response:" + res);
								JSONObject jsonRet = new JSONObject(res);
								// Any reply that parses as a JSON object counts as success; no
								// status field is checked.
								listener.onSuccess(NET_SUCCESS, jsonRet);
							} catch (Exception e) {
								listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
								PDLog.e(e);
							}
						}

					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PDLog.e(volleyError);
							listener.onFailed(NET_ERROR, volleyError.toString(), null);
						}
					});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
		}
	}

	public static void PDDoGet(final Context context,
							   String URL,
							   Map<String, Object> map,
							   final OnRequestListener<String> listener) {
		try {
			listener.onStart();
			StringBuilder stringBuilder = new StringBuilder(URL);
			stringBuilder.append("?");
			stringBuilder.append("action=message");

			// The ecid entry is added to the caller's map before the query is built, so it appears
			// in the URL.
			if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
				if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
					map.put("ecid", PDManager.getInstance().getPdInfo().getECID());
				}
			}

			for (String key : map.keySet()) {
				stringBuilder.append("&").append(key).append("=").append(map.get(key));
			}

			PDLog.d("URL:" + stringBuilder.toString());
			AsyncHttpUtils.get(context, stringBuilder.toString(),
					new Listener<String>() {

						@Override
						public void onResponse(String res) {
							try {
								PDLog.d("Response:" + res);
								JSONObject jsonRet = new JSONObject(res);

								// A reply with success other than 1 reports onFailed with
								// NET_SUCCESS as its code, which separates a parsed but
								// unsuccessful reply from the NET_ERROR transport and parse
								// failures.
								if (jsonRet.getInt("success") == 1) {
									// getJSONArray throws if data is missing or is not an array,
									// which ends in NET_ERROR below; on success the listener gets
									// the array as text.
									String data = jsonRet.getJSONArray("data").toString();

									listener.onSuccess(NET_SUCCESS, data);
								} else {
									listener.onFailed(NET_SUCCESS, "请求解析失败", null);
								}
							} catch (Exception e) {
								listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
								PDLog.e(e);
							}
						}

					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PDLog.e(volleyError);
							listener.onFailed(NET_ERROR,volleyError.toString(),null);
						}
					});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR,"请求失败请稍后再试",null);
		}
	}


	public static void PDDoNormalPost(final Context context,
									  String URL,
									  Map<String, String> jsonObject,
									  final OnRequestListener<JSONObject> listener) {
		try {
			listener.onStart();
			PDLog.d("URL:" + URL);
			// The body keys are logged before ecid is added below, so the logged key list omits
			// it.
			PDLog.d("BODY:" + jsonObject.keySet().toString());
			if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
				if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
					jsonObject.put("ecid", PDManager.getInstance().getPdInfo().getECID());
				}
			}
			AsyncHttpUtils.utf8post(context, URL, jsonObject,
					new Listener<String>() {

						@Override
						public void onResponse(String res) {
							try {
								PDLog.d("Response:" + res);
								JSONObject jsonRet = new JSONObject(res);

								listener.onSuccess(NET_SUCCESS,jsonRet);

							} catch (Exception e) {
								listener.onFailed(NET_ERROR,"请求失败请稍后再试", null);
								PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
								PDLog.e(e);
							}
						}

					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PDLog.e(volleyError);
							listener.onFailed(NET_ERROR,volleyError.toString(),null);
							PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
						}
					});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR,"请求失败请稍后再试",null);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
		}
	}

	/**
	 * Posts a JSON body to the billing server; the reply is the {status, info, data} envelope of
	 * PDDoPost, status 1 is success, any other reports the server's info code.
	 */
	public static void PDDoPostBilling(final Context context,
									   String URL,
									   JSONObject body,
									   final OnRequestListener<HttpMoudleBase> listener) {
		try {
			listener.onStart();
			PDLog.d("URL:" + URL);
			AsyncHttpUtils.jsonPost(context, URL, body,
					new Listener<String>() {

						@Override
						public void onResponse(String res) {
							// Parsing stays in its own try and returns early on failure, so
							// listener exceptions are not turned into JSON_ERROR as they are in
							// PDDoPost; no toast is shown on any path of this method.
							HttpMoudleBase info = new HttpMoudleBase();
							try {
								PDLog.d("Response:" + res);
								JSONObject jsonRet = new JSONObject(res);
								info.setStatus(jsonRet.getInt("status"));
								info.setInfo(jsonRet.getInt("info"));
								// opt returns null for a missing data field and keeps any JSON
								// type, unlike PDDoPost's rule of an object or a single space.
								info.setData(jsonRet.opt("data"));
							} catch (Exception e) {
								PDLog.e(e);
								listener.onFailed(JSON_ERROR, "解析Json异常", null);
								return;
							}
							if (info.getStatus() == 1) {
								listener.onSuccess(NET_SUCCESS, info);
							} else {
								listener.onFailed(info.getInfo(), PDStringUtils.getServerReturnCode(info.getInfo(), context), info.getData());
							}
						}

					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PDLog.e(volleyError);
							listener.onFailed(NET_ERROR, volleyError.toString(), null);
						}
					});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
		}
	}
}
