/*
 * Binds doctor cards with the doctor's name, hospital, specialty, title with department, avatar, a
 * three-column grid of service offers and optional stats, hospital grade and badges. Each optional
 * part is set to VISIBLE or GONE on every bind, so a recycled card does not keep the previous
 * doctor's state.
 */
package cn.fenvatec.huanzhe.feed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.result.DoctorData

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.dalritec.core.base.ImageLoader

class FindSixAdapter : BaseQuickAdapter<DoctorData,BaseViewHolder>(R.layout.item_find_six_layout) {
    override fun convert(holder: BaseViewHolder, item: DoctorData) {
        val position = holder.absoluteAdapterPosition
        val context = holder.itemView.context
        val v_line = holder.getView<View>(R.id.v_line)
        // Only position 0 hides the divider, so lines appear between cards but not above the first
        // one.
        if (position==0){
            v_line.visibility = View.GONE
        }else{
            v_line.visibility = View.VISIBLE
        }
        val rv_sign = holder.getView<RecyclerView>(R.id.recyclerView_sign)
        // A new layout manager and FindSixSignAdapter are created on every bind. With nested
        // scrolling off, the inner grid does not scroll on its own inside the card list.
        rv_sign.layoutManager = GridLayoutManager(context,3)
        val signAdapter = FindSixSignAdapter()
        rv_sign.adapter = signAdapter
        rv_sign.setHasFixedSize(true)
        rv_sign.isNestedScrollingEnabled = false

        signAdapter.setList(item.service_arr)

        val draweeview : SimpleDraweeView = holder.getView(R.id.find_avatar_image)
        //加载推荐标签
        val iv_jx = holder.getView<ImageView>(R.id.iv_jx)
        val iv_fast = holder.getView<ImageView>(R.id.iv_hf)
        val tv_go_hz = holder.getView<TextView>(R.id.tv_go_zx)
        val tv_hospital_flag = holder.getView<TextView>(R.id.tv_sanjia)

        val ll_six = holder.getView<LinearLayout>(R.id.ll_six1)

        // The stats row appears only when praise rate, purchase count and recent asks are all
        // non-empty; one missing value hides all three.
        if (item.praise_rate.isNullOrEmpty() || item.buy_num.isNullOrEmpty() || item.recent_ask.isNullOrEmpty() ){
            ll_six.visibility = View.GONE
        }else{
            ll_six.visibility = View.VISIBLE
            holder.setText(R.id.tv_hp,item.praise_rate.toString())
            holder.setText(R.id.tv_jz,item.buy_num.toString())
            holder.setText(R.id.tv_zx,item.recent_ask.toString())
        }

        holder.setText(R.id.tv_six_name,item.doctor_name)
        holder.setText(R.id.tv_six_hospital,item.hospital_name)
        holder.setText(R.id.tv_six_shanchang,"擅长：${item.adept_introduction}")
        holder.setText(R.id.tv_six_title,"${item.medical_title} ${item.dept_name}")

        // The avatar is loaded through the shared core ImageLoader into the SimpleDraweeView
        // rather than through Glide.
        ImageLoader.getInstance().loadImage(draweeview,item.head_image)

        val hos_grade = item.hospital_grade

        if (hos_grade.isNullOrEmpty()){
            tv_hospital_flag.visibility =View.GONE
        }else{
            tv_hospital_flag.visibility =View.VISIBLE
            holder.setText(R.id.tv_sanjia,item.hospital_grade)
        }

        //热门
        if (item.is_better == 1){
            // The is_better and is_fast badges show only for the value 1; 0 or any other number
            // hides them.
            iv_jx.visibility  = View.VISIBLE
        }else{
            iv_jx.visibility  = View.GONE
        }

        //快速回复
        if (item.is_fast == 1){
            iv_fast.visibility  = View.VISIBLE
        }else{
            iv_fast.visibility  = View.GONE
        }

        //去挂号
        if (item.button_show == 1){
            // A button_show of 1 gives the 去咨询 label; any other value falls back to 去挂号.
            tv_go_hz.text= "去咨询"
        }else{
            tv_go_hz.text= "去挂号"
        }

    }

}
