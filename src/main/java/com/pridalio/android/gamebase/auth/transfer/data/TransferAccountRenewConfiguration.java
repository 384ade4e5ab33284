package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How a transfer account is renewed: the id and password that the user chose, or ones that the
 * server makes.
 */
public final class TransferAccountRenewConfiguration {
    private final String accountId;
    private final String accountPassword;

    private TransferAccountRenewConfiguration(String accountId, String accountPassword) {
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    /**
     * The server makes a new password (and keeps the id).
     */
    public static TransferAccountRenewConfiguration newAutoRenewConfiguration() {
        return new TransferAccountRenewConfiguration(null, null);
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        return new TransferAccountRenewConfiguration(accountId, accountPassword);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }
}
