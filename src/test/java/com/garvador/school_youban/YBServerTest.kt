package com.garvador.school_youban

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.launch.model.YBLoginUserM
import com.garvador.school_youban.server.UserRoutes
import com.garvador.school_youban.server.YBServer
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.garvador.school_youban.utils.YBStorage
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Tests of the app: a fresh replacement server per test, with Api pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class YBServerTest {
    lateinit var server: YBServer

    @Before
    fun startServer() {
        server = YBServer.start()
        System.setProperty("yb.api.host", server.baseUrl())
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done] holds (network answers arrive on it). */
    fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Stores the server's user [id] as the logged-in user, as login does. */
    fun loginAs(id: Int) {
        val user = UserRoutes.pub(UserRoutes.user(server, mapOf("userId" to "$id"), "userId"))
        YBStorage.userId = id
        YBStorage.loginUser = YBServer.GSON.fromJson(user, YBLoginUserM::class.java)
        YBStorage.mobile = YBStorage.loginUser?.phone
    }

    /** The text of the QR code an ImageView shows. */
    fun qrText(view: ImageView): String {
        val qr = (view.drawable as BitmapDrawable).bitmap
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px)))).text
    }

    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The next activity [from] asked for, started as Android would. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The texts under this view, in layout order. */
    fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    fun Activity.texts() = window.decorView.texts()

    /** The text of view [id] in each laid-out row that has one. */
    fun RecyclerView.texts(id: Int) = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView?>(id)?.text?.toString() }

    /** The view under [root] whose text is [text], if any. */
    fun viewWithText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the RecyclerView item that shows [text]. */
    fun View.clickItem(text: String) {
        var v = viewWithText(this, text)!!
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
    }

    fun Activity.clickItem(text: String) = window.decorView.clickItem(text)

    fun latestDialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView
}
