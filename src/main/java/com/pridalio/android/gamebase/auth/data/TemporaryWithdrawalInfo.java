package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A withdrawal that the user asked for and that takes effect at gracePeriodDate unless it is
 * cancelled.
 */
public class TemporaryWithdrawalInfo extends ValueObject {
    public long gracePeriodDate;

    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
