/*
 * Shows a static settings list and routes taps on its rows. initView fills dataList with typed
 * entries and wraps it in a multi-type adapter. That adapter picks a layout per type and splits
 * each entry's text into title and subtitle. Taps look the entry up by the same position in
 * dataList. Type 0 rows open the address list or a protocol dialog, and the type 3 row asks to
 * confirm before clearing the stored login and opening the login screen.
 */
package com.garvador.school_youban.main.mine.setting

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.launch.YBLoginActivity
import com.garvador.school_youban.launch.dialog.YBProtocolDialogAdapter
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.utils.YBStorage
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.startActivity

class YBSettingActivity : YBBaseActivity() {

	override fun getLayoutId(): Int {
		return R.layout.activity_normal_recyclerview
	}

	override fun initView() {
		super.initView()
		var tvNavTitle = findViewById<TextView>(R.id.tv_nav_title)
		tvNavTitle.text = "设置"
		var ivNavBack = findViewById<ImageView>(R.id.iv_nav_back)
		ivNavBack.setOnClickListener {
			finish()
		}
		// Entries carry "title|||subtitle"; type 3 is the logout row
		dataList.add(YBHomeAdapterEntity(0, "收货地址"))
		dataList.add(YBHomeAdapterEntity(1, "客服电话|||020-00000000"))
		dataList.add(YBHomeAdapterEntity(1, "Email|||service@school.example"))
		dataList.add(YBHomeAdapterEntity(1, "公众号|||示例书院"))
		dataList.add(YBHomeAdapterEntity(1, "官网|||www.school.example"))
		dataList.add(YBHomeAdapterEntity(0, "隐私"))
		dataList.add(YBHomeAdapterEntity(2, "版本信息|||${AppUtils.getAppVersionName()}"))
		dataList.add(YBHomeAdapterEntity(3, ""))
		// Types 0 to 2 share one row layout and differ only in which spacers, arrow and subtitle
		// convert shows; type 3 gets its own layout.
		adapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(dataList) {

			init {
				addItemType(0, R.layout.item_normal_list)
				addItemType(1, R.layout.item_normal_list)
				addItemType(2, R.layout.item_normal_list)
				addItemType(3, R.layout.item_setting_logout)
			}

			override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?){
			// Text without the separator yields the whole string as both first and last part, so
			// "收货地址" would also become its own subtitle.
			val title = (item?.data as? String ?: "").split("|||").firstOrNull()?:""
			val subTitle = (item?.data as? String ?: "").split("|||").lastOrNull()?:""
			// Type 3 has no branch, so its row keeps its layout as inflated.
			when(item?.type){
				0 -> {
					// Subtitle is cleared here because the split above would otherwise repeat the
					// title.
					helper.setGone(R.id.line_space_1,false)
						.setGone(R.id.line_space_10,true)
						.setGone(R.id.iv_arrow,true)
						.setText(R.id.tv_title, title)
						.setText(R.id.tv_sub_title,"")
				}
				1 -> {
					helper.setGone(R.id.line_space_1,true)
						.setGone(R.id.line_space_10,false)
						.setGone(R.id.iv_arrow,false)
						.setText(R.id.tv_title, title)
						.setText(R.id.tv_sub_title,subTitle)
				}
				2 -> {
					helper.setGone(R.id.line_space_1,false)
						.setGone(R.id.line_space_10,true)
						.setGone(R.id.iv_arrow,false)
						.setText(R.id.tv_title, title)
						.setText(R.id.tv_sub_title,subTitle)
					}
				}
			}

		}
		val rcvNormal = findViewById<RecyclerView>(R.id.rcv_normal)
		rcvNormal.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
		// Binding after setting the layout manager, to the same view looked up again.
		adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rcv_normal))

		adapter.setOnItemClickListener { adapter, view, i ->
			when(dataList[i].type){
				0 -> {
					// Rows are told apart by exact title, so any other type 0 row opens the
					// protocol dialog.
					if (dataList[i].data == "收货地址"){
						startActivity<YBAddressListActivity>()
					}else{
						YBProtocolDialogAdapter(this, false).show()
					}
				}
				3 -> {
					QMUIDialog.MessageDialogBuilder(this)
						.setTitle("提醒")
						.setMessage("确认退出当前账号？")
						.addAction("取消") { dialog, index -> dialog.dismiss() }
						.addAction("确定") { dialog, index ->
							dialog.dismiss()
							// The stored user id and user are cleared before the login screen
							// starts, and every activity is finished afterwards.
							YBStorage.userId = 0
							YBStorage.loginUser = null
							startActivity<YBLoginActivity>()
							ActivityUtils.finishAllActivities()
						}
						.setCanceledOnTouchOutside(false)
						.show()
				}
			}
		}
		rcvNormal.backgroundColorResource = R.color.bg_f0f0f0
		var refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
		// The list is fixed, so both pull-to-refresh and load-more are switched off.
		refreshLayout.setEnableRefresh(false)
		refreshLayout.setEnableLoadMore(false)
	}

	private lateinit var adapter : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
	/**
	 * Filled only by initView; running it again appends a second copy of every row.
	 */
	internal val dataList = ArrayList<YBHomeAdapterEntity>()

}
