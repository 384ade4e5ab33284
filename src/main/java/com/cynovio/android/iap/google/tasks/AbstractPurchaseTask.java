/*
 * Turns a Play Billing purchase into a verified IapPurchase. processPurchase is the entry point:
 * it takes the caller's expected transaction, or rebuilds one through resolveTransaction.
 * resolveTransaction tries the purchase's account identifiers first, then a payload parsed from
 * the purchase, and finally the product's current details. Once a transaction is in hand,
 * processPurchase checks the product type, requires the purchased state, acknowledges, verifies
 * and, for consumable products, marks the purchase verified and consumes it. Parsing and state
 * failures go to the audit log under PROCESS_PURCHASE before they are thrown, except a bad profile
 * in the account identifiers, which is logged and treated as absent.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.audit.PurchaseAuditEvent;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;
import com.cynovio.android.iap.google.legacy.LegacyPayloadParser;
import com.cynovio.android.iap.google.payloads.Payload;
import com.cynovio.android.iap.google.payloads.PayloadParser;
import com.cynovio.android.iap.google.payloads.PendingPayload;
import com.cynovio.android.iap.google.payloads.PurchasedPayload;
import com.cynovio.android.iap.google.transaction.PendingTransaction;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.google.transaction.PurchasedTransaction;
import com.cynovio.android.iap.google.transaction.TransactionBuilder;
import com.cynovio.android.util.TextUtil;
import welmerix.PurchaseUtils;

import org.json.JSONException;

abstract class AbstractPurchaseTask<T> extends GoogleIapTask<T> {
    AbstractPurchaseTask(GoogleIapClient iapClient, String taskName, GoogleUser user) {
        super(iapClient, taskName, user);
    }

    AbstractPurchaseTask(GoogleIapClient iapClient, String taskName, GoogleUser user, PurchaseAuditLogger auditLogger) {
        super(iapClient, taskName, user, auditLogger);
    }

    private void ensurePurchased(Purchase purchase) throws IapException {
        // If the state isn't purchased yet, purchase transaction is still pending.
        if (!PurchaseUtils.isPurchased(purchase)) {
            IapException ex = IapExceptions.PURCHASE_PENDING;
            logAuditError("PROCESS_PURCHASE", ex, PurchaseAuditEvent.builder().withPurchase(purchase).build());
            throw ex;
        }
    }

    /**
     * Builds a transaction for a payload written before payment completed. The payload's product
     * type and payment sequence become an IapProfile, the user comes from the payload and the
     * product id is read from the purchase itself. A JSONException from building the profile is
     * audited and rethrown as a JSON parsing IapException.
     */
    PendingTransaction createTransactionFromPayload(Purchase purchase, PendingPayload payload) throws IapException {
        IapProfile profile;
        try {
            profile = IapProfile.builder()
                    .setProductType(payload.getProductType())
                    .setPaymentSequence(payload.getPaymentSequence())
                    .build();
        } catch (JSONException e) {
            IapException ex = IapExceptions.newJsonParsingError(e);
            logAuditError("PROCESS_PURCHASE", ex, PurchaseAuditEvent.builder().withPurchase(purchase).build());
            throw ex;
        }

        String productId = checkProductIdInPurchase(purchase);
        GoogleUser user = GoogleUser.fromUserId(payload.getUserId());
        return TransactionBuilder.forProfile(profile)
                .withProductId(productId)
                .withUserId(user.getUserId())
                .build();
    }

    /**
     * Dispatches on the payload's concrete type. Any other Payload subtype yields null, which
     * resolveTransaction treats as no transaction and falls through to the product details.
     */
    PurchaseTransaction verifyReservedPurchase(Purchase purchase, Payload payload) throws IapException {
        PurchaseTransaction transaction = null;
        if (payload instanceof PendingPayload) {
            transaction = createTransactionFromPayload(purchase, (PendingPayload) payload);
        } else if (payload instanceof PurchasedPayload) {
            transaction = verifyPurchasedTransaction(purchase, (PurchasedPayload) payload);
        }

        return transaction;
    }

    /**
     * For a payload written after purchase, the price and currency come from the payload rather
     * than from the current product details, while the product id is re-read from the purchase.
     */
    PurchasedTransaction verifyPurchasedTransaction(Purchase purchase, PurchasedPayload payload) throws IapException {
        String productId = checkProductIdInPurchase(purchase);
        return TransactionBuilder.forUser(GoogleUser.fromUserId(payload.getUserId()))
                .withProductType(payload.getProductType())
                .withProductId(productId)
                .withPriceAmountMicros(payload.getPriceAmountMicros())
                .withPriceCurrencyCode(payload.getPriceCurrencyCode())
                .build();
    }

    /**
     * Last-resort transaction built from the current user returned by requireUser and the
     * product's current details, including its current price.
     */
    PurchasedTransaction createTransactionFromDetails(IapProductDetails details) throws IapException {
        return TransactionBuilder.forUser(requireUser())
                .withProductType(details.getProductType())
                .withProductId(details.getProductId())
                .withPriceAmountMicros(details.getPriceAmountMicros())
                .withPriceCurrencyCode(details.getPriceCurrencyCode())
                .build();
    }

    /**
     * expectedTransaction may be null; the reprocess tasks pass null so that the transaction is
     * reconstructed from the purchase itself.
     */
    IapPurchase processPurchase(Purchase purchase, PurchaseTransaction expectedTransaction) throws IapException {
        PurchaseTransaction transaction = expectedTransaction;
        if (transaction == null) {
            transaction = resolveTransaction(purchase);
        }

        String productType = transaction.getProductType();
        // The comparison ignores case, so a type of "consumable" is treated the same as
        // "CONSUMABLE".
        boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);

        // Both the type check and the purchased-state check run before any acknowledge, so a
        // pending purchase is never acknowledged here.
        checkProductType(productType);
        ensurePurchased(purchase);

        // Acknowledge the purchase
        if (!purchase.isAcknowledged()) {
            try {
                // A failed acknowledge does not stop verification from running.
                acknowledgePurchase(purchase);
            } catch (IapException e) {
                // Ignore acknowledge error.
            }
        }


        // Verify transaction data.
        IapPurchase iapPurchase;
        try {
            iapPurchase = verifyPurchase(purchase, transaction);
        } catch (IapException e) {
            // The original exception is always rethrown, even after consuming or failing to
            // consume. Any other result code leaves the purchase unconsumed.
            int resultCode = e.getResult().getCode();
            // On result codes 105 and 106 a consumable purchase is still consumed.
            if (resultCode == 105 || resultCode == 106) {
                if (isConsumable) {
                    try {
                        consumePurchase(purchase);
                    } catch (IapException consumeError) {
                        // Ignore consume error; the verification error is the one reported.
                    }
                }
            }

            throw e;
        }

        // If the purchase is consumable, consume it immediately.
        if (isConsumable) {
            // The purchase is marked verified before it is consumed. If consumePurchase then
            // throws, that exception leaves processPurchase even though verification succeeded.
            markPurchaseVerified(iapPurchase);
            consumePurchase(purchase);
        }

        return iapPurchase;
    }

    /**
     * Tries three formats in order and returns the first non-null result. Only the final step
     * fetches product details, and only to supply a price and currency for the legacy parse. If
     * that parse also returns null, resolveTransaction falls back to the product details.
     */
    Payload resolvePayload(Purchase purchase) throws IapException {
        Payload payload = PayloadParser.parse(purchase);
        if (payload != null) {
            return payload;
        }

        payload = LegacyPayloadParser.parse(purchase);
        if (payload != null) {
            return payload;
        }

        // Fall back to a legacy payload built with the product's price.
        IapProductDetails details = resolveProductDetails(checkProductIdInPurchase(purchase));
        payload = LegacyPayloadParser.parseWithPrice(purchase, details.getPriceAmountMicros(), details.getPriceCurrencyCode());
        return payload;
    }

    /**
     * Sources are tried in a fixed order: account identifiers, then the payload, then the product
     * details. Example: a purchase with no account identifiers and a payload that no parser
     * accepts gets a null payload, so its transaction is built from the current user and the
     * current product details.
     */
    PurchaseTransaction resolveTransaction(Purchase purchase) throws IapException {
        // Restore transaction from accountIdentifier
        PurchaseTransaction transaction = createTransactionFromAccount(purchase);
        if (transaction == null) {
            Payload payload = resolvePayload(purchase);
            if (payload != null) {
                // Parse the transaction data from the payload of the purchase.
                transaction = verifyReservedPurchase(purchase, payload);
            }
        }

        if (transaction == null) {
            // Create a transaction from IapProductDetails.
            IapProductDetails details = resolveProductDetails(checkProductIdInPurchase(purchase));
            transaction = createTransactionFromDetails(details);
        }

        return transaction;
    }

    /**
     * Returns null instead of throwing when the identifiers are absent, when either id is empty,
     * or when the profile cannot be decoded. This lets the later sources in resolveTransaction
     * take over. checkProductIdInPurchase can still throw.
     */
    PendingTransaction createTransactionFromAccount(Purchase purchase) throws IapException {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return null;
        }

        String userId = accountIdentifiers.getObfuscatedAccountId();
        String profile = accountIdentifiers.getObfuscatedProfileId();
        if (TextUtil.isEmpty(userId) || TextUtil.isEmpty(profile)) {
            return null;
        }

        IapProfile iapProfile;
        try {
            iapProfile = IapProfile.fromEncoded(profile);
        } catch (JSONException | IllegalArgumentException e) {
            // The decoding error is audited but not thrown, so that resolveTransaction can fall
            // back to the payload.
            logAuditError("PROCESS_PURCHASE", IapExceptions.newJsonParsingError(e), PurchaseAuditEvent.builder().withPurchase(purchase).build());
            return null;
        }

        String productId = checkProductIdInPurchase(purchase);
        return TransactionBuilder.forProfile(iapProfile)
                .withProductId(productId)
                .withUserId(userId)
                .build();
    }

}
