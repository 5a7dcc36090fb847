/*
 * Builds a discovery home screen from several feeds: a search entry, a horizontal row of tips, a
 * grid of services, a grid of special areas, ranking cards by city, department tabs with
 * recommended doctors, a banner and a paged two-column recommendation feed. View setup runs once
 * from onContentViewCreated through initRecommendList, which creates every adapter and view
 * reference. The load methods then send network requests, and their callbacks push results into
 * those adapters with non-null assertions, so setup must finish before any response arrives.
 * Fields shared across methods hold the paging cursor (page, totalCount), the selected department
 * (deptId) and the chosen city (cityIndex, cityValueIndex, rankSelect), which showRankList reads.
 * The changeColor flag lets scroll position and incoming events decide whether banner page changes
 * recolour the header.
 */
package cn.fenvatec.huanzhe.feed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.api.AppCBSApi
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment
import cn.fenvatec.huanzhe.base.HuanzheNaviBarWebFragment
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment
import cn.fenvatec.huanzhe.base.SP
import cn.fenvatec.huanzhe.result.CityDataResult
import cn.fenvatec.huanzhe.result.FindDoctorResult
import cn.fenvatec.huanzhe.result.FindHomeResult
import cn.fenvatec.huanzhe.result.FindRecommendResult
import cn.fenvatec.huanzhe.result.FindSignResult
import cn.fenvatec.huanzhe.result.MoreDeptResult

import com.dalritec.core.base.ApiManager
import com.dalritec.core.ui.UIBannerLayout2

import unnamed.ApiCall
import unnamed.ApiCallback
import unnamed.ApiResponse
import unnamed.BannerItem
import unnamed.DensityUtil
import unnamed.FragmentFindBinding
import unnamed.LogUtil
import unnamed.OnBannerCreateItemViewListener
import unnamed.OnBannerItemClickListener
import unnamed.OnDeptClickListener
import unnamed.RequestCallback
import unnamed.SpaceItemDecoration
import unnamed.UrlConfig

/**
 * Relies on the inherited request, toast, trackEvent, sendEvent and dp2px helpers; every view and
 * adapter field below is null until the init methods assign it.
 */
class FindFragment : HuanzheBaseFragment() {

    //发现推荐
    private var recommendAdapter: FindAdapter? = null

    /**
     * Adapters are created in the init methods and dereferenced with !! inside request callbacks,
     * so a response arriving before initRecommendList runs would throw.
     */
    private var threeAdapter: FindThreeAdapter? = null
    private var twoAdapter: FindTwoAdapter? = null
    private var sixTabAdapter: FindSixTabAdapter? = null
    private var topTipAdapter: FindTopTipAdapter? = null

    private var recyclerViewThree: RecyclerView? = null
    private var recyclerViewFive: RecyclerView? = null
    private var recyclerViewNewTwo: RecyclerView? = null
    private var recyclerViewTopTips: RecyclerView? = null
    private var threeLayout: LinearLayout? = null
    private var btnCity: TextView? = null
    private var twoLayout: LinearLayout? = null
    private var llFourView: LinearLayout? = null
    private var llFourList: LinearLayout? = null
    /**
     * Shows how far the ranking cards row has been scrolled; showRankList sets its total from the
     * card count and initEntryButtons feeds it progress.
     */
    private var entryProgressBar: EntryProgressBar? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var viewBg: TextView? = null
    private var bannerContainer: LinearLayout? = null
    /**
     * Rebuilt from scratch on each onBannerDataLoaded call, so it only ever holds the latest
     * banner response.
     */
    private var bannerList = mutableListOf<BannerItem>()
    private var signList: List<FindSignResult.DataBean.Data>? = null

    private var sixAdapter: FindSixAdapter? = null
    /**
     * Both come from the home response; the city popup then overwrites rankSelect's city and name
     * in place, and showRankList reads both to label cards and fill URL templates.
     */
    private var rankSelect: FindHomeResult.DataBean.RankSelectBean? = null
    private var rankList: List<FindHomeResult.DataBean.RankBean>? = null

    /**
     * One-based page number that is inserted into the recommendation JSON path; refresh sets it
     * back to 1, loadMoreIfNeeded raises it and a failed load lowers it again.
     */
    private var page: Int = 1 // 初始页码
    /**
     * Total item count reported by the latest recommendation response; paging stops once the
     * adapter holds this many items.
     */
    private var totalCount: Int = 0 // 总数
    /**
     * Sent as dept_id to the doctor request; "0" until a department tab other than the "more"
     * entry is tapped.
     */
    private var deptId: String = "0" //科室id

    //城市选择弹窗--城市索引
    private var cityIndex: Int = 0

    //城市选择弹窗--二级城市索引
    private var cityValueIndex: Int = 0

    //四宫格--跳转地址
    private var moreUrl: String? = null

    /**
     * When false, banner page changes no longer recolour the header. The outer scroll listener
     * sets it to scrollY < 800 (scrollY 900 gives false), and an "UpdateOpen" event can overwrite
     * it at any time.
     */
    private var changeColor: Boolean = true

    /**
     * Assigned in onCreateContentView and read with !! afterwards, so it is only usable once the
     * content view has been inflated.
     */
    private var binding: FragmentFindBinding? = null
    /**
     * Runs after onCreateContentView, so binding is already set; it wires pull-to-refresh, builds
     * all views, starts the first loads and paints the default header gradient.
     */
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        // A refresh resets paging and both city indices, then reloads home, sign and
        // recommendation data; doctor data keeps the current deptId and is not reloaded.
        refreshLayout = binding!!.refreshLayout.apply {
            setOnRefreshListener {
                page = 1
                cityValueIndex = 0 //城市选择器组件重置
                cityIndex = 0
                loadHomeData()
                loadSignData("0")
                loadRecommendData()
            }
        }

        // Must come before the loads, because their callbacks use adapters and views that only
        // this call creates.
        initRecommendList(view)
        // "0" is the only is_all value whose response loadSignData applies to the tabs.
        loadSignData("0")
        loadHomeData()
        loadDoctorData()
        loadRecommendData()
        // Assigned before setViewBgColor, which dereferences viewBg with !!.
        viewBg = binding!!.viewBg
        setViewBgColor("#83e9da")
    }

    /**
     * Only the "UpdateOpen" event is handled; its Bundle must be non-null and its "open" boolean
     * directly replaces changeColor.
     */
    override fun onReceiveEvent(open: String?, data: Bundle?) {
        super.onReceiveEvent(open, data)
        LogUtil.i("TAG", "open==。。。。。。。。。。。" + open)
        if ("UpdateOpen" == open) {
            changeColor = data!!.getBoolean("open")
            LogUtil.i("TAG", "open==" + changeColor)
        }
    }

    override fun onCreateFragment(data: Bundle?) {
        super.onCreateFragment(data)
    }


    /**
     * Inflates without attaching to the container and keeps the binding so later methods can reach
     * views by property.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFindBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Department tabs sit in a five-column grid; tapping one reloads the doctor list below for
     * that department.
     */
    fun initSixTab(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView_tab).apply {
            layoutManager = GridLayoutManager(this@FindFragment.context, 5)
            sixTabAdapter = FindSixTabAdapter().also { adapter = it }
            sixTabAdapter!!.setOnItemClickListener { _, _, position ->
                var id = sixTabAdapter!!.data[position].id
                // "9001" is the synthetic "more" entry that loadSignData appends, so it opens the
                // full department popup instead of filtering doctors.
                if (id == "9001") { //更多
                    LogUtil.d("FineFragment", "9001")
                    loadMoreDepts()
                } else {
                    // The selection marker moves only in this branch, so the "more" entry is never
                    // shown as selected.
                    deptId = id
                    loadDoctorData() //点击刷新医生数据
                    sixTabAdapter!!.setSelectedPosition(position) //设置选中状态
                }
            }
        }

        // 推荐医生列表
        view.findViewById<RecyclerView>(R.id.recyclerView_six).apply {
            setHasFixedSize(true)//对于 RecyclerView 的性能优化，尤其是当内部的子项发生变化时，RecyclerView 需要重新计算子项的布局。如果 setHasFixedSize 被设置为 true，那么 RecyclerView 就可以假定所有子项的布局都是固定的，不会因为数据的变化而变化。这样，RecyclerView 在处理子项时可以接跳过很多计算。
            // Turning off nested scrolling lets this list move together with the outer
            // NestedScrollView instead of scrolling on its own.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@FindFragment.context)
            sixAdapter = FindSixAdapter().also { adapter = it }
            // 设置点击监听
            sixAdapter!!.setOnItemClickListener { _, _, position ->
                val doctorData = sixAdapter!!.data[position]
                // Each doctor row opens its own jump_url in the plain web fragment.
                val jump_url = doctorData.jump_url
                HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, jump_url)
            }
        }
    }

    /**
     * Special areas sit in a four-column grid; a has_app_header of 0 opens the plain web fragment,
     * any other value opens the one with a navigation bar, and each tap is then tracked with the
     * item's anchor_point_key.
     */
    fun initThreeList(view: View) {
        threeLayout = view.findViewById(R.id.find_three)
        recyclerViewThree = view.findViewById<RecyclerView>(R.id.recyclerView_three).apply {
            setHasFixedSize(true)//对于 RecyclerView 的性能优化，尤其是当内部的子项发生变化时，RecyclerView 需要重新计算子项的布局。如果 setHasFixedSize 被设置为 true，那么 RecyclerView 就可以假定所有子项的布局都是固定的，不会因为数据的变化而变化。这样，RecyclerView 在处理子项时可以接跳过很多计算。
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(this@FindFragment.context, 4)
            threeAdapter = FindThreeAdapter().also { adapter = it }
            // 设置点击监听
            threeAdapter!!.setOnItemClickListener { _, _, position ->
                val url = threeAdapter!!.data[position].route_url
                val hasAppHeader = threeAdapter!!.data[position].has_app_header
                val anchorPointKey = threeAdapter!!.data[position].anchor_point_key
                if (hasAppHeader == 0) {
                    HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, url)
                } else {
                    HuanzheNaviBarWebFragment.startWebFragment(this@FindFragment, url)
                }
                trackEvent(anchorPointKey)
            }
        }
    }

    /**
     * Service items sit in a four-column grid, and each tap takes one of three paths: open a mini
     * program, send the user to login, or open a web page.
     */
    fun initTwoList(view: View) {
        twoLayout = view.findViewById(R.id.find_two)
        recyclerViewNewTwo = view.findViewById(R.id.recyclerView_new_two)
        recyclerViewNewTwo!!.apply {
            layoutManager = GridLayoutManager(this@FindFragment.context, 4)
            twoAdapter = FindTwoAdapter().also { adapter = it }
            twoAdapter!!.setOnItemClickListener { _, _, position ->
                val isJisu = twoAdapter!!.data[position].is_jisu
                val order_type = twoAdapter!!.data[position].order_type
                val url = twoAdapter!!.data[position].route_url
                // 需要登录且未登录,登录流程跳转到指定URL
                val needLogin = twoAdapter!!.data[position].need_login
                val has_app_header = twoAdapter!!.data[position].has_app_header
                // 跳转小程序：正式环境 wx_mp_type 为 0，否则为 2
                if (isJisu > 0) {
                    val urlType = SP.getInstance().getUrlType()
                    LogUtil.i("TAG", "type==$urlType");
                    val bundle = Bundle()
                    bundle.putString("wx_mp_name", "WX_MP_ORIGINAL_ID")
                    if (urlType.equals("release")) {
                        bundle.putString("wx_mp_type", "0");
                    } else {
                        bundle.putString("wx_mp_type", "2");
                    }
                    bundle.putString("wx_mp_path", "/pages/aiGuide/index?orderType=$order_type")
                    SP.getInstance().openMiniProgram(bundle)
                    LogUtil.i("TAG", "type==$urlType");

                } else {
                    // When need_login is 1 and the stored auth info is an empty string, login
                    // starts with the target URL and the return stops the web page from opening
                    // now.
                    if (needLogin == 1) {
                        val authInfo = SP.getInstance().getAuthInfo()
                        if (authInfo.equals("")) {
                            SP.getInstance().startLogin(this@FindFragment.context, url);
                            return@setOnItemClickListener
                        }
                    }
                    // Same header rule as the special areas: 0 opens the plain web fragment,
                    // anything else opens the fragment with a navigation bar.
                    if (has_app_header == 0) {
                        HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, url)
                    } else {
                        HuanzheNaviBarWebFragment.startWebFragment(this@FindFragment, url)
                    }
                }
            }
        }
    }

    /**
     * Sets up the paged feed and its scroll listeners, then calls every other init method, so this
     * is the single entry point for all view setup.
     */
    fun initRecommendList(view: View) {
        recyclerViewFive = view.findViewById<RecyclerView>(R.id.recyclerView_five).apply {
            isNestedScrollingEnabled = false
            // Two columns with a staggered layout, so feed cards of different heights pack without
            // shared row heights.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(SpaceItemDecoration(this@FindFragment.context, 1))
        }
        recommendAdapter = FindAdapter().also {
            recyclerViewFive!!.adapter = it
        }
        recyclerViewFive!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Pull-to-refresh stays on only while the first visible child's top is at or below the
            // list's top edge; a top of -12 disables it and a top of 0 enables it again.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val topRowVerticalPosition = if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                binding!!.refreshLayout.isEnabled = topRowVerticalPosition >= 0
            }
        })

        // Reaching the exact bottom of the outer scroll view triggers paging: with content 3000 px
        // tall and a viewport of 1800 px, only scrollY == 1200 calls loadMoreIfNeeded.
        binding!!.scrollView.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            changeColor = scrollY < 800
            val childAt: View = v.getChildAt(0)
            if (scrollY == childAt.measuredHeight - v.measuredHeight) {
                loadMoreIfNeeded()
            }
        }


        // Every view and adapter used by the load callbacks is created in these calls, including
        // the banner container that onBannerDataLoaded fills.
        initSearch(view)
        initTopTips(view)
        initTwoList(view)
        initThreeList(view)
        initEntryButtons(view)

        initBannerContainer(view)
        initSixTab(view)

        // Uses the same header rule as the other lists and tracks every feed tap under the fixed
        // key "zy_019".
        recommendAdapter!!.setOnItemClickListener { _, _, position ->
            val data = recommendAdapter!!.data[position]
            val url = data.url
            if (data.has_app_header == 0) {
                HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, url)
            } else {
                HuanzheNaviBarWebFragment.startWebFragment(this@FindFragment, url)
            }
            trackEvent("zy_019")
        }
    }

    /**
     * Requests the next page only while fewer items are loaded than the server total; with 20
     * loaded and a total of 45, page goes from 2 to 3.
     */
    private fun loadMoreIfNeeded() {
        if (recommendAdapter!!.data.size < totalCount) {
            page++
            loadRecommendData()
        }
    }


    fun initBannerContainer(view: View) {
        bannerContainer = view.findViewById(R.id.banner_container)
    }

    /**
     * Three fixed entry buttons open configured URLs with their own tracking keys; this method
     * also wires the city button, the ranking "more" arrow and the scroll progress of the ranking
     * row.
     */
    fun initEntryButtons(view: View) {
        view.findViewById<RelativeLayout>(R.id.rl_btn_hospital).apply {
            setOnClickListener {
                HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, UrlConfig.HOSPITAL_URL)
                trackEvent("zy_016")
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_btn_disease).apply {
            setOnClickListener {
                HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, UrlConfig.DISEASE_URL)
                trackEvent("zy_017")
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_btn_Department).apply {
            setOnClickListener {
                HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, UrlConfig.DEPARTMENT_URL)
                trackEvent("zy_018")
            }
        }
        btnCity = view.findViewById<TextView>(R.id.btn_city)
        val ivBtnListGo = view.findViewById<ImageView>(R.id.iv_btn_list_go)
        val horizontalListScrollView = view.findViewById<HorizontalScrollView>(R.id.horizontalList)

        llFourView = view.findViewById<LinearLayout>(R.id.ll_four_view)
        llFourList = view.findViewById<LinearLayout>(R.id.ll_four_list)

        entryProgressBar = view.findViewById<EntryProgressBar>(R.id.entry_progress_bar)

        // moreUrl stays null until showRankList has run at least once.
        ivBtnListGo.setOnClickListener {
            HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, moreUrl)
        }

        // Every tap fetches the city list again before the popup opens.
        btnCity!!.setOnClickListener {
            loadCityData()
        }

        // Progress is scrollX divided by the largest possible scroll. With an inner width of 1500,
        // a view width of 1080 and 20 px padding on each side, the visible width is 1040 and the
        // maximum is 460, so scrollX 230 gives 0.5; when the content fits, the bar is left
        // unchanged.
        horizontalListScrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            // 计算最大滚动距离
            val scrollViewChild = horizontalListScrollView.getChildAt(0)
            val maxScrollDistance =
                if (horizontalListScrollView.childCount > 0) {
                    // 计算 inner LinearLayout 的全部宽度
                    val innerLinearLayoutWidth = scrollViewChild.width
                    // 计算可视区域的宽度（ScrollView 的宽度减去内边距）
                    val visibleWidth =
                        horizontalListScrollView.width - (horizontalListScrollView.paddingLeft + horizontalListScrollView.paddingRight)
                    maxOf(0, innerLinearLayoutWidth - visibleWidth)
                } else {
                    0
                }
            if (maxScrollDistance > 0) {
                val totalScrollDistance = horizontalListScrollView.scrollX
                val progress = totalScrollDistance.toFloat() / maxScrollDistance
                entryProgressBar!!.setProgress(progress)
            }


        }
    }

    /**
     * The search bar opens the search page and records "home_search".
     */
    fun initSearch(view: View) {
        val llSearch = view.findViewById<LinearLayout>(R.id.ll_search)
        llSearch.setOnClickListener {
            HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, UrlConfig.SEARCH_URL)
            trackEvent("home_search")
        }
    }

    /**
     * Tips scroll horizontally, and each opens its route_url in the plain web fragment; the phone
     * icon hands the call off to SP.
     */
    fun initTopTips(view: View) {
        recyclerViewTopTips = view.findViewById<RecyclerView>(R.id.recyclerView_top_tips).apply {
            layoutManager = LinearLayoutManager(this@FindFragment.context, LinearLayoutManager.HORIZONTAL, false)
            topTipAdapter = FindTopTipAdapter().also {
                adapter = it
            }
            topTipAdapter!!.setOnItemClickListener { _, _, position ->
                val url = topTipAdapter!!.data[position].route_url
                HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, url)
            }

        }
        view.findViewById<ImageView>(R.id.iv_btn_phone).setOnClickListener {
            SP.getInstance().callPhone(this@FindFragment)
        }
    }

    /**
     * Fetches recommended doctors for the current deptId; on success the whole list is replaced
     * with a mutable copy of the data, while failures are only logged.
     */
    private fun loadDoctorData() {
        val params: MutableMap<String, String> = HashMap()
        params["dept_id"] = deptId
        request(
            AppCBSApi::class.java,
            "getHomeRecommendDoctorData",
            params,
            true,
            object : RequestCallback<FindDoctorResult>() {
                override fun onResponse(call: ApiCall<FindDoctorResult>?, result: FindDoctorResult?) {
                    if (result != null) {
                        if (result.isSuccess) {
                            val data = result.data
                            sixAdapter!!.setNewInstance(data.toMutableList())
                        }
                    }
                }

                override fun onFailure(call: ApiCall<FindDoctorResult>, t: Throwable) {
                    LogUtil.d("WSGetNotesFragment", call.toString())
                }

                override fun onRequest(call: ApiCall<FindDoctorResult>) {
                    LogUtil.d("WSGetNotesFragment", call.toString())
                }

                override fun onWaiting(call: ApiCall<FindDoctorResult>) {
                    LogUtil.d("WSGetNotesFragment", call.toString())
                }

                override fun onNoNetwork(call: ApiCall<FindDoctorResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }
            })
    }

    /**
     * Sends the current time in milliseconds as t, then fans the single home response out to the
     * ranking cards, service grid, special areas, tips and banner.
     */
    private fun loadHomeData() {
        val params: MutableMap<String, String> = HashMap()
        params["t"] = System.currentTimeMillis().toString()
        request(AppCBSApi::class.java, "getFirstHomeBasicDataStatic", params, object : RequestCallback<FindHomeResult>() {
            override fun onResponse(call: ApiCall<FindHomeResult>?, result: FindHomeResult?) {
                // The refresh spinner stops on any response, including unsuccessful ones, and
                // again on failure or no network, so it never stays spinning after this request
                // ends.
                refreshLayout!!.isRefreshing = false
                if (result != null) {
                    if (result.isSuccess) {
                        //三个版块
                        val big_special_area = result.data.big_special_area
                        //四个版块
                        val special_service = result.data.special_service
                        val banner = result.data.banner
                        val search_below = result.data.search_below
                        rankList = result.data.rank
                        rankSelect = result.data.rank_select

                        //定位
                        if (rankList!!.isEmpty()) {
                            llFourList!!.setVisibility(View.GONE)
                        } else {
                            btnCity!!.setText(rankSelect!!.name)
                            llFourList!!.setVisibility(View.VISIBLE)
                            showRankList(rankList!!)
                        }


                        //四个版块
                        if (special_service.isNullOrEmpty()) {
                            twoLayout!!.setVisibility(View.GONE)
                        } else {
                            twoLayout!!.setVisibility(View.VISIBLE)
                            twoAdapter!!.setList(special_service)
                        }
                        //三个版块
                        if (big_special_area.isNullOrEmpty()) {
                            threeLayout!!.setVisibility(View.GONE)
                        } else {
                            threeLayout!!.setVisibility(View.VISIBLE)
                            threeAdapter!!.setList(big_special_area)
                        }
                        //顶部问答
                        topTipAdapter!!.setList(search_below)

                        //banner
                        val banners: MutableList<BannerItem> = mutableListOf()
                        if (banner != null) {
                            banners.addAll(banner)
                        }
                        // Receives the response list as it is; onBannerDataLoaded handles null
                        // itself.
                        onBannerDataLoaded(banner)
                    }
                }
            }

            override fun onFailure(call: ApiCall<FindHomeResult>, t: Throwable) {
                LogUtil.d("WSGetNotesFragment", call.toString())
                refreshLayout!!.isRefreshing = false
            }

            override fun onRequest(call: ApiCall<FindHomeResult>) {
                LogUtil.d("WSGetNotesFragment", call.toString())
            }

            override fun onWaiting(call: ApiCall<FindHomeResult>) {
                LogUtil.d("WSGetNotesFragment", call.toString())
            }

            override fun onNoNetwork(call: ApiCall<FindHomeResult>) {
                toast(getResString(R.string.error_no_network_tip))
                refreshLayout!!.isRefreshing = false
            }
        })
    }

    /**
     * Called only from the "more" department tab; a successful result opens the popup with every
     * department, and other outcomes show nothing.
     */
    private fun loadMoreDepts() {
        val params: MutableMap<String, String> = HashMap()
        params["t"] = System.currentTimeMillis().toString()
        request(AppCBSApi::class.java, "getHomeMoreDeptData", params, object : RequestCallback<MoreDeptResult>() {
            override fun onResponse(call: ApiCall<MoreDeptResult>?, result: MoreDeptResult?) {
                if (result != null) {
                    if (result.isSuccess) {
                        val dept = result.data
                        showMoreDeptPopup(dept)
                    }
                }
            }

            override fun onFailure(call: ApiCall<MoreDeptResult>?, t: Throwable?) {
                LogUtil.i("requestMoreDeptData", "onFailure$t")
            }

            override fun onRequest(call: ApiCall<MoreDeptResult>?) {
                LogUtil.d("requestMoreDeptData", call.toString())
            }

            override fun onWaiting(call: ApiCall<MoreDeptResult>?) {
                LogUtil.d("requestMoreDeptData", call.toString())
            }

            override fun onNoNetwork(call: ApiCall<MoreDeptResult>?) {
                toast(getResString(R.string.error_no_network_tip))
            }
        })
    }

    /**
     * Only is_all "0" updates the tabs, and an empty list leaves the current tabs as they are.
     * With 9 or more departments, the first 9 are kept and a "more" entry with id "9001" is added,
     * giving 10 tabs, two full rows of five; 12 departments also give 10 tabs, and 7 give 7.
     */
    private fun loadSignData(is_all: String) {
        val params: MutableMap<String, String> = HashMap()
        params["is_all"] = is_all
        request(AppCBSApi::class.java, "getHomeSignData", params, true, object : RequestCallback<FindSignResult>() {
            override fun onResponse(call: ApiCall<FindSignResult>?, result: FindSignResult?) {
                if (result != null) {
                    if (result.isSuccess) {
                        //是否有科室
                        val list = result.data.list
                        if (list.isNotEmpty()) {
                            if (is_all == "0") {
                                signList = list
                                // 超过 9 个时只显示前 9 个并追加“更多”
                                if (list.size >= 9) {
                                    val newData = list.take(9) + FindSignResult.DataBean.Data("9001", "更多", "-1")
                                    sixTabAdapter!!.setList(newData)
                                } else {
                                    sixTabAdapter!!.setList(list)
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: ApiCall<FindSignResult>, t: Throwable) {
                LogUtil.d("WSGetNotesFragment", call.toString())
            }

            override fun onRequest(call: ApiCall<FindSignResult>) {
                LogUtil.d("WSGetNotesFragment", call.toString())
            }

            override fun onWaiting(call: ApiCall<FindSignResult>) {
                LogUtil.d("WSGetNotesFragment", call.toString())
            }

            override fun onNoNetwork(call: ApiCall<FindSignResult>) {
                toast(getResString(R.string.error_no_network_tip))
            }
        })
    }

    /**
     * The popup opens only for a successful, non-empty city list; failure and no-network are
     * silently ignored.
     */
    private fun loadCityData() {
        val params: MutableMap<String, String> = HashMap()
        params["t"] = System.currentTimeMillis().toString()
        request(AppCBSApi::class.java, "getCityData", params, object : RequestCallback<CityDataResult>() {
            override fun onResponse(call: ApiCall<CityDataResult>?, result: CityDataResult?) {
                if (result != null && result.isSuccess) {
                    val citys = result.data
                    if (citys.isNotEmpty()) {
                        showCityPopup(citys)
                    }
                }
            }

            override fun onFailure(call: ApiCall<CityDataResult>, t: Throwable) {
            }

            override fun onRequest(call: ApiCall<CityDataResult>) {
            }

            override fun onWaiting(call: ApiCall<CityDataResult>) {
            }

            override fun onNoNetwork(call: ApiCall<CityDataResult>) {
            }
        })
    }

    // 推荐列表分页加载
    private fun loadRecommendData() {
        val recommendCall = ApiManager.getInstance().getApiClient().createApi(AppCBSApi::class.java)
            .getFirstHomerecommend1("interface/patient_index_recommend_data_$page.json")
        recommendCall.enqueue(object : ApiCallback<FindRecommendResult> {
            override fun onResponse(call: ApiCall<FindRecommendResult>, response: ApiResponse<FindRecommendResult>) {
                refreshLayout!!.isRefreshing = false
                // Page 1 replaces the feed and later pages append; the load-more module is then
                // marked complete while items remain, or ended once the count reaches totalCount.
                if (response.isSuccessful()) {
                    // A successful response is asserted to carry a body; a null body would throw
                    // here.
                    val body = response.body()!!
                    totalCount = body.data.total
                    val data = body.data.data
                    if (page == 1) {
                        recommendAdapter!!.setList(data)
                    } else {
                        recommendAdapter!!.addData(data)
                    }
                    if (recommendAdapter!!.data.size < totalCount) {
                        recommendAdapter!!.loadMoreModule.loadMoreComplete()
                    } else {
                        recommendAdapter!!.loadMoreModule.loadMoreEnd()
                    }
                }
            }

            override fun onFailure(call: ApiCall<FindRecommendResult>, t: Throwable) {
                // The spinner also stops on failure, so a failed refresh does not leave it
                // running.
                refreshLayout!!.isRefreshing = false
                // The page that failed is asked for again by the next load-more.
                if (page > 1) page--
            }
        })
    }

    /**
     * Paints a top-to-bottom gradient from the given colour to transparent; Color.parseColor
     * throws IllegalArgumentException for a string it cannot parse.
     */
    private fun setViewBgColor(hexColor: String) {
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor(hexColor), Color.TRANSPARENT)
        )
        viewBg!!.background = gradientDrawable
    }


    /**
     * Shows a two-level city picker. selectIndex tracks the first-level row being browsed, and it
     * is copied into cityIndex only when a second-level city is picked, so closing the popup after
     * browsing keeps the previous choice.
     */
    private fun showCityPopup(citys: List<CityDataResult.DataBean>) {

        var selectIndex = cityIndex
        if (citys.size == 0) return;
        var activity = activity
        var attribute = activity!!.window.attributes
        var window: Window = activity!!.window
        var view = LayoutInflater.from(activity)
            .inflate(
                R.layout.pop_city_layout,
                null
            )
        // Dimming comes from dimAmount plus FLAG_DIM_BEHIND, and the window alpha is set to 0.5
        // after showing; the dismiss listener puts only the alpha back to 1.
        attribute.dimAmount = 0.5F
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        //创建popupwindow
        var popupWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        //关闭弹窗
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            popupWindow.dismiss();
        }
        //数据
        var recyclerViewKey = view.findViewById<RecyclerView>(R.id.recyclerView_key)
        var recyclerViewValue = view.findViewById<RecyclerView>(R.id.recyclerView_value)

        recyclerViewKey.layoutManager = LinearLayoutManager(context)
        var cityKeyAdapter = CityKeyAdapter()
        recyclerViewKey.adapter = cityKeyAdapter
        cityKeyAdapter.setList(citys)

        recyclerViewValue.layoutManager = LinearLayoutManager(context)
        var cityValueAdapter = CityValueAdapter()
        recyclerViewValue.adapter = cityValueAdapter
        // The second level starts from the saved cityIndex, which must still be within the new
        // list's size or get() throws.
        cityValueAdapter.setList(citys.get(cityIndex).child)


        var layoutManagerKey = recyclerViewKey.layoutManager as LinearLayoutManager
        // 定位到指定项，并设置偏移量
        layoutManagerKey.scrollToPositionWithOffset(cityIndex, 500)

        var layoutManagerValue = recyclerViewValue.layoutManager as LinearLayoutManager
        // 定位到指定项，并设置偏移量
        layoutManagerValue.scrollToPositionWithOffset(cityValueIndex, 500)

        cityKeyAdapter.setSelectedPosition(cityIndex)
        cityValueAdapter.setSelectedPosition(cityValueIndex)

        // Choosing a first-level row swaps in its cities, clears the second-level selection with
        // -1 and scrolls back to the top, without committing anything yet.
        cityKeyAdapter.setOnItemClickListener { _, _, position ->
            cityValueAdapter.setList(citys.get(position).child)
            cityKeyAdapter.setSelectedPosition(position) //设置选中状态
            cityValueAdapter.setSelectedPosition(-1) //设置选中状态
            recyclerViewValue.scrollToPosition(0)
            selectIndex = position
        }
        // Picking a city commits both indices, writes its id and name into rankSelect and redraws
        // the ranking cards; this needs rankSelect and rankList from a home response that has
        // already loaded.
        cityValueAdapter.setOnItemClickListener { _, _, position ->
            //选中城市，刷新排行榜
            cityValueAdapter.setSelectedPosition(position) //设置选中状态
            cityValueIndex = position
            cityIndex = selectIndex
            //刷新数据上
            rankSelect!!.city = cityValueAdapter.data.get(position).id
            rankSelect!!.name = cityValueAdapter.data.get(position).name
            btnCity!!.setText(cityValueAdapter.data.get(position).name)

            showRankList(rankList!!)

            popupWindow.dismiss()
        }

        //设置popupWindow的背景，这个是为了点击“返回Back”能消失弹窗
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#0D000000")));
        //设置能否点击外面消失
        popupWindow.isOutsideTouchable = false
        //弹窗关闭后执行事件
        popupWindow.setOnDismissListener {
            //背景恢复
            attribute.alpha = 1f
            window.attributes = attribute
        }

        // 显示popupWindow
        popupWindow.showAsDropDown(view)

        //屏幕背景改为半透明
        attribute.alpha = 0.5f
        window.attributes = attribute
    }

    /**
     * Shows every department in a full-screen popup with the same dimming handling as the city
     * picker; choosing a department closes it and opens that department's doctor list page.
     */
    private fun showMoreDeptPopup(dept: List<MoreDeptResult.DeptData>) {

        var activity = activity
        var attribute = activity!!.window.attributes
        var window: Window = activity!!.window
        var view = LayoutInflater.from(activity)
            .inflate(
                R.layout.find_home_more_dialog,
                null
            )
        attribute.dimAmount = 0.5F
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        //创建popupwindow
        var popupWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        //关闭弹窗
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            popupWindow.dismiss();
        }
        //数据
        var recyclerViewMore = view.findViewById<RecyclerView>(R.id.recyclerView_more)

        recyclerViewMore.layoutManager = LinearLayoutManager(context)
        val findMoreAdapter = FindMoreAdapter()
        recyclerViewMore.adapter = findMoreAdapter
        findMoreAdapter.setList(dept)
        //科室点击
        findMoreAdapter.setOnDeptClickListener(object : OnDeptClickListener {
            // A non-zero deptId goes into the path, so 12 gives /doctorrecommendlist_0_12_0.html;
            // when deptId is 0, id is used instead and wap_more_dept=1 is added, so id 7 gives
            // /doctorrecommendlist_0_7_0.html?wap_more_dept=1.
            override fun onDeptClick(deptId: Int, id: Int) {
                popupWindow.dismiss();
                var url = "${UrlConfig.getBaseUrl()}/doctorrecommendlist_0_${deptId}_0.html"
                if (deptId == 0) {
                    url = "${UrlConfig.getBaseUrl()}/doctorrecommendlist_0_${id}_0.html?wap_more_dept=1"
                }
                HuanzheSimpleWebFragment.startWebFragment(this@FindFragment, url)
            }
        });
        //设置popupWindow的背景，这个是为了点击“返回Back”能消失弹窗
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#0D000000")));
        //设置能否点击外面消失
        popupWindow.isOutsideTouchable = false
        //弹窗关闭后执行事件
        popupWindow.setOnDismissListener {
            //背景恢复
            attribute.alpha = 1f
            window.attributes = attribute
        }
        // 显示popupWindow
        popupWindow.animationStyle = R.style.BottomDialogAnimation
        popupWindow.showAsDropDown(view)
        //屏幕背景改为半透明
        attribute.alpha = 0.5f
        window.attributes = attribute
    }

    // 构建图片数据
    fun onBannerDataLoaded(list: List<BannerItem>?) {
        bannerList.clear()
        if (null != list) {
            bannerList.addAll(list)
        }
        val bannerArray = arrayOfNulls<BannerItem>(bannerList.size)
        for (i in bannerList.indices) {
            bannerArray[i] = bannerList[i]
        }
        // 显示图片
        val uiBannerLayout = UIBannerLayout2<BannerItem>(context)
        uiBannerLayout.setIndicatorPaddingBottom(dp2px(10.0f))
        uiBannerLayout.setGivenRatio(2.6041667f)
        uiBannerLayout.setPointColor(
            resources.getColor(R.color.color_banner_point),
            resources.getColor(R.color.color_banner_point_selected)
        )
        uiBannerLayout.setMwidth(dp2px(20f))
        uiBannerLayout.setOnBannerItemClickListener(bannerItemClickListener)
        uiBannerLayout.setOnBannerCreateItemViewListener(bannerCreateItemViewListener)
        uiBannerLayout.setItems(*bannerArray)
        //添加banner切换监听
        uiBannerLayout.setOnBannerItemChangePageListener { currentPoint ->
            // A banner without a background colour keeps the current colours.
            if (changeColor && !list?.get(currentPoint - 1)?.backColor.isNullOrEmpty()) {
                LogUtil.i("TAG", "isChangeColor==$changeColor")
                val bundle = Bundle()
                //设置Bundle
                bundle.putString(
                    "color",
                    if (null != list && null != list[currentPoint - 1]) list[currentPoint - 1].backColor else null
                )
                //发送事件
                sendEvent("UpdateColors", bundle)
                setViewBgColor(list?.get(currentPoint - 1)?.backColor.toString())
            }
        }
        bannerContainer!!.removeAllViews()
        bannerContainer!!.addView(uiBannerLayout)
    }

    /**
     * Ignores null items and items with an empty id; any other banner opens its targetUrl.
     */
    private val bannerItemClickListener =
        OnBannerItemClickListener { itemData ->
            if (null == itemData) return@OnBannerItemClickListener
            if (TextUtils.isEmpty(itemData.id)) return@OnBannerItemClickListener
            HuanzheSimpleWebFragment.startWebFragment(
                this@FindFragment,
                itemData.targetUrl
            )
        }
    /**
     * Inflates one view_main_banner_item per page without attaching it; the banner layout adds it
     * to its own container.
     */
    private val bannerCreateItemViewListener: OnBannerCreateItemViewListener<BannerItem> =
        OnBannerCreateItemViewListener<BannerItem> { container, _, _ ->
            val layoutInflater =
                LayoutInflater.from(container.context)
            layoutInflater.inflate(R.layout.view_main_banner_item, container, false)
        }


    /**
     * Rebuilds the ranking cards from scratch: the progress bar total is set to the card count,
     * old cards are removed and one card is inflated per entry, so three entries give three cards
     * and a total of 3.
     */
    private fun showRankList(rankList: List<FindHomeResult.DataBean.RankBean>) {
        entryProgressBar!!.setTotalCount(rankList.size)
        llFourView!!.removeAllViews()

        for (i in 0..<rankList.size) {
            val view = layoutInflater.inflate(R.layout.item_find_two_paihang_layout, null)
            val tvTitle: TextView = view.findViewById(R.id.some_title)
            val tvContent: TextView = view.findViewById(R.id.some_content)
            val llBg: LinearLayout = view.findViewById(R.id.ll_bg)
            // The ll_bg background in the item layout must be a GradientDrawable, or this cast
            // throws. rankList[i].background must be a parseable colour. mutate() gives each card
            // its own drawable state, so one card's colour does not repaint the others.
            val gradientDrawable = llBg.background.mutate() as GradientDrawable
            gradientDrawable.setColor(Color.parseColor(rankList[i].background))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // Runs on every pass, so the first card's title is always the selected city name, and
            // the list must not be empty.
            rankList[0].title = rankSelect!!.name
            tvTitle.setText(rankList[i].title)
            tvContent.setText(rankList[i].desc)

            // Each card captures its own URL, with every "region" in its template replaced by the
            // selected city id, case-sensitively. moreUrl is always built from the first card's
            // template, so a city id of 110 turns rank_region.html into rank_110.html.
            var url = rankList[i].url_tpl!!.replace("region", rankSelect!!.city, false)
            moreUrl = rankList[0].url_tpl.replace("region", rankSelect!!.city, false)

            view.setOnClickListener {
                HuanzheSimpleWebFragment.startWebFragment(
                    this@FindFragment, url
                )
            }
            // Every card gets a 10 dp left margin and only the last one also gets a 10 dp right
            // margin, so the row has equal outer spacing at both ends.
            params.leftMargin = DensityUtil.dp2px(context, 10.0f)
            if (i == rankList.size - 1) {
                params.rightMargin = DensityUtil.dp2px(context, 10.0f)
            }
            view.layoutParams = params
            llFourView!!.addView(view)
        }
    }

}
