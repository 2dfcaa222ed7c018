/*
 * A ListView with a pull-down header and a load-more footer, both added as ordinary list rows in
 * the constructor. While the list sits at its first row, onTouchEvent resizes the header by
 * changing its container's layout height. A release taller than mHeaderHeight, or a call to
 * autoRefresh, goes through startRefresh, which sets mPullRefreshing and calls the listener's
 * onRefresh. A footer tap, or auto-load when onScroll reaches the end, goes through startLoadMore,
 * which sets mPullLoading and calls onLoadMore. The two flags block new starts until the caller
 * ends them with stopRefresh or stopLoadMore.
 */
package com.ralsaren.smarttaillight.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部是第0行，所以点击位置要减1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    // 下拉距离的阻尼
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 marks that no touch position is held; the default branch of onTouchEvent resets it, so
     * the next gesture starts from its own first event.
     */
    private float mLastY = -1;
    private IXListViewListener mListener;

    // 头部
    private View mHeaderContainer;
    private TextView mHeaderHint, mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * Pixel height from resources. It is both the release threshold that starts a refresh and the
     * height autoRefresh opens the header to.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // 底部
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Off by default: until setPullLoadEnable(true), startLoadMore returns at once, so neither a
     * footer tap nor auto-load does anything.
     */
    private boolean mEnablePullLoad = false;
    /**
     * Only read in onScroll; auto-load still needs mEnablePullLoad because it goes through
     * startLoadMore.
     */
    private boolean mAutoLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing this with attachToRoot false resolves the layout's root params against the list
        // without attaching the view; addHeaderView then adds it as the first row.
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        addHeaderView(header);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        // Taps go through the same guards as auto-load, so a tap while loading, or with loading
        // disabled, is ignored.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer);

        // Registered through super so the list gets its own scroll callbacks. A later
        // setOnScrollListener call on this view replaces it, and auto-load then stops.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Only the inner content is hidden; the footer row itself stays in the list.
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
    }

    /**
     * 显示正在刷新的头部并回调onRefresh
     */
    public void autoRefresh() {
        // There is no check of mPullRefreshing here, so each call opens the header and calls
        // onRefresh again.
        setHeaderHeight(mHeaderHeight);
        startRefresh();
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; otherwise it hides the spinner, resets the
        // hint and collapses the header to 0.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderProgress.setVisibility(GONE);
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterProgress.setVisibility(GONE);
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the position when no ACTION_DOWN was seen since the last reset, so the first move
        // gives a delta of 0 rather than a jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = getHeaderHeight();
                // The header only changes at the top of the list and when no refresh is running.
                // height > 0 lets an open header shrink on an upward drag, while deltaY > 0 lets a
                // closed one open only on a downward drag.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    // Damped growth: a 90 px drag adds 90 / 1.8 = 50 px. A negative result is
                    // clamped to 0 by setHeaderHeight.
                    setHeaderHeight((int) (height + deltaY / OFFSET_RADIO));
                    // The hint flips to ready only once the header is strictly taller than the
                    // threshold, the same test the release uses.
                    mHeaderHint.setText(getHeaderHeight() > mHeaderHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    setSelection(0);
                }
                break;
            // Every other action, including ACTION_UP and ACTION_CANCEL, ends the gesture.
            default:
                mLastY = -1;
                // A release past the threshold starts a refresh. Otherwise the header collapses
                // unless a refresh is running, so a refreshing header keeps its height until
                // stopRefresh.
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
                    autoRefresh();
                } else if (!mPullRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚到底部自动加载（头部和底部之外还有数据时）
        if (mAutoLoad && totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    private void startRefresh() {
        // The flag is set before the callback, so a listener that calls stopRefresh at once finds
        // it set.
        mPullRefreshing = true;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(R.string.xlistview_footer_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        // The current pull height is the container's layout-param height, not its measured height.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Negative heights become 0; setLayoutParams makes the new height take effect.
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
    }

    /**
     * Callbacks run from the touch, scroll and click handlers; the receiver must end each one with
     * stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
