// Stand-in for Huawei JOS's client: initialising the HMS SDK succeeds.
package com.huawei.hms.jos;

import tasks.Task;

public class JosAppsClient {
    public Task<Void> init(AppParams appParams) {
        return Task.forResult(null);
    }
}
