/*
 * Handles a click in the host's finish dialog by closing it. For any gift type other than 2 (a
 * missing one included) it opens address selection for result 10003; for type 2 it calls
 * requestForGoods(-1) and opens the download screen for result 10004 from that callback.
 */
package com.garvador.school_youban.main.task

import android.view.View
import com.garvador.school_youban.main.exchange.YBDownloadActivity
import com.garvador.school_youban.main.mine.setting.YBAddressListActivity
import org.jetbrains.anko.startActivityForResult

class GetDialogClickListener(private val host:YBFreeGetActivity):View.OnClickListener{
    override fun onClick(v: View) {
        host.finishDialog?.dismiss()
        if (host.info?.activity?.giftType != 2) {
            host.startActivityForResult<YBAddressListActivity>(10003, Pair("ISCHOOSE", true))
        } else {
            host.requestForGoods(-1) {
                host.startActivityForResult<YBDownloadActivity>(10004, Pair("ID", host.info?.dataManagerment?.id?.toString()), Pair("ISACTIVITY", true))
            }
        }
    }
}
