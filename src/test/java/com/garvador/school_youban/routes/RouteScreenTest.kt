package com.garvador.school_youban.routes

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.YBServerTest
import org.robolectric.annotation.Config

/** Screen tests reading texts and clicking list rows; tall enough that every row is laid out. */
@Config(qualifiers = "h2000dp")
abstract class RouteScreenTest : YBServerTest() {
    fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    fun Activity.texts() = window.decorView.texts()

    /** Clicks the RecyclerView item that shows [text]. */
    fun View.clickItem(text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = find(this)!!
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
    }

    fun Activity.clickItem(text: String) = window.decorView.clickItem(text)
}
