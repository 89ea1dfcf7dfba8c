/*
 * Returns active one-time purchases by running the shared billing query with the in-app SKU type.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient

internal class QueryInAppPurchasesTask(
    private val billing: Billing,
    private val client: BillingClient,
) {

    suspend operator fun invoke(): List<ActivePurchase> {
        return billing.queryPurchases(client, BillingClient.SkuType.INAPP)
    }

}
