/*
 * Serializable holder for the sign-in platform code and the Google server client id, passed
 * between activities as an intent extra.
 */
package com.cysavia.account.rso.android;

import java.io.Serializable;

public class SocialLoginParameters implements Serializable {
    int platform;
    String googleTokenOAuthId;

    public SocialLoginParameters(int platform, String googleTokenOAuthId) {
        this.platform = platform;
        this.googleTokenOAuthId = googleTokenOAuthId;
    }
}
