/*
 * Simulates a completed purchase for a debug offer without contacting the store. It builds one
 * fake purchase and records the premium state in preferences and billing. It then schedules
 * registration and acknowledgement work and emits an OK purchase result, just as a real purchase
 * update would.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.Offer
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration

internal class LaunchDebugBillingFlowTask(
    private val billing: Billing,
    private val offer: Offer,
) {

    suspend operator fun invoke() {
        val activePurchases = mutableListOf(PremiumHelperUtils.buildDebugPurchase(billing.application, offer.sku)).map {
            val skuDetails = try {
                // Details are built as a subscription whatever the offer's own type. If building
                // fails, the purchase keeps null details and its status is computed from that.
                PremiumHelperUtils.buildSkuDetails(it.skus[0], BillingClient.SkuType.SUBS, "")
            } catch (ex: Exception) {
                null
            }

            ActivePurchase(
                purchase = it,
                details = skuDetails,
                status = billing.getPurchaseStatus(it, skuDetails)
            )
        }

        val hasPremiumPackage = PremiumHelperUtils.isPremiumPackageInstalled(
            billing.application,
            billing.configuration.get(Configuration.PREMIUM_PACKAGES)
        )

        // Premium counts as active if there is a purchase or a configured premium package is
        // installed.
        billing.preferences.setHasActivePurchases(activePurchases.any() || hasPremiumPackage)
        // Status is read back from preferences, so observers see exactly what was persisted.
        billing._purchaseStatus.value = billing.preferences.hasActivePurchase()
        billing.updateActivePurchaseInfo(activePurchases)

        if (activePurchases.any()) {
            PremiumHelper.getInstance().totoFeature.scheduleRegister(isNewPurchase = true)
            AcknowledgePurchaseWorker.schedule(billing.application)
        }

        val result = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.OK)
            .build()
        billing._purchaseResult.emit(PurchaseResult(result, activePurchases))
    }

}
