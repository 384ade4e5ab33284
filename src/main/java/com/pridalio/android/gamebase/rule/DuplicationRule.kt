package com.pridalio.android.gamebase.rule

import com.pridalio.android.gamebase.internalreport.BACKOFF_FACTOR
import com.pridalio.android.gamebase.internalreport.INTERVAL_STEP_LIMIT
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

/**
 * How often one internal report may go out: once, then again only after intervalMillis, the wait
 * growing by BACKOFF_FACTOR with each repeat up to INTERVAL_STEP_LIMIT steps. A report quiet for
 * longer than the longest wait starts afresh.
 */
class DuplicationRule(val intervalMillis: Long) {

    internal fun waitMillis(step: Int): Long =
        (intervalMillis * Math.pow(BACKOFF_FACTOR, step.toDouble())).toLong()

    internal object Checker {
        /**
         * Runs command unless saved says the same report went out within the rule's current
         * wait; saves what was done, or removes a record that has run out.
         */
        fun execute(
            rule: DuplicationRule,
            now: Long,
            saved: ReportedInfoContainer?,
            save: (ReportedInfoContainer) -> Unit,
            remove: () -> Unit,
            command: () -> Unit
        ) {
            var info = saved
            if (info != null && now - info.lastIssueTime > rule.waitMillis(INTERVAL_STEP_LIMIT)) {
                remove()
                info = null
            }
            if (info == null) {
                command()
                save(ReportedInfoContainer(initIssueTime = now, lastIssueTime = now, issueOccurred = true))
                return
            }
            if (now - info.lastIssueTime < rule.waitMillis(info.intervalStep)) {
                return
            }
            command()
            save(info.copy(lastIssueTime = now, issueOccurred = true,
                intervalStep = minOf(info.intervalStep + 1, INTERVAL_STEP_LIMIT)))
        }
    }
}
