/*
 * Starts the app the way a launcher would: it resolves the package's launch intent, fully sets up
 * that activity, runs pending main-looper work and prints which activity is showing.
 */
package com.lanrerel.clashoftanks

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the test fail if no launch intent exists.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        ShadowLooper.idleMainLooper()
        println("Showing: ${activity.javaClass.name}")
    }
}
