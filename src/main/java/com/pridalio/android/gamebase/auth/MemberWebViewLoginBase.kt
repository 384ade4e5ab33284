/*
 * Implements an AuthProvider that signs a member in through a web view activity and turns what
 * that activity returns into a credential. initialize records the provider name, and it must run
 * before login, because login and onActivityResult both read that name. login stores the callback,
 * builds a query on the configured gamebase URL and starts the activity for a result.
 * onActivityResult answers that callback once with success, cancel or failure, then clears it. The
 * last credential stays in loginResult for getAuthCode until logout or withdraw clears it.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.common.ParameterVerifier
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.log.Logger
import java.net.URI
import java.util.Locale

abstract class MemberWebViewLoginBase : AuthProvider {
    /**
     * Set by initialize from the configuration or by setProviderName; it picks the
     * provider-specific query parameters and becomes provider_name in the credential.
     */
    private var providerName: String? = null
    /**
     * Holds the outcome of the last initialize validation; null means both arguments passed.
     */
    private var error: GamebaseException? = null
    /**
     * Non-null only while a login is pending; onActivityResult ignores any result that arrives
     * when this is null.
     */
    private var loginCallback: AuthProvider.LoginCallback? = null
    private var loginResult: AuthProviderCredential? = null

    val accountInfo: Nothing?
        get() = null

    override fun getProviderName(): String? {
        return providerName
    }

    override fun getError(): GamebaseException? {
        return error
    }

    /**
     * Returns the access token when one is stored, otherwise the authorization code, and null
     * before any success or after logout.
     */
    override fun getAuthCode(): String? {
        loginResult?.getAccessToken()?.let {
            return it
        }

        loginResult?.getAuthorizationCode()?.let {
            return it
        }

        return null
    }

    override fun getUserId(): Nothing? {
        return null
    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        Logger.d("AuthMemberWebViewLoginBase", "initialize()")

        // Each check overwrites error, so a passing call clears an earlier failure; on the first
        // failure the method returns before providerName is set.
        error = ParameterVerifier.validateNotNull(applicationContext, "applicationContext")
        error?.let {
            return
        }

        error = ParameterVerifier.validateNotNull(authProviderConfiguration, "authProviderConfiguration")
        error?.let {
            return
        }

        providerName = authProviderConfiguration.getProviderName()
    }

    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d("AuthMemberWebViewLoginBase", "login()")

        loginCallback = callback

        // 회원용 MemberWebViewLoginActivity 실행 Intent
        val intent = Intent(activity, getActivityClass())

        // Values are placed raw here; quoting of characters not allowed in a query is left to the
        // URI constructor used below.
        val queryParameters = hashMapOf<String, Any?>(
            "socialNetworkingServiceCode" to providerName,
            "clientId" to authProviderConfiguration.getClientId(),
            "svcUrl" to "gamebase://toast.gamebase/auth"
        )

        // tokenKind is sent only when the configuration supplies one.
        authProviderConfiguration.getTokenKind()?.let {
            queryParameters["tokenKind"] = it
        }

        // Provider-specific query parameters
        when (providerName) {
            "appleid" -> {
                queryParameters["socialNetworkingServiceSubCode"] = "sign_in_with_apple_js"
            }
            "hangamejp" -> {
                queryParameters["isMobile"] = true
            }
            "hangamejp_email" -> {
                queryParameters["isMobile"] = true
            }
        }

        // Each pair is prefixed with an ampersand and the first one is dropped, so a=1 and b=2
        // become "&a=1&b=2" and then "a=1&b=2". HashMap iteration order decides the parameter
        // order.
        val buffer = StringBuilder()
        for (param in queryParameters) {
            buffer.append("&${param.key}=${param.value}")
        }

        var query = buffer.toString()
        if (!query.isEmpty()) {
            query = query.substring(1)
        }

        // A missing URL, which makes the non-null assertion throw, and an unparsable one both land
        // in the catch. Both report error 3009 and clear the callback, so a stray later result is
        // ignored.
        val originUrl = try {
            URI(authProviderConfiguration.getGamebaseUrl()!!)
        } catch (e: Exception) {
            loginCallback?.onFailure(
                    GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase",
                            3009,
                            GamebaseException(
                                    "com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase",
                                    -1,
                                    "[$providerName] 'loginUrls.gamebaseUrl' is not exist in launchingInfo."
                            )
                    )
            )
            loginCallback = null
            return
        }
        // Only the scheme, authority and path of the configured URL are kept; any query or
        // fragment it had is replaced.
        val newUrl = URI(originUrl.scheme, originUrl.authority, originUrl.path, query, null)

        // Default title example: provider "line" gives "LINE Login", and no provider gives
        // "GAMEBASE Login". Locale.ROOT keeps the case mapping independent of the device language.
        var title = authProviderConfiguration.getTitle()
        if (title == null) {
            title = "${(providerName ?: "GAMEBASE").uppercase(Locale.ROOT)} Login"
        }

        intent.putExtra("title", title)

        authProviderConfiguration.getTitleBgColor()?.let {
            intent.putExtra("titleBgColor", it)
        }
        authProviderConfiguration.getTitleTextColor()?.let {
            intent.putExtra("titleTextColor", it)
        }

        intent.putExtra("url", newUrl.toString())
        // Must equal the svcUrl sent in the query; the activity is given this value as the service
        // callback URL.
        intent.putExtra("serviceCallbackUrl", "gamebase://toast.gamebase/auth")
        // This request code must match the one checked in onActivityResult, or the result is
        // dropped.
        activity.startActivityForResult(intent, 38503)
    }

    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        Logger.d("AuthMemberWebViewLoginBase", "logout()")

        // Only the stored credential is cleared; no request is made, and the callback always
        // succeeds.
        loginResult = null
        callback?.onSuccess()
    }

    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawCallback?) {
        Logger.d("AuthMemberWebViewLoginBase", "withdraw()")

        loginResult = null
        callback?.onSuccess()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (loginCallback == null) {
            Logger.v("AuthMemberWebViewLoginBase", "[$providerName] login callback is null. Do not proceed further sign-in process.")
            return
        }

        when (requestCode) {
            // Only request 38503 is handled; other request codes return early and leave the
            // callback pending for the matching result.
            38503 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val authSession = data?.getStringExtra("authSession")
                    val accessToken = data?.getStringExtra("accessToken")
                    val authCode = data?.getStringExtra("authCode")

                    // Success requires an authSession or an accessToken; an authCode on its own is
                    // reported as failure.
                    if (authSession.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
                        loginCallback?.onFailure(
                                GamebaseError.newError(
                                        "com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase",
                                        3009,
                                        GamebaseException(
                                                "com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase",
                                                -1,
                                                "AuthMemberWebViewLoginBase finished with success, but 'authSession' or 'accessToken' or 'authCode' is not exist."
                                        )
                                )
                        )
                        return
                    }

                    // The credential map uses the keys provider_name, sub_code,
                    // member_one_time_session, access_token and authorization_code, and each key
                    // is added only when its value is present.
                    val map = hashMapOf<String, Any>(
                        "provider_name" to providerName!!
                    )

                    if (providerName == "appleid") {
                        map["sub_code"] = "sign_in_with_apple_js"
                    }

                    authSession?.let {
                        map["member_one_time_session"] = it
                        Logger.v("AuthMemberWebViewLoginBase", "authSession : (hidden)")
                    }

                    accessToken?.let {
                        map["access_token"] = it
                        Logger.v("AuthMemberWebViewLoginBase", "accessToken : (hidden)")
                    }

                    authCode?.let {
                        map["authorization_code"] = it
                        Logger.v("AuthMemberWebViewLoginBase", "authCode : (hidden)")
                    }

                    // Kept so that getAuthCode can later return its access token or authorization
                    // code.
                    val credential = AuthProviderCredential(map)
                    loginResult = credential
                    loginCallback?.onSuccess(credential, null)
                }
                Activity.RESULT_CANCELED -> {
                    // The result Intent, which may be null, is passed to the callback unchanged.
                    loginCallback?.onCancel(data)
                }
                else -> {
                    // Any other result code is treated as failure; the error detail is parsed from
                    // the errorJsonString extra, and loginUrl is attached when the activity
                    // returned one.
                    val error = GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase",
                            3009,
                            GamebaseException.from(data?.getStringExtra("errorJsonString"))
                    )

                    if(data != null && data.hasExtra("loginUrl")) {
                        error.putExtra("loginUrl", data.getStringExtra("loginUrl"))
                    }

                    loginCallback?.onFailure(error)
                }
            }
            else -> return
        }

        // Clearing the callback ensures each login gets at most one answer here.
        loginCallback = null
    }

    /**
     * MemberWebViewLoginBase 를 상속해서 Provider 구현 하는 Class 에서
     * ActivityClass 의 설정 변경등을 위한 예외처리를 위해 provide getActivityClass
     * */
    open fun getActivityClass(): Class<*> {
        // A replacement activity has to read the title, colour, url and serviceCallbackUrl extras
        // set in login and return the authSession, accessToken, authCode, errorJsonString and
        // loginUrl extras read above.
        return MemberWebViewLoginActivity::class.java
    }

    /**
     * These protected accessors let subclasses read or replace the same error and provider name
     * fields that initialize and login use.
     */
    protected fun getLastError(): GamebaseException? {
        return error
    }

    protected fun setError(error: GamebaseException?) {
        this.error = error
    }

    protected fun getProviderKey(): String? {
        return providerName
    }

    protected fun setProviderName(providerName: String?) {
        this.providerName = providerName
    }
}
