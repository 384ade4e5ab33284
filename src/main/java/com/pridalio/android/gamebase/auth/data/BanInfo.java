package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why and until when a user is banned.
 */
public class BanInfo extends ValueObject {
    public String userId;
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;
}
