/*
 * Stand-in for the ZrcListView library (zrc.widget, not served by any registry): a ListView with
 * pull-to-refresh and load-more callbacks. refresh() starts the refresh listener at once (unless a
 * refresh is running); the last row coming into view starts the load-more listener once, until
 * setLoadMoreSuccess(). Nothing is drawn for the pull indicators.
 */
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ZrcListView extends ListView {

    public interface OnStartListener {
        void onStart();
    }

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    private OnStartListener refreshListener;
    private OnStartListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;

    public ZrcListView(Context context) {
        this(context, null);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                ListAdapter adapter = getAdapter();
                if (total > 0 && first + visible >= total && adapter != null && !adapter.isEmpty()
                        && !refreshing && !loadingMore && loadMoreListener != null) {
                    loadingMore = true;
                    loadMoreListener.onStart();
                }
            }
        });
    }

    /**
     * This stub ignores the header it is given, and setFootable below ignores its footer; the
     * ZrcListView library installs them as the pull-to-refresh and load-more indicators.
     */
    public void setHeadable(SimpleHeader header) {
    }

    public void setFootable(SimpleFooter footer) {
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        loadMoreListener = listener;
    }

    public void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onStart();
        }
    }

    public void setRefreshSuccess() {
        refreshing = false;
    }

    public void setRefreshFail() {
        refreshing = false;
    }

    public void setLoadMoreSuccess() {
        loadingMore = false;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(ZrcListView.this, view, position, id);
            }
        });
    }
}
