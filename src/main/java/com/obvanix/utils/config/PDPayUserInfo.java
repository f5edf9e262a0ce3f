package com.obvanix.utils.config;

/**
 * The player the game reports at game start.
 */
public class PDPayUserInfo {
}
