/*
 * Shows the top-level city entries as a single-selection list. Each row shows the entry's name.
 * The row whose adapter position equals the stored selection gets the highlight text and
 * background colours, and every other row gets the default ones.
 */
package cn.fenvatec.huanzhe.feed

import android.graphics.Color
import android.widget.TextView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.CityDataResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CityKeyAdapter() : BaseQuickAdapter<CityDataResult.DataBean, BaseViewHolder>(R.layout.city_one_item) {

    /**
     * -1 matches no adapter position, so no row is highlighted until setSelectedPosition is
     * called.
     */
    private var selectedPosition: Int = -1 // 记录选中的位置

    override fun convert(holder: BaseViewHolder, item: CityDataResult.DataBean) {
        val context = holder.itemView.context
        val textView = holder.getView<TextView>(R.id.tv_city_key)
        if (holder.absoluteAdapterPosition == selectedPosition) {

            textView.setTextColor(Color.parseColor("#00C8C8"))
            textView.setBackgroundColor(Color.parseColor("#ffffff"))

        } else {
            textView.setTextColor(Color.parseColor("#000000"))
            textView.setBackgroundColor(Color.parseColor("#F8F8F8"))
        }
        holder.setText(R.id.tv_city_key, item.name)
    }

    /**
     * Rebinding every row clears the old highlight in the same pass that draws the new one, and
     * passing -1 leaves no row highlighted.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged() // 更新整个 RecyclerView
    }
}
