/*
 * A vertically paged short-video feed: the fragment fetches a list of videos and hands it to a
 * nested RecyclerView adapter that ViewPager2 pages through, and it plays only the video on the
 * selected page. Page selection and resume both go through resetPlayback, which releases every
 * player and, 200 ms later on the main looper, starts the player in the view found at
 * playPosition. Each page shows doctor details, two optional web links and a two-line description.
 * When the description overflows, it is cut and ends in a clickable label that opens a full-screen
 * popup with the full HTML content. Pause and stop go to GSYVideoManager, which pauses or releases
 * the players.
 */
package cn.fenvatec.huanzhe.feed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.api.AppCBSApi
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment
import cn.fenvatec.huanzhe.result.VideoHomeResult
import com.shuyu.gsyvideoplayer.GSYVideoManager
import unnamed.ApiCall
import unnamed.AppConfig
import unnamed.FragmentVideoBinding
import unnamed.ImageLoader
import unnamed.ResponseCallback

@SuppressLint("NotifyDataSetChanged")
class VideoFragment : HuanzheBaseFragment() {
    /**
     * Created in onCreateContentView and read by onContentViewCreated, so the base class must call
     * those hooks in that order.
     */
    private lateinit var binding: FragmentVideoBinding
    private lateinit var adapter: VideoAdapter
    /**
     * lateinit because it only exists after onContentViewCreated; onResume checks isInitialized so
     * that a resume coming before content creation does not throw.
     */
    private lateinit var manager: LinearLayoutManager
    /**
     * Written by the page callback and read later by the delayed playCurrentVideo, so the video
     * that starts is the last page selected when the delay runs out.
     */
    private var playPosition = 0

    /**
     * Only pauses the shared player, so its state survives until onStop or resetPlayback releases
     * it.
     */
    override fun onPause(bundle: Bundle?) {
        super.onPause(bundle)
        AppConfig.log("TAG", "onPause++$bundle")
        GSYVideoManager.onPause()
    }

    override fun onResume(bundle: Bundle?) {
        super.onResume(bundle)
        // Skipped when the content view has not been created yet, because resetPlayback ends up
        // reading manager.
        if (this::manager.isInitialized) {
            resetPlayback()
        }
    }

    override fun onCreateContentView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        binding = FragmentVideoBinding.inflate(this.layoutInflater, viewGroup, false)
        return binding.root
    }

    override fun onContentViewCreated(view: View, bundle: Bundle?) {
        super.onContentViewCreated(view, bundle)
        // The adapter must be set on the pager before loadVideoData runs, because the response
        // callback calls adapter.setVideos.
        adapter = VideoAdapter(activity,this)

        binding.viewPager.adapter = adapter
        // This relies on ViewPager2 keeping its RecyclerView as child 0. The layout manager is
        // what later maps playPosition to a page view.
        manager = (binding.viewPager.getChildAt(0) as RecyclerView).layoutManager as LinearLayoutManager
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Stored before resetPlayback so that the delayed start reads the new index.
                playPosition = position
                super.onPageSelected(position)
                resetPlayback()
            }
        })
        // Called last, so both adapter and manager exist when the response arrives.
        loadVideoData()
    }

    override fun onStop() {
        super.onStop()
        AppConfig.log("TAG", "onStop++")
        // Unlike onPause, this frees every player; the next resume rebuilds playback from scratch.
        GSYVideoManager.releaseAllVideos()
    }

    fun loadVideoData() {
        val params: MutableMap<String, String> = HashMap()
        // The current time in milliseconds gives each request a different t value.
        params["t"] = System.currentTimeMillis().toString()
        request(AppCBSApi::class.java, "getVideoDataStatic", params, object : ResponseCallback<VideoHomeResult> {
            override fun onResponse(call: ApiCall<VideoHomeResult>?, result: VideoHomeResult?) {
                // A null or unsuccessful result leaves the current list on screen. Failure,
                // request and waiting only log, and no network only shows a toast.
                if (result != null && result.isSuccess()) {
                    adapter.setVideos(result.data.small_video_list)
                }
            }

            override fun onFailure(call: ApiCall<VideoHomeResult>, throwable: Throwable) {
                AppConfig.debug("WSGetNotesFragment", call.toString())
            }

            override fun onNoNetwork(call: ApiCall<VideoHomeResult>) {
                toast(getResString(R.string.error_no_network_tip))
            }

            override fun onRequest(call: ApiCall<VideoHomeResult>) {
                AppConfig.debug("WSGetNotesFragment", call.toString())
            }

            override fun onWaiting(call: ApiCall<VideoHomeResult>) {
                AppConfig.debug("WSGetNotesFragment", call.toString())
            }
        })
    }

    fun pauseVideo() {
        //取消播放
        GSYVideoManager.onPause()
    }

    /**
     * Releasing first means no earlier player keeps running. The 200 ms delay gives ViewPager2
     * time to lay out the selected page; if the view is still missing, playCurrentVideo just
     * returns. Each call posts its own task, so rapid page changes queue several starts, and all
     * of them read playPosition when they run.
     */
    fun resetPlayback() {
        GSYVideoManager.releaseAllVideos()
        Handler(Looper.getMainLooper()).postDelayed({ playCurrentVideo(this) }, 200)
    }


    /**
     * activity may be null, but showVideoPopup force-unwraps it, so it throws if the adapter was
     * built without an activity.
     */
    class VideoAdapter(
        private val activity: FragmentActivity?,
        val fragment: VideoFragment
    ) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

        /**
         * Assigned in onCreateViewHolder, so onBindViewHolder and showVideoPopup rely on at least
         * one view holder having been created first.
         */
        lateinit var context: Context
        /**
         * Replaced as a whole by setVideos; the setter is private, so nothing outside the adapter
         * assigns it.
         */
        var videos: List<VideoHomeResult.Data.SmallVideo> = mutableListOf()
            private set


        class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return videos.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
            context = parent.context
            val view = LayoutInflater.from(context).inflate(R.layout.video_item_layout, parent, false)
            return VideoViewHolder(view)
        }

        /**
         * Recycled holders are fully rebound here: visibility, click listeners, thumbnail and
         * player source. Playback is not started here; playCurrentVideo does that.
         */
        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {

            val videoData = videos[position]


            val videoPlayer = holder.itemView.findViewById<CustomGsyVideo>(R.id.gsyVideo)
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_video_name)
            val tvTitle = holder.itemView.findViewById<TextView>(R.id.tv_zhicheng)
            val tvWen = holder.itemView.findViewById<TextView>(R.id.tv_video_wen)
            val tvGuaHao = holder.itemView.findViewById<TextView>(R.id.tv_guahao)
            val tvVideoContent = holder.itemView.findViewById<TextView>(R.id.tv_video_content)

            // The full text is set now, and truncation happens after the next layout pass.
            setExpandableText(tvVideoContent, 2, "...", videoData.no_html_content, position)

            // The ask and register buttons are hidden when their URL is null or blank, so their
            // listeners below can only fire with a URL present.
            if (videoData.online_ask_url.isNullOrBlank()) {
                tvWen.visibility = View.GONE
            } else {
                tvWen.visibility = View.VISIBLE
            }
            if (videoData.register_url.isNullOrBlank()) {
                tvGuaHao.visibility = View.GONE
            } else {
                tvGuaHao.visibility = View.VISIBLE
            }

            tvWen.setOnClickListener {
                HuanzheSimpleWebFragment.startWebFragment(fragment, videoData.online_ask_url)
                fragment.trackEvent("zy_024")
            }

            tvGuaHao.setOnClickListener {
                HuanzheSimpleWebFragment.startWebFragment(fragment, videoData.register_url)
                fragment.trackEvent("zy_025")
            }

            tvName.text = videos[position].name
            tvTitle.text = videos[position].medical_title

            // A fresh ImageView is made on every bind to serve as the player's cover image.
            val imageView = ImageView(context)
            ImageLoader.with(context).load(videos[position].litpic).into(imageView)
            ImageLoader.with(context).load(videos[position].head_image)
                .into(holder.itemView.findViewById(R.id.iv_video_head))
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            videoPlayer.thumbImageView = imageView
            // Per GSYVideoPlayer's setUp(url, cacheWithPlay, title), this turns on caching while
            // playing.
            videoPlayer.setUp(videos[position].video_url, true, "")
            videoPlayer.playPosition = position
            videoPlayer.isLooping = true
        }

        /**
         * Keeps the given list reference and redraws every item, which is why the class suppresses
         * the NotifyDataSetChanged lint.
         */
        fun setVideos(videoModels: List<VideoHomeResult.Data.SmallVideo>) {
            videos = videoModels
            notifyDataSetChanged()
        }

        fun setExpandableText(
            tv: TextView, maxLine: Int, expandText: String, str: String,
            position: Int
        ) {
            // The untruncated text must be in place first, so the layout listener can measure its
            // real line count.
            tv.text = str
            val vto = tv.viewTreeObserver
            // A new listener is added on every bind; each one removes itself the first time it
            // runs.
            vto.addOnGlobalLayoutListener(ExpandTextLayoutListener(tv, maxLine, expandText, this, position))
        }

        private class ExpandTextLayoutListener(
            private val textView: TextView, private val maxLine: Int,
            private val expandText: String, private val adapter: VideoAdapter,
            private val position: Int
        ) :
            ViewTreeObserver.OnGlobalLayoutListener {


            override fun onGlobalLayout() {
                // Removed before the text is replaced, because the new text causes another layout
                // that would otherwise run this code again.
                textView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                // The check is >= maxLine, so text that fills exactly two lines is also rewritten
                // with the label.
                if (textView.lineCount >= maxLine) {
                    // Worked example: if the second line ends at index 60, the kept prefix is
                    // 0..53, then " ", "..." and "查看文字版" are appended. The 3 matches the "..."
                    // passed in by onBindViewHolder, so a longer expandText would not fit. An
                    // endPos below 7 keeps no prefix.
                    val endPos = textView.layout.getLineEnd(maxLine - 1) //获取第N个的结束位      --3表示你的收起文本由三个点组成   5表示"查看文字版"的长度   1表示下标从0开始
                    val str = (textView.text.subSequence(0, maxOf(0, endPos - 3 - 5 + 1)).toString()
                            + " "
                            + expandText) + "查看文字版"
                    val builder = SpannableStringBuilder(str)
                    // The span covers the last five characters, which are exactly the appended
                    // label, so only the label is clickable.
                    builder.setSpan(
                        ExpandClickSpan(adapter, position), str.length - 5, str.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Without LinkMovementMethod, a ClickableSpan gets no touch events.
                    textView.movementMethod = LinkMovementMethod.getInstance()
                    textView.text = builder
                }
            }

            /**
             * Holds the position captured at bind time and looks up adapter.videos[position] only
             * when clicked.
             */
            private class ExpandClickSpan(
                private val adapter: VideoAdapter, private val position: Int
            ) : ClickableSpan() {
                override fun onClick(widget: View) {
                    adapter.showVideoPopup(adapter.videos[position])

                    adapter.fragment.trackEvent("zy_026")
                }


                /**
                 * super is not called, so the link only takes this color and gets no default
                 * underline.
                 */
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#0071D1") // 设置字体颜色
                }
            }
        }

        /**
         * Private, but the nested ExpandClickSpan can still call it, since Kotlin lets nested
         * classes reach private members of the outer class. It dims the activity window behind a
         * full-screen popup that shows the video's doctor and HTML content.
         */
        private fun showVideoPopup(video: VideoHomeResult.Data.SmallVideo) {
            val w = activity!!.window
            val lp = w.attributes
            val popupView =
                LayoutInflater.from(context).inflate(R.layout.vide_content_dialog, null)
            lp.dimAmount = 0.5f //设置背景昏暗度
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val widthSpc = ViewGroup.LayoutParams.MATCH_PARENT
            val heightSpc = ViewGroup.LayoutParams.MATCH_PARENT
            val popupWindow = PopupWindow(
                popupView, widthSpc,
                heightSpc
            )
            val tvClose = popupView.findViewById<LinearLayout>(R.id.ll_close)
            val ivBack = popupView.findViewById<ImageView>(R.id.iv_back)
            tvClose.setOnClickListener { v: View? -> popupWindow.dismiss() }
            ivBack.setOnClickListener { v: View? -> popupWindow.dismiss() }

            val rlKuang = popupView.findViewById<RelativeLayout>(R.id.rl_kuang)
            // Tapping the doctor block opens the doctor page, records the event, then closes the
            // popup.
            rlKuang.setOnClickListener { v: View? ->
                HuanzheSimpleWebFragment.startWebFragment(fragment, video.doctor_index_url)
                fragment.trackEvent("zy_027")
                popupWindow.dismiss()
            }


            val ivPopHead = popupView.findViewById<ImageView>(R.id.iv_pop_head)
            val tvPopTitle = popupView.findViewById<TextView>(R.id.tv_pop_title)
            val tvPopName = popupView.findViewById<TextView>(R.id.tv_pop_name)
            val tvPozhicheng = popupView.findViewById<TextView>(R.id.tv_pop_zhicheng)
            val tvPopHospital = popupView.findViewById<TextView>(R.id.tv_pop_hospital)
            val tvHospitalGrade = popupView.findViewById<TextView>(R.id.tv_pop_three)
            val tvFudanRank = popupView.findViewById<TextView>(R.id.tv_pop_quanguo)
            val webView = popupView.findViewById<WebView>(R.id.web_view)

            ImageLoader.with(context)
                .load(video.head_image)
                .into(ivPopHead)
            tvPopTitle.text = video.title
            tvPopName.text = video.name
            tvPozhicheng.text = video.medical_title
            tvPopHospital.text = video.hospital_name

            // The grade and rank labels are hidden when blank, so an empty pill is never drawn.
            if (video.hospital_grade.isNullOrBlank()) {
                tvHospitalGrade.visibility = View.GONE
            } else {
                tvHospitalGrade.visibility = View.VISIBLE
                tvHospitalGrade.text = video.hospital_grade
            }

            if (video.hospital_fudan_rank.isNullOrBlank()) {
                tvFudanRank.visibility = View.GONE
            } else {
                tvFudanRank.visibility = View.VISIBLE
                tvFudanRank.text = video.hospital_fudan_rank
            }

            // Wraps video.content in a minimal styled page. The content is inserted as is inside a
            // <p>, so any markup it carries is rendered as HTML.
            val html = "<!doctype html>\n" +
                    "<html lang=\"zh\">\n" +
                    "<head>\n" +
                    "  <meta charset=\"UTF-8\">\n" +
                    "  <meta name=\"viewport\"\n" +
                    "        content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">\n" +
                    "  <meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\">\n" +
                    "  <title></title>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<style>.article {" +
                    "height: 100%;" +
                    "margin-top: 0px;" +
                    "overflow-y: scroll;" +
                    "font-size: 18px;" +
                    "line-height: 32px;" +
                    "}" +
                    "article .content\n" +
                    "                                                                                                     {" +
                    "letter-spacing: 0.6px;" +
                    "word-break: break-all;" +
                    "}" +
                    ".article p " +
                    "{margin-top: 0;" +
                    "word-break: break-all;" +
                    "margin-bottom: 10px;" +
                    "font-weight: 400;" +
                    "}" +
                    "</style>" +
                    "<section class='article'>" +
                    "<div class='content'>" +
                    "<p>" +
                    video.content +
                    "</p >" + "<p><br/></p >" + "</div>" + "</section>\n" +
                    "</body>\n" +
                    "</html>"
            webView.loadData(html, "text/html", "utf-8")

            popupWindow.isFocusable = true // 设置PopupWindow可获得焦点
            popupWindow.isTouchable = true // 设置PopupWindow可触摸
            // A nearly transparent background. PopupWindow needs a background drawable for outside
            // touches to dismiss it on older platform versions.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#0D000000")))
            popupWindow.isOutsideTouchable = true
            // Dismissing sets the activity window alpha back to 1 after the 0.5 set below.
            popupWindow.setOnDismissListener {
                lp.alpha = 1f
                w.attributes = lp
            }
            popupWindow.animationStyle = R.style.BottomDialogAnimation

            popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0)
            // Applied after the popup is shown, so the whole activity window, not the popup, is
            // made half transparent.
            lp.alpha = 0.5f
            w.attributes = lp
        }
    }

    companion object {
        private fun playCurrentVideo(fragment: VideoFragment) {
            // Returns quietly if the page at playPosition is not laid out yet or has scrolled
            // away.
            val view = fragment.manager.findViewByPosition(fragment.playPosition) ?: return
            val gsyVideo = view.findViewById<CustomGsyVideo>(R.id.gsyVideo) ?: return
            // Looping is set again because the view found here may not be the one bound most
            // recently.
            gsyVideo.isLooping = true
            gsyVideo.startPlayLogic()
            gsyVideo.requestFocus()
        }
    }
}
