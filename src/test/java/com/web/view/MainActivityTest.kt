/*
 * Runs MainActivity under Robolectric and checks what the user sees: the asset page with its
 * JavaScript bridge, the interstitial shown on a banner call or the first back press, the
 * remove-ads purchase, the option buttons' intents and the redirect to the store on a wrong
 * signature. Every test starts with launch(), then drives the activity through the bridge, back
 * presses or tap(). Tests share the application, its "MySp" preferences, the shadow package
 * manager and the static m.pays flag, which must be reset after each test.
 */
package com.web.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import coders.hub.moto.line.R
import e.c.a.m
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity's own "MySp" file, where it keeps the remove_ads flag; the billing object keeps
     * owned products in a separate "e.c.a.m" file.
     */
    private val prefs = app.getSharedPreferences("MySp", 0)

    @After
    fun unpaid() {
        // pays lives in a companion object, so it outlasts the test instance; left true, it would
        // let purchases in later tests succeed.
        m.pays = false
    }

    /**
     * setup() takes the activity through create, start and resume, so views, bridge and ad exist
     * before any test step.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    // Opens the options with the main button (last child), taps the mini button at index, checks it closed.
    private fun tap(activity: Activity, index: Int): Intent? {
        val fab = activity.findViewById<ViewGroup>(R.id.fab_l)
        // The options layout adds one mini button per menu item first and the main button last, so
        // indexes 0 to 3 are the options.
        fab.getChildAt(fab.childCount - 1).performClick()
        assertEquals(View.VISIBLE, fab.getChildAt(index).visibility)
        fab.getChildAt(index).performClick()
        assertEquals(View.GONE, fab.getChildAt(index).visibility)
        // Returns null when the tap started nothing, which is why callers use !!.
        return shadowOf(activity).nextStartedActivity
    }

    // Only the store's web page has an app to open it.
    private fun onlyWebStore() {
        // With checking on, starting an intent that no activity resolves fails, so only the web
        // store link registered below can open.
        shadowOf(app).checkActivities(true)
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Web" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.google_app_link))), info)
    }

    private fun wrongSigner() {
        // Replaces the package's signatures with one the activity rejects, as both wrong-signer
        // tests show.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("00ff"))
    }

    /**
     * Calls the object registered under "codershub", the same call index.html makes.
     */
    private fun showBanner(activity: Activity) =
        (shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("codershub") as MainActivity.JsBridge).showBanner()

    /**
     * The ad opens as a dialog, so the latest dialog stands for the ad; false when none was ever
     * shown.
     */
    private fun adShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun launchLoadsPageWithBridge() {
        val activity = launch().get()
        assertEquals("file:///android_asset/index.html", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(activity.assets.open("index.html").reader().readText().contains("codershub.showBanner()"))
        showBanner(activity)
        assertTrue(adShowing())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun firstBackPressShowsAdThenFinishes() {
        val activity = launch().get()
        activity.onBackPressed()
        assertTrue(adShowing())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closedAdLoadsTheNextAndDestroyClosesIt() {
        val controller = launch()
        showBanner(controller.get())
        val ad = ShadowDialog.getLatestDialog()
        ad.dismiss()
        ShadowLooper.idleMainLooper()
        showBanner(controller.get())
        // A different dialog proves the hidden callback loaded a new ad rather than reusing the
        // closed one.
        assertTrue(ShadowDialog.getLatestDialog() !== ad && adShowing())
        controller.pause().stop().destroy()
        assertFalse(adShowing())
    }

    @Test
    fun removedAdsBuildNoAd() {
        prefs.edit().putBoolean("remove_ads", true).commit()
        val activity = launch().get()
        showBanner(activity)
        activity.onBackPressed()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchaseStoresFlagOnlyWhenPaidAndIsRestoredSilently() {
        val activity = launch().get()
        tap(activity, 0)
        assertFalse(prefs.getBoolean("remove_ads", false))
        // Without m.pays the purchase returns at once: no flag stored and no toast.
        assertEquals(0, ShadowToast.shownToastCount())
        m.pays = true
        tap(activity, 0)
        assertTrue(prefs.getBoolean("remove_ads", false))
        assertEquals(app.getString(R.string.ads_removed), ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertNull(ShadowDialog.getLatestDialog())

        // Clearing "MySp" does not clear the billing file, so on relaunch the listener is told
        // product 0 is owned, the flag returns and one toast is shown.
        prefs.edit().clear().commit()
        val next = launch().get()
        assertTrue(prefs.getBoolean("remove_ads", false))
        assertEquals(1, ShadowToast.shownToastCount())
        next.onBackPressed()
        assertTrue(next.isFinishing)
    }

    @Test
    fun rateMoreAndShareStartTheirIntents() {
        val activity = launch().get()
        // Indexes 1, 2 and 3 are rate, more apps and share; the share intent comes wrapped in a
        // chooser.
        assertEquals(app.getString(R.string.market_app_link), tap(activity, 1)!!.dataString)
        assertEquals(app.getString(R.string.developer_link), tap(activity, 2)!!.dataString)
        val chooser = tap(activity, 3)!!
        assertEquals(app.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))
        onlyWebStore()
        // With only the web store resolvable, rating falls back to the web link.
        assertEquals(app.getString(R.string.google_app_link), tap(activity, 1)!!.dataString)
    }

    @Test
    fun wrongSignerIsSentToStore() {
        wrongSigner()
        val activity = launch().get()
        // The redirect happens during launch, before any user action.
        assertEquals(app.getString(R.string.market_app_link), shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(app.getString(R.string.update_game), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongSignerWithoutMarketAppGetsWebStore() {
        onlyWebStore()
        wrongSigner()
        val activity = launch().get()
        assertEquals(app.getString(R.string.google_app_link), shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)
    }
}
