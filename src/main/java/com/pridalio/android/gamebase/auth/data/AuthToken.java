package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;
import java.util.Map;

/**
 * What the game server gives back for a login: the Gamebase user and access token, the IdP that
 * logged in, and the user's ban or temporary withdrawal, if any.
 */
public class AuthToken extends ValueObject {
    public Token token;
    public Member member;
    public BanInfo ban;
    public TemporaryWithdrawalInfo temporaryWithdrawalInfo;

    public static class Token {
        public String sourceIdPCode;
        public String accessToken;
    }

    public static class Member {
        public String userId;
        public String valid;
        public String lastLoginDate;
        /** The mapped IdPs: {"idPCode": ..., "authKey": ...} each. */
        public List<Map<String, Object>> authList;
    }

    public String getUserId() {
        return member != null ? member.userId : null;
    }

    public String getAccessToken() {
        return token != null ? token.accessToken : null;
    }

    public String getSourceIdPCode() {
        return token != null ? token.sourceIdPCode : null;
    }
}
