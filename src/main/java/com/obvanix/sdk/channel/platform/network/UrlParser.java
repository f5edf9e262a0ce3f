/*
 * Builds the full request URLs the SDK sends to its billing, gateway, notice, customer-service,
 * web and voice servers. Most builders read the PD_DOMAIN_AREA channel parameter to pick a
 * regional host and the configured debug mode to pick a release or test host. In test mode a
 * channel parameter such as debug_billing_url can override the built-in test host. The builder
 * then appends a service prefix, often the app key, and an endpoint path from the constants here.
 * One shared instance is reached through getInstance, every non-final field is static, and
 * InstanceCore's config and the channel parameters must be loaded before any URL is built.
 */
package com.obvanix.sdk.channel.platform.network;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

public class UrlParser {

	/**
	 * When the configured app key equals this value, ignoring case, getGatewayURL and
	 * getGetVerifyTokenUrl leave the app key segment out of the path.
	 */
	private static final String QQH_APPKEY = "QQH_APPKEY_PLACEHOLDER";
	/**
	 * Endpoint paths passed as interface_name to the builders below; the non-empty ones start with
	 * a slash because the builders append them with no separator of their own.
	 */
	public static final String GEI_HOST = "/serverlist/query.json";
	public static final String GEI_BILLING_KEY = "/version/update.json";
	public static final String CREATE_ORDER_FROM_SERVER = "/order/serverCreate.json";
	public static final String CREATE_ORDER_FROM_SERVER_FOR_JP = "/order/serverCreateJp.json";
	public static final String VERIFY_PAY_FROM_SERVER = "/order/orderPayback.json";
	public static final String GET_NEW_VERSION_FROM_SERVER = "/version/getNewVersion.json";
	public static final String GET_FIRST_SCREEN = "/screen/show.json";
	/**
	 * Ends with a slash, so on the non-web path getPlatformKeyUrl places its filetype directly
	 * after it.
	 */
	public static final String GEI_PLATFORM_PROPERTY_KEY = "/serverconfig/";
	public static final String GEI_NOTICE_NODE_KEY = "/notice-service/red/notice/singleNode.do";
	public static final String GEI_CHANNEL_INFO_KEY = "/cs/getChannelInfo.json";
	/**
	 * Created eagerly when the class loads; with the private constructor below, getInstance always
	 * hands back this same object.
	 */
	private static UrlParser urlParser = new UrlParser();
	public static final String GET_VERIFY_TOKEN = "/superme";
	public static final String GEI_BASE_WEBVIEW = "/html/dispatch/list.html";
	private static int flag_billing_ip = 1; // 1 开启，0 关闭.
	public static final String GET_BILLING_CONNECT = "";
	public static final String HW_AUTH = "/cs/verify.json";

	public static final String CS_LOGIN = "/activity/im/connect.do";
	public static final String PD_CHANNEL_ID = "2010011001";
	public static final String PRODUCT_LIST = "/goods/goodslist.json";// 产品列表
	public static final String PAY_YYBBENFIT = "/order/getBalance.json";
	public static final String ORDER_LIST = "/order/query.json";// 订单列表
	public static final String VERIFY_ORDER = "/order/verify.json";
	public static final String PAY_NOTIFY = "/order/payNotify.json";
	// 发布选项
	public static final int PD_KEY_MODE_ON = 1;
	public static final int PD_KEY_MODE_OFF = 0;
	// 默认开关为关闭
	private static int PD_KEY_MODE = PD_KEY_MODE_OFF;

	private UrlParser() {
	}

	public static UrlParser getInstance() {
		return urlParser;
	}

	public static int getPdKeyMode() {
		return PD_KEY_MODE;
	}

	/**
	 * 用于设置是否开启PDkey接口
	 * 
	 * @param pdKeyMode
	 */
	public static void setPdKeyMode(int pdKeyMode) {
		// Static, so the value applies to the whole process; nothing here checks that it is one of
		// the two mode constants, and none of the URL builders in this class read it.
		PD_KEY_MODE = pdKeyMode;
	}

	/**
	 * Picks the billing host from the lower-cased area code and the debug mode: mode 0 gives the
	 * area's release host, mode 1 gives debug_billing_url if set, else the area's built-in test
	 * host. For example, area "JP" with mode 1 and no override resolves through the "jp" case to
	 * its test host. PD_DOMAIN_AREA must be non-null, because toLowerCase is called on it
	 * directly.
	 */
	private String getHost() {
		switch (PlatformConfig.getChannelParam("PD_DOMAIN_AREA").toLowerCase()) {
			case "th":  //泰国线上环境
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://sgp-billing.beta.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						// Only null triggers the fallback, so an empty configured string is
						// returned as the host.
						if (debugurl == null){
							debugurl = "http://sgp-billingtest.beta.example:8081";
						}
						return debugurl;
				}
				break;
			case "us":  //美国以及北美的sdk
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://us-billing.alpha.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							debugurl = "http://us-billingtest.alpha.example:8081";
						}
						return debugurl;
				}
				break;
			case "jp":  //日本区域的
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://jp-billing.alpha.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							debugurl = "http://jp-billingtest.alpha.example:8081";
						}
						return debugurl;
				}
				break;
			case "as":  //亚洲区（新加坡）
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://sea-billing.alpha.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							debugurl = "http://sea-billingtest.alpha.example:8081";
						}
						return debugurl;
				}
				break;
			case "vn":  //越南区域的
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://vn-billing.alpha.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							debugurl = "http://vn-billingtest.alpha.example:8081";
						}
						return debugurl;
				}
				break;
			case "kr":  //韩国区域的
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://billing.gamma.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							debugurl = "http://billingtest.beta.example:8081";
						}
						return debugurl;
				}
				break;
			// Any area code not matched above, including a mistyped one, resolves to these hosts.
			default: //台湾区域的  环境
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://billing.beta.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							debugurl = "http://billingtest.beta.example:8081";
						}
						return debugurl;
				}
				break;
		}

		// Reached only when the debug mode is neither 0 nor 1, since every area branch returns for
		// those two values.
		return null;
	}

	/**
	 * Joins the billing host, the "/sdk-service" prefix, the app key segment and the endpoint
	 * path. For example, with host H, app key K and ORDER_LIST, the result is H +
	 * "/sdk-service/K/order/query.json"; with the matching QQH_APPKEY the key segment is dropped,
	 * giving H + "/sdk-service/order/query.json". getConfig().getAppKey() must be non-null, since
	 * equalsIgnoreCase is called on it.
	 */
	public String getGatewayURL(String interface_name) {

		if (InstanceCore.getConfig().getAppKey()
				.equalsIgnoreCase(QQH_APPKEY)) {
			return (getHost() + "/sdk-service" + interface_name);
		} else {
			return getHost() + "/sdk-service/" + InstanceCore.getConfig().getAppKey()
					+ interface_name;
		}
	}

	/**
	 * 不同区域分别请求不同的notice　url
	 */
	public String getNoticeServiceUrl (String interface_name) {

		String ret = "";
		String areastr = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");

		// Only mode 1 counts as debug here; every other mode takes the release branch, including
		// modes for which getHost returns null.
		if (InstanceCore.getConfig().getDebugMode() == 1) {

			String borad_debugnoticeURl = PlatformConfig
					.getChannelParam("debug_noticenode_url");

			// isEmpty treats both null and an empty string as unset, unlike the null-only checks
			// in the other builders.
			if (TextUtils.isEmpty(borad_debugnoticeURl)) {
				PlatformLog.d("没有配置debug_noticenode_url,使用默认debug_notice_url");

				// Here "tw" has its own case, and unknown codes get the same host as "as". In the
				// billing builders, by contrast, unknown codes share the "tw" hosts through their
				// default branch.
				switch (areastr.toLowerCase()) {
					case "th":  //泰国环境
						ret = "http://th-notifytest.alpha.example:7181";
						break;
					case "us":  //美国环境
						ret = "http://us-notifytest.alpha.example:7181";
						break;
					case "jp":  //日本环境
						ret = "http://jp-notifytest.alpha.example:7181";
						break;
					case "as":  //亚太环境（新加坡）
						ret = "http://sea-notifytest.alpha.example:7181";
						break;
					case "vn":  //越南环境
						ret = "http://vn-notifytest.alpha.example:7181";
						break;
					case "kr":  //韩国环境
						ret = "http://kr-notifytest.alpha.example:7181";
						break;
					case "tw":  //台湾环境
						ret = "http://notifytest.beta.example:7181";
						break;
					default:   //默认使用新加坡的
						ret = "http://sea-notifytest.alpha.example:7181";
				}

			} else {
				// Re-reads the parameter already checked above, so the value used is the same
				// non-empty string.
				PlatformLog.d("使用common。property里面配置的noticeurl");
				ret = PlatformConfig
						.getChannelParam("debug_noticenode_url");
			}

		} else {
			// Release notice hosts carry no explicit port, unlike the test hosts above.
			PlatformLog.d("使用正式notice地址");
			switch (areastr.toLowerCase()) {
				case "th":  //泰国环境
					ret = "http://th-notify.alpha.example";
					break;
				case "us":  //美国环境
					ret = "http://us-notify.alpha.example";
					break;
				case "jp":  //日本环境
					ret = "http://jp-notify.alpha.example";
					break;
				case "as":  //亚太环境（新加坡）
					ret = "http://sea-notify.alpha.example";
					break;
				case "vn":  //越南环境
					ret = "http://vn-notify.alpha.example";
					break;
				case "kr":  //韩国环境
					ret = "http://kr-notify.alpha.example";
					break;
				case "tw":  //台湾环境
					ret = "http://notify.beta.example";
					break;
				default:   //默认使用新加坡的
					ret = "http://sea-notify.alpha.example";
			}

		}
		// The path is appended with no separator, so a call with GEI_NOTICE_NODE_KEY yields the
		// chosen host followed directly by "/notice-service/red/notice/singleNode.do".
		ret = ret + interface_name;
		PlatformLog.d("noticenode url is :"+ret);
		return ret;

	}
	
	/**
	 * Builds on getHost and always includes the app key; unlike getGatewayURL, it makes no
	 * QQH_APPKEY check. For channel "1000000002" with a non-empty ecid, it inserts the ecid
	 * between slashes before filetype. For example, host H, key K, interface "/x", ecid "42" and
	 * filetype "a.json" give H + "/sdk-service/K/x/42/a.json".
	 */
	public String getPlatformKeyUrl(String interface_name,String filetype){
		String url = getHost()+"/sdk-service/"+ InstanceCore.getConfig().getAppKey() + interface_name;
		// getChannelId() must be non-null, because equals is called on it rather than on the
		// literal.
		if(InstanceCore.getConfig().getChannelId().equals("1000000002")){
			if(!TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))){
			//当前是web渠道
				String ecid = PlatformConfig.getChannelParam("ecid");
				url += "/"+ecid+"/";
				url += filetype;
				return url;
			}
		}
		// Reached for every other channel, or when ecid is unset or empty; filetype is appended
		// directly after interface_name.
		url += filetype;
		return url;
	}

	/**
	 * Picks the activity host by area and debug mode, then appends name in every area branch. The
	 * inner switches put release on default, so any mode other than 1 gets the release host and
	 * the result is never null. In mode 1, debug_customer_url overrides the built-in test host
	 * when it is non-null. For example, area "kr" with mode 0 and name "/x" gives the kr release
	 * host + "/x".
	 */
	public String getCustomerServiceHost(String name) {
		StringBuilder sb = new StringBuilder();
		String theArea = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
		switch(theArea.toLowerCase()) {
			case "th":  //泰国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://sgp-activity.beta.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_url");
						if (debugurl == null){
							debugurl = "http://sgp-activitytest.beta.example:9181";
						}
						sb.append(debugurl);
				}
				sb.append(name);
				break;
			case "us":  //北美
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://us-activity.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_url");
						if (debugurl == null){
							debugurl = "http://us-activitytest.alpha.example:9181";
						}
						sb.append(debugurl);
				}
				sb.append(name);
				break;
			case "as":  //亚洲（新加坡）
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://sea-activity.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_url");
						if (debugurl == null){
							debugurl = "http://sea-activity.alpha.example:9181";
						}
						sb.append(debugurl);
				}
				sb.append(name);
				break;
			case "jp":  //日本
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://jp-activity.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_url");
						if (debugurl == null){
							debugurl = "http://jp-activity.alpha.example:9181";
						}
						sb.append(debugurl);
				}
				sb.append(name);
				break;
			case "vn":  //越南
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://vn-activity.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_url");
						if (debugurl == null){
							debugurl = "http://vn-activity.alpha.example:9181";
						}
						sb.append(debugurl);
				}
				sb.append(name);
				break;
			case "kr":  //韩国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://activity.gamma.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_url");
						if (debugurl == null){
							debugurl = "http://activitytest.gamma.example:9181";
						}
						sb.append(debugurl);
				}
				sb.append(name);
				break;
			default:  //台湾
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://activity.beta.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_url");
						if (debugurl == null){
							debugurl = "http://activitytest.beta.example:9181";
						}
						sb.append(debugurl);
				}
				sb.append(name);
				break;
		}
				return sb.toString();
	}

	/**
	 * Returns one of two fixed keys chosen only by area. Both arms of each inner switch append the
	 * same text, so the debug mode never changes the result. "th" and "tw" get the first key;
	 * "kr", "us" and any other code get the second.
	 */
	public String getprofilekey() {
		String theArea = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
		StringBuilder sb = new StringBuilder();
		switch(theArea.toLowerCase()) {
			case "th": //泰国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("profile.game-beans");
						break;

					case 1:

						sb.append("profile.game-beans");
				}

				break;
			case "tw": //台湾
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("profile.game-beans");
						break;

					case 1:
						sb.append("profile.game-beans");
				}
				break;
			case "kr": //韩国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("profile.obvanix");
						break;

					case 1:

						sb.append("profile.obvanix");
				}
				break;
			case "us": //美国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("profile.obvanix");
						break;

					case 1:

						sb.append("profile.obvanix");
				}

				break;
			default:  //默认使用美国的
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("profile.obvanix");
						break;

					case 1:

						sb.append("profile.obvanix");
				}

				break;
		}


		return sb.toString();
	}

	/**
	 * Uses the same area and mode selection as getCustomerServiceHost, but appends no path, so
	 * callers add their own. The mode-1 override is debug_customer_web_url, and falling back to
	 * the built-in test host is logged at error level.
	 */
	public String getCustomerServiceWebUrl() {
		StringBuilder sb = new StringBuilder();
		String areastr = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
		switch (areastr.toLowerCase()) {
			case "th": //泰国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://sgp-member.beta.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_customer_web_url debug url");
							debugurl = "http://sgp-accounttest.beta.example:9080";
						}
						sb.append(debugurl);
				}
				break;
			case "us": //美国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://us-member.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_customer_web_url debug url");
							debugurl = "http://us-accounttest.alpha.example:9080";
						}
						sb.append(debugurl);
				}
				break;
			case "as": //新加坡
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://sea-member.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_customer_web_url debug url");
							debugurl = "http://sea-accounttest.alpha.example:9080";
						}
						sb.append(debugurl);
				}
				break;
			case "jp": //日本
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://jp-member.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_customer_web_url debug url");
							debugurl = "http://jp-accounttest.alpha.example:9080";
						}
						sb.append(debugurl);
				}
				break;
			case "vn": //越南
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://vn-member.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_customer_web_url debug url");
							debugurl = "http://vn-accounttest.alpha.example:9080";
						}
						sb.append(debugurl);
				}
				break;
			case "kr": //韩国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://member.gamma.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_customer_web_url debug url");
							debugurl = "http://accounttest.gamma.example:9080";
						}
						sb.append(debugurl);
				}
				break;
			default: //台湾
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://member.beta.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_customer_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_customer_web_url debug url");
							debugurl = "http://accounttest.beta.example:9080";
						}
						sb.append(debugurl);
				}
				break;
		}
		return sb.toString();

	}

	/**
	 * 获取 base url
     */
	public String getBaseWebUrl() {
		// Returns only a base address chosen by area and debug mode, with debug_base_web_url as
		// the mode-1 override. Some release hosts use https and others http, so callers should
		// take the scheme from the result rather than assume it.
		StringBuilder sb = new StringBuilder();
		String areastr = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
		switch (areastr.toLowerCase()) {
			case "th": //泰国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://sgp-www.beta.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_base_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_base_web_url debug url");
							debugurl = "http://sgp-qa.test-www.beta.example";
						}
						sb.append(debugurl);
				}
				break;
			case "us": //美国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("https://us.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_base_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_base_web_url debug url");
							debugurl = "https://qa-us.alpha.example";
						}
						sb.append(debugurl);
				}
				break;
			case "as": //新加坡
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("https://sea.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_base_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_base_web_url debug url");
							debugurl = "https://qa-sea.alpha.example";
						}
						sb.append(debugurl);
				}
				break;
			case "jp": //日本
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("https://jp.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_base_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_base_web_url debug url");
							debugurl = "https://qa-jp.alpha.example";
						}
						sb.append(debugurl);
				}
				break;
			case "vn": //越南
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("https://vn.alpha.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_base_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_base_web_url debug url");
							debugurl = "https://qa-vn.alpha.example";
						}
						sb.append(debugurl);
				}
				break;
			case "kr": //韩国
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://www.gamma.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_base_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_base_web_url debug url");
							debugurl = "http://qa-www.gamma.example";
						}
						sb.append(debugurl);
				}
				break;
			default: //台湾
				switch (InstanceCore.getConfig().getDebugMode()) {
					default:
						sb.append("http://www.beta.example");
						break;

					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_base_web_url");
						if (debugurl == null){
							PlatformLog.e("use default debug_base_web_url debug url");
							debugurl = "http://qa-www.beta.example";
						}
						sb.append(debugurl);
				}
				break;
		}
		return sb.toString();
	}

	/**
	 * Uses the same host table and null-for-other-modes rule as getHost. The only difference is
	 * that a missing debug_billing_url is logged at error level before the built-in test host is
	 * used.
	 */
	private String getTokenHost() {
		switch (PlatformConfig.getChannelParam("PD_DOMAIN_AREA").toLowerCase()) {
			case "th":  //泰国
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://sgp-billing.beta.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							PlatformLog.e("get host","请配置debug billing 的url");
							debugurl = "http://sgp-billingtest.beta.example:8081";
						}
						return debugurl;
				}
				break;
			case "us":  //美国以及北美的sdk
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://us-billing.alpha.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							PlatformLog.e("get host","请配置debug billing 的url");
							debugurl = "http://us-billingtest.alpha.example:8081";
						}
						return debugurl;
				}
				break;
			case "jp":  //日本区域的
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://jp-billing.alpha.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							PlatformLog.e("get host","请配置debug billing 的url");
							debugurl = "http://jp-billingtest.alpha.example:8081";
						}
						return debugurl;
				}
				break;
			case "as":  //亚洲区（新加坡）
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://sea-billing.alpha.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							PlatformLog.e("get host","请配置debug billing 的url");
							debugurl = "http://sea-billingtest.alpha.example:8081";
						}
						return debugurl;
				}
				break;
			case "vn":  //越南区域的
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://vn-billing.alpha.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							PlatformLog.e("get host","请配置debug billing 的url");
							debugurl = "http://vn-billingtest.alpha.example:8081";
						}
						return debugurl;
				}
				break;
			case "kr":  //韩国区域的
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://billing.gamma.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							PlatformLog.e("get host","请配置debug billing 的url");
							debugurl = "http://billingtest.beta.example:8081";
						}
						return debugurl;
				}
				break;
			default: //台湾区域的
				switch(InstanceCore.getConfig().getDebugMode()) {
					case 0:
						return "http://billing.beta.example:8081";
					case 1:
						String debugurl = PlatformConfig
								.getChannelParam("debug_billing_url");
						if (debugurl == null){
							PlatformLog.e("get host","请配置debug billing 的url");
							debugurl = "http://billingtest.beta.example:8081";
						}
						return debugurl;
				}
				break;
		}

		return null;
	}

	/**
	 * Has the same shape as getGatewayURL, but uses getTokenHost and the "/sdk-gameserver" prefix.
	 * For example, host H, app key K and GET_VERIFY_TOKEN give H + "/sdk-gameserver/K/superme".
	 */
	public String getGetVerifyTokenUrl(String interface_name) {
		if (InstanceCore.getConfig().getAppKey()
				.equalsIgnoreCase(QQH_APPKEY)) {
			return (getTokenHost() + "/sdk-gameserver" + interface_name);
		} else {
			return getTokenHost() + "/sdk-gameserver/" + InstanceCore.getConfig().getAppKey()
					+ interface_name;
		}
	}

	/**
	 * Ignores the area. In mode 1 it appends "/pdvoice/api/upload" to debug_voice_url or the
	 * built-in test host, so an override must be a base address without that path. Any other mode
	 * returns a fixed release URL that already includes the same path.
	 */
	public String getVoiceUploadUrl() {
		if (InstanceCore.getConfig().getDebugMode() == 1) {
			String debugurl = PlatformConfig.getChannelParam("debug_voice_url");
			// Only null triggers the fallback; an empty override yields just the bare path.
			if (debugurl == null){
				debugurl = "http://pdvoicetest.beta.example:8888";
			}
			return debugurl + "/pdvoice/api/upload";
		}else{
			return "http://pdvoice.beta.example:8080/pdvoice/api/upload";
		}
	}

}
