/*
 * Base for the auth requests sent to the "gateway" target. Each subclass names its API, passes the
 * access token, API version and app id up, then adds parameters and payloads built by the static
 * helpers here. buildIdPParams turns a provider configuration and credential into the idPInfo map,
 * buildAccessTokenParams builds the tokenInfo map for token login, and getDeviceInfo copies device
 * and app details from GamebaseSystemInfo into the member map. Each helper builds a fresh HashMap
 * per call and keeps no state.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.util.StringUtils;
import com.pridalio.android.gamebase.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

class GatewayRequest extends BaseRequest {
    GatewayRequest(String apiName, String accessToken, String serverApiVersion, String appId) {
        // Every subclass shares the "gateway" target and the default reply timeout.
        super("gateway", apiName, serverApiVersion, appId, accessToken, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Reads every field first, then requires a non-empty providerName and clientId. Optional
     * strings are added only when non-empty. For example, a credential with only an authorization
     * code and null extraParams yields exactly idPCode, clientId and authorizationCode.
     */
    static Map<String, Object> buildIdPParams(AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential) {
        String idPCode = providerConfiguration.getProviderName();
        String clientId = providerConfiguration.getClientId();
        String clientSecret = providerConfiguration.getClientSecret();
        String accessToken = providerCredential.getAccessToken();
        String accessTokenSecret = providerCredential.getAccessTokenSecret();
        String authorizationCode = providerCredential.getAuthorizationCode();
        String subCode = providerCredential.getSubCode();
        String session = providerCredential.getSession();
        Map<String, Object> extraParams = providerCredential.getExtraParams();
        Validate.checkNotEmpty(idPCode, "providerName");
        Validate.checkNotEmpty(clientId, "clientId");
        Map<String, Object> idPInfo = new HashMap<>();
        idPInfo.put("idPCode", idPCode);
        idPInfo.put("clientId", clientId);
        if (!StringUtils.isEmpty(clientSecret)) {
            idPInfo.put("clientSecret", clientSecret);
        }
        if (!StringUtils.isEmpty(accessToken)) {
            idPInfo.put("accessToken", accessToken);
        }
        if (!StringUtils.isEmpty(accessTokenSecret)) {
            idPInfo.put("accessTokenSecret", accessTokenSecret);
        }
        if (!StringUtils.isEmpty(authorizationCode)) {
            idPInfo.put("authorizationCode", authorizationCode);
        }
        if (!StringUtils.isEmpty(subCode)) {
            idPInfo.put("subCode", subCode);
        }
        if (!StringUtils.isEmpty(session)) {
            idPInfo.put("session", session);
        }
        // extraParams is nested whole under a single "extraParams" key, not merged into idPInfo. A
        // non-null empty map still adds that key.
        if (extraParams != null) {
            Map<String, Object> extraParamsWrapper = new HashMap<>();
            extraParamsWrapper.put("extraParams", extraParams);
            idPInfo.putAll(extraParamsWrapper);
        }
        return idPInfo;
    }

    /**
     * Requires a non-empty providerName and provider access token. subCode is added only when
     * non-empty, and extraParams is nested the same way as in buildIdPParams. For example, ("x",
     * "tok", "", null) gives just idPCode "x" and accessToken "tok".
     */
    static Map<String, Object> buildAccessTokenParams(String providerName, String idPAccessToken, String subCode, Map<String, Object> extraParams) {
        Validate.checkNotEmpty(providerName, "providerName");
        Validate.checkNotEmpty(idPAccessToken, "accessToken");
        Map<String, Object> tokenInfo = new HashMap<>();
        tokenInfo.put("idPCode", providerName);
        tokenInfo.put("accessToken", idPAccessToken);
        if (!StringUtils.isEmpty(subCode)) {
            tokenInfo.put("subCode", subCode);
        }
        if (extraParams != null) {
            Map<String, Object> extraParamsWrapper = new HashMap<>();
            extraParamsWrapper.put("extraParams", extraParams);
            tokenInfo.putAll(extraParamsWrapper);
        }
        return tokenInfo;
    }

    /**
     * Calls GamebaseSystemInfo.getInstance() once per field and stores whatever each getter
     * returns. A null result is kept as a null value, which HashMap allows.
     */
    static Map<String, Object> getDeviceInfo() {
        Map<String, Object> member = new HashMap<>();
        member.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        member.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        member.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        member.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        member.put("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        member.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        member.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        member.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        member.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        member.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        member.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        member.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        member.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        member.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        return member;
    }
}
