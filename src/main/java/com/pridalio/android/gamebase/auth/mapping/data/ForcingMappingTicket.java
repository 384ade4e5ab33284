package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What a mapping refused because the IdP account already belongs to another user gives back: with
 * it, addMappingForcibly takes the account over, or loginWithMappingTicket logs in as that user.
 */
public class ForcingMappingTicket extends ValueObject {
    public String userId;
    public String mappedUserId;
    public String idPCode;
    public String accessToken;
    public String forcingMappingKey;
    public long expirationDate;
}
