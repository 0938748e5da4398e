/*
 * Finds the app's launcher activity through the package manager's launch intent and builds it
 * through full setup. It then idles the main looper so the list is laid out, and prints the title
 * and each row, with "(x)" before the checked language and "( )" before the rest. With no launcher
 * in the manifest, it fails on the null intent.
 */
package com.talroza.apero.languageopen

import android.app.Activity
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start, not a test: runs the launcher activity under Robolectric and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws if the launcher class is not an Activity.
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        shadowOf(activity.mainLooper).idle()
        println(activity.findViewById<TextView>(R.id.titleView).text)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val mark = if (row.findViewById<RadioButton>(R.id.mark).isChecked) "(x)" else "( )"
            println("$mark ${row.findViewById<TextView>(R.id.name).text}")
        }
    }
}
