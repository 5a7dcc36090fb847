/*
 * Binds one science card from a DataX entry: title into tv_name, small_word into tv_describe, and
 * img_url_new loaded into the image through ImageLoader with the row's context. ScienceAdapter
 * fills it with a section's beanList.
 */
package cn.fenvatec.huanzhe.feed

import android.widget.ImageView
import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.ScienceHomeResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.ImageLoader

class ScienceItemAdapter : BaseQuickAdapter<ScienceHomeResult.Data.HotSuggestInfo.DataX, BaseViewHolder>(R.layout.item_science_layout) {

    override fun convert(holder: BaseViewHolder, item: ScienceHomeResult.Data.HotSuggestInfo.DataX) {
        val context = holder.itemView.context
        holder.setText(R.id.tv_name, item.title)
        holder.setText(R.id.tv_describe,item.small_word)
        var imageView : ImageView = holder.getView(R.id.iv_science_img)
        ImageLoader.with(context).load(item.img_url_new).into(imageView)
    }

}
