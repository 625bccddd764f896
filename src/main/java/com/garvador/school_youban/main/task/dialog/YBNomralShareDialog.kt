/*
 * Builds a bottom sheet that shows a background image resource together with a QR code generated
 * from qrCodeStr. The layout is inflated and set up once, in the constructor. Two buttons each
 * snapshot the rl_content area into a bitmap and share it through UMeng's ShareAction, one to
 * WeChat and one to WeChat Circle. A successful share dismisses the sheet, a cancel shows an info
 * message and an error shows the throwable's message; in the last two cases the sheet stays open.
 */
package com.garvador.school_youban.main.task.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ImageUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showInfo
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.uuzuche.lib_zxing.activity.CodeUtils

class YBNomralShareDialog(val context: AppCompatActivity, val bg:Int, val qrCodeStr:String) {
    private lateinit var ivPreview: ImageView
    private lateinit var ivQrCode: ImageView
    private val pop = QMUIBottomSheet(context)
    /**
     * This is inflated with a null parent, so the root's XML layout params are not applied at
     * inflation; the view is attached to the sheet in init.
     */
    private val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_normal_share, null)
    init {
        pop.addContentView(itemView)
        setupView()
    }

    private fun setupView() {
        ivPreview = itemView.findViewById(R.id.iv_preview)
        ivPreview.setImageResource(bg)
        ivQrCode = itemView.findViewById<ImageView>(R.id.iv_qrcode)
        // The QR bitmap is 400x400 pixels and has no logo, passed as null.
        val bitmap = CodeUtils.createImage(qrCodeStr, 400,400,null)
        ivQrCode.setImageBitmap(bitmap)
        itemView.findViewById<TextView>(R.id.tv_wx)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(p: View?) {
                    // The snapshot is taken at click time, so it captures the preview and QR code
                    // as they are currently rendered.
                    val bitmap = ImageUtils.view2Bitmap(itemView.findViewById<View>(R.id.rl_content))
                    val image = UMImage(context, bitmap)
                    // The same bitmap also serves as the share thumbnail.
                    image.setThumb(UMImage(context, bitmap))
                    ShareAction(context)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(image)
                            .setCallback(object : UMShareListener {
                                // Only a successful result closes the sheet, so the user can retry
                                // after a cancel or an error.
                                override fun onResult(platform: SHARE_MEDIA?) {
                                    pop.dismiss()
                                }
                                override fun onCancel(platform: SHARE_MEDIA?) {
                                    context.showInfo("已取消")
                                }
                                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                                    // A null throwable or a null message falls back to an empty
                                    // string.
                                    context.showError(t?.localizedMessage ?: "")
                                }
                                override fun onStart(platform: SHARE_MEDIA?) {
                                }
                            })
                            .share()
                }
            })
        // This follows the same capture-and-share flow as tv_wx, but targets WEIXIN_CIRCLE.
        itemView.findViewById<TextView>(R.id.tv_wx_c)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(p: View?) {
                    val bitmap = ImageUtils.view2Bitmap(itemView.findViewById<View>(R.id.rl_content))
                    val image = UMImage(context, bitmap)
                    image.setThumb(UMImage(context, bitmap))
                    ShareAction(context)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(image)
                            .setCallback(object : UMShareListener {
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
                            })
                            .share()
                }
            })
    }

    fun show(){
        pop.show()
    }
}
