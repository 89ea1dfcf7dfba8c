/*
 * Starts a purchase for one offer. Debug offers go to the separate debug flow. Other offers
 * connect to billing, resolve SKU details and open the store's purchase screen. Any exception is
 * logged and reported as a developer-error purchase result rather than thrown.
 */
package com.telriro.premiumhelper.util

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.telriro.premiumhelper.Offer

internal class LaunchBillingFlowTask(
    private val offer: Offer,
    private val billing: Billing,
    private val activity: Activity,
) {

    suspend operator fun invoke() {
        try {
            if (offer.isDebug()) {
                billing.launchDebugBillingFlow(activity, offer)
                return
            }

            val client = billing.billingConnection.connect()
            // SKU details already held by the offer skip the store query; otherwise they are
            // fetched by SKU and SKU type.
            val skuDetails = offer.skuDetails ?: billing.querySkuDetails(client, offer.sku, offer.skuType)
            val params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(billing.appInstanceId.get())
                .setIsOfferPersonalized(true)
                .build()

            billing.log.i("Launching billing flow for offer: $offer")
            client.launchBillingFlow(activity, params)
        } catch (e: Exception) {
            billing.log.e(e)
            // Collectors of purchase results learn of the failure here, with the exception message
            // as debug text.
            billing._purchaseResult.emit(
                PurchaseResult(
                    billingResult = BillingResult.newBuilder()
                        .setDebugMessage(e.message.orEmpty())
                        .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
                        .build()
                )
            )
        }
    }

}
