/*
 * Binds each special-area tile with its title and an image loaded by Glide from img_url.
 */
package cn.fenvatec.huanzhe.feed

import android.widget.ImageView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.FindHomeResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.bumptech.glide.Glide

class FindThreeAdapter :
    BaseQuickAdapter<FindHomeResult.DataBean.BigSpecialAreaBean, BaseViewHolder>(R.layout.item_find_three_layout){
    /**
     * Glide is bound to the item view's context, so the image request follows that context's
     * lifecycle.
     */
    override fun convert(holder: BaseViewHolder, item: FindHomeResult.DataBean.BigSpecialAreaBean) {
        val context = holder.itemView.context
        val view = holder.getView<ImageView>(R.id.iv_three_img)
        holder.setText(R.id.tv_three_title,item.title)
        //加载图片
        Glide.with(context).load(item.img_url).into(view)
    }
}
