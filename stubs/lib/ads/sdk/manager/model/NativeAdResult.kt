// A plain stand-in for the ad SDK, which no registry serves: what the ad side posts to the screen.
package lib.ads.sdk.manager.model

class NativeAdResult(private val state: AdLoadState, private val shouldHide: Boolean) {
    fun state(): AdLoadState = state

    fun shouldHide(): Boolean = shouldHide
}
