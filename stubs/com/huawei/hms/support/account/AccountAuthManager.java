// Stand-in for Huawei Account's AccountAuthManager. The Huawei ID on the device is an Android account of
// type com.huawei.hwid; the sign-in screen names the account it signed in as the extra accountName.
package com.huawei.hms.support.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

import com.huawei.hmf.tasks.Task;

public class AccountAuthManager {
    public static final String ACCOUNT_TYPE = "com.huawei.hwid";
    public static final String SIGN_IN_ACTION = "com.huawei.hms.account.SIGN_IN";
    public static final int SIGN_IN_REQUIRED = 1;
    public static final int SIGN_IN_CANCELLED = 2;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(activity);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String name = data.getStringExtra("accountName");
        if (name == null) {
            return Task.forException(new ApiException(new Status(SIGN_IN_CANCELLED, null)));
        }
        return Task.forResult(new AuthAccount(name));
    }

    /** The Huawei ID signed in on the device, or null. */
    public static Account getHuaweiId(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
