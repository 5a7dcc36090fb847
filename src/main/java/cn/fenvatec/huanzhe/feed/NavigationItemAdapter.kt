/*
 * Puts each navigation entry's title into tv_na; NavigationAdapter fills it with a section's
 * beanList and attaches its click handler.
 */
package cn.fenvatec.huanzhe.feed

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.NavigationResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NavigationItemAdapter : BaseQuickAdapter<NavigationResult.DataBean.ListBean, BaseViewHolder>(R.layout.item_navigation_layout) {


    override fun convert(holder: BaseViewHolder, item: NavigationResult.DataBean.ListBean) {
        holder.setText(R.id.tv_na, item.title)
    }


}
