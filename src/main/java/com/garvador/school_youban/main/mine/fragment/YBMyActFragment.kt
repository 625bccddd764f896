/*
 * Shows the current user's activities in a vertical list, and opens a follow-up screen when a row
 * or its detail button is tapped. initData requests the list for the user id and status. The
 * success callback refills dataList, and the adapter built in initView reads that same list, so
 * each change is followed by notifyDataSetChanged.
 */
package com.garvador.school_youban.main.mine.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBasePageFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.exchange.YBDownloadActivity
import com.garvador.school_youban.main.mine.YBMaterialDetailActivity
import com.garvador.school_youban.main.mine.model.YBMyActivityM
import com.garvador.school_youban.main.mine.model.YBMyActivityM.MyActivity
import com.garvador.school_youban.main.task.YBFreeGetActivity
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.toStatusName
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import org.jetbrains.anko.support.v4.startActivity

class YBMyActFragment :YBBasePageFragment(){
    /**
     * Sent as the "status" query parameter. It is read each time the list is requested, so set it
     * before initData runs. It is kept in the arguments, so a fragment restored by the fragment
     * manager keeps its status.
     */
    var status: String
        get() = arguments?.getString("status") ?: ""
        set(value) { arguments = Bundle().apply { putString("status", value) } }
    private val dataList = mutableListOf<MyActivity>()
    /**
     * Assigned only in initView, and the request callback uses it, so initView must have run
     * before a response arrives or the lateinit access throws.
     */
    private lateinit var adapter : BaseQuickAdapter<MyActivity, BaseViewHolder>


    override fun getLayoutId(): Int {
        return R.layout.fragment_my_act
    }

    override fun initView() {
        super.initView()
        adapter = object :BaseQuickAdapter<MyActivity,BaseViewHolder>(R.layout.item_my_act,dataList){
            override fun convert(helper: BaseViewHolder, item: MyActivity?) {
                // The create and join buttons exclude each other: type 1 hides btn_create and
                // shows btn_join, and any other type, or a null item, does the reverse. Status 1
                // shows a fixed in-progress label; otherwise the first detail entry's winState is
                // turned into a string and mapped by toStatusName.
                helper.setGone(R.id.btn_create,item?.type==1)
                    .addOnClickListener(R.id.btn_detail)
                    .setGone(R.id.btn_join,item?.type != 1)
                    .setText(R.id.tv_activity_name,item?.activity?.title)
                    .setText(R.id.tv_title,item?.commodity?.simpleText)
                    .setText(R.id.tv_status,if(item?.status==1) "进行中" else item?.activityDetailList?.firstOrNull()?.winState?.toString().toStatusName())
                    .setText(R.id.tv_name,item?.commodity?.title)
                    .setText(R.id.tv_count,"x1")
                // The commodity icon is used when present, with the data record's icon as the
                // fallback, and the chosen path goes through Api.imageUrl before Glide loads it.
                helper.getView<ImageView>(R.id.iv_image)?.let { Glide.with(it).load(Api.imageUrl(item?.commodity?.icon1 ?:item?.dataManagerment?.icon)).into(it) }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_list).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rcv_list))
        // Tapping btn_detail and tapping elsewhere on the row both go to startNext with the row
        // position.
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, i ->
            startNext(i)
        }
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            startNext(i)
        }
        adapter.setEmptyView(R.layout.item_no_data,requireView().findViewById<RecyclerView>(R.id.rcv_list))
    }

    /**
     * Example: winState 3 with giftType 1 opens the material detail with the orderId, and winState
     * 3 with another giftType opens the download page with the data record id. Any other winState,
     * or no promoter entry, opens the free-get page with the activity id and type.
     */
    private fun startNext(i:Int){
        // The promoter's win state decides whether the prize page or the activity page opens
        if(dataList[i].activityDetailList?.firstOrNull { it.isPromoter == 1 }?.winState==3){
            if(dataList[i].activity?.giftType==1){
                startActivity<YBMaterialDetailActivity>("ISACTIVITY" to true,"ID" to dataList[i].orderId)
            }else{
                startActivity<YBDownloadActivity>("ID" to dataList[i].dataManagerment?.id?.toString())
            }
        }else{
            startActivity<YBFreeGetActivity>("ID" to dataList[i].activityId?.toString(),"TYPE" to dataList[i].type)
        }
    }

    override fun initData() {
        super.initData()
        requestForList()
    }

    private fun requestForList(){
        showLoading()
        // bindToLifecycle ties the subscription to this fragment's lifecycle, so the callbacks
        // stop touching views once it is torn down.
        Network.get(Api.myActivityList,mapOf("userId" to YBStorage.userId,"status" to status), YBMyActivityM::class.java)
            .bindToLifecycle(this)
            .subscribe(Consumer {
                dismissLoading()
                // Clearing first makes a repeated request replace the rows. Only type 1 entries
                // are kept, and a null at any level gives an empty list, which shows the no-data
                // view.
                dataList.clear()
                dataList.addAll(it.checkResult?.resultObject?.myActivity?.filter { it.type==1 }?: emptyList())
                adapter.notifyDataSetChanged()
            }, Consumer {
                // On failure the existing rows stay, and only the error message is shown.
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
