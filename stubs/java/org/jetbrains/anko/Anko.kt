// Working replacement of the Anko helpers (org.jetbrains.anko), which no registry serves:
// intents with extras, dip, doAsync and the view property helpers the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Where a value has none of the listed types, this stub throws IllegalArgumentException; Anko
 * throws its own AnkoException with the same message.
 */
object AnkoInternals {
    @JvmStatic
    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, v) in params) {
            when (v) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, v)
                is Long -> intent.putExtra(key, v)
                is String -> intent.putExtra(key, v)
                is CharSequence -> intent.putExtra(key, v)
                is Boolean -> intent.putExtra(key, v)
                is Double -> intent.putExtra(key, v)
                is Float -> intent.putExtra(key, v)
                is Short -> intent.putExtra(key, v)
                is Byte -> intent.putExtra(key, v)
                is Char -> intent.putExtra(key, v)
                is Bundle -> intent.putExtra(key, v)
                is Parcelable -> intent.putExtra(key, v)
                is IntArray -> intent.putExtra(key, v)
                is LongArray -> intent.putExtra(key, v)
                is FloatArray -> intent.putExtra(key, v)
                is DoubleArray -> intent.putExtra(key, v)
                is BooleanArray -> intent.putExtra(key, v)
                is ByteArray -> intent.putExtra(key, v)
                is CharArray -> intent.putExtra(key, v)
                is ShortArray -> intent.putExtra(key, v)
                is Array<*> -> @Suppress("UNCHECKED_CAST") when {
                    v.isArrayOf<String>() -> intent.putExtra(key, v as Array<String>)
                    v.isArrayOf<CharSequence>() -> intent.putExtra(key, v as Array<CharSequence>)
                    v.isArrayOf<Parcelable>() -> intent.putExtra(key, v as Array<Parcelable>)
                    else -> intent.putExtra(key, v as Serializable)
                }
                is Serializable -> intent.putExtra(key, v)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${v.javaClass.name}")
            }
        }
        return intent
    }
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncExecutor = Executors.newCachedThreadPool { r -> Thread(r, "anko-async").apply { isDaemon = true } }

/** Runs [task] on a background thread; the receiver is only held weakly. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit<Unit> {
        try { context.task() } catch (t: Throwable) { t.printStackTrace() }
    }
}

/**
 * Reading any of these write-only properties throws UnsupportedOperationException here, where Anko
 * throws AnkoException with the same message.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

@JvmName("setTextColorRes")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(context.getColor(colorId))

var TextView.textColorResource: Int
    get() = noGetter()
    set(v) = setTextColorResource(v)

var View.backgroundResource: Int
    get() = noGetter()
    set(v) = setBackgroundResource(v)

var View.backgroundColor: Int
    get() = noGetter()
    set(v) = setBackgroundColor(v)

var View.backgroundColorResource: Int
    get() = noGetter()
    set(v) = setBackgroundColor(context.getColor(v))

var ImageView.imageResource: Int
    get() = noGetter()
    set(v) = setImageResource(v)

// Lets `import org.jetbrains.anko.setImageResource` resolve; at call sites the member wins.
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
@JvmName("setImageRes")
fun ImageView.setImageResource(resId: Int) = setImageResource(resId)
