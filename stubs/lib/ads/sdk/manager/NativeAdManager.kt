// A plain stand-in for the ad SDK, which no registry serves: it shows a placeholder ad, "Ad".
package lib.ads.sdk.manager

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import lib.ads.sdk.manager.model.NativeAdResult

class NativeAdManager {
    /** Puts the placeholder ad in the container, and stops and hides the shimmer. */
    fun show(activity: Activity, ad: NativeAdResult, container: ViewGroup, shimmer: ShimmerFrameLayout) {
        shimmer.stopShimmer()
        shimmer.visibility = View.GONE
        container.addView(TextView(activity).apply {
            text = "Ad"
            gravity = Gravity.CENTER
        })
    }

    companion object {
        private val instance = NativeAdManager()

        fun instance(): NativeAdManager = instance
    }
}
