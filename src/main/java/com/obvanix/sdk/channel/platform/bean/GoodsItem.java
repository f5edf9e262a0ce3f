package com.obvanix.sdk.channel.platform.bean;

/**
 * One item of the goods list that the game pays for (of a count, which no part here reads); its
 * register id is the store's product id.
 */
public class GoodsItem {
    /**
     * All fields are fixed at construction, so an item cannot change once it is handed to a
     * payment.
     */
    private final String goodsId;
    private final String goodsName;
    private final String goodsRegisterId;
    private final double goodsPrice;

    public GoodsItem(String goodsId, String goodsCount, String goodsName, String goodsRegisterId, double goodsPrice) {
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }
}
