/*
 * Shows science sections: each header sets its title, and each body holds a nested two-column grid
 * of ScienceItemAdapter cards built from its beanList. A tapped card opens its url in a plain web
 * page when has_app_header is 0, or in one with a navigation bar for any other value. It then
 * reports the card's anchor point through the fragment given to setFragment, which must be set
 * before any tap.
 */
package cn.fenvatec.huanzhe.feed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.base.HuanzheNaviBarWebFragment
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment
import cn.fenvatec.huanzhe.result.ScienceSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ScienceAdapter : BaseSectionQuickAdapter<ScienceSectionEntity, BaseViewHolder> {

    constructor(
        data: MutableList<ScienceSectionEntity>?,
        layoutResId: Int,
        sectionHeadResId: Int
    ) : super(layoutResId, sectionHeadResId, data)

    /**
     * This is lateinit; ScienceHomeFragment sets it right after making the adapter.
     */
    private lateinit var fragment: ScienceHomeFragment

    override fun convert(holder: BaseViewHolder, item: ScienceSectionEntity) {
        var context = holder.itemView.context
        var recyclerView: RecyclerView = holder.getView(R.id.recyclerView_two)
        // The grid is rebuilt on each bind with two cards per row, so for example 5 cards fill
        // three rows, the last with one card.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        var mAdapter = ScienceItemAdapter()
        recyclerView.adapter = mAdapter
        mAdapter.setNewInstance(item.beanList)
        mAdapter.setOnItemClickListener { adapterItem, view, position ->
            var url = mAdapter.data[position].url
            var has_app_header = mAdapter.data[position].has_app_header
            var anchor_point_key = mAdapter.data[position].anchor_point_key
            if (has_app_header == 0) {
                HuanzheSimpleWebFragment.startWebFragment(fragment, url)
            } else {
                HuanzheNaviBarWebFragment.startWebFragment(fragment, url)
            }
            // The anchor point (tracking key) is reported after whichever page was opened.
            fragment.trackEvent(anchor_point_key)
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: ScienceSectionEntity) {
        helper.setText(R.id.science_title, item.title)
    }

    fun setFragment(fragment: ScienceHomeFragment) {
        this.fragment = fragment
    }

}
