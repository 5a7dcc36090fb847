/*
 * Binds special-service tiles with a background image loaded by Glide, a title, a description and
 * an optional tag taken from top_title. The tag's visibility is set on every bind, so a recycled
 * tile never keeps an earlier tile's tag.
 */
package cn.fenvatec.huanzhe.feed

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.FindHomeResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.bumptech.glide.Glide

class FindTwoAdapter : BaseQuickAdapter<FindHomeResult.DataBean.SpecialServiceBean,BaseViewHolder>(R.layout.item_find_two_layout) {
    override fun convert(holder: BaseViewHolder, item: FindHomeResult.DataBean.SpecialServiceBean) {
        val context = holder.itemView.context

        val view = holder.getView<ImageView>(R.id.iv_two_bg)
        val view_sign = holder.getView<TextView>(R.id.iv_two_sign)

        if (TextUtils.isEmpty(item.top_title)){
            view_sign.visibility = View.GONE
        }else{
            view_sign.visibility = View.VISIBLE
            view_sign.text = item.top_title
        }

        holder.setText(R.id.tv_two_title,item.title)
        holder.setText(R.id.tv_two_sign,item.desc)
        //加载图片
        Glide.with(context).load(item.icon_url).into(view)
    }

}
