/*
 * Connects the "com.hf.pay" account type to Android's AccountManager. Passwords are checked by a
 * blocking server login, and only a non-null result with code 200 counts as verified. When no
 * password is at hand or the check fails, a method returns a KEY_INTENT bundle. That bundle opens
 * AuthenticatorActivity with the phone number, the token type and the
 * AccountAuthenticatorResponse, so the user signs in there. Tokens are never cached: each
 * getAuthToken call logs in again with the stored password.
 */
package com.hf.pay.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.OauthData;
import com.hf.pay.R;

/**
 * This class is an implementation of AbstractAccountAuthenticator for
 * authenticating accounts of the com.hf.pay account type.
 */
class Authenticator extends AbstractAccountAuthenticator {
    // Authentication Service context
    private final Context context;

    /**
     * The context is kept for building intents, reading string resources and getting the
     * AccountManager.
     */
    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sends the account name as the phone number and returns the server result, which may be null.
     * Callers treat null like any code other than 200.
     */
    private OauthData requestOauth(final String phonenum, final String password) {
        return HttpEngine.getInstance().login(phonenum, password);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Makes no check here. It only hands back an intent for the system to start, carrying the
        // requested token type and the response object so the login screen can report its result.
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        final Bundle result;
        // With a password in the options, the check runs at once against the server. Without one,
        // the user is sent to the login screen with the phone number filled in.
        if (null != options && options.containsKey(AccountManager.KEY_PASSWORD)) {
            final String password = options.getString(AccountManager.KEY_PASSWORD);
            final OauthData oauthData = requestOauth(account.name, password);
            // A failed request giving null is reported as false, not as an error.
            final boolean verified = oauthData != null && oauthData.getCode()==200;
            result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);
        } else {
            final Intent intent = new Intent(context, AuthenticatorActivity.class);
            intent.putExtra("phonenum", account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Only the token type "com.hf.pay" has a label, the app name; any other type gives null. A
        // null type throws NullPointerException.
        return authTokenType.equals("com.hf.pay") ? context.getString(R.string.app_name) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing account properties is not supported, so callers get an exception instead of a
        // bundle.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // No feature is supported, so the answer is false for any feature list, even an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Always asks the user again and passes the stored account name so the phone field is
        // filled in.
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra("phonenum", account.name);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Returns the account name, type and a freshly issued token on success. Otherwise it returns
     * an intent to the login screen, or an error message for a wrong token type.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions) {
        // Extract the username and password from the Account Manager, and ask
        // the server for an appropriate AuthToken.
        final Bundle result;

        // Any other token type gets only KEY_ERROR_MESSAGE, with no intent, so the user is not
        // prompted.
        if (!authTokenType.equals("com.hf.pay")) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
        } else {
            final AccountManager am = AccountManager.get(context);

            // This is the password stored by addAccountExplicitly at login; it can be null, which
            // skips straight to the prompt.
            final String password = am.getPassword(account);

            if (password != null) {
                final OauthData oauthData = requestOauth(account.name, password);

                boolean verified = oauthData != null && oauthData.getCode()==200;

                if (verified) {
                    result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.hf.pay");
                    // The token comes from this login call. The early return skips the
                    // login-screen fallback below.
                    result.putString(AccountManager.KEY_AUTHTOKEN, oauthData.getToken());
                    return result;
                }
            }

            // Reached when there is no stored password, the request returned null, or the code was
            // not 200.
            final Intent intent = new Intent(context, AuthenticatorActivity.class);
            intent.putExtra("phonenum", account.name);
            intent.putExtra("authtokenType", authTokenType);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }
}
