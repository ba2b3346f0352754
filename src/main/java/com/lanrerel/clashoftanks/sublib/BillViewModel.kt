/*
 * Connects to Play Billing as soon as the view model is created, publishes the subscription's SKU
 * details through LiveData, and opens MainActivity once a purchased subscription is found. After
 * setup succeeds, it starts an asynchronous SKU query and also checks the subscriptions already
 * owned. A purchase started by makePurchase comes back through onPurchasesUpdated. Both the
 * owned-subscription check and purchase results go through openGameIfPurchased, so a returning
 * subscriber and a new buyer end up on the same path.
 */
package com.lanrerel.clashoftanks.sublib

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.lanrerel.clashoftanks.MainActivity
import com.lanrerel.clashoftanks.sublib.database.AugmentedSkuDetails

class BillViewModel(application: Application) : AndroidViewModel(application),
    PurchasesUpdatedListener, BillingClientStateListener {

    companion object {
        const val SUBSCRIPTION_SKU = "clashoftanks_subscription"
    }

    /**
     * Filled with postValue because the SKU query callback may run off the main thread. A null
     * list from Play becomes an empty list. On a non-OK result it is never set.
     */
    val subsSkuDetailsListLiveData = MutableLiveData<List<AugmentedSkuDetails>>()

    /**
     * Because this object is the listener, every result of launchBillingFlow arrives at
     * onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(application)
        .enablePendingPurchases().setListener(this).build()

    init {
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingResponseCode.OK) return
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(SUBSCRIPTION_SKU))
            .setType(BillingClient.SkuType.SUBS).build()
        billingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
            if (result.responseCode == BillingResponseCode.OK) {
                subsSkuDetailsListLiveData.postValue(skuDetailsList.orEmpty().map { AugmentedSkuDetails(it.sku, it.originalJson) })
            }
        }
        // This runs without waiting for the SKU query, so an already active subscription opens the
        // game even before any details are posted.
        openGameIfPurchased(billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList.orEmpty())
    }

    /**
     * Reconnects straight away on each disconnect, and a later successful setup repeats the whole
     * query and check.
     */
    override fun onBillingServiceDisconnected() = billingClient.startConnection(this)

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Non-OK results, such as a user cancelling, are ignored. A null purchase list counts as
        // empty.
        if (billingResult.responseCode == BillingResponseCode.OK) openGameIfPurchased(purchases.orEmpty())
    }

    fun makePurchase(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        // SkuDetails is rebuilt from the stored JSON, so the AugmentedSkuDetails must carry the
        // originalJson received from querySkuDetailsAsync.
        val params = BillingFlowParams.newBuilder().setSkuDetails(SkuDetails(augmentedSkuDetails.originalJson)).build()
        billingClient.launchBillingFlow(activity, params)
    }

    private fun openGameIfPurchased(purchases: List<Purchase>) {
        // Pending or other non-PURCHASED states do not count; at least one PURCHASED entry is
        // required.
        if (purchases.none { it.purchaseState == Purchase.PurchaseState.PURCHASED }) return
        val app = getApplication<Application>()
        // NEW_TASK is needed because the start comes from the application context, not an
        // Activity.
        app.startActivity(Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
