/*
 * Shows a splash screen whose button starts a purchase of the first subscription offered by
 * BillViewModel. onCreate observes the subscription detail list and caches each non-null list it
 * emits. The click handler buys the first cached entry, or shows a toast if nothing has arrived
 * yet or the list is empty.
 */
package com.lanrerel.clashoftanks

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.lanrerel.clashoftanks.sublib.BillViewModel
import com.lanrerel.clashoftanks.sublib.database.AugmentedSkuDetails

class SplashActivity : AppCompatActivity() {

    private lateinit var billingViewModel: BillViewModel
    /**
     * Filled only by the observer; clicks before the first emission must check isInitialized.
     */
    lateinit var augmentedSkuDetails : List<AugmentedSkuDetails>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)



        billingViewModel = ViewModelProviders.of(this).get(BillViewModel::class.java)

        // Observation is bound to this activity's lifecycle, and each later emission replaces the
        // cached list.
        billingViewModel.subsSkuDetailsListLiveData.observe(this, Observer { skuDetailsList ->
            if (skuDetailsList != null) {
                augmentedSkuDetails = skuDetailsList
                Log.d("testt", skuDetailsList.toString())
            }

        })


        findViewById<ImageButton>(R.id.imageButton).setOnClickListener {
            // For example, an empty emitted list leaves the button showing the toast instead of
            // buying.
            if(this::augmentedSkuDetails.isInitialized && augmentedSkuDetails.isNotEmpty()) {
                onPurchase(augmentedSkuDetails[0])
            } else Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * Hands this activity and the chosen entry to the view model, then logs the entry.
     */
    private fun onPurchase(skuDetails: AugmentedSkuDetails) {

        billingViewModel.makePurchase( this , skuDetails)

        Log.d("testt", "starting purchase flow for SkuDetail:\n $skuDetails")
    }



}
