/*
 * Shows navigation sections: header entries show a title that is hidden when empty, and each body
 * entry holds a nested vertical list of NavigationItemAdapter rows built from its beanList. A tap
 * on a nested row takes one of three paths, checked in order: is_jisu above zero opens a mini
 * program through SP, need_login of 1 with empty auth info starts login, and otherwise a web page
 * opens unless the url is home, then the listener and anchor-point tracking run. setFragment and
 * setOnClickListener must be called before a tap can reach that last path.
 */
package cn.fenvatec.huanzhe.feed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment
import cn.fenvatec.huanzhe.base.SP
import cn.fenvatec.huanzhe.result.NavigationSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.LoginConstants

class NavigationAdapter : BaseSectionQuickAdapter<NavigationSectionEntity, BaseViewHolder> {

    constructor(
        data: MutableList<NavigationSectionEntity>?,
        layoutResId: Int,
        sectionHeadResId: Int
    ) : super(layoutResId, sectionHeadResId, data)

    /**
     * Host for opened web pages and for trackEvent; it is lateinit, so it must be set through
     * setFragment before a tap reaches the last branch.
     */
    private lateinit var fragment: FirstHomeFragment

    private var clickListener: NavigationClickListener? = null

    /**
     * A new LinearLayoutManager and NavigationItemAdapter are made on every bind, so a recycled
     * row never keeps the previous section's nested adapter or click handler.
     */
    override fun convert(holder: BaseViewHolder, item: NavigationSectionEntity) {
        var context = holder.itemView.context
        var recyclerView :RecyclerView = holder.getView(R.id.recyclerView_na)
        recyclerView.layoutManager = LinearLayoutManager(context)
        var mAdapter = NavigationItemAdapter()
        recyclerView.adapter = mAdapter
        mAdapter.setNewInstance(item.beanList)
        mAdapter.setOnItemClickListener(
            ) { adapterItem, view, position ->
            var url = mAdapter.data[position].url
            var anchor_point_key = mAdapter.data[position].anchor_point_key
            val baseUrl: String = LoginConstants.getBaseUrl() + "/"
            if (mAdapter.data[position].is_jisu > 0) {
                //小程序
                val wxName ="YOUR_WX_MP_ORIGINAL_ID"
                var wxType = SP.getInstance().getUrlType()
                var bundleWx = Bundle()
                bundleWx.putString("wx_mp_name", wxName)
                // A url type of "release" gives wx_mp_type "0"; every other value gives "2".
                if (wxType.equals("release")) {
                    bundleWx.putString("wx_mp_type", "0")
                } else {
                    bundleWx.putString("wx_mp_type", "2")
                }
                // For example, order_type 3 gives the path /pages/aiGuide/index?orderType=3.
                bundleWx.putString("wx_mp_path","/pages/aiGuide/index?orderType=${mAdapter.data[position].order_type}")
                SP.getInstance().openMiniProgram(bundleWx)
            } else if (mAdapter.data[position].need_login ==1 && SP.getInstance().getAuthInfo().equals("")) {
                    //需要登陆的功能
                SP.getInstance().startLogin(context,"")
            } else {
                // A url equal to getBaseUrl() plus "/" counts as home: no web page opens, but the
                // listener and the anchor-point tracking still run.
                var isHome = baseUrl.equals(url)
                if (!isHome) {
                    HuanzheSimpleWebFragment.startWebFragment(fragment, url)
                }
                clickListener!!.onNavigated()
                fragment.trackEvent(anchor_point_key)
            }
        }

    }

    override fun convertHeader(helper: BaseViewHolder, item: NavigationSectionEntity) {
        var tvHeaderNavigationTitle = helper.getView<TextView>(R.id.tv_navigation_title)
        // Null and empty titles both hide the view; the text is still set below either way.
        if(item.title == null ||item.title!!.isEmpty()){
            tvHeaderNavigationTitle.visibility = View.GONE
        }else{
            tvHeaderNavigationTitle.visibility = View.VISIBLE
        }

        helper.setText(R.id.tv_navigation_title, item.title)
    }

    fun setFragment(fragment: FirstHomeFragment){
        this.fragment = fragment
    }

    public fun setOnClickListener(listener: NavigationClickListener?){
        this.clickListener = listener
    }

    public interface NavigationClickListener{
        public fun onNavigated()
    }


}
