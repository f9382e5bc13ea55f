/*
 * Wraps each adapter given to setAdapter in a private FooterAdapter. The wrapper adds the footer
 * view as one extra last position, forwards all other positions to the screen's adapter, and turns
 * every change the screen notifies into a full refresh. setFooter must run before setAdapter,
 * since only adapters set afterwards get the row. setLayoutManager makes the footer span a grid's
 * columns, and onScrolled runs the load-more action when a downward scroll shows the last item.
 */
package com.drametec.monking.base.core;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView of the list base classes: once a footer is set, every adapter given to setAdapter
 * gets it as a last, full-width row, and scrolling down to the last rows runs the load-more action.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * The footer's view type; an inner view type equal to this value would be taken for the
     * footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private View footer;
    private Runnable onReachEnd;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the footer row and the action run when the list is scrolled down to its last rows.
     */
    public void setFooter(View footer, Runnable onReachEnd) {
        this.footer = footer;
        this.onReachEnd = onReachEnd;
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Without a footer the adapter is set unchanged; with one, getAdapter returns the wrapper
        // rather than the adapter passed in.
        super.setAdapter(adapter == null || footer == null ? adapter : new FooterAdapter(adapter));
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            // The footer row spans all columns of a grid.
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    Adapter adapter = getAdapter();
                    // The current adapter is read on each call, so this holds after setAdapter
                    // changes it. For example, a 3-column grid with 7 items has 8 positions:
                    // position 7 spans 3 columns and all others span 1.
                    return adapter instanceof FooterAdapter && position == adapter.getItemCount() - 1
                            ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        LayoutManager layout = getLayoutManager();
        // Reaching the last item (the row before the footer) while scrolling down.
        if (dy > 0 && onReachEnd != null && layout instanceof LinearLayoutManager
                && ((LinearLayoutManager) layout).findLastVisibleItemPosition() >= layout.getItemCount() - 2) {
            onReachEnd.run();
        }
    }

    /**
     * The screen's adapter plus the footer row. Any change the screen notifies on its own adapter
     * rebinds the whole list, so the positions it passes need no footer offset.
     */
    @SuppressWarnings("unchecked")
    private class FooterAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    // Range events are widened to a full change instead of being shifted, so the
                    // footer position never needs adjusting.
                    onChanged();
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    onChanged();
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    onChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty inner list still yields the footer row at position 0.
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position equal to the inner count is the footer, the last position.
            return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            // One footer view serves every footer holder, and a view can have only one parent, so
            // it is detached from its previous parent first.
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(footer) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The footer position has nothing to bind; its content is changed through
            // LoadMoreFooter directly.
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
