// Working replacement of Anko's support.v4 helpers (org.jetbrains.anko.support.v4), which no registry
// serves, for androidx Fragments.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoInternals
import org.jetbrains.anko.dip

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))

fun Fragment.dip(value: Int): Int = requireContext().dip(value)
