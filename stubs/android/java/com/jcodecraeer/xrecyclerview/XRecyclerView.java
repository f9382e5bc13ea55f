// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), which no registry serves: a
// RecyclerView that shows header views above and a footer view below the app's adapter.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the adapter it is given so that header views (added with {@link #addHeaderView(View)}) come first and
 * the foot view last; in a grid both span the full width. Changes the app's adapter announces are
 * passed on, shifted past the headers. This stand-in has no pull-to-refresh header of its own.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_FOOTER = 100000;
    private static final int TYPE_HEADER = 100001;

    private final List<View> headers = new ArrayList<>();
    /**
     * The foot view is only shown here; the library's footer also calls the loading listener's
     * onLoadMore when the list scrolls to its end, which this class never does.
     */
    private View footView;
    private WrapAdapter wrap;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app turns pulling off and drives refreshes itself; there is no pull header here. */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    /** The view shown after the last item. */
    public void setFootView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        footView = view;
        if (wrap != null) wrap.notifyDataSetChanged();
    }

    /** Shows {@code view} above the items, after earlier headers. */
    public void addHeaderView(View view) {
        headers.add(view);
        if (wrap != null) wrap.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrap != null) wrap.inner.unregisterAdapterDataObserver(wrap.observer);
        wrap = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrap);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrap != null && wrap.isItem(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    /** The app's adapter between the headers and the foot view. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter<ViewHolder> inner;
        final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + headers.size(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + headers.size(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + headers.size(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        };

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(observer);
        }

        boolean isItem(int position) {
            return position >= headers.size() && position < headers.size() + inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount() + (footView == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) return TYPE_HEADER + position;
            return isItem(position) ? inner.getItemViewType(position - headers.size()) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) return new ViewHolder(footView) { };
            if (viewType >= TYPE_HEADER) return new ViewHolder(headers.get(viewType - TYPE_HEADER)) { };
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) inner.onBindViewHolder(holder, position - headers.size());
        }
    }
}
