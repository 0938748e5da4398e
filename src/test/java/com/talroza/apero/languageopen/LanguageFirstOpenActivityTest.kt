/*
 * Robolectric tests that start LanguageFirstOpenActivity through full setup and check its views,
 * its finish result and what it writes back to LanguageConfig. LanguageConfig is a process-wide
 * singleton that is read during setup, so each test sets fields before start(), and resetConfig
 * restores the fields that tests change. Rows are read after idling the main looper, and results
 * are read through the activity's shadow. Ad states are driven by posting NativeAdResult values to
 * the config's LiveData.
 */
package com.talroza.apero.languageopen

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController.BEHAVIOR_DEFAULT
import android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import lib.ads.sdk.manager.model.AdLoadState
import lib.ads.sdk.manager.model.NativeAdResult
import lib.language.selection.ui.LanguageConfig
import lib.language.selection.ui.LanguageItem
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LanguageFirstOpenActivityTest {
    private val all = listOf("English", "Español", "Português", "हिन्दी", "Bahasa Indonesia")

    @Before
    fun resetConfig() = LanguageConfig.run {
        // An empty saved list makes the next start behave as a first launch.
        saveLanguages(ArrayList())
        setLanguageCount(5)
        showConfirmButton = true
        showSecondaryButton = true
        showNativeAd = true
        nativeAdHeightDp = 150f
        useSystemLocale = true
        shouldHideNavigationBars = false
        nativeAdLiveData().value = null
    }

    /**
     * setup() runs the activity through create, start and resume and makes it visible, so the
     * config must be set before this call.
     */
    private fun start() = Robolectric.buildActivity(LanguageFirstOpenActivity::class.java).setup().get()

    /** The rows as shown, the selected one as "*name". */
    private fun rows(activity: LanguageFirstOpenActivity): List<String> {
        // Runs pending layout and adapter updates, such as the redraw after a tap, so the children
        // reflect the current items.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.binding.recyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            val name = it.findViewById<TextView>(R.id.name).text.toString()
            if (it.findViewById<RadioButton>(R.id.mark).isChecked) "*$name" else name
        }
    }

    /**
     * Gives the finishing flag, the result code, the language extra and the isUserSelect extra; if
     * no result intent was set, it fails on null.
     */
    private fun result(activity: Activity) = shadowOf(activity).run {
        listOf(activity.isFinishing, resultCode, resultIntent.getStringExtra("language"),
            resultIntent.extras!!.get("isUserSelect"))
    }

    @Test
    fun openAppliesTheConfig() {
        LanguageConfig.run {
            titleText = "Pick one"
            statusBarColor = R.color.language_title
            useConstraintOverride = true
            showSecondaryButton = false
        }
        val activity = start()
        val title = activity.getColor(R.color.language_title)
        activity.binding.run {
            assertEquals(activity.getColor(R.color.language_background), (background.background as ColorDrawable).color)
            assertEquals(listOf("Pick one", title, 22f, title),
                listOf(titleView.text, titleView.currentTextColor, titleView.textSize, activity.window.statusBarColor))
            // useConstraintOverride pins all four edges of contentFrame to the background view.
            val frame = activity.findViewById<View>(R.id.contentFrame).layoutParams as ConstraintLayout.LayoutParams
            assertEquals(List(4) { R.id.background },
                listOf(frame.topToTop, frame.bottomToBottom, frame.startToStart, frame.endToEnd))
            // The last check proves that the container background and the secondary icon are
            // applied even when that button is hidden.
            assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, true),
                listOf(primaryButton.visibility, secondaryButton.visibility, adContainer.visibility,
                    container.background != null && secondaryButton.drawable != null))
            val tint = activity.getColor(R.color.language_confirm_tint)
            // The confirm tint is applied as a SRC_ATOP color filter; PorterDuffColorFilter
            // equality compares the color and the mode.
            assertEquals(PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP), primaryButton.colorFilter)
        }
    }

    @Test
    fun themeModeChoosesTheTheme() {
        val themes = listOf(R.style.LanguageTheme_Default, R.style.LanguageTheme_Alternate,
            androidx.appcompat.R.style.Theme_AppCompat_DayNight_NoActionBar)
        // Mode n picks themes[n]. The mode is set back to 0 afterwards because resetConfig does
        // not reset it.
        for (mode in 0..2) {
            LanguageConfig.themeMode = mode
            assertEquals(themes[mode], start().themeResId)
        }
        LanguageConfig.themeMode = 0
    }

    @Test
    fun firstLaunchSavesTheBuiltInListAndLaterLaunchesReadIt() {
        // Under the default English locale the first built-in row is checked, yet the saved copy
        // has no item selected.
        assertEquals(listOf("*English") + all.drop(1), rows(start()))
        assertEquals(listOf("en", "es", "pt", "hi", "id"), LanguageConfig.savedLanguages().map { it.code() })
        assertEquals(false, LanguageConfig.savedLanguages().any { it.isSelected() })

        // A saved list replaces the built-in one, and its only item is checked even though it was
        // saved unselected.
        LanguageConfig.saveLanguages(listOf(LanguageItem("id", "Indonesia", R.drawable.ic_language_indo, false)))
        assertEquals(listOf("*Indonesia"), rows(start()))
    }

    @Test
    fun languageCountIsCappedAndLimitsTheRows() {
        // 7 is above the five built-in languages, and the launch stores 5 back; a count of 2 then
        // shows only the first two rows.
        LanguageConfig.setLanguageCount(7)
        start()
        assertEquals(5, LanguageConfig.languageCount())
        LanguageConfig.setLanguageCount(2)
        assertEquals(listOf("*English", "Español"), rows(start()))
    }

    @Test
    @Config(qualifiers = "in-rID")
    fun deviceLanguageIsMovedToTheTopAndPreselectedWhenListed() {
        val activity = start()
        assertEquals(listOf("*Bahasa Indonesia") + all.dropLast(1), rows(activity))
        assertEquals("id", activity.selectedLanguageCode)
        RuntimeEnvironment.setQualifiers("fr")
        assertEquals(listOf("*English") + all.drop(1), rows(start()))
    }

    @Test
    fun savedLanguageIsShownFirstAndPreselectedOnlyAmongTheShown() {
        // With useSystemLocale off, savedLanguageCode decides: hi moves first and is checked. With
        // a count of 3, hi is not among the rows shown, so the order stays and the selection falls
        // back to en.
        LanguageConfig.useSystemLocale = false
        LanguageConfig.savedLanguageCode = "hi"
        val activity = start()
        assertEquals(listOf("*हिन्दी") + (all - "हिन्दी"), rows(activity))
        assertEquals("hi", activity.selectedLanguageCode)

        LanguageConfig.setLanguageCount(3)
        val notShown = start()
        assertEquals(all.take(3), rows(notShown))
        assertEquals("en", notShown.selectedLanguageCode)
    }

    @Test
    fun tappingARowSelectsItAloneAndShowsTheConfirmButtonWhenEnabled() {
        for (enabled in listOf(true, false)) {
            LanguageConfig.showConfirmButton = enabled
            val activity = start()
            val confirm = activity.binding.primaryButton
            // Hiding the button first shows that the tap itself makes it visible, and only when
            // the button is enabled.
            confirm.visibility = View.GONE
            activity.binding.recyclerView.getChildAt(1).performClick()
            assertEquals(listOf("English", "*Español") + all.drop(2), rows(activity))
            assertEquals(listOf(enabled, "es"), listOf(confirm.isShown, activity.selectedLanguageCode))
        }
    }

    @Test
    fun confirmFinishesWithTheChosenLanguage() {
        val activity = start()
        activity.binding.recyclerView.getChildAt(1).performClick()
        activity.binding.primaryButton.performClick()
        assertEquals(listOf(true, Activity.RESULT_OK, "es", true), result(activity))
    }

    @Test
    fun secondaryButtonOpensTheDialogWhoseButtonsFinish() {
        // Both dialog buttons finish with the default en, and only dialogConfirm reports a user
        // choice. The dialog is 80% of the screen width, truncated to whole pixels.
        for ((button, isUserSelect) in listOf(R.id.dialogConfirm to true, R.id.dialogCancel to false)) {
            val activity = start()
            activity.binding.secondaryButton.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals((activity.resources.displayMetrics.widthPixels * 0.8).toInt(), dialog.window!!.attributes.width)
            dialog.findViewById<View>(button).performClick()
            assertEquals(listOf(true, Activity.RESULT_OK, "en", isUserSelect), result(activity))
        }
    }

    @Test
    fun backFinishesWithoutAUserChoice() {
        val activity = start()
        // Back counts as no user choice, but it still finishes with RESULT_OK and the default en.
        activity.onBackPressed()
        assertEquals(listOf(true, Activity.RESULT_OK, "en", false), result(activity))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun nativeAdAreaFollowsThePostedAds() {
        LanguageConfig.nativeAdHeightDp = 100f
        val activity = start()
        val shimmer = activity.findViewById<View>(R.id.shimmerContainerNative)
        val ads = activity.binding.adContainer
        val ad = LanguageConfig.nativeAdLiveData()
        assertEquals(200, shimmer.layoutParams.height)
        ad.value = NativeAdResult(AdLoadState.AD_FAILED, false)
        assertEquals(listOf(1, View.VISIBLE), listOf(ads.childCount, shimmer.visibility))
        ad.value = NativeAdResult(AdLoadState.AD_LOADED, false)
        assertEquals(listOf("Ad", View.GONE), listOf((ads.getChildAt(1) as TextView).text, shimmer.visibility))
        ad.value = NativeAdResult(AdLoadState.AD_LOADED, true)
        assertEquals(View.GONE, ads.visibility)

        LanguageConfig.showNativeAd = false
        assertEquals(View.GONE, start().binding.adContainer.visibility)
    }

    @Test
    fun navigationBarsAreHiddenOnEveryResumeWhenAsked() {
        assertEquals(BEHAVIOR_DEFAULT, start().window.insetsController!!.systemBarsBehavior)
        LanguageConfig.shouldHideNavigationBars = true
        // Resetting the behaviour before pause and resume shows that the activity applies the
        // hiding again on every resume, not only at creation.
        val controller = Robolectric.buildActivity(LanguageFirstOpenActivity::class.java).setup()
        val insets = controller.get().window.insetsController!!
        insets.systemBarsBehavior = BEHAVIOR_DEFAULT
        controller.pause().resume()
        assertEquals(BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.systemBarsBehavior)
    }
}
