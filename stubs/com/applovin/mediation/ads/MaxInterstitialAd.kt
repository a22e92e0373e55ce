// Stand-in for AppLovin MAX's interstitial (an ad service, not rebuilt): loading makes it ready at once,
// and showing it opens a plain placeholder ad over the activity that the user closes.
package com.applovin.mediation.ads

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener

class MaxInterstitialAd(adUnitId: String, private val activity: Activity) {
    private val ad = object : MaxAd {}
    private var listener: MaxAdListener? = null
    private var dialog: Dialog? = null
    var isReady = false
        private set

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    /**
     * Ready at once and reported synchronously; the SDK loads over the network and reports later.
     */
    fun loadAd() {
        isReady = true
        listener?.onAdLoaded(ad)
    }

    fun showAd() {
        if (!isReady) return
        isReady = false
        val close = Button(activity)
        close.text = "Close ad"
        dialog = Dialog(activity).apply {
            setContentView(close)
            window!!.setBackgroundDrawable(ColorDrawable(Color.rgb(255, 193, 7)))
            setOnDismissListener { listener?.onAdHidden(ad) }
            show()
        }
        close.setOnClickListener { dialog?.dismiss() }
        listener?.onAdDisplayed(ad)
    }

    fun destroy() {
        listener = null
        dialog?.dismiss()
        isReady = false
    }
}
