/*
 * A bean for the parsed envelope, in which info is an int just like status.
 */
package com.obvanix.utils.network;

/**
 * The server envelope {status, info, data} as PDHttpBase.PDDoPost parses it.
 */
public class HttpMoudleBase {
    private int status;
    private int info;
    /**
     * Holds whatever the parser stored. A caller that needs JSON turns it into a string and parses
     * that, as the unbind test does.
     */
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
