package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * Told how a request of NetworkCenter ended: its parsed result (T) or its error body (E) with the
 * error, then finished; objects are those the request was given.
 */
public interface OnNetworkCallBack<T, E> {
    /**
     * result is already parsed to T. A handler that throws here must catch the exception itself,
     * as the version check does.
     */
    void onHandlerResult(Object[] objects, HandleStatus handleStatus, T result);

    void onHandlerError(Object[] objects, HandleStatus handleStatus, E errorBody, HandleError handleError);

    /**
     * Carries neither result nor error, so only work meant for both outcomes belongs here.
     */
    void onHandlerFinish(Object[] objects, HandleStatus handleStatus);
}
