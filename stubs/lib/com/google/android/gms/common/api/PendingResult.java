// Stand-in for Google Play services' PendingResult: the answer of a call to a service, waited for
// with await.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {
    public abstract R await(long time, TimeUnit units);
}
