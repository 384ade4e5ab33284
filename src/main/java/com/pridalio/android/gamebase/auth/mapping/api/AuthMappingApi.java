package com.pridalio.android.gamebase.auth.mapping.api;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * Mapping API Class
 */
public interface AuthMappingApi {

    /**
     * Receives the result of add-mapping calls. In AuthMappingRequester each request ends in
     * exactly one of these two calls.
     */
    interface AddMappingCallback {

        void onSuccess(AuthToken authToken);

        /**
         * authToken is whatever could be parsed from the response body, so it is often null on
         * error.
         */
        void onError(AuthToken authToken,
                GamebaseException exception);
    }

    /**
     * Same shape as AddMappingCallback, used for remove-mapping requests. In AuthMappingRequester
     * each request also ends in exactly one of these two calls.
     */
    interface RemoveMappingCallback {

        void onSuccess(AuthToken authToken);

        void onError(AuthToken authToken,
                GamebaseException exception);
    }

    /**
     * """Mapping API"""
     * 
     * @param userId               mapping 대상 사용자 id
     * @param accessToken          mapping 요청한 사용자의 access token
     * @param forcingMappingTicket 강제 mapping 티켓
     * @param callback             콜백
     */
    void addMappingForcibly(String userId,
            String accessToken,
            ForcingMappingTicket forcingMappingTicket,
            AddMappingCallback callback);

    /**
     * """Mapping API"""
     * 
     * @param userId                   mapping 대상 사용자 id
     * @param accessToken              mapping 요청한 사용자의 access token
     * @param authProviderConfiguration mapping 대상 프로바이더 meta 정보
     * @param authProviderCredential   mapping 대상 프로바이더 credential
     * @param callback                 콜백
     */
    void addMapping(String userId,
            String accessToken,
            AuthProviderConfiguration authProviderConfiguration,
            AuthProviderCredential authProviderCredential,
            AddMappingCallback callback);

    /**
     * """Mapping API"""
     * 
     * @param userId               mapping 대상 사용자 id
     * @param accessToken          mapping 요청한 사용자의 access token
     * @param forcedMappingKey     강제 mapping 키
     * @param providerConfiguration mapping 대상 프로바이더 meta 정보
     * @param providerCredential   mapping 대상 프로바이더 credential
     * @param callback             콜백
     */
    void addMappingForcedWithProvider(String userId,
            String accessToken,
            String forcedMappingKey,
            AuthProviderConfiguration providerConfiguration,
            AuthProviderCredential providerCredential,
            AddMappingCallback callback);

    /**
     * """Mapping API"""
     * 
     * @param providerName mapping 해제할 프로바이더 이름
     * @param userId       mapping 해제할 사용자 id
     * @param accessToken  mapping 해제할 사용자의 access token
     * @param callback     콜백
     */
    void removeMapping(String providerName,
            String userId,
            String accessToken,
            RemoveMappingCallback callback);
}
