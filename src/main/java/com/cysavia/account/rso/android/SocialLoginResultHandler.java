/*
 * Callback contract through which a social sign-in hands back a cancel, an identity token or an
 * error text.
 */
package com.cysavia.account.rso.android;

/**
 * Receives the outcome of a social sign-in; exactly one method is called per result.
 */
interface SocialLoginResultHandler {
    void onCancel();

    void onLogin(String token);

    void onError(String errorMsg);
}
