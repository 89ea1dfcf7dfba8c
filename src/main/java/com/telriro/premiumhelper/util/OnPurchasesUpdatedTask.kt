/*
 * Handles a purchase-update callback. Failed or empty updates are forwarded unchanged as a
 * purchase result. Successful ones are turned into active purchases, stored, followed by
 * registration and acknowledgement scheduling, and then emitted.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.PremiumHelper

internal class OnPurchasesUpdatedTask(
    private val result: BillingResult,
    private val purchases: List<Purchase>?,
    private val billing: Billing,
) {

    suspend operator fun invoke() {
        // A null purchase list counts as empty, so an OK response with no purchases is also
        // forwarded as-is.
        val activePurchases = if (result.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            billing.handlePurchaseUpdate(purchases)
        } else {
            billing._purchaseResult.emit(PurchaseResult(result))
            return
        }

        billing.updateActivePurchaseInfo(activePurchases)

        if (activePurchases.any()) {
            PremiumHelper.getInstance().totoFeature.scheduleRegister(isNewPurchase = true)
            AcknowledgePurchaseWorker.schedule(billing.application)
        }

        billing._purchaseResult.emit(PurchaseResult(result, activePurchases))
    }

}
