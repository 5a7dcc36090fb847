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
        // textColor must be a string that Color.parseColor accepts, for example "#FF6600". A
        // malformed value throws and aborts this bind.
        holder.setText(R.id.tv_tip,item.title)
        //改变文字颜色
        holder.setTextColor(R.id.tv_tip, Color.parseColor(item.textColor))
    }
}
