/*
 * Renders one service offer in a doctor card's grid, showing its title and its amount either as a
 * price with a ¥ sign or as a plain figure.
 */
package cn.fenvatec.huanzhe.feed

import android.widget.TextView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.AnswerAuthArr

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FindSixSignAdapter : BaseQuickAdapter<AnswerAuthArr, BaseViewHolder>(R.layout.item_find_six_sign_layout){
    override fun convert(holder: BaseViewHolder, item: AnswerAuthArr) {
        val itemTitle = holder.getView<TextView>(R.id.tv_title)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        val tvMoney = holder.getView<TextView>(R.id.tv_money)

        itemTitle.text = item.title
        // An is_free of 0 puts " ¥" in tv_money and the bare amount in tv_price. Any other value
        // writes only tv_price with a leading space, so an amount of 30 shows " 30".
        if (item.is_free == 0){
            tvMoney.text = " ¥"
            tvPrice.text = item.amount.toString()
        }else{
            tvPrice.text = " ${item.amount}"
        }
    }
}
