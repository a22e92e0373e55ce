// Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt): the types MainActivity uses.
package com.applovin.mediation

interface MaxAd

interface MaxError

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}
