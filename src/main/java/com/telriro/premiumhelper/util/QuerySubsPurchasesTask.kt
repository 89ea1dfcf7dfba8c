/*
 * Returns active subscriptions by running the shared billing query with the subscription SKU type.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient

internal class QuerySubsPurchasesTask(
    private val billing: Billing,
    private val client: BillingClient,
) {

    suspend operator fun invoke(): List<ActivePurchase> {
        return billing.queryPurchases(client, BillingClient.SkuType.SUBS)
    }

}
