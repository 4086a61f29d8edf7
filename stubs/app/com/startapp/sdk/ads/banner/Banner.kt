// A stand-in for the StartApp ad SDK's banner, which is not rebuilt here: an empty view that
// layouts can inflate, showing no ad and using no network.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class Banner : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
