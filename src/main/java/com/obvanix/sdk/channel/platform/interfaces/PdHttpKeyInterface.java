package com.obvanix.sdk.channel.platform.interfaces;

/**
 * Told how getting the gateway's http key ended; onHandlerFinish comes last either way, when the
 * call that waits on the key may go on.
 */
public interface PdHttpKeyInterface {
    void onHandlerResult();

    void onHandlerError();

    /**
     * Comes alone, with no result or error first, when no key is needed or one is already held.
     */
    void onHandlerFinish();
}
