package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The id and password with which an account moves to another device.
 */
public class TransferAccountInfo extends ValueObject {
    public Account account;
    public Condition condition;

    public static class Account {
        public String id;
        public String password;
    }

    public static class Condition {
        public String transferAccountType;
        public String expirationType;
        public long expirationDate;
    }
}
