@file:JvmName("GamebaseExceptionKt")
package com.pridalio.android.gamebase.base.common

import com.pridalio.android.gamebase.base.GamebaseException

// Error codes after which the request may be retried.
fun GamebaseException?.isRetryableError(): Boolean =
    (this?.code == 3001 ||
            this?.code == 4002)

// Error codes that can still be recovered from.
fun GamebaseException?.isRecoverableError(): Boolean =
    (this?.code == 6048 ||
            this?.code == 3009 ||
            this?.code == 4201 ||
            this?.code == 5101)

/**
 * This is the negation of isSuccess, so a null receiver is never a failure, and neither is code 0.
 */
fun GamebaseException?.isFailure(): Boolean = !isSuccess()

// A missing exception counts as success.
fun GamebaseException?.isSuccess(): Boolean = this == null || this.code == 0
