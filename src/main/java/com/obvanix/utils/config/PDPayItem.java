/*
 * A bean for one purchasable item, with a get and set pair for each field and no checks. Because
 * it is Serializable, it can be passed whole in a Bundle or a stream.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * One item the game pays for, handed to the pay requests and the pay plugin.
 */
public class PDPayItem implements Serializable {
    /**
     * The String fields stay null until set, and the setters accept null or empty text.
     */
    private String goodsName;
    /**
     * Starts at 0.0 until set, and nothing here rejects negative prices.
     */
    private double goodsPrice;
    private String goodsRegisterId;
    private String callbackInfo;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public void setGoodsRegisterId(String goodsRegisterId) {
        this.goodsRegisterId = goodsRegisterId;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }
}
