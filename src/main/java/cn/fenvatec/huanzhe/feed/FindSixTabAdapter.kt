/*
 * Renders a row of tag tabs with one selected tab. The selected tab has light text over the
 * shape_tab_selector background, and the others have dark text on a transparent background.
 * Selection starts at the first tab because the default is 0.
 */
package cn.fenvatec.huanzhe.feed

import android.graphics.Color
import android.widget.TextView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.FindSignResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FindSixTabAdapter : BaseQuickAdapter<FindSignResult.DataBean.Data, BaseViewHolder>(R.layout.item_find_six_tab_layout){

    //默认条件
    private var selectedPosition: Int = 0 // 记录选中的位置

    override fun convert(holder: BaseViewHolder, item: FindSignResult.DataBean.Data) {
        val position = holder.absoluteAdapterPosition
        holder.setText(R.id.tv_tab,item.name)

        val tv_title = holder.getView<TextView>(R.id.tv_tab)
        // The highlight follows the position, not the item, so changing the list moves it to
        // whichever tab sits at that position.
        if (selectedPosition == position) {
            tv_title.setTextColor(Color.parseColor("#ffffff"))
            tv_title.setBackgroundResource(R.drawable.shape_tab_selector)
        } else {
            tv_title.setTextColor(Color.parseColor("#333333"))
            tv_title.setBackgroundColor(Color.TRANSPARENT)
        }

    }

    /**
     * Every tab is rebound so that only the new position is highlighted.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged() // 更新整个 RecyclerView
    }

}
