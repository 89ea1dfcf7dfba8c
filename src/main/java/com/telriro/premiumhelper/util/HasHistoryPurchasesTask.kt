/*
 * Checks in-app and subscription purchase history concurrently in the caller's scope and always
 * wraps the combined answer in a success.
 */
package com.telriro.premiumhelper.util

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class HasHistoryPurchasesTask(
    private val billing: Billing,
    private val client: BillingClient,
) {

    suspend operator fun invoke(scope: CoroutineScope): PHResult.Success<Boolean> {
        val inAppDeferred = scope.async { inAppHistory(billing, client) }
        val subsDeferred = scope.async { subsHistory(billing, client) }

        // If the in-app history is true, the subscription result is never awaited, though its
        // coroutine still runs in the scope.
        return PHResult.Success(inAppDeferred.await() || subsDeferred.await())
    }
}
