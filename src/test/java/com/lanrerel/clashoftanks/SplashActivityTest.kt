/*
 * Checks that the app activated metrics with its key, and that the splash button only shows a
 * toast before the activity is resumed. It also checks that an unpaid billing flow opens nothing
 * and that buying the subscription SKU opens MainActivity.
 */
package com.lanrerel.clashoftanks

import android.widget.ImageButton
import com.android.billingclient.api.BillingClient
import com.lanrerel.clashoftanks.sublib.BillViewModel
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun subscribingOpensTheGame() {
        assertEquals(App.YANDEX_API_KEY, YandexMetrica.config?.apiKey)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create()
        val button = controller.get().findViewById<ImageButton>(R.id.imageButton)
        button.performClick()
        // Only create() has run, so the activity is not yet started or resumed.
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast())

        controller.start().resume()
        ShadowLooper.idleMainLooper()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        button.performClick()
        assertNull(app.nextStartedActivity)

        // With pays set, the stub's next billing flow records a PURCHASED purchase and reports OK.
        // This flag and the purchases list are shared companion state.
        BillingClient.pays = true
        button.performClick()
        assertEquals(BillViewModel.SUBSCRIPTION_SKU, BillingClient.purchases.single().sku)
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component?.className)
    }
}
