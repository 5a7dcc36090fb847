/*
 * Loads science sections from AppCBSApi's getScienceDataStatic and shows them in a vertical
 * RecyclerView. onViewCreated runs initView before loadData, so the layout manager is in place
 * before a response attaches an adapter. On a successful result, the response groups are flattened
 * into header and body entries and a new ScienceAdapter is built over them. That adapter is given
 * this fragment for navigation and tracking, and gets a footer inflated from
 * home_navigation_dialog_empty. Waits and failures are only logged, and a missing network shows a
 * toast.
 */
package cn.fenvatec.huanzhe.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.api.AppCBSApi
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment
import cn.fenvatec.huanzhe.result.ScienceHomeResult
import cn.fenvatec.huanzhe.result.ScienceSectionEntity
import unnamed.ApiCall
import unnamed.AppConfig
import unnamed.ResponseCallback
import unnamed.ScienceHomeBinding

class ScienceHomeFragment : HuanzheBaseFragment() {
    private lateinit var binding: ScienceHomeBinding
    private lateinit var adapter: ScienceAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * This list is shared with the adapter, which is built over the same list object; it is
     * cleared and refilled on each successful load.
     */
    var sectionList: MutableList<ScienceSectionEntity> = mutableListOf()
    /**
     * Set to this in onViewCreated, so the anonymous callback can hand the fragment to the
     * adapter.
     */
    private lateinit var fragment: ScienceHomeFragment
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to container here; the returned root is attached by the framework.
        binding = ScienceHomeBinding.inflate(layoutInflater, container, false)
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragment = this
        initView()
        loadData()
    }

    fun initView() {
        recyclerView = binding.recyclerViewScience
        val layoutManager = LinearLayoutManager(this.getContext())
        recyclerView.layoutManager = layoutManager
    }

    fun loadData() {
        val map = HashMap<String, String>()
        // The current time in milliseconds is sent as t, so each request carries a different
        // value.
        map["t"] = System.currentTimeMillis().toString()
        request(
            AppCBSApi::class.java,
            "getScienceDataStatic",
            map,
            object : ResponseCallback<ScienceHomeResult> {
                override fun onWaiting(call: ApiCall<ScienceHomeResult>) {
                    AppConfig.log("WSGetNotesFragment", call.toString())
                }

                override fun onRequest(call: ApiCall<ScienceHomeResult>) {
                    AppConfig.log("WSGetNotesFragment", call.toString())
                }

                override fun onResponse(
                    call: ApiCall<ScienceHomeResult>?,
                    result: ScienceHomeResult?
                ) {
                    // A null or unsuccessful result leaves the list and adapter from any earlier
                    // load unchanged.
                    if (result != null && result.isSuccess) {
                        var bean: ScienceHomeResult.Data
                        bean = result.data
                        var hot = bean.hot_suggest_info
                        // Groups are walked in their list order, so sections appear in the order
                        // the response gives them.
                        var iterator = hot.iterator()
                        // Each hot_suggest_info group becomes two entries: a header holding
                        // type_name, then a body holding that group's data. For example, 3 groups
                        // give 6 entries. A new load replaces the sections of the last one.
                        sectionList.clear()
                        while (iterator.hasNext()) {
                            var group = iterator.next()
                            sectionList.add(ScienceSectionEntity(true, group.type_name))
                            sectionList.add(ScienceSectionEntity(group.data))
                        }
                        // A new adapter replaces any earlier one on each successful load, so the
                        // footer is added once to a fresh adapter.
                        adapter = ScienceAdapter(
                            sectionList,
                            R.layout.item_science_one,
                            R.layout.item_science_two
                        )
                        recyclerView.adapter = adapter
                        adapter.setFragment(fragment)
                        val view: View = LayoutInflater.from(activity)
                            .inflate(R.layout.home_navigation_dialog_empty, null)
                        adapter.addFooterView(view)
                    }
                }

                override fun onFailure(
                    call: ApiCall<ScienceHomeResult>,
                    throwable: Throwable
                ) {
                    AppConfig.log("WSGetNotesFragment", call.toString())
                }

                override fun onNoNetwork(call: ApiCall<ScienceHomeResult>) {
                    toast(getString(R.string.error_no_network_tip))
                }
            })
    }
}
