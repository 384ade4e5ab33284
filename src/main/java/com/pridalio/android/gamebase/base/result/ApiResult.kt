package com.pridalio.android.gamebase.base.result

/**
 * The outcome of one server call: its value, or its error.
 */
sealed class ApiResult<out E, out V> {
    class Success<out V>(val value: V) : ApiResult<Nothing, V>()

    class Error<out E>(val error: E?) : ApiResult<E, Nothing>()

    companion object {
        fun <E, V> success(value: V): ApiResult<E, V> = Success(value)

        fun <E, V> error(error: E?): ApiResult<E, V> = Error(error)
    }
}
