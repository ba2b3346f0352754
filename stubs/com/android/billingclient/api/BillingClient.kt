// Stand-in for Play Billing 3 (not served here): asked skus are offered; unpaid unless a test sets pays.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONObject

class BillingResult(val responseCode: Int)

class SkuDetails(val originalJson: String) {
    val sku: String = JSONObject(originalJson).getString("productId")
}

class Purchase(val sku: String, val purchaseState: Int) {
    object PurchaseState { const val PURCHASED = 1 }
    class PurchasesResult(val purchasesList: List<Purchase>?)
}

interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) }
interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class Params {
    var skus = listOf<String>()
    var details: SkuDetails? = null
    fun setSkusList(skusList: List<String>) = apply { skus = skusList }
    fun setType(type: String) = this
    fun setSkuDetails(skuDetails: SkuDetails) = apply { details = skuDetails }
    fun build() = this
}
object SkuDetailsParams { fun newBuilder() = Params() }
object BillingFlowParams { fun newBuilder() = Params() }

class BillingClient {
    object SkuType { const val SUBS = "subs" }
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1 }

    companion object {
        val purchases = mutableListOf<Purchase>()
        var pays = false
        fun newBuilder(context: Context) = BillingClient()
    }

    private val ok = BillingResult(BillingResponseCode.OK)
    private lateinit var purchasesListener: PurchasesUpdatedListener
    fun enablePendingPurchases() = this
    fun setListener(listener: PurchasesUpdatedListener) = apply { purchasesListener = listener }
    fun build() = this

    /**
     * The stub calls setup-finished synchronously with OK inside startConnection, whereas Play
     * Billing reports it later through the callback.
     */
    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)

    fun querySkuDetailsAsync(params: Params, listener: (BillingResult, List<SkuDetails>?) -> Unit) =
        listener(ok, params.skus.map { SkuDetails(JSONObject().put("productId", it).toString()) })

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(purchases.toList())

    fun launchBillingFlow(activity: Activity, params: Params) {
        // Play Billing shows its purchase UI and reports the outcome later. This stub answers at
        // once, with USER_CANCELED unless pays is set.
        if (!pays) return purchasesListener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        val purchase = Purchase(params.details!!.sku, Purchase.PurchaseState.PURCHASED)
        purchases += purchase
        purchasesListener.onPurchasesUpdated(ok, listOf(purchase))
    }
}
