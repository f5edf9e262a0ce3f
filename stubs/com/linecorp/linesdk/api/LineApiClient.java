package com.linecorp.linesdk.api;

/** Stand-in for the LINE SDK's API client (not served here): only logout, which ends nothing. */
public class LineApiClient {
    /**
     * Returns nothing, unlike the SDK's logout, which revokes the token and returns a
     * LineApiResponse.
     */
    public void logout() {
    }
}
