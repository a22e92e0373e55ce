/*
 * Hosts a local web page in a WebView and surrounds it with an interstitial ad, a floating action
 * menu and a "remove_ads" flag kept in shared preferences. onCreate loads the page, builds the
 * menu, registers callbacks on the m object, creates the interstitial only while the flag is
 * unset, and then runs the package and certificate check. The flag is read again at each display
 * point (back press and the JavaScript bridge), so setting it mid-session suppresses further ads
 * even though the ad object already exists. A failed check opens the market link and finishes the
 * activity.
 */
package com.web.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import coders.hub.moto.line.R

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.github.ag.floatingactionmenu.OptionsFabLayout

import e.c.a.i
import e.c.a.m
import e.c.a.n

import java.security.MessageDigest

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before anything reads it; as a lateinit it throws if touched earlier.
     */
    private lateinit var webView: WebView
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Set after the first back-press ad and never cleared, so back press shows at most one ad per
     * activity instance.
     */
    private var adShown = false
    private var fabLayout: OptionsFabLayout? = null
    private var purchaseManager: m? = null
    private var preferences: SharedPreferences? = null

    private val adUnitId = "YOUR_AD_UNIT_ID"
    /**
     * Compared with the trimmed Base64 form of each certificate digest in verifySignature.
     */
    private val licenseKey = "WkEmxx5xhEohCj3lGHe0Ddvv4Op="
    private var storeIntent: Intent? = null

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webView)
        val settings = webView.settings

        settings.pluginState = WebSettings.PluginState.ON
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true

        settings.allowFileAccessFromFileURLs = true
        settings.allowUniversalAccessFromFileURLs = true

        // Exposes JsBridge to the page's scripts under the name codershub; it is registered before
        // loadUrl so the object exists when the page first runs.
        webView.addJavascriptInterface(JsBridge(this), "codershub")

        webView.loadUrl("file:///android_asset/index.html")

        setupFab()
        preferences = getSharedPreferences("MySp", MODE_PRIVATE)

        // The first list holds the single id "1", the same id checked in the callbacks below and
        // passed to d from the menu.
        purchaseManager = m(this, listOf("1"), emptyList(), emptyList(), getString(R.string.license_key), true)

        // Both c and e store remove_ads=true when a() of the received i equals "1", and only e
        // also shows a toast; any other id is ignored.
        purchaseManager!!.a(object : n {
            override fun c(purchaseInfo: i) {
                if (purchaseInfo.a() == "1") {
                    preferences!!.edit().putBoolean("remove_ads", true).apply()
                }
            }

            override fun e(purchaseInfo: i) {
                if (purchaseInfo.a() == "1") {
                    preferences!!.edit().putBoolean("remove_ads", true).apply()
                    Toast.makeText(
                        this@MainActivity,
                        getString(R.string.ads_removed),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun a(map: Map<String, String>) {}
        })

        // Skipping setup leaves interstitialAd null, which both display points treat as having no
        // ad.
        if (preferences!!.getBoolean("remove_ads", false).not()) {
            setupInterstitialAd()
        }
        // Runs last, so everything above is already set up even when the check then finishes the
        // activity.
        verifySignature()
    }

    // Compares the package name and the signing certificate hash with the expected values;
    // on a mismatch the user is sent to the store and the activity closes.
    private fun verifySignature() {
        // A build under a different application id fails here before any certificate is read.
        if (applicationContext.packageName != "coders.hub.moto.line") {
            redirectToStore()
            return
        }

        try {
            val packageInfo =
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            // Each certificate is hashed with SHA (SHA-1) and Base64-encoded; Base64.DEFAULT
            // appends a newline, which trim removes before the comparison.
            packageInfo.signatures.forEach { signature ->
                val messageDigest = MessageDigest.getInstance("SHA")
                messageDigest.update(signature.toByteArray())
                val encoded = Base64.encode(messageDigest.digest(), Base64.DEFAULT)
                val signatureHash = String(encoded, Charsets.UTF_8).trim()
                if (signatureHash != licenseKey.trim()) {
                    redirectToStore()
                }
            }
        } catch (e: Exception) {
            // Any exception during the lookup or hashing is only logged, and the activity keeps
            // running.
            Log.e("Key", "checkKey()", e)
        }
    }

    /**
     * Tries the market link first and falls back to the web link when no app can handle the first
     * intent.
     */
    fun redirectToStore() {
        try {
            storeIntent = Intent(
                "android.intent.action.VIEW",
                Uri.parse(getString(R.string.market_app_link))
            )
            startActivity(storeIntent)
        } catch (anf: ActivityNotFoundException) {
            storeIntent = Intent(
                "android.intent.action.VIEW",
                Uri.parse(getString(R.string.google_app_link))
            )
            startActivity(storeIntent)
        }
        // The toast and finish() run after whichever branch started the activity.
        Toast.makeText(this@MainActivity, getString(R.string.update_game), Toast.LENGTH_SHORT)
            .show()
        finish()
    }

    override fun onBackPressed() {
        val removeAds = preferences!!.getBoolean("remove_ads", false)
        // Example: the first back press with a ready ad and the flag false shows the ad and sets
        // adShown; the next press falls through to super and leaves.
        if (!adShown && interstitialAd != null && interstitialAd!!.isReady && !removeAds) {
            interstitialAd!!.showAd()
            adShown = true
        } else {
            super.onBackPressed()
        }
    }

    private fun setupFab() {
        fabLayout = findViewById<OptionsFabLayout>(R.id.fab_l)
        fabLayout!!.setMainFabOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The same c() call follows each mini-item action below.
                fabLayout!!.c()
            }
        })
        fabLayout!!.setMiniFabSelectedListener(object : OptionsFabLayout.d {
            override fun a(fabItem: MenuItem) {
                when (fabItem.itemId) {
                    R.id.fab_remove_ads -> {
                        // Uses the id "1" registered with m in onCreate; the callbacks there set
                        // the flag when they receive it.
                        purchaseManager!!.d(this@MainActivity, "1")
                        fabLayout!!.c()
                    }

                    R.id.fab_rate -> {
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.market_app_link))
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            // Fallback for when no app handles the market link, the same pattern
                            // as redirectToStore.
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.google_app_link))
                                )
                            )
                        }
                        fabLayout!!.c()
                    }

                    R.id.fab_more -> {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.developer_link))
                            )
                        )
                        fabLayout!!.c()
                    }

                    R.id.fab_share -> {
                        // A chooser is shown so the user picks the receiving app for the
                        // plain-text share each time.
                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.type = "text/plain"
                        sharingIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            getString(R.string.share_text)
                        )
                        startActivity(
                            Intent.createChooser(
                                sharingIntent,
                                getString(R.string.share_via)
                            )
                        )
                        fabLayout!!.c()
                    }
                }
            }
        })
    }

    private fun setupInterstitialAd() {
        interstitialAd = MaxInterstitialAd(adUnitId, this)
        interstitialAd!!.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {}
            override fun onAdDisplayed(ad: MaxAd) {}
            // Reloads after each dismissal so the next display point finds an ad ready; load
            // failures are ignored, leaving isReady false.
            override fun onAdHidden(ad: MaxAd) {
                interstitialAd!!.loadAd()
            }

            override fun onAdClicked(ad: MaxAd) {}
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
        })
        // Until this first load completes isReady stays false, so early back presses exit
        // normally.
        interstitialAd!!.loadAd()
    }

    /**
     * Inner so it can read the activity's preferences and interstitialAd.
     */
    inner class JsBridge(context: Context) {

        @JavascriptInterface
        fun showBanner() {
            // JavaScript-interface methods run on a WebView background thread, so the display is
            // posted to the UI thread; unlike onBackPressed this neither checks nor sets adShown,
            // so the page can show an ad each time one is ready.
            runOnUiThread {
                val removeAds = preferences!!.getBoolean("remove_ads", false)
                if (interstitialAd != null && interstitialAd!!.isReady && !removeAds) {
                    interstitialAd!!.showAd()
                }
            }
        }
    }

    override fun onDestroy() {
        // Safe-call operators are needed because interstitialAd stays null whenever the flag was
        // already set at startup.
        purchaseManager?.b()
        interstitialAd?.destroy()
        super.onDestroy()
    }
}
