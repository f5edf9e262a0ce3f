/*
 * Builds and sends order-creation requests for five payment channels, one static method per
 * channel, all following the same flow. Each method rejects a null PDPayItem, checks connectivity,
 * reads the device id, fills a form map, then hands it to the inherited PDDoPost. The URL comes
 * from PDHttpContants.getPayCreateURL, keyed by the app key and a channel name. A failed check
 * logs, may show a message through PDPopMsg, and returns false without calling the listener; the
 * server's reply reaches the caller only through the OnRequestListener. The methods differ in the
 * channel name and in how total_fee is formatted: whole hundredths of the price for unionpay,
 * wechatpay and wechatweb, and a two-decimal amount for alipay and aliweb.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PDPayRequest extends PDHttpBase{

    /**
     * Returns true once the body has been handed to PDDoPost, so true means the request was
     * dispatched, not that the order was created; the order result arrives later through
     * listenter.
     */
    public static boolean RequestCreateUnionOrder(Context context, PDPayItem payItem, OnRequestListener<HttpMoudleBase> listenter) {
        boolean ret = false;

        // Unlike the other four methods, this null check also shows the message to the user, not
        // only in the log.
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            PDPopMsg.showMsg(context,"payItem is null ,check");
            return ret;
        }

        //网络链接失败 检查参数信息是否完整并提示
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        //设备信息 检查参数信息是否完整并提示
        String strDeviceId = SystemUtils.getDeviceId(context);
        // Every order body carries the device id as pd_device_id, so an empty id stops the call
        // before any body is built, and the listener is never called.
        if(strDeviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            return false;
        }


        // post数据
        Map<String, String> postbody = new HashMap<String, String>();
        // Any exception while reading the price, goods name, callback info or app key is logged
        // and shown as the generic error text, and the method returns false, so PDDoPost never
        // receives a partly filled map.
        try {
            // The price is multiplied by 100 before rounding, so this channel receives an integer
            // count of hundredths rather than a decimal amount.
            BigDecimal dGoodsPrice = new BigDecimal(payItem.getGoodsPrice()*100);
            // ROUND_HALF_UP at scale 0 absorbs floating-point noise and rounds exact halves
            // upward. For example, 6.5 becomes 650, and 1.125 becomes 112.5 and then 113.
            int iGoodsPrice = dGoodsPrice.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            String strGoodsPrice = String.valueOf(iGoodsPrice);
            // app_id here and the app key in the URL both come from PDManager's info, so that info
            // must be set up before any order is requested.
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName());
            postbody.put("total_fee", strGoodsPrice);
            postbody.put("pd_device_id", strDeviceId);
            // The caller's callback info travels in the extra field unchanged.
            postbody.put("extra", payItem.getCallbackInfo());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return ret;
        }

        // ret turns true only after every check and the body build have passed; nothing after this
        // point can make the method return false.
        ret = true;
        // The channel name "unionpay" selects the endpoint that getPayCreateURL builds.
        PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(),"unionpay"), postbody, listenter);

        return ret;
    }

    /**
     * Same flow as RequestCreateUnionOrder, except that a null item is only logged, and the fee is
     * sent as a decimal amount instead of hundredths.
     */
    public static boolean RequestCreateAlipayOrder(Context context, PDPayItem payItem, OnRequestListener<HttpMoudleBase> listenter) {
        boolean ret = false;

        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return ret;
        }

        //网络链接失败 检查参数信息是否完整并提示
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        //设备信息 检查参数信息是否完整并提示
        String strDeviceId = SystemUtils.getDeviceId(context);
        if(strDeviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            return false;
        }


        // post数据
        Map<String, String> postbody = new HashMap<String, String>();
        try {
            // There is no multiplication by 100 here: the price keeps its own unit and is only
            // rounded to two places below.
            BigDecimal dGoodsPrice = new BigDecimal(payItem.getGoodsPrice());
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName());
            // setScale(2, ROUND_HALF_UP).toString() always gives exactly two decimals. For
            // example, 6.5 is sent as "6.50" and 1.125 as "1.13".
            postbody.put("total_fee", dGoodsPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            postbody.put("pd_device_id", strDeviceId);
            postbody.put("extra", payItem.getCallbackInfo());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return ret;
        }

        ret = true;
        // The channel name "alipay" selects the endpoint, with the same body layout as the
        // "aliweb" request.
        PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(),"alipay"), postbody, listenter);

        return ret;
    }

    /**
     * Checks and body match RequestCreateUnionOrder, including total_fee as whole hundredths,
     * while a null item is only logged; the channel name is "wechatpay".
     */
    public static boolean RequestCreateWeixinOrder(Context context, PDPayItem payItem, OnRequestListener<HttpMoudleBase> listenter) {
        boolean ret = false;

        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return ret;
        }

        //网络链接失败 检查参数信息是否完整并提示
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        //设备信息 检查参数信息是否完整并提示
        String strDeviceId = SystemUtils.getDeviceId(context);
        if(strDeviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            return false;
        }


        // post数据
        Map<String, String> postbody = new HashMap<String, String>();
        try {
            // Same hundredths conversion as the union order: a price of 6.5 is sent as "650".
            BigDecimal dGoodsPrice = new BigDecimal(payItem.getGoodsPrice()*100);
            int iGoodsPrice = dGoodsPrice.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            String strGoodsPrice = String.valueOf(iGoodsPrice);
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName());
            postbody.put("total_fee", strGoodsPrice);
            postbody.put("pd_device_id", strDeviceId);
            postbody.put("extra", payItem.getCallbackInfo());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return ret;
        }

        ret = true;
        // The channel name "wechatpay" is the only part of the request that differs from the union
        // order.
        PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(),"wechatpay"), postbody, listenter);

        return ret;
    }

    /**
     * Builds the same body as RequestCreateWeixinOrder, with total_fee in whole hundredths, but
     * sends it under the channel name "wechatweb".
     */
    public static boolean RequestCreateWeixinQRCodeOrder(Context context, PDPayItem payItem, OnRequestListener<HttpMoudleBase> listenter) {
        boolean ret = false;

        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return ret;
        }

        //网络链接失败 检查参数信息是否完整并提示
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        //设备信息 检查参数信息是否完整并提示
        String strDeviceId = SystemUtils.getDeviceId(context);
        if(strDeviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            return false;
        }


        // post数据
        Map<String, String> postbody = new HashMap<String, String>();
        try {
            BigDecimal dGoodsPrice = new BigDecimal(payItem.getGoodsPrice()*100);
            int iGoodsPrice = dGoodsPrice.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            String strGoodsPrice = String.valueOf(iGoodsPrice);
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName());
            postbody.put("total_fee", strGoodsPrice);
            postbody.put("pd_device_id", strDeviceId);
            postbody.put("extra", payItem.getCallbackInfo());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return ret;
        }

        ret = true;
        // "wechatweb" is the only difference from the request built by RequestCreateWeixinOrder.
        PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(),"wechatweb"), postbody, listenter);

        return ret;
    }

    /**
     * Builds the same body as RequestCreateAlipayOrder, with total_fee as a two-decimal amount,
     * but sends it under the channel name "aliweb".
     */
    public static boolean RequestCreateAliPayQRCodeOrder(Context context, PDPayItem payItem, OnRequestListener<HttpMoudleBase> listenter) {
        boolean ret = false;

        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return ret;
        }

        //网络链接失败 检查参数信息是否完整并提示
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        //设备信息 检查参数信息是否完整并提示
        String strDeviceId = SystemUtils.getDeviceId(context);
        if(strDeviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            return false;
        }


        // post数据
        Map<String, String> postbody = new HashMap<String, String>();
        try {
            BigDecimal dGoodsPrice = new BigDecimal(payItem.getGoodsPrice());
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName());
            // The two-decimal format matches the alipay request: a price of 1.125 is sent as
            // "1.13".
            postbody.put("total_fee", dGoodsPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            postbody.put("pd_device_id", strDeviceId);
            postbody.put("extra", payItem.getCallbackInfo());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return ret;
        }

        ret = true;
        // "aliweb" is the only difference from the request built by RequestCreateAlipayOrder.
        PDDoPost(context, PDHttpContants.getPayCreateURL(PDManager.getInstance().getPdInfo().getAppKey(),"aliweb"), postbody, listenter);

        return ret;
    }
}
