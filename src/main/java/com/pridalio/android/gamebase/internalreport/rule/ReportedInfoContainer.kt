/*
 * Holds the state stored per duplication key: first and last issue time, whether an issue
 * occurred, and an interval step. It round-trips this state through JSON via ValueObject. from
 * returns null for null, empty or unparsable text, so corrupt data is handled like no data.
 */
package com.pridalio.android.gamebase.internalreport.rule

import com.pridalio.android.gamebase.base.ValueObject

internal data class ReportedInfoContainer(
        val initIssueTime: Long,
        val lastIssueTime: Long = 0L,
        val issueOccurred: Boolean = false,
        val intervalStep: Int = 0,
) : ValueObject() {

    override fun toString(): String {
        return this.toJsonString() ?: "null"
    }

    companion object {
        @JvmStatic
        fun from(jsonString: String?): ReportedInfoContainer? {
            if (jsonString.isNullOrEmpty()) {
                return null
            }

            return try {
                ValueObject.fromJson(jsonString, ReportedInfoContainer::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

}
