/*
 * Tests the settings screen's rows by tapping each by its visible text in rcv_normal and checking
 * the started activity, the dialog shown or, for logout, the stored login state. The click helper
 * idles the main looper after each tap so posted dialogs and activity starts happen before the
 * assertions run.
 */
package com.garvador.school_youban.main.mine.setting

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.launch.YBLoginActivity
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.utils.YBStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class YBSettingActivityTest : YBServerTest() {
    private fun click(setting: YBSettingActivity, text: String) {
        setting.findViewById<RecyclerView>(R.id.rcv_normal).clickItem(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addressRowOpensAddressList() {
        loginAs(2)
        val setting = start<YBSettingActivity>()
        click(setting, "收货地址")
        assertEquals(YBAddressListActivity::class.java.name, shadowOf(setting).nextStartedActivity.component?.className)
    }

    @Test
    fun privacyRowShowsTermsReadOnly() {
        // This test runs without loginAs, so the privacy row must work with no user logged in.
        val setting = start<YBSettingActivity>()
        click(setting, "隐私")
        // ll_bottom being gone is what makes the terms dialog read-only, with no action bar under
        // the text.
        assertEquals(View.GONE, latestDialogView().findViewById<View>(R.id.ll_bottom).visibility)
    }

    @Test
    fun versionRowShowsTheVersionName() {
        var row = viewWithText(start<YBSettingActivity>().findViewById<RecyclerView>(R.id.rcv_normal), "版本信息")!!
        // Climbs from the label to the row that is a direct child of the list, so the version text
        // is only searched within the same row.
        while (row.parent !is RecyclerView) row = row.parent as View
        assertNotNull(viewWithText(row, "1.0.0"))
    }

    @Test
    fun logoutAsksThenLeavesOnlyLogin() {
        loginAs(2)
        val main = start<MainActivity>()
        val setting = start<YBSettingActivity>()
        click(setting, "退出登录")
        // The first tap only opens the confirmation dialog, so the stored id is still 2 until "确定"
        // is pressed.
        assertEquals(2, YBStorage.userId)
        viewWithText(latestDialogView(), "确定")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, YBStorage.userId)
        assertNull(YBStorage.loginUser)
        assertEquals(YBLoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component?.className)
        // MainActivity was started first so the test can check that logout finishes the whole
        // stack, not just the settings screen.
        assertTrue(main.isFinishing && setting.isFinishing)
    }
}
