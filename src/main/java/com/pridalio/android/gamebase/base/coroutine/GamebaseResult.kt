package com.pridalio.android.gamebase.base.coroutine

/**
 * The outcome of a suspend call: a value or an error.
 */
sealed class GamebaseResult<out E, out T> {
    class Success<out T>(val value: T) : GamebaseResult<Nothing, T>()

    class Failure<out E>(val value: E) : GamebaseResult<E, Nothing>()

    companion object {
        fun <T> success(value: T): GamebaseResult<Nothing, T> = Success(value)

        fun <E> failure(value: E): GamebaseResult<E, Nothing> = Failure(value)
    }
}
