/*
 * Parses the area tree once per process and caches it in the companion. The sheet is then driven
 * by one piece of state: picked, the path chosen so far. Each list tap or tab tap changes picked
 * and calls showLevel, which refills list from the root or from the last pick's children and
 * redraws the tabs. The third pick closes the sheet and hands the three regions to the callback
 * from setComplete. That callback is read only at that moment, so if it was never set the choice
 * is dropped.
 */
package com.garvador.school_youban.main.mine.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.google.gson.JsonParser
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import org.jetbrains.anko.setTextColorResource

/**
 * Area picker: province, then city, then district, from assets/pca.json (names only,
 * {province: {city: [district]}}). The tabs above the list go back to an earlier level.
 */
class YBAdCodeSheet(val context: AppCompatActivity) {
    /**
     * Districts are built with no children, so no fourth level can open.
     */
    class Region(val name: String?, val children: List<Region> = emptyList())

    private val pop = QMUIBottomSheet(context)
    private val itemView: View = LayoutInflater.from(context).inflate(R.layout.dialog_ad_code, null)
    private val tabs = listOf(R.id.tv_province, R.id.tv_city, R.id.tv_area).map { itemView.findViewById<TextView>(it) }
    /**
     * Property initialisers run in declaration order before the init block, so regions, picked and
     * list exist when setupView calls showLevel.
     */
    private val regions = load(context)
    /** The regions picked so far; the level shown is picked.size. */
    private val picked = mutableListOf<Region>()
    private val list = mutableListOf<Region>()
    private lateinit var rcvList: RecyclerView
    private lateinit var mAdapter: BaseQuickAdapter<Region, BaseViewHolder>
    private var complete: ((Region, Region, Region) -> Unit)? = null

    init {
        pop.addContentView(itemView)
        setupView()
    }

    fun setComplete(block: (Region, Region, Region) -> Unit) {
        complete = block
    }

    private fun setupView() {
        itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { pop.dismiss() }
        mAdapter = object : BaseQuickAdapter<Region, BaseViewHolder>(R.layout.item_ad_code, list) {
            override fun convert(helper: BaseViewHolder, item: Region?) {
                helper.setText(R.id.tv_name, item?.name)
            }
        }
        mAdapter.setOnItemClickListener { _, _, i ->
            picked.add(list[i])
            // Example: picks province P, city C, district D make size 3. The callback gets (P, C,
            // D), D is removed, and showLevel lists C's districts again.
            if (picked.size == 3) {
                pop.dismiss()
                complete?.invoke(picked[0], picked[1], picked[2])
                // Opened again, the sheet shows the districts of the same city.
                picked.removeAt(2)
            }
            showLevel()
        }
        rcvList = itemView.findViewById(R.id.rcv_list)
        rcvList.layoutManager = LinearLayoutManager(context)
        mAdapter.bindToRecyclerView(rcvList)
        tabs.forEachIndexed { i, tv ->
            tv.setOnClickListener {
                // Tapping tab i trims picked to i entries. With P and C picked, the province tab
                // (i=0) clears both and lists provinces; the tab of the current level changes
                // nothing.
                while (picked.size > i) picked.removeAt(picked.size - 1)
                showLevel()
            }
        }
        showLevel()
    }

    private fun showLevel() {
        val level = picked.size
        list.clear()
        list.addAll(if (level == 0) regions else picked.last().children)
        tabs.forEachIndexed { i, tv ->
            tv.visibility = if (i <= level) View.VISIBLE else View.GONE
            tv.text = if (i < level) picked[i].name else "请选择"
            tv.setTextColorResource(if (i == level) R.color.nav_blue else R.color.text_333)
        }
        mAdapter.notifyDataSetChanged()
        // The list content was swapped wholesale, so the old scroll offset is reset to the top.
        rcvList.scrollToPosition(0)
    }

    fun show() {
        pop.show()
    }

    companion object {
        private var cache: List<Region>? = null

        /**
         * The cache is static, so the asset is parsed once per process. Gson's JsonObject keeps
         * insertion order, so regions appear in file order. A file of the wrong shape throws from
         * the sheet's constructor.
         */
        private fun load(context: Context): List<Region> = cache ?: context.assets.open("pca.json").reader().use { r ->
            JsonParser.parseReader(r).asJsonObject.entrySet().map { (p, cities) ->
                Region(p, cities.asJsonObject.entrySet().map { (c, areas) ->
                    Region(c, areas.asJsonArray.map { Region(it.asString) })
                })
            }
        }.also { cache = it }
    }
}
