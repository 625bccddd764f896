/*
 * Drives the address list and edit screens against the replacement server. The edit screen must
 * refuse an incomplete form before sending anything, and a saved address must reach the server's
 * store and the list. Choose mode must hand back the tapped address, and a location fix must fill
 * the form. Each test logs in, opens screens with start or next, runs the main looper so network
 * answers land, then reads server.data() to see what the server kept.
 */
package com.garvador.school_youban.address

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.mine.setting.YBAddressEditActivity
import com.garvador.school_youban.main.mine.setting.YBAddressListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class YBAddressTest : YBServerTest() {
    private fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Counts every address in the server's store across all users, so it only shows whether
     * something was added; 2 is the size expected before any save.
     */
    private fun addresses() = server.data().getAsJsonArray("addresses").size()

    @Test
    fun emptyNameIsRefusedAndNothingSent() {
        loginAs(2)
        val edit = start<YBAddressEditActivity>()
        edit.edit(R.id.et_user_mobile, "13900000001")
        edit.findViewById<View>(R.id.tv_nav_right).performClick()
        assertTrue(latestDialogView().texts().contains("收货人姓名不能为空"))
        // The pause and idle give a request that was sent anyway time to reach the server before
        // the count is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, addresses())
    }

    @Test
    fun laterChecksRefuseInOrder() {
        loginAs(2)
        val edit = start<YBAddressEditActivity>()
        // Each pair below is the message the next save must show and the step that fills the field
        // the previous message named. The first step is empty because the name is already set, so
        // fields are checked as name, mobile, province, city, area, detailed address. Region
        // values are set directly, skipping the picker sheet.
        edit.edit(R.id.et_user_name, "李雷")
        listOf<Pair<String, () -> Unit>>("收货人手机号码不能为空" to {}, "省份不能为空" to { edit.edit(R.id.et_user_mobile, "13900000001") },
            "城市不能为空" to { edit.provinceStr = "北京市" }, "区域不能为空" to { edit.cityStr = "北京市" }, "详细地址不能为空" to { edit.areaStr = "东城区" }
        ).forEach { (message, fill) ->
            fill()
            edit.findViewById<View>(R.id.tv_nav_right).performClick()
            assertTrue(message, latestDialogView().texts().contains(message))
        }
        assertEquals(2, addresses())
    }

    @Test
    fun addressSavedWithTheDefaultSwitchOnBecomesTheDefault() {
        loginAs(2)
        val edit = start<YBAddressEditActivity>()
        edit.edit(R.id.et_user_name, "李雷")
        edit.edit(R.id.et_user_mobile, "13900000001")
        edit.provinceStr = "北京市"; edit.cityStr = "北京市"; edit.areaStr = "东城区"
        edit.edit(R.id.et_user_address, "长安街1号")
        edit.findViewById<View>(R.id.tv_nav_right).performClick()
        // Each round moves the looper clock on 500 ms so delayed posts run; the wait ends when the
        // save finishes the screen.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); edit.isFinishing }
        val defaults = server.data().getAsJsonArray("addresses").map { it.asJsonObject }.filter { it["userId"].asInt == 2 && it["isDefault"].asInt == 1 }
        assertEquals(listOf("长安街1号"), defaults.map { it["address"].asString })
    }

    @Test
    fun addressPickedThroughTheSheetIsSavedAndListed() {
        loginAs(1)
        val list = start<YBAddressListActivity>()
        list.findViewById<View>(R.id.btn_add).performClick()
        val edit = next(list)
        edit.edit(R.id.et_user_name, "李雷")
        edit.edit(R.id.et_user_mobile, "13900000001")
        edit.findViewById<View>(R.id.ll_dist).performClick()
        // One sheet serves province, city and area in turn; each round idles so the next level's
        // rows are bound, and the three picks join into the area field.
        val sheet = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_list)
        repeat(3) { // 北京市, 北京市, 东城区
            shadowOf(Looper.getMainLooper()).idle()
            sheet.getChildAt(0).performClick()
        }
        assertEquals("北京市北京市东城区", edit.findViewById<EditText>(R.id.et_user_area).text.toString())
        edit.edit(R.id.et_user_address, "长安街1号")
        edit.findViewById<View>(R.id.tv_nav_right).performClick()
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); edit.isFinishing }
        // Returns the edit screen's result code to the list as Android would, which makes the list
        // reload; the row shows area followed by detailed address.
        shadowOf(list).receiveResult(edit.intent, shadowOf(edit).resultCode, null)
        val rcv = list.findViewById<RecyclerView>(R.id.rcv_list)
        waitFor { rcv.texts().contains("北京市北京市东城区长安街1号") }
        assertTrue(rcv.texts().containsAll(listOf("李雷", "13900000001")))
        assertEquals(View.VISIBLE, rcv.getChildAt(0).findViewById<View>(R.id.tv_default).visibility)
    }

    @Test
    fun chosenAddressComesBackToTheCaller() {
        loginAs(2)
        // In choose mode, tapping the second of user 2's two rows finishes the list with RESULT_OK
        // and that address's id, 2, in ID.
        val intent = Intent(RuntimeEnvironment.getApplication(), YBAddressListActivity::class.java).putExtra("ISCHOOSE", true)
        val list = start<YBAddressListActivity>(intent)
        val rcv = list.findViewById<RecyclerView>(R.id.rcv_list)
        waitFor { rcv.childCount == 2 }
        rcv.getChildAt(1).performClick()
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals(2, shadowOf(list).resultIntent.getIntExtra("ID", 0))
    }

    @Test
    fun locationFixFillsAreaAndStreet() {
        // Permissions are granted before start and no user is logged in; once the place name
        // shows, tapping tv_location fills the area and the street.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val edit = start<YBAddressEditActivity>()
        waitFor { edit.findViewById<TextView>(R.id.tv_location_name).text.isNotEmpty() }
        edit.findViewById<View>(R.id.tv_location).performClick()
        assertEquals("浙江省杭州市西湖区", edit.findViewById<EditText>(R.id.et_user_area).text.toString())
        assertEquals("西湖街道文三路90号", edit.findViewById<EditText>(R.id.et_user_address).text.toString())
    }
}
