/*
 * Builds a bottom sheet that shows a shareable card and sends a snapshot of it to WeChat chat or
 * Moments through the Umeng share API. Construction inflates the layout, attaches it to the sheet
 * and fills it in `init`, so `show()` only has to display it. The card combines a preview image
 * chosen by the runtime type of `info`, the logged-in user's avatar and name from `YBStorage`, and
 * a QR code generated from `qrCodeStr`. Each share button renders the `rl_content` view to a
 * bitmap at tap time and closes the sheet only when the share succeeds.
 */
package com.garvador.school_youban.main.task.dialog

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.mine.model.YBMyActivityM
import com.garvador.school_youban.main.task.model.YBActivityListM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showInfo
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.uuzuche.lib_zxing.activity.CodeUtils

class YBActivityShareDialog(val context: AppCompatActivity, val info: Any?, val qrCodeStr: String) {
    /**
     * Property initializers run in declaration order before the `init` block below, so `pop` and
     * `itemView` already exist when `init` uses them.
     */
    internal val pop = QMUIBottomSheet(context)
    internal val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_activity_share, null)
    /**
     * These views are bound in `setupView`, which runs from `init`, so they are set before any
     * click can occur.
     */
    private lateinit var ivPreview: ImageView
    private lateinit var ivHead: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivQrCode: ImageView

    fun show() {
        pop.show()
    }

    init {
        pop.addContentView(itemView)
        setupView()
    }


    private fun setupView() {
        ivPreview = itemView.findViewById(R.id.iv_preview)
        ivHead = itemView.findViewById(R.id.iv_head)
        tvName = itemView.findViewById(R.id.tv_name)
        ivQrCode = itemView.findViewById(R.id.iv_qrcode)

        // Only these two types supply a preview. Any other value, including null, leaves the
        // preview image empty.
        when (info) {
            is YBActivityListM.Activity -> Glide.with(ivPreview).load(Api.imageUrl(info.imgPath)).into(ivPreview)
            is YBMyActivityM.MyActivity -> Glide.with(ivPreview).load(Api.imageUrl(info.activity?.imgPath)).into(ivPreview)
        }
        Glide.with(ivHead).load(Api.imageUrl(YBStorage.loginUser?.headimgurl)).into(ivHead)
        // Falls back to the stored mobile number when there is no logged-in user or nickname.
        val nickName = YBStorage.loginUser?.nickname ?: YBStorage.mobile
        tvName.text = nickName
        // Generates a 400×400 pixel QR bitmap; the null argument adds no logo to the centre.
        val qrCodeBitmap = CodeUtils.createImage(qrCodeStr, 400, 400, null)
        ivQrCode.setImageBitmap(qrCodeBitmap)


        itemView.findViewById<TextView>(R.id.tv_wx).setOnClickListener {
            // Capturing at tap time, not during setup, lets the bitmap include images Glide has
            // finished loading since the sheet was built.
            val bitmap = ImageUtils.view2Bitmap(itemView.findViewById(R.id.rl_content))
            val image = UMImage(context, bitmap)
            // The same bitmap serves as both the shared image and its thumbnail.
            image.setThumb(UMImage(context, bitmap))
            ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image).setCallback(object : UMShareListener {
                override fun onResult(platform: SHARE_MEDIA?) {
                    // Only a successful share closes the sheet; cancel and error leave it open so
                    // the user can try again.
                    pop.dismiss()
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                    context.showInfo("已取消")
                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    // A null throwable or message produces an empty error text.
                    context.showError(t?.localizedMessage ?: "")
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                }


            }).share()
        }
        // Same capture-and-share flow as the chat button, but sent to WeChat Moments.
        itemView.findViewById<TextView>(R.id.tv_wx_c).setOnClickListener {
            val bitmap = ImageUtils.view2Bitmap(itemView.findViewById(R.id.rl_content))
            val image = UMImage(context, bitmap)
            image.setThumb(UMImage(context, bitmap))
            ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image).setCallback(object : UMShareListener {
                override fun onResult(platform: SHARE_MEDIA?) {
                    pop.dismiss()
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                    context.showInfo("已取消")
                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    context.showError(t?.localizedMessage ?: "")
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                }

            }).share()
        }
    }
}
