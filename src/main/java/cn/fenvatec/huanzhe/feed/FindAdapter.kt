/*
 * Binds recommended feed cards and enables the adapter's load-more paging. Each card shows an
 * author name, a view count, a title, an optional medical title, a rounded cover image and the
 * author's head image, all loaded through Glide with the item view's context.
 */
package cn.fenvatec.huanzhe.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.FindRecommendResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import unnamed.DensityUtils
import unnamed.RoundedTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide

class FindAdapter : BaseQuickAdapter<FindRecommendResult.DataBean.Data, BaseViewHolder>(R.layout.item_five_layout), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: FindRecommendResult.DataBean.Data) {
        val context = holder.itemView.context
        holder.setText(R.id.tv_name,item.name)
        holder.setText(R.id.tv_hot,item.views_num)
        holder.setText(R.id.tv_title,item.title)
        val view = holder.getView<TextView>(R.id.tv_medical_title)
        val medical_title = item.medical_title
        // Null, empty or whitespace-only titles set the view to GONE so it takes no space. A
        // recycled row is set back to VISIBLE when the next item has a title.
        if (medical_title.isNullOrBlank()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            holder.setText(R.id.tv_medical_title,item.medical_title)
        }

        // The 5 dp radius is converted to pixels for the screen density, and setCorners turns on
        // only the first two of its four corner flags.
        var transformation = RoundedTransformation(context, DensityUtils.dp2px(context, 5F))
        transformation.setCorners(true, true, false, false)

        var options = RequestOptions.bitmapTransform(transformation)
        // The same default drawable is both the placeholder and the error image, so a missing or
        // failing cover URL still shows it.
        Glide.with(context).asBitmap().load(item.cover).placeholder(R.drawable.find_def_icon).apply(options)
            .error(R.drawable.find_def_icon).into(holder.getView<ImageView>(R.id.iv_img))

        //加载头部
        Glide.with(context).load(item.head_image).into(holder.getView<ImageView>(R.id.iv_head))

    }

}
