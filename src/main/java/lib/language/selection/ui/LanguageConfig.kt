/*
 * Holds process-wide settings for the language screen in a singleton. The host writes the public
 * fields, the screen reads them through the matching functions, and the values stay for every
 * later launch until changed. It also keeps the language list between launches as copies, and
 * holds a LiveData on which native ad results are posted for the screen to observe.
 */
package lib.language.selection.ui

import androidx.lifecycle.MutableLiveData
import lib.ads.sdk.manager.model.NativeAdResult

/**
 * The settings that the host app sets before it starts the language screen. The defaults show
 * every part of the screen.
 */
object LanguageConfig {
    var themeMode = 0
    var backgroundColor = R.color.language_background
    var backgroundDrawable = R.drawable.language_background
    var titleText = "Choose your language"
    var titleColor = R.color.language_title
    var titleTextSize = 22f
    var statusBarColor: Int? = null // null leaves the status bar as it is
    var useConstraintOverride = false
    var showConfirmButton = true
    var showSecondaryButton = true
    var confirmButtonTint = R.color.language_confirm_tint
    var secondaryIcon = R.drawable.ic_language_skip
    var showNativeAd = true
    var nativeAdHeightDp = 150f
    var useSystemLocale = true
    var savedLanguageCode = "en"
    var shouldHideNavigationBars = false
    var dialogLayout = R.layout.language_dialog
    /**
     * It is only set through setLanguageCount, and a launch can lower it: in the test, a count of
     * 7 comes back as 5.
     */
    private var languageCount = 5
    /**
     * It is empty until something is saved; when it is empty, a launch saves its built-in list
     * here.
     */
    private var savedLanguages: List<LanguageItem> = ArrayList()
    private val nativeAdLiveData = MutableLiveData<NativeAdResult?>()

    fun themeMode() = themeMode
    fun backgroundColor() = backgroundColor
    fun backgroundDrawable() = backgroundDrawable
    fun titleText() = titleText
    fun titleColor() = titleColor
    fun titleTextSize() = titleTextSize
    fun statusBarColor() = statusBarColor
    fun useConstraintOverride() = useConstraintOverride
    fun showConfirmButton() = showConfirmButton
    fun showSecondaryButton() = showSecondaryButton
    fun confirmButtonTint() = confirmButtonTint
    fun secondaryIcon() = secondaryIcon
    fun showNativeAd() = showNativeAd
    fun nativeAdHeightDp() = nativeAdHeightDp
    fun useSystemLocale() = useSystemLocale
    fun savedLanguageCode() = savedLanguageCode
    fun shouldHideNavigationBars() = shouldHideNavigationBars
    fun dialogLayout() = dialogLayout
    fun languageCount() = languageCount
    fun nativeAdLiveData() = nativeAdLiveData

    fun setLanguageCount(count: Int) {
        languageCount = count
    }

    /** Keeps a copy of the items, so that what a launch does to its list stays out of it. */
    fun saveLanguages(items: List<LanguageItem>) {
        savedLanguages = copyOf(items)
    }

    /** A fresh copy of the saved items, empty until some are saved. */
    fun savedLanguages(): MutableList<LanguageItem> = copyOf(savedLanguages)

    /**
     * Builds new LanguageItem objects with the same selected flag, so the adapter's in-place
     * selection changes and the saved list never touch each other.
     */
    private fun copyOf(items: List<LanguageItem>): MutableList<LanguageItem> =
        items.mapTo(ArrayList()) { LanguageItem(it.code(), it.name, it.flag, it.isSelected()) }
}
