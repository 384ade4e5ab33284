package com.cynovio.android.iap.google.payloads;

/**
 * The payload of a reserved purchase: it names the payment sequence.
 */
public final class PendingPayload extends Payload {
    private final String paymentSequence;

    public PendingPayload(String userId, String productType, String paymentSequence) {
        super(userId, productType);
        this.paymentSequence = paymentSequence;
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }
}
