// Stand-in for Huawei JOS's AppParams: what the HMS SDK is initialised with.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    public AppParams(AccountAuthParams authParams) {
    }
}
