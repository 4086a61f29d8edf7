// A stand-in for the StartApp ad SDK, which is not rebuilt here: starting it does nothing and
// no ad is ever fetched.
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppSDK {
    @JvmStatic
    fun init(context: Context, appId: String, returnAdsEnabled: Boolean) {
    }
}
