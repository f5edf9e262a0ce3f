package com.vk.sdk;

/** Stand-in for the VK SDK's access token (the served SDK does not take the code's fragment). */
public class VKAccessToken {
    public String userId;
    public String accessToken;
    public String secret;
}
