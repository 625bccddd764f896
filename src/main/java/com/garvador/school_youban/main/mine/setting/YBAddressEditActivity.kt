/*
 * Edits a delivery address and submits it to the server. Province, city and district come from
 * either a region picker sheet or the last location fix reported by the location client. The fix
 * only arrives if location permission is granted, which happens during initView. Saving checks
 * every field, then sends one GET request bound to the activity lifecycle. On success the activity
 * returns result code 1002 and closes.
 */
package com.garvador.school_youban.main.mine.setting

import android.content.Intent
import android.provider.Settings
import android.view.View

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.mine.dialog.YBAdCodeSheet
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showInfo
import com.garvador.school_youban.utils.showSuccess
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import kotlinx.android.synthetic.main.activity_address_edit.*

import org.jetbrains.anko.setTextColorResource

class YBAddressEditActivity : YBBaseActivity() {

    /**
     * Starts as true and is sent as 1 or 0. Each tap on the switch flips it, so two taps send 1
     * again.
     */
    private var isDefault = true
    /**
     * The three region parts are set only by the picker callback or the location button. Save
     * checks these fields, not the text shown in et_user_area.
     */
    var provinceStr: String? = null
    var cityStr: String? = null
    var areaStr: String? = null
    /**
     * Holds the ADDRESS extra. An empty value picks the "add" title and hides the delete row; a
     * non-empty value picks "edit" and shows it.
     */
    private var info = ""
    private val locationClient: LocationClient by lazy {
        LocationClient(application)
    }
    /**
     * Last non-null fix from the listener. It stays null until one arrives, and the location
     * button does nothing until then.
     */
    private var location: BDLocation? = null;
    private val adDialog: YBAdCodeSheet by lazy {
        YBAdCodeSheet(this).apply {
            // The chosen names are joined with no separator for display and also stored separately
            // for the request.
            setComplete { p, c, d ->
                et_user_area.setText("${p.name}${c.name}${d.name}")
                provinceStr = p.name
                cityStr = c.name
                areaStr = d.name
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_address_edit

    override fun initView() {
        super.initView()
        info = intent.getStringExtra("ADDRESS") ?: ""
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = if (info.isEmpty()) "新增收货地址" else "编辑收货地址"
        tv_nav_right.text = "保存"
        tv_nav_right.setTextColorResource(R.color.nav_blue)
        ll_delete.visibility = if (info.isNotEmpty()) View.VISIBLE else View.GONE
        // The listener and options must be set before the permission callback can start the
        // client.
        setupLocation()
        PermissionUtils.permission(PermissionConstants.LOCATION).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                locationClient.start()
            }

            override fun onDenied() {
                QMUIDialog.MessageDialogBuilder(this@YBAddressEditActivity)
                        .setMessage("定位权限已拒绝，前往开启？")
                        .addAction("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .addAction("前往") { dialog, _ ->
                            dialog.dismiss()
                            // The user is sent to the system location settings and this screen
                            // closes, so no address is saved in this path.
                            ActivityUtils.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            finish()
                        }
                        .setTitle("提醒").show()
            }

        }).request()

        val showDialog = { _: View ->
            adDialog.show()
        }
        ll_dist.setOnClickListener(showDialog)
        et_user_area.setOnClickListener(showDialog)
        tv_location.setOnClickListener {
            if (location == null) return@setOnClickListener
            // Null parts become empty strings before joining. For example, province "A", city null
            // and district "C" display as "AC".
            et_user_area.setText("${location?.province ?: ""}${location?.city ?: ""}${location?.district ?: ""}")
            et_user_address.setText("${location?.town ?: ""}${location?.street ?: ""}${location?.streetNumber ?: ""}")
            provinceStr = location?.province
            cityStr = location?.city
            areaStr = location?.district
        }
        iv_switch.setOnClickListener {
            isDefault = !isDefault
            iv_switch.setImageResource(if (isDefault) R.drawable.icon_switch_on else R.drawable.icon_switch_off)
        }
        tv_nav_right.setOnClickListener {
            // Checks run in a fixed order. The first empty field shows its message and stops the
            // save. Name and phone are trimmed, so input made only of spaces counts as empty.
            if (et_user_name.text.toString().trim().isEmpty()) {
                showInfo("收货人姓名不能为空")
                return@setOnClickListener
            }
            if (et_user_mobile.text.toString().trim().isEmpty()) {
                showInfo("收货人手机号码不能为空")
                return@setOnClickListener
            }
            if (provinceStr.isNullOrEmpty()) {
                showInfo("省份不能为空")
                return@setOnClickListener
            }
            if (cityStr.isNullOrEmpty()) {
                showInfo("城市不能为空")
                return@setOnClickListener
            }
            if (areaStr.isNullOrEmpty()) {
                showInfo("区域不能为空")
                return@setOnClickListener
            }
            if (et_user_address.text.toString().trim().isEmpty()) {
                showInfo("详细地址不能为空")
                return@setOnClickListener
            }
            // The loading indicator is dismissed in both the success and the error branch.
            showLoading()
            val url = Api.addAddress
            val params = mapOf(
                    "province" to provinceStr,
                    "city" to cityStr,
                    "area" to areaStr,
                    "address" to et_user_address.text.toString().trim(),
                    "phone" to et_user_mobile.text.toString().trim(),
                    "receiver" to et_user_name.text.toString().trim(),
                    "isDefault" to if (isDefault) 1 else 0,
                    "userId" to YBStorage.userId
            )
            // bindToLifecycle ties the request to this activity's lifecycle. The result body is
            // not read; only success or failure matters.
            Network.get(url, params, Any::class.java)
                    .bindToLifecycle(this)
                    .subscribe({ result ->
                        dismissLoading()
                        showSuccess("添加成功") {
                            // Code 1002 tells the calling screen that an address was saved.
                            setResult(1002)
                            finish()
                        }
                    }, { e ->
                        dismissLoading()
                        showError(e.localizedMessage)
                    })
        }
    }

    private fun setupLocation() {
        val option = LocationClientOption()
        option.apply {
            locationMode = LocationClientOption.LocationMode.Hight_Accuracy
            setCoorType("bd09ll")
            // A scan span of 0 asks for a single fix rather than periodic updates.
            setScanSpan(0)
            setOpenGps(true)
            setIsNeedLocationDescribe(true)
            setIgnoreKillProcess(false)
            setEnableSimulateGps(false)
            // Address output is required; otherwise province, city, district and street on the fix
            // would not be filled for the location button.
            setIsNeedAddress(true)
        }
        locationClient.locOption = option
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation?) {
                // Null callbacks are ignored, so an earlier good fix stays in `location`.
                if (bdLocation != null) {
                    LogUtils.e(bdLocation.getAddrStr(), bdLocation.getCountry(), bdLocation.getProvince(), bdLocation.getCity(), bdLocation.getDistrict(), bdLocation.getStreet(), bdLocation.getAdCode(), bdLocation.getTown(), bdLocation.getLocationDescribe())
                    tv_location_name.text = bdLocation.locationDescribe
                    tv_location_address.text = bdLocation.addrStr
                    location = bdLocation
                }
            }
        })
    }

    override fun onDestroy() {
        // Stops location updates before the base class tears down.
        locationClient.stop()
        super.onDestroy()
    }
}
