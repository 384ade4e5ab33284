/*
 * Adapts Google Sign-In to the AuthProvider contract. initialize checks its arguments and clientId
 * and records any problem in initError. When those checks pass, it builds sign-in options that ask
 * for an ID token, a server auth code and any scopes from the console. login keeps the activity
 * and callback, tries a silent sign-in and falls back to the sign-in screen, whose result is read
 * in onActivityResult. Either path ends in handleSignInAccount or handleSignInException, which
 * report once and then clear the callback. logout and withdraw bind the caller's callback to the
 * Google task and drop the cached credential and profile.
 */
package com.pridalio.android.gamebase.auth.google

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.pridalio.android.gamebase.auth.google.config.GoogleProfile
import com.pridalio.android.gamebase.auth.google.config.SdkVersion
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.ParameterVerifier
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.log.Logger

internal class AuthGoogle : AuthProvider {

    /**
     * Set only when initialize gets past its null checks; the credential is built with it.
     */
    private lateinit var mProviderName: String
    /**
     * Created in initialize with the application context and rebuilt in login with the activity.
     * It is only assigned when initialize reaches its end, so login, logout and withdraw need that
     * to have happened.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Kept so that login can rebuild the client from the same options.
     */
    private lateinit var mGoogleSignInOptions: GoogleSignInOptions

    /**
     * Set only by the early returns in initialize and reported by getError; stays null if every
     * check passed.
     */
    private var initError: GamebaseException? = null
    /**
     * Set by a successful sign-in and cleared by logout and withdraw.
     */
    private var credential: AuthProviderCredential? = null
    private var profile: GoogleProfile? = null

    /**
     * Lives for one login only; after the result is reported it is set back to null, and
     * onActivityResult then ignores further results.
     */
    private var loginCallback: AuthProvider.LoginCallback? = null
    private var activity: Activity? = null

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        Logger.d(TAG, "initialize()")

        if (applicationContext == null) {
            initError = ParameterVerifier.createNullArgumentError("applicationContext")
            return
        }
        if (authProviderConfiguration == null) {
            initError = ParameterVerifier.createNullArgumentError("authProviderConfiguration")
            return
        }

        // The Play services version is read only so it can be logged.
        val googlePlayServicesVersion =
                applicationContext.resources.getInteger(R.integer.google_play_services_version)
        Logger.d(TAG, "Auth Google Adapter Version: $adapterVersion")
        Logger.d(TAG, "Google Play Service Version: $googlePlayServicesVersion")

        mProviderName = authProviderConfiguration.providerName

        // The same clientId is used for both the ID token and the server auth code requests below.
        val clientId = authProviderConfiguration.clientId
        if (clientId.isNullOrEmpty()) {
            initError = ParameterVerifier.createEmptyArgumentError("clientId")
            return
        }

        Logger.i(TAG, "clientId: $clientId")

        val googleSignInOptionsBuilder: GoogleSignInOptions.Builder =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientId)
                        .requestServerAuthCode(clientId)

        // The cast below is unchecked, so a bad console value surfaces as a ClassCastException.
        // For example, a value of ["email", 5] requests the "email" scope and then throws on the
        // second element. The rest of the list is then skipped and the scope log line is not
        // printed, but the scopes already added stay on the builder.
        try {
            val consoleAdditionalInfo = authProviderConfiguration.consoleAdditionalInfo

            if (consoleAdditionalInfo != null && consoleAdditionalInfo.containsKey("scope")) {
                @Suppress("UNCHECKED_CAST")
                val scopeList = consoleAdditionalInfo["scope"] as List<String>?
                val scopeStringBuilder = StringBuilder()
                scopeStringBuilder.append("Google Sign-in Scopes(from Gamebase Console) :")
                // A present but null "scope" entry adds no scopes and only logs the header text.
                if (scopeList != null) {
                    for (scopeString in scopeList) {
                        scopeStringBuilder.append(" ").append(scopeString)
                        googleSignInOptionsBuilder.requestScopes(Scope(scopeString))
                    }
                }

                Logger.v(TAG, scopeStringBuilder.toString())
            }
        } catch (e: Exception) {
            // ignore
        }

        val googleSignInOptions = googleSignInOptionsBuilder.build()
        mGoogleSignInClient = GoogleSignIn.getClient(applicationContext, googleSignInOptions)
        mGoogleSignInOptions = googleSignInOptions
    }

    override fun isSupported(): Boolean = true

    override fun getProfile(): AuthProviderProfile? = profile

    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "login()")

        this.activity = activity
        loginCallback = callback

        // The client is rebuilt from the stored options with the activity as its context before
        // sign-in starts.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions)
        requestSilentSignIn()
    }

    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        Logger.d(TAG, "logout()")
        // Listeners are attached even when logoutCallback is null; they then do nothing, and only
        // the completion log runs.
        bindCallback(
                mGoogleSignInClient.signOut(),
                logoutCallback?.let { createLogoutCallback(it) }
        ).addOnCompleteListener(printTaskResultMethod)

        // The session is cleared as soon as sign-out starts, not when the task finishes, so
        // credential and profile are null even if the task later fails.
        clearSession()
    }

    override fun withdraw(activity: Activity, withdrawCallback: AuthProvider.WithdrawCallback?) {
        Logger.d(TAG, "withdraw()")
        // Same flow as logout, but revokes access instead of signing out.
        bindCallback(
                mGoogleSignInClient.revokeAccess(),
                withdrawCallback?.let { createWithdrawCallback(it) }
        ).addOnCompleteListener(printTaskResultMethod)

        clearSession()
    }

    override fun getProviderName() = mProviderName

    override fun getError(): GamebaseException? = initError

    override fun getAuthCode(): String? = credential?.authorizationCode

    override fun getAdapterVersion() = SdkVersion.version

    override fun getUserId(): String? = profile?.userId

    /**
     * This handler only sees a result when the host forwards its activity results here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, $intent)")

        // With no pending login there is nothing to report to, so a late or repeated result is
        // dropped.
        if (loginCallback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        // Other request codes are ignored, including ERROR_DIALOG_REQUEST_CODE.
        if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
            val result: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(intent)
            Logger.d(TAG, "handleSignInResult: " + result.isSuccessful)

            try {
                // getResult throws the task's ApiException when sign-in failed, which sends
                // control to handleSignInException.
                val account = result.getResult(ApiException::class.java)
                handleSignInAccount(account)
            } catch (apiException: ApiException) {
                Logger.w(TAG, "signInResult failed.")
                handleSignInException(apiException)
            }
        }
    }

    /**
     * Returns the same task so the caller can chain its completion log. Failures reach the
     * callback as code 3009 under this class's name, with the task's exception attached.
     */
    private fun bindCallback(task: Task<*>, callback: AuthCallback?): Task<*> {
        task.addOnSuccessListener {
            callback?.onSuccess()
        }
        task.addOnCanceledListener {
            callback?.onCancel()
        }
        task.addOnFailureListener {
            callback?.onFailure(GamebaseError.newError(AuthGoogle::class.java.canonicalName, 3009, it))
        }
        return task
    }

    /**
     * Wraps the caller's callback so bindCallback can serve logout and withdraw alike.
     */
    private fun createLogoutCallback(callback: AuthProvider.LogoutCallback): AuthCallback {
        return object : AuthCallback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onFailure(error: GamebaseException) {
                callback.onFailure(error)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        }
    }

    private fun createWithdrawCallback(callback: AuthProvider.WithdrawCallback): AuthCallback {
        return object : AuthCallback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onFailure(error: GamebaseException) {
                callback.onFailure(error)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        }
    }

    /**
     * Logs only the outcome category of a finished task.
     */
    private val printTaskResultMethod: (Task<*>) -> Unit = { task ->
        Logger.d(TAG, "task result(" + describeTask(task) + ")")
    }

    /**
     * Success is checked first; a cancelled task is not successful, so it reports Cancel, and
     * anything else reports Failed.
     */
    private fun describeTask(task: Task<*>): String {
        return when {
            task.isSuccessful -> "Success"
            task.isCanceled -> "Cancel"
            else -> "Failed"
        }
    }

    /**
     * Needs the stored activity, so it must run before clearLoginCallback nulls it. When Play
     * services offers no dialog for the code, the null result is skipped.
     */
    private fun showErrorDialog(errorCode: Int) {
        activity?.let {
            val dialog: Dialog? = GoogleApiAvailability.getInstance().getErrorDialog(it, errorCode,
                    ERROR_DIALOG_REQUEST_CODE)
            dialog?.show()
        }
    }

    private fun handleSignInAccount(account: GoogleSignInAccount) {
        logAccount(account)

        val serverAuthCode = account.serverAuthCode
        // Without a server auth code nothing is cached: the login fails with code 3999, and
        // credential and profile keep their earlier values.
        if (null == serverAuthCode) {
            Logger.w(TAG, "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()")
            loginCallback?.onFailure(GamebaseError.newErrorWithAppendMessage(AuthGoogle::class.java.canonicalName,
                    3999, GOOGLE_SERVER_AUTH_CODE_IS_NULL))
            clearLoginCallback()
            return
        }

        credential = AuthProviderCredential(mProviderName, serverAuthCode)
        profile = GoogleProfile().apply {
            displayName = account.displayName
            givenName = account.givenName
            familyName = account.familyName
            email = account.email
            id = account.id
            // photoUrl is left unset when the account has no photo.
            account.photoUrl?.also {
                photoUrl = it.toString()
            }
        }

        // Reports once, then clears the callback so no later result can report again.
        loginCallback?.onSuccess(credential, profile)
        clearLoginCallback()
    }

    private fun handleSignInException(apiException: ApiException) {
        val resultStatusCode = apiException.statusCode
        val resultStatusMessage = GoogleSignInStatusCodes.getStatusCodeString(resultStatusCode)
        Logger.v(TAG, "resultStatusCode: $resultStatusCode")
        Logger.v(TAG, "resultStatusMessage: $resultStatusMessage")

        // A user cancel reports onCancel and shows no error dialog.
        if (resultStatusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            loginCallback?.onCancel(null)
            clearLoginCallback()
            return
        }

        loginCallback?.onFailure(toGamebaseException(apiException))
        // The dialog is shown before clearLoginCallback because that call clears the activity the
        // dialog needs.
        showErrorDialog(resultStatusCode)
        clearLoginCallback()
    }

    /**
     * Nests a GamebaseException that carries Google's status code and the ApiException inside an
     * outer code-3009 error. The outer error has the readable status name appended.
     */
    private fun toGamebaseException(apiException: ApiException): GamebaseException {
        val statusCodeString = GoogleSignInStatusCodes.getStatusCodeString(apiException.statusCode)
        return GamebaseError.newErrorWithAppendMessage(
                AuthGoogle::class.java.canonicalName,
                3009,
                statusCodeString,
                GamebaseException(
                        GoogleSignInResult::class.java.canonicalName,
                        apiException.statusCode,
                        apiException))
    }

    private fun logAccount(account: GoogleSignInAccount) {
        Logger.v(TAG, "personName: " + account.displayName)
        Logger.v(TAG, "personGivenName: " + account.givenName)
        Logger.v(TAG, "personFamilyName: " + account.familyName)
        Logger.v(TAG, "personEmail: " + account.email)
        Logger.v(TAG, "personId: " + account.id)
        Logger.v(TAG, "personPhoto: " + account.photoUrl)
        // Tokens are credentials, so only their presence is logged.
        Logger.v(TAG, "idToken: " + (if (account.idToken == null) "null" else "(hidden)"))
        Logger.v(TAG, "serverAuthCode: " + (if (account.serverAuthCode == null) "null" else "(hidden)"))
    }

    private fun launchSignInView() {
        Logger.d(TAG, "try loginWithView")
        // If the activity has already been cleared, nothing starts and the stored callback is not
        // called here.
        activity?.startActivityForResult(mGoogleSignInClient.signInIntent, REQUEST_CODE_GOOGLE_LOGIN)
    }

    private fun clearLoginCallback() {
        loginCallback = null
        activity = null
    }

    /**
     * Drops the cached sign-in results but leaves the client and options, so a later login can
     * still run.
     */
    private fun clearSession() {
        credential = null
        profile = null
    }

    private fun requestSilentSignIn() {
        Logger.d(TAG, "signIn()")
        // A failed silent sign-in throws from getResult and falls back to the sign-in screen; a
        // null account falls back the same way.
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener { task ->
                    try {
                        Logger.d(TAG, "silentSignIn success")
                        val account = task.getResult(ApiException::class.java)
                        if (account == null) {
                            launchSignInView()
                        } else {
                            handleSignInAccount(account)
                        }
                    } catch (apiException: ApiException) {
                        Logger.v(TAG, "silentSignIn not worked :" + CommonStatusCodes.getStatusCodeString(apiException.statusCode) + " Try authorize with view.")
                        launchSignInView()
                    }
                }
    }


    /**
     * Common shape shared by the logout and withdraw callbacks so one binder can serve both.
     */
    private interface AuthCallback {
        fun onSuccess()

        fun onFailure(error: GamebaseException)

        fun onCancel()
    }

    companion object {
        private const val TAG = "AuthGoogle"

        /**
         * Same text as the warning logged by handleSignInAccount; it is appended to the 3999
         * error.
         */
        private const val GOOGLE_SERVER_AUTH_CODE_IS_NULL = "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()"

        /**
         * Matched in onActivityResult to pick out the sign-in screen's result.
         */
        private const val REQUEST_CODE_GOOGLE_LOGIN = 1000
        /**
         * Passed to getErrorDialog; no result for this code is handled in this class.
         */
        private const val ERROR_DIALOG_REQUEST_CODE = 1001
    }
}
