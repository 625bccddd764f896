/*
 * Shows the user's entry in one free-gift activity and lets them start it, share it or claim its
 * prize. initView builds six fixed rows and the listeners, then requestForInfo loads the entry
 * into info, redraws the list and picks the buttons; a full team opens the finish dialog. A chosen
 * address, returned with request code 10003, goes to requestForGoods and then reloads. Each
 * request calls showLoading first and dismissLoading in both handlers.
 */
package com.garvador.school_youban.main.task

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.YBHtmlWebActivity
import com.garvador.school_youban.main.mine.model.YBMyActivityM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.task.dialog.YBActivityShareDialog
import com.garvador.school_youban.main.task.model.YBActivityListM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_free_get.*
import org.jetbrains.anko.startActivity

/**
 * The user's take on one free-gift activity: the prize, the team, the rule and the detail images.
 * Started with "ID" and "TYPE", or with "ACTIVITY" (the activity as JSON).
 */
class YBFreeGetActivity : YBBaseActivity() {
    /**
     * Built on the first showFinishDialog and reused after, so its title and button listener are
     * set again on every show.
     */
    var finishDialog: QMUIDialog? = null
    /**
     * The first myActivity entry of the last reply, or null when that list is empty or missing.
     */
    var info: YBMyActivityM.MyActivity? = null
    /**
     * Null when neither extra gives an id; the requests then send no actiId, since Network drops
     * null query values.
     */
    private var actId: String? = null
    private var type = 1
    private val mList = mutableListOf<YBHomeAdapterEntity>()
    /**
     * Set in initView before requestForInfo, whose handler calls notifyDataSetChanged on it.
     */
    private lateinit var mAdapter: YBFreeGetAdapter

    override fun getLayoutId() = R.layout.activity_free_get

    override fun initView() {
        super.initView()
        actId = intent.getStringExtra("ID")
            ?: intent.getStringExtra("ACTIVITY")?.let { GsonUtils.fromJson(it, YBActivityListM.Activity::class.java)?.id?.toString() }
        type = intent.getIntExtra("TYPE", 1)
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "免费领"
        // top, team, rule, then the detail, comment and problem images
        (0..5).forEach { mList.add(YBHomeAdapterEntity(it)) }
        mAdapter = YBFreeGetAdapter(this, mList)
        rcv_free.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(rcv_free)
        // Only the rule row reacts; before info loads it passes a null description.
        mAdapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.ll_rule) startActivity<YBHtmlWebActivity>(YBHtmlWebActivity.HTML to info?.activity?.description)
        }
        btn_start.setOnClickListener { requestForStart() }
        btn_share.setOnClickListener {
            // Does nothing until info loads. With a null url the link starts at "?uid=", and a
            // null entry id becomes 0.
            info?.let { YBActivityShareDialog(this, it, "${it.activity?.url ?: ""}?uid=${YBStorage.userId}&uaid=${it.id ?: 0}").show() }
        }
        requestForInfo()
    }

    private fun requestForInfo() {
        showLoading()
        Network.get(Api.getMyActivityList, mapOf("userId" to YBStorage.userId, "actiId" to actId, "type" to type), YBMyActivityM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                info = it.checkResult?.resultObject?.myActivity?.firstOrNull()
                mAdapter.notifyDataSetChanged()
                // A running take can be shared; without one (or after it ended) the user can start one.
                btn_share.visibility = if (info?.status == 1) View.VISIBLE else View.GONE
                btn_start.visibility = if (info != null && info?.status != 1) View.VISIBLE else View.GONE
                // The team is full (the promoter and userCount friends) and the prize not yet taken.
                if (info?.type == 1 && info?.status == 1 && (info?.activityDetailList?.size ?: 0) > (info?.activity?.userCount ?: 0)) {
                    showFinishDialog()
                }
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    private fun requestForStart() {
        showLoading()
        Network.get(Api.createActivity, mapOf("userId" to YBStorage.userId, "actiId" to actId), Any::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // Only resultCode "0000" reloads the page; any other code shows the server's
                // message, or the default fail text when that message is null.
                if (it.checkResult?.resultCode == "0000") requestForInfo() else showError(it.checkResult?.resultMessage)
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    private fun showFinishDialog() {
        val dialog = finishDialog ?: QMUIDialog.CustomDialogBuilder(this)
            .setLayout(R.layout.dialog_free_get_finish)
            .create()
            .also { finishDialog = it }
        dialog.findViewById<TextView>(R.id.tv_title).text = info?.commodity?.title ?: info?.dataManagerment?.title
        // setOnClickListener replaces the listener from the previous show.
        dialog.findViewById<View>(R.id.btn_get).setOnClickListener(GetDialogClickListener(this))
        dialog.show()
    }

    /** Orders the prize of the user's full team: goods to the address [addressId], data (-1) unlocked. */
    fun requestForGoods(addressId: Int, block: () -> Unit) {
        showLoading()
        // A null info drops uaid from the query; block runs only on code "0000".
        Network.get(Api.receiveActivityGoods, mapOf("userId" to YBStorage.userId, "uaid" to info?.id, "addressId" to addressId), Any::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                if (it.checkResult?.resultCode == "0000") block() else showError(it.checkResult?.resultMessage)
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10003 claims the prize only with RESULT_OK and a data intent, and a missing ID extra
        // sends 0. 10004 reloads for any result code.
        when (requestCode) {
            // the chosen address
            10003 -> data?.getIntExtra("ID", 0)?.takeIf { resultCode == Activity.RESULT_OK }
                ?.let { requestForGoods(it) { requestForInfo() } }
            10004 -> requestForInfo()
        }
    }
}
