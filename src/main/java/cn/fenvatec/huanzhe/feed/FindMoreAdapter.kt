/*
 * Shows departments as cards, each with an icon, a name and a four-column grid of sub-departments,
 * and forwards taps in any grid to one DeptClickListener. Icon URLs ending in .svg go through a
 * loader built with an SVG decoder, and other icons go through Coil's shared loader. Each bind
 * builds a new DeptChildAdapter whose click lambda reads the listener field at tap time, so a
 * listener set after binding still gets clicks.
 */
package cn.fenvatec.huanzhe.feed

import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.MoreDeptResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import unnamed.DeptClickListener
import unnamed.SpaceItemDecoration
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest

class FindMoreAdapter : BaseQuickAdapter<MoreDeptResult.DeptData, BaseViewHolder>(R.layout.item_find_more_layout) {

    private var deptClickListener: DeptClickListener? = null

    override fun convert(holder: BaseViewHolder, item: MoreDeptResult.DeptData) {
        val icon = holder.getView<ImageView>(R.id.icon_dept)
        // Only a case-sensitive suffix is checked, so a URL with text after ".svg" takes the other
        // branch.
        if (item.image.endsWith(".svg")) {
            // SVG images need a loader with an SVG decoder registered
            val imageLoader = ImageLoader.Builder(context)
                .componentRegistry(ComponentRegistry.Builder().apply { add(SvgDecoder(context)) }.build())
                .build()
            imageLoader.enqueue(
                ImageRequest.Builder(context)
                    .data(item.image)
                    .target(icon)
                    .build()
            )
        } else {
            val imageLoader = Coil.imageLoader(icon.context)
            imageLoader.enqueue(
                ImageRequest.Builder(icon.context)
                    .data(item.image)
                    .target(icon)
                    .apply { crossfade(true) }
                    .build()
            )
        }
        holder.setText(R.id.tv_dept, item.dept_name)
        val rv = holder.getView<RecyclerView>(R.id.sub_dept_list)
        rv.layoutManager = GridLayoutManager(context, 4)
        // Holders are recycled, so the spacing decoration is added only when none is present;
        // adding it on every bind would stack the gaps.
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(
                SpaceItemDecoration(
                    4,
                    12,
                    true
                )
            )
        }
        val adapter = DeptChildAdapter(onClick = { id, parent_id -> deptClickListener?.onDeptClick(id, parent_id) })
        // More than eight children show the first seven plus a "更多 >" cell with id 0, keeping
        // eight cells; for example, 10 children give 7 + 1, while exactly eight are all shown with
        // no extra cell.
        if (item.child.size > 8) {
            adapter.setList(item.child.subList(0, 7))
            adapter.addData(MoreDeptResult.DeptData.SubDeptData(0, "更多 >", 0))
        } else {
            adapter.setList(item.child)
        }
        rv.adapter = adapter
        rv.isNestedScrollingEnabled = false
    }

    fun setOnDeptClickListener(listener: DeptClickListener) {
        deptClickListener = listener
    }

    /**
     * Binds one sub-department cell and reports taps as (id, parent_id) through onClick, including
     * taps on the id-0 "更多 >" cell.
     */
    class DeptChildAdapter(private val onClick: (id: Int, parent_id: Int) -> Unit) :
        BaseQuickAdapter<MoreDeptResult.DeptData.SubDeptData, BaseViewHolder>(R.layout.item_find_more_child_layout) {
        override fun convert(holder: BaseViewHolder, item: MoreDeptResult.DeptData.SubDeptData) {
            holder.setText(R.id.tv_sub_dept, item.dept_name)
            // An id of 0 marks the "更多 >" cell added by the outer adapter, which is drawn in
            // color_666; real entries use color_black.
            if (item.id == 0) {
                holder.setTextColor(R.id.tv_sub_dept, context.resources.getColor(R.color.color_666))
            } else {
                holder.setTextColor(R.id.tv_sub_dept, context.resources.getColor(R.color.color_black))
            }
            holder.itemView.setOnClickListener {
                onClick(item.id, item.parent_id)
            }
        }
    }
}
