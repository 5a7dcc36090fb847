package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a load-more footer. The adapter given to setAdapter is followed by one footer
 * row: the load-more view while more can be loaded, the all-loaded view once setLoadAlled was
 * called, nothing otherwise. With auto load-more, scrolling the last row into view asks the
 * OnLoadMoreListener for the next page; without it, a tap on the load-more view does. No request
 * is asked for while a load runs (startLoading .. stopLoading). The layout gives it a
 * LinearLayoutManager.
 */
public class UIRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final FooterAdapter footerAdapter = new FooterAdapter();
    private OnLoadMoreListener loadMoreListener;
    private boolean autoLoadMore = true;
    private boolean loadMoreable;
    private boolean loadAlled;
    private boolean loading;
    private boolean loadMorePosted;
    private int loadMoreViewId;
    private int loadAlledViewId;

    public UIRecyclerView(Context context) {
        super(context);
        init();
    }

    public UIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (autoLoadMore) {
                    checkLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
        } else {
            super.setAdapter(new ConcatAdapter(adapter, footerAdapter));
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * The list offers no pull-to-refresh of its own (a surrounding swipe-refresh layout does the
     * refreshing), so there is nothing to turn on or off.
     */
    public void setRefreshable(boolean refreshable) {
    }

    /**
     * Turning load-more on also drops an earlier all-loaded state.
     */
    public void setLoadMoreable(boolean loadMoreable) {
        this.loadMoreable = loadMoreable;
        if (loadMoreable) {
            loadAlled = false;
        }
        footerAdapter.update();
    }

    /**
     * Everything is loaded: load-more stops and the all-loaded view shows.
     */
    public void setLoadAlled() {
        loadAlled = true;
        loadMoreable = false;
        footerAdapter.update();
    }

    public boolean isLoadAlled() {
        return loadAlled;
    }

    public void startLoading() {
        loading = true;
    }

    public void stopLoading() {
        loading = false;
    }

    /**
     * Layout of the footer shown while more can be loaded.
     */
    public void setLoadMoreView(int layoutId) {
        this.loadMoreViewId = layoutId;
        footerAdapter.update();
    }

    /**
     * Layout of the footer shown once everything is loaded.
     */
    public void setLoadAlledViewId(int layoutId) {
        this.loadAlledViewId = layoutId;
        footerAdapter.update();
    }

    private void requestLoadMore() {
        if (loadMoreable && !loading && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private void checkLoadMore() {
        if (!loadMoreable || loading || loadMoreListener == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        if (!(lm instanceof LinearLayoutManager) || adapter == null) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        // The last content row (just above the footer) or the footer itself is on screen.
        int lastContent = adapter.getItemCount() - 1 - footerAdapter.getItemCount();
        // Asked for after the current scroll or layout pass, once however often it scrolls.
        if (last != NO_POSITION && last >= lastContent && !loadMorePosted) {
            loadMorePosted = true;
            post(() -> {
                loadMorePosted = false;
                requestLoadMore();
            });
        }
    }

    private class FooterAdapter extends Adapter<ViewHolder> {
        private static final int TYPE_LOAD_MORE = 1;
        private static final int TYPE_LOAD_ALLED = 2;
        private int shownType;

        private int currentType() {
            if (loadAlled && loadAlledViewId != 0) {
                return TYPE_LOAD_ALLED;
            }
            if (loadMoreable && loadMoreViewId != 0) {
                return TYPE_LOAD_MORE;
            }
            return 0;
        }

        void update() {
            int type = currentType();
            if (type == shownType) {
                return;
            }
            int old = shownType;
            shownType = type;
            if (old == 0) {
                notifyItemInserted(0);
            } else if (type == 0) {
                notifyItemRemoved(0);
            } else {
                notifyItemChanged(0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return shownType;
        }

        @Override
        public int getItemCount() {
            return shownType == 0 ? 0 : 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = viewType == TYPE_LOAD_ALLED ? loadAlledViewId : loadMoreViewId;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            if (viewType == TYPE_LOAD_MORE) {
                view.setOnClickListener(v -> requestLoadMore());
            }
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }
    }
}
