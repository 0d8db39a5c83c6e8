/*
 * A ListView that owns its data list and adapter and pulls pages from a PaginationListListener,
 * appending each page as it arrives. load() attaches the adapter and scroll listener and asks for
 * the first page with a null id. updateData appends the rows, advances the page counter and stores
 * the last id. Scrolling near the end, or tapping the footer, then asks for the next page with
 * that id. mCurrentMoreState allows only one request at a time, and after an error only a footer
 * tap can retry. The listener also builds and fills each row through a view-holder object.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现分页加载的 ListView
 */

public class PaginationListView extends ListView {
    /**
     * Counts the non-empty pages received since load(). While it is 0, scrolling never triggers a
     * load, so the first page has to arrive first.
     */
    private int nextPage;//下一页
    /**
     * The id handed to loadNextPage for the following page. Both clear methods reset it to "".
     */
    private String currentLastId;//当前数据的最后一条Id
    private List<Object> mData;//数据源
    private LayoutInflater inflater;//加载器
    private LinearLayout footerView;
    private TextView footerLoadingText;
    private ImageView footerLoadingIcon;
    private AnimationDrawable animationDrawable;
    private int itemResId;
    private AbsListView.LayoutParams showHeight;//显示footerView 布局参数
    private AbsListView.LayoutParams hideHeight = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);//隐藏footerView 布局参数


    private Context mContext;
    private MyOnScrollListener mOnScrollListener;//滚动相应
    private MyListApapter mAdapter;//适配器
    private PaginationListListener listListener;

    /**
     * Set when a request starts. Cleared by updateData only when a page holds data, and by
     * loadDataError.
     */
    protected boolean isLoading = false;
    /**
     * How many rows before the end of the list the next page starts loading.
     */
    private static final int PRE_LOAD_NUMBER = 5;
    private int mPreLoadNumber = PRE_LOAD_NUMBER;
    /**
     * Gates loading: LOADING blocks both scroll and tap requests, and ERROR blocks only the scroll
     * trigger.
     */
    private ListViewLoadMoreState mCurrentMoreState = ListViewLoadMoreState.MORE_STATE_NORMAL;

    public PaginationListView(Context context) {
        super(context);
        mContext = context;
        init();
    }


    public PaginationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PaginationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void setPaginationListListener(PaginationListListener paginationListListener) {
        this.listListener = paginationListListener;
    }

    public void setListItemResId(int resId) {
        this.itemResId = resId;
    }

    /**
     * firstPageDataLoaded fires whenever the list is empty at call time, including after
     * clearData. An empty or null page changes only the footer and leaves the state as it was; if
     * that state is LOADING, neither scrolling nor a tap will ask again.
     */
    public <T> void updateData(List<T> data, String lastDataId) {
        if (mData.size() == 0 && listListener != null) {
            listListener.firstPageDataLoaded();
        }
        if (data != null && data.size() != 0) {
            mData.addAll(data);
            nextPage++;
            currentLastId = lastDataId;
            // After every non-empty page the footer stops its animation and shows the no-more
            // text.
            showFooterViewNoMore();
            mAdapter.notifyDataSetChanged();
            mCurrentMoreState = ListViewLoadMoreState.MORE_STATE_NORMAL;
            isLoading = false;
        } else {
            showFooterViewNoMore();
        }
    }

    /**
     * loading
     */
    private void showFooterViewLoading() {
        // The footer is added only once. The count is back to 0 after clearData removes it.
        if (this.getFooterViewsCount() == 0) {
            this.addFooterView(footerView);
        }
        animationDrawable.start();
        footerLoadingIcon.setVisibility(View.VISIBLE);
        footerLoadingText.setText(R.string.loading);
    }

    /**
     * no more
     */

    private void showFooterViewNoMore() {
        if (this.getFooterViewsCount() == 0) {
            this.addFooterView(footerView);
        }
        animationDrawable.stop();
        footerLoadingIcon.setVisibility(View.GONE);
        footerLoadingText.setText(R.string.no_more);
    }

    /**
     * 数据加载失败，在 footer 中显示错误信息
     */
    public void loadDataError(String error) {
        // The ERROR state stops scroll-triggered loading, but the footer tap checks only for
        // LOADING, so tapping retries. The method reuses the loading footer, then hides the icon
        // and puts the error text in place of the loading text.
        mCurrentMoreState = ListViewLoadMoreState.MORE_STATE_ERROR;
        showFooterViewLoading();
        footerLoadingIcon.setVisibility(View.GONE);
        footerLoadingText.setText(error);
        isLoading = false;
    }

    public void setPreLoadNumber(int number) {
        mPreLoadNumber = number;
    }

    /**
     * The adapter and scroll listener are attached here, so before load() the list shows no rows
     * and scrolling loads nothing. nextPage is reset but mData is not, so new rows are appended to
     * any rows already held.
     */
    public void load() {
        this.setAdapter(mAdapter);
        this.setOnScrollListener(mOnScrollListener);
        nextPage = 0;
        isLoading = true;
        if (listListener != null) {
            listListener.loadFirstPageDataStart();
            // A null id tells the listener this is the first page.
            listListener.loadNextPage(null);
        }
    }

    private void init() {
        mData = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
        mOnScrollListener = new MyOnScrollListener();
        mAdapter = new MyListApapter();
        // The footer is inflated once and reused. The cast of the icon drawable below only works
        // if the layout gives it an AnimationDrawable.
        footerView = (LinearLayout) View.inflate(mContext, R.layout.pagination_listview_footer, null);
        showHeight = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (mContext.getResources().getDimension(R.dimen.common_line_height)));
        footerView.setLayoutParams(showHeight);
        footerLoadingIcon = (ImageView) footerView.findViewById(R.id.footer_loading_icon);
        animationDrawable = (AnimationDrawable) footerLoadingIcon.getDrawable();
        footerLoadingText = (TextView) footerView.findViewById(R.id.footer_loading_text);
        animationDrawable.start();
        footerView.setClickable(true);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when there is no listener, when hasNextPage says there are no
                // more pages, or while a request is running.
                if (listListener == null || !listListener.hasNextPage(nextPage) ||
                        mCurrentMoreState == ListViewLoadMoreState.MORE_STATE_LOADING) {
                    return;
                }
                mCurrentMoreState = ListViewLoadMoreState.MORE_STATE_LOADING;
                isLoading = true;
                listListener.loadNextPage(currentLastId);
                showFooterViewLoading();
                footerLoadingText.setText(R.string.loading);
            }
        });
        isLoading = false;
    }

    protected void onScrollResponse(AbsListView view, int firstVisibleItem,
                                    int visibleItemCount, int totalItemCount) {
        // Example: first visible 10 and 8 visible give 18. With the default preload of 5, that is
        // 23, so loading starts once totalItemCount is 22 or less.
        int lastVisiableItem = firstVisibleItem + visibleItemCount;
        if (lastVisiableItem + mPreLoadNumber > totalItemCount) {
            // nextPage > 0 means at least one non-empty page has arrived, so the first page has
            // loaded.
            if (nextPage > 0 && mCurrentMoreState != ListViewLoadMoreState.MORE_STATE_LOADING && mCurrentMoreState != ListViewLoadMoreState.MORE_STATE_ERROR) {
                if (listListener != null && listListener.hasNextPage(nextPage)) {
                    PTLog.i("load more");
                    isLoading = true;
                    listListener.loadNextPage(currentLastId);
                    showFooterViewLoading();
                    mCurrentMoreState = ListViewLoadMoreState.MORE_STATE_LOADING;
                }
            }
        }
    }

    /**
     * Removes the footer and shows an empty list at once. nextPage is left unchanged until load()
     * resets it.
     */
    public void clearData() {
        this.removeFooterView(footerView);
        mData = new ArrayList<>();
        currentLastId = "";
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears only the data. It keeps the footer and does not notify the adapter, so the rows shown
     * do not change until the next notifyDataSetChanged, for example in updateData.
     */
    public void simpleClearData() {
        mData = new ArrayList<>();
        currentLastId = "";
    }

    public int getDataCount() {
        return mData == null ? 0 : mData.size();
    }

    private enum ListViewLoadMoreState {
        MORE_STATE_NORMAL, MORE_STATE_LOADING, MORE_STATE_END, MORE_STATE_ERROR
    }

    private final class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            onScrollResponse(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Reads the mData field each time it is called, so replacing the list in the clear methods
     * takes effect on the next redraw.
     */
    private final class MyListApapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses the holder stored in a recycled view's tag, and builds and stores a new one if
         * that tag is empty. With no listener, or when any exception occurs, the method returns an
         * empty View, and exceptions are first reported to MobclickAgent. This keeps the list
         * drawing.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            try {
                Object object = mData.get(i);
                if (listListener != null) {
                    Object viewHolder;
                    if (view == null) {
                        // itemResId must be set before rows are drawn. Because the row is inflated
                        // with a null parent, the layout params of the item's root are dropped.
                        view = inflater.inflate(itemResId, null);
                        viewHolder = listListener.initViewHolder(view);
                        view.setTag(viewHolder);
                        listListener.initViewData(object, viewHolder);
                    } else {
                        viewHolder = view.getTag();
                        if (viewHolder != null) {
                            listListener.initViewData(object, viewHolder);
                        } else {
                            viewHolder = listListener.initViewHolder(view);
                            view.setTag(viewHolder);
                            listListener.initViewData(object, viewHolder);
                        }
                    }
                } else {
                    view = new View(mContext);
                }
            } catch (Exception e) {
                MobclickAgent.reportError(PaginationListView.this.getContext().getApplicationContext(), e);
                view = new View(mContext);
            }
            return view;
        }
    }
    /**
     * 响应交互回调接口
     */
    public interface PaginationListListener {
        /**
         * @param id 当前数据的最后一条Id，首页为 null
         */
        void loadNextPage(String id);

        /**
         * Called once from load(), just before the first-page request.
         */
        void loadFirstPageDataStart();

        /**
         * Called from updateData when the list is empty at the time the page arrives.
         */
        void firstPageDataLoaded();

        /**
         *
         * @param pageIndex
         * @return 是否还有下一页
         */
        boolean hasNextPage(int pageIndex);

        /**
         * @param rootView
         * @return view 持有者
         */
        Object initViewHolder(View rootView);

        /**
         * @param data 数据对象
         * @param holder view 持有者
         */
        void initViewData(Object data, Object holder);
    }
}
