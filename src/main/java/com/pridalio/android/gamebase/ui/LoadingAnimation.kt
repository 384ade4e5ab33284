package com.pridalio.android.gamebase.ui

/**
 * A loading animation: the drawable that it shows.
 */
abstract class LoadingAnimation {
    abstract val loadingAnimationResId: Int
}
