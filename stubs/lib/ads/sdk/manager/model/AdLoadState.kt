// A plain stand-in for the ad SDK, which no registry serves: the load states of a native ad.
package lib.ads.sdk.manager.model

enum class AdLoadState { AD_LOADING, AD_LOADED, AD_FAILED }
