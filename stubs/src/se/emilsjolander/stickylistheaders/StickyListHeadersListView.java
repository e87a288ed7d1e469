/*
 * Stand-in for the StickyListHeaders library (not served by any registry), in the variant this app
 * uses: it wraps a zrc.widget.ZrcListView that fills it. Headers do not stick: the header view of
 * each section rides at the top of the first row of its section (a vertical LinearLayout holding
 * header + item view), so list positions stay item positions (+ the list's header views).
 */
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import zrc.widget.ZrcListView;

public class StickyListHeadersListView extends FrameLayout {

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                boolean currentlySticky);
    }

    private final ZrcListView list;
    private OnHeaderClickListener headerClickListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ZrcListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ZrcListView getWrappedList() {
        return list;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        list.setAdapter(adapter == null ? null : new SectionAdapter(adapter));
    }

    public void addHeaderView(View v) {
        list.addHeaderView(v);
    }

    public void setOnItemClickListener(ZrcListView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    /** One row: the section header (first row of a section only), then the item view. */
    private static class Row extends LinearLayout {
        View header;
        View item;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter adapter;

        SectionAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            row.removeAllViews();
            View header = null;
            final long headerId = adapter.getHeaderId(position);
            if (position == 0 || headerId != adapter.getHeaderId(position - 1)) {
                header = adapter.getHeaderView(position, row.header, row);
                header.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClickListener != null) {
                            // Every header tap passes false for currentlySticky, since no header
                            // sticks in this stub; the StickyListHeaders library passes true when
                            // the tapped header is the one pinned at the top of the list.
                            headerClickListener.onHeaderClick(StickyListHeadersListView.this, v,
                                    position, headerId, false);
                        }
                    }
                });
                row.addView(header);
            }
            row.header = header != null ? header : row.header;
            row.item = adapter.getView(position, row.item, row);
            row.addView(row.item);
            return row;
        }
    }
}
