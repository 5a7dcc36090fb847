/*
 * Lists the child entries of a city group with single selection. Only the text colour marks the
 * selected row; the background is left as the layout sets it.
 */
package cn.fenvatec.huanzhe.feed

import android.graphics.Color
import android.widget.TextView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.CityDataResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CityValueAdapter : BaseQuickAdapter<CityDataResult.DataBean.ChildBean,BaseViewHolder>(R.layout.city_two_item) {

    /**
     * Starts at -1, which no row position equals, so nothing is highlighted until a position is
     * set.
     */
    private var selectedPosition: Int = -1 // 记录选中的位置

    override fun convert(holder: BaseViewHolder, item: CityDataResult.DataBean.ChildBean) {
        val context = holder.itemView.context
        holder.setText(R.id.tv_city_value, item.name)

// 获取 TextView 控件
        val textView = holder.getView<TextView>(R.id.tv_city_value)
// 根据选中的位置来改变字体颜色
        if (holder.absoluteAdapterPosition == selectedPosition) {

            textView.setTextColor(Color.parseColor("#00C8C8"))

        } else {
            textView.setTextColor(Color.parseColor("#000000"))
        }

    }

    /**
     * All rows are rebound so the old highlight is cleared and the new one drawn; a position
     * outside the list leaves every row in the default colour.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged() // 更新整个 RecyclerView
    }
}
