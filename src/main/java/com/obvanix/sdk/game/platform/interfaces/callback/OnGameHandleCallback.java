package com.obvanix.sdk.game.platform.interfaces.callback;

/**
 * The game's result receiver of the older game API (PdPlatformServiceInterface), which nothing in
 * this program implements; GameAccessImpl serves those jobs and hands results to an
 * OnHandleCallback.
 */
public interface OnGameHandleCallback {
}
