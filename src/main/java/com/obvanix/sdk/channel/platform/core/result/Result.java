package com.obvanix.sdk.channel.platform.core.result;

/**
 * The result codes the platform hands to the game.
 */
public class Result {
    /**
     * The game gets these numbers, so each must keep its value.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int CANCEL = 2;
}
