package cn.fenvatec.huanzhe.feed

import android.graphics.Color

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.FindHomeResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FindTopTipAdapter :
    BaseQuickAdapter<FindHomeResult.DataBean.SearchBelowBean, BaseViewHolder>(R.layout.item_top_tip_layout){
    override fun convert(holder: BaseViewHolder, item: FindHomeResult.DataBean.SearchBelowBean) {
        val context = holder.itemView.context
        // textColor is a string that Color.parseColor accepts, for example "#FF6600". A missing
        // or malformed value leaves the layout's colour.
        holder.setText(R.id.tv_tip,item.title)
        //改变文字颜色
        runCatching { Color.parseColor(item.textColor) }.onSuccess { holder.setTextColor(R.id.tv_tip, it) }
    }
}
