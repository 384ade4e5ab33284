/*
 * Gives the shared LoadingAnimation base the Apple ID drawable by overriding its resource id
 * property.
 */
package com.pridalio.android.gamebase.auth.appleid.ui

import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.ui.LoadingAnimation

class AppleIdLoadingAnimation : LoadingAnimation() {

    override val loadingAnimationResId: Int
        get() = R.drawable.gamebase_appleid_loading_animation

}
