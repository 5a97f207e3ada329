// Stand-in for Huawei Account's sign-in service: silent sign-in works when the device has a Huawei ID.
package com.huawei.hms.support.account.service;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

import com.huawei.hmf.tasks.Task;

public class AccountAuthService {
    private final Activity activity;

    public AccountAuthService(Activity activity) {
        this.activity = activity;
    }

    /**
     * This succeeds when the device has an Android account of the Huawei ID type; the real service
     * asks HMS Core instead.
     */
    public Task<AuthAccount> silentSignIn() {
        Account account = AccountAuthManager.getHuaweiId(activity);
        if (account == null) {
            return Task.forException(new ApiException(new Status(AccountAuthManager.SIGN_IN_REQUIRED, null)));
        }
        return Task.forResult(new AuthAccount(account.name));
    }

    public Intent getSignInIntent() {
        return new Intent(AccountAuthManager.SIGN_IN_ACTION);
    }
}
