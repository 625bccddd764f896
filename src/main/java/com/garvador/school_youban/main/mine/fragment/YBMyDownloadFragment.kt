/*
 * Lists the user's orders whose giftType is 2 and opens the download page for one when its button
 * is tapped. initData fetches the orders as a raw string. The success callback parses it into
 * YBMyOrderM entries and adds them to dataList, which the adapter built in initView renders.
 */
package com.garvador.school_youban.main.mine.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBasePageFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.exchange.YBDownloadActivity
import com.garvador.school_youban.main.mine.model.YBMyOrderM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import io.reactivex.functions.Consumer
import org.jetbrains.anko.support.v4.startActivity

class YBMyDownloadFragment :YBBasePageFragment(){
    /**
     * Shared with the adapter by reference; responses are appended to it without clearing it
     * first.
     */
    private val dataList = mutableListOf<YBMyOrderM>()
    private lateinit var adapter : BaseQuickAdapter<YBMyOrderM, BaseViewHolder>


    override fun getLayoutId(): Int {
        return R.layout.fragment_my_download
    }

    override fun initView() {
        super.initView()
        adapter = object :BaseQuickAdapter<YBMyOrderM,BaseViewHolder>(R.layout.item_my_download,dataList){
            override fun convert(helper: BaseViewHolder, item: YBMyOrderM?) {
                helper.setText(R.id.tv_name,item?.dataManagerment?.title)
                    .addOnClickListener(R.id.btn_click)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_list).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        // Draws a 1-pixel divider in the line colour between rows.
        requireView().findViewById<RecyclerView>(R.id.rcv_list).addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(1).colorResId(R.color.line).build())
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rcv_list))
        adapter.onItemChildClickListener = object :BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {
                // Only btn_click is handled, and the order's commodityId becomes the ID extra,
                // which is null when the id is absent.
                when(view.id){
                    R.id.btn_click -> startActivity<YBDownloadActivity>("ID" to dataList[i].commodityId?.toString())
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        requestForList()
    }

    private fun requestForList(){
        showLoading()
        // The body is requested as a String so the result can be checked before Gson parses it.
        Network.get(Api.getMyOrders,mapOf("userId" to YBStorage.userId), String::class.java)
            .bindToLifecycle(this)
            .subscribe(Consumer {
                dismissLoading()
                // A result that is not a JSON array is treated as an empty list
                val arrayString = it.checkResult?.resultObject?.let { result ->
                    if(result.startsWith("[")) result else "[]"
                } ?: "[]"
                // After parsing, every entry whose giftType is not 2 is dropped.
                dataList.addAll(GsonUtils.fromJson<MutableList<YBMyOrderM>>(arrayString,GsonUtils.getListType(YBMyOrderM::class.java)).filter { it.giftType==2 })
                adapter.notifyDataSetChanged()
            }, Consumer {
                // A failed request only hides the loading indicator; no message is shown, and the
                // list keeps its rows.
                dismissLoading()
            })
    }
}
