/*
 * Shows a first-launch language picker, styled and configured through LanguageConfig, and returns
 * the chosen language code to the caller as an activity result. onCreate sets the theme, builds
 * the screen, then calls loadLanguages, which fills the list, creates the adapter and preselects
 * one entry. Taps in the adapter reach onLanguageSelected and update selectedLanguageCode, and
 * finishWithResult later puts that code into the result. The primary button, the optional dialog,
 * back and the optional native ad all work from this shared state, and every exit through
 * finishWithResult sets RESULT_OK, with an "isUserSelect" extra telling confirmation from
 * cancellation.
 */
package com.talroza.apero.languageopen

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import java.util.Locale

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.facebook.shimmer.ShimmerFrameLayout

import lib.ads.sdk.manager.NativeAdManager
import lib.ads.sdk.manager.model.AdLoadState
import lib.ads.sdk.manager.model.NativeAdResult
import lib.language.selection.ui.LanguageAdapter
import lib.language.selection.ui.LanguageConfig
import lib.language.selection.ui.LanguageItem
import lib.language.selection.ui.LanguageSelectionListener
import lib.language.selection.ui.databinding.LanguageFirstOpenBinding

class LanguageFirstOpenActivity : AppCompatActivity(), LanguageSelectionListener {

    /**
     * Assigned in onCreate; methods such as onNativeAdChanged and onLanguageSelected read it, so
     * they must not run before onCreate.
     */
    lateinit var binding: LanguageFirstOpenBinding
    lateinit var adapter: LanguageAdapter

    /**
     * Every known language, either saved or the built-in defaults; in system-locale mode the
     * device's language is moved to index 0.
     */
    var languages: MutableList<LanguageItem> = ArrayList()
    /**
     * The first languageCount() entries of languages, in display order, as handed to the adapter;
     * both branches of loadLanguages create the adapter before adding to this list.
     */
    var visibleLanguages: MutableList<LanguageItem> = ArrayList()
    /**
     * Returned as "en" when neither loadLanguages nor onLanguageSelected sets it.
     */
    var selectedLanguageCode: String = "en"

    fun onPrimaryClick(view: View?) {
        finishWithResult(true)
    }

    /**
     * The dialog layout must contain TextViews with ids dialogConfirm and dialogCancel, or
     * showLanguageDialog fails on them.
     */
    fun onSecondaryClick(view: View?) {
        showLanguageDialog(LanguageConfig.dialogLayout())
    }

    /**
     * A null ad changes nothing; shouldHide wins over a loaded state, and any other state leaves
     * the shimmer placeholder in place.
     */
    fun onNativeAdChanged(shimmerFrameLayout: ShimmerFrameLayout, ad: NativeAdResult?) {
        if (ad != null) {
            if (ad.shouldHide()) {
                binding.adContainer.visibility = View.GONE
            } else if (ad.state() == AdLoadState.AD_LOADED) {
                binding.run {
                    NativeAdManager.instance()
                        .show(this@LanguageFirstOpenActivity, ad, adContainer, shimmerFrameLayout)
                }
            }
        }
    }

    fun onDialogConfirm(view: View?) {
        finishWithResult(true)
    }

    fun onDialogCancel(view: View?) {
        finishWithResult(false)
    }

    /**
     * The caller reads "language" and "isUserSelect": true comes from the primary button and
     * dialog confirm, false from back and dialog cancel, so RESULT_OK alone does not mean the user
     * confirmed.
     */
    fun finishWithResult(isUserSelect: Boolean) {
        val resultIntent = Intent()
        resultIntent.putExtra("language", selectedLanguageCode)
        resultIntent.putExtra("isUserSelect", isUserSelect)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Passing this as listener routes adapter taps to onLanguageSelected.
     */
    fun setupAdapter() {
        adapter =
            LanguageAdapter(this@LanguageFirstOpenActivity, visibleLanguages, this)
        binding.run {
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = adapter
        }
    }

    fun loadLanguages(useSystemLocale: Boolean) {
        val config = LanguageConfig

        // The returned list is modified in place below: defaults are added to it and entries are
        // reordered.
        languages = config.savedLanguages()
        // Falls back to the built-in language list when none has been saved yet
        if (languages.size == 0) {
            languages.add(
                LanguageItem(
                    "en",
                    getString(R.string.language_english),
                    R.drawable.ic_language_english,
                    false
                )
            )
            languages.add(
                LanguageItem(
                    "es",
                    getString(R.string.language_spanish),
                    R.drawable.ic_language_spanish,
                    false
                )
            )
            languages.add(
                LanguageItem(
                    "pt",
                    getString(R.string.language_portuguese),
                    R.drawable.ic_language_portuguese,
                    false
                )
            )
            languages.add(
                LanguageItem(
                    "hi",
                    getString(R.string.language_hindi),
                    R.drawable.ic_language_hindi,
                    false
                )
            )
            languages.add(
                LanguageItem(
                    "id",
                    getString(R.string.language_indo),
                    R.drawable.ic_language_indo,
                    false
                )
            )
            // Saving the defaults means the next launch reads these five entries instead of
            // rebuilding them.
            config.saveLanguages(languages)
        }

        // Clamps the count so the index loops below stay in range, e.g. a count of 7 with 5
        // entries becomes 5; a smaller count, e.g. 3, shows only the first three entries.
        if (config.languageCount() > languages.size) {
            config.setLanguageCount(languages.size)
        }

        if (useSystemLocale) {
            // Resources.getSystem() gives the device locale rather than the app's; API 24+ takes
            // the first entry of the locale list.
            val locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Resources.getSystem().configuration.locales[0] else Resources.getSystem().configuration.locale

            setupAdapter()

            // The device's language, if listed, is moved to the top and preselected
            var selectedLanguageItem: LanguageItem? = null
            // Matching is on language only, so "pt" matches a pt-BR device; the loop does not stop
            // at a match, so the last matching entry wins.
            for (item in languages) {
                if (Locale(item.code()).language == locale.language) {
                    selectedLanguageItem = item
                }
            }

            // Example: device in Hindi with en, es, pt, hi, id gives hi, en, es, pt, id.
            if (selectedLanguageItem != null) {
                languages.remove(selectedLanguageItem)
                languages.add(0, selectedLanguageItem)
            }

            // Index 0 is preselected even when no entry matched the device, in which case it is
            // simply the first saved entry.
            for (k in 0..<config.languageCount()) {
                if (k == 0) {
                    languages[k].setSelected(true)
                    selectedLanguageCode = languages[k].code()
                }
                visibleLanguages.add(languages[k])
            }
        } else {
            setupAdapter()
            // Here languages keeps its order, and only the visible list puts the saved language
            // first; if the saved code is not within the first languageCount() entries, nothing is
            // preselected and selectedLanguageCode stays "en".
            for (k in 0..<config.languageCount()) {
                if (languages[k].code() == config.savedLanguageCode()) {
                    languages[k].setSelected(true)
                    selectedLanguageCode = languages[k].code()
                    visibleLanguages.add(0, languages[k])
                } else {
                    visibleLanguages.add(languages[k])
                }
            }
        }
    }

    /**
     * The height is set in pixels from the configured dp value before the first layout pass;
     * observe is bound to this activity, so updates arrive only while it is started and stop at
     * destroy.
     */
    fun setupNativeAd() {
        val nativeAdView =
            findViewById<ShimmerFrameLayout>(R.id.shimmerContainerNative)
        val params = nativeAdView.layoutParams
        params.height = dpToPx(LanguageConfig.nativeAdHeightDp())
        LanguageConfig.nativeAdLiveData().observe(this) {
            onNativeAdChanged(
                nativeAdView,
                it
            )
        }
    }

    /**
     * Only records the choice; nothing is returned until the primary button or the dialog ends the
     * activity.
     */
    override fun onLanguageSelected(language: String, isSystem: Boolean) {
        if (LanguageConfig.showConfirmButton()) {
            binding.primaryButton.visibility = View.VISIBLE
        }
        selectedLanguageCode = language
    }

    /**
     * Back counts as cancellation but still returns the currently selected code.
     */
    override fun onBackPressed() {
        finishWithResult(false)
    }

    /**
     * The theme must be set before super.onCreate and inflation to affect the views; a themeMode
     * other than 0 or 1 keeps the theme from the manifest.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val config = LanguageConfig
        if (config.themeMode() == 0) {
            setTheme(R.style.LanguageTheme_Default)
        } else if (config.themeMode() == 1) {
            setTheme(R.style.LanguageTheme_Alternate)
        }

        super.onCreate(savedInstanceState)
        binding = LanguageFirstOpenBinding.inflate(LayoutInflater.from(this))

        setContentView(binding.root)
        binding.run {
            // Here background is the binding's view of that name, not the window background.
            this.background.setBackgroundColor(ContextCompat.getColor(this@LanguageFirstOpenActivity, config.backgroundColor()))
            if (config.useConstraintOverride()) {
                // Stretches the content frame over the background view on all sides
                val constraintSet = ConstraintSet()
                constraintSet.clone(container)
                constraintSet.connect(
                    R.id.contentFrame,
                    ConstraintSet.END,
                    R.id.background,
                    ConstraintSet.END
                )
                constraintSet.connect(
                    R.id.contentFrame,
                    ConstraintSet.START,
                    R.id.background,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    R.id.contentFrame,
                    ConstraintSet.TOP,
                    R.id.background,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.contentFrame,
                    ConstraintSet.BOTTOM,
                    R.id.background,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(container)
            }

            // statusBarColor() is a nullable color resource id; the flag lets the window paint the
            // status bar with that color.
            if (config.statusBarColor() != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = ContextCompat.getColor(
                    this@LanguageFirstOpenActivity, config.statusBarColor()!!)
            }

            this.container.background = ContextCompat.getDrawable(this@LanguageFirstOpenActivity, config.backgroundDrawable())
            titleView.text = config.titleText()
            titleView.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    config.titleColor(),
                    null
                )
            )
            if (config.showNativeAd()) {
                setupNativeAd()
            } else {
                adContainer.visibility = View.GONE
            }

            if (config.showConfirmButton()) {
                primaryButton.visibility = View.VISIBLE
            } else {
                primaryButton.visibility = View.GONE
            }

            if (config.showSecondaryButton()) {
                secondaryButton.visibility = View.VISIBLE
            } else {
                secondaryButton.visibility = View.GONE
            }

            // The system-locale setting decides whether the device language or the saved code is
            // preselected.
            loadLanguages(config.useSystemLocale())
            primaryButton.setColorFilter(
                ResourcesCompat.getColor(
                    resources,
                    config.confirmButtonTint(),
                    null
                )
            )
            secondaryButton.setImageResource(config.secondaryIcon())
            primaryButton.setOnClickListener { view: View? -> onPrimaryClick(view) }
            secondaryButton.setOnClickListener { view: View? -> onSecondaryClick(view) }
            // The configured size is taken in sp, so it follows the user's font scale.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.titleTextSize())
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so bars shown while the activity was paused are hidden again.
        hideNavigationBars(window)
    }

    fun showLanguageDialog(dialogResId: Int) {
        val dialog = Dialog(this)
        dialog.setContentView(dialogResId)

        val confirmButton = dialog.findViewById<TextView>(R.id.dialogConfirm)
        val cancelButton = dialog.findViewById<TextView>(R.id.dialogCancel)

        confirmButton.setOnClickListener { view: View? -> onDialogConfirm(view) }
        cancelButton.setOnClickListener { view: View? -> onDialogCancel(view) }

        // Width is 80% of the screen, e.g. 1080 px gives 864; height follows the content.
        val desiredWidth = resources.displayMetrics.widthPixels * 0.8
        // A transparent window background lets the dialog layout's own shape show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(desiredWidth.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        // Dismissing on destroy keeps the dialog from outliving the activity; the observer stays
        // registered, so each call adds one more.
        lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss() })

        dialog.show()
    }

    /**
     * The result is truncated, e.g. 250 dp at density 2.75 is 687.5 and becomes 687.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, resources.displayMetrics
        ).toInt()
    }

    fun hideNavigationBars(window: Window) {
        if (LanguageConfig.shouldHideNavigationBars()) {
            // On API 30+ the insets controller hides only the navigation bar and a swipe shows it
            // briefly; setDecorFitsSystemWindows(true) keeps content laid out inside the system
            // bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val decorView = window.decorView
                val windowInsetsController = ViewCompat.getWindowInsetsController(decorView)
                if (windowInsetsController != null) {
                    windowInsetsController.systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())

                    window.setDecorFitsSystemWindows(true)
                }
            } else {
                // Older versions use the view flags, with sticky immersive mode hiding the bar
                // again after a swipe.
                window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }
}
