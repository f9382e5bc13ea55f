/* Stand-in for the LessCode utility library (not served by any registry): AdapterLess. */
package com.zallavex.lesscode.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapters built from a list and a bind callback. Each adapter reads the given list live, so
 * callers change the list and then call notifyDataSetChanged.
 */
public class AdapterLess {

    /** Binds one RecyclerView item. */
    public interface RecyclerCallBack<T> {
        void onBindViewHolder(int position, RecyclerViewHolder holder, T item);
    }

    /** Binds RecyclerView items of several view types. */
    public interface FullRecyclerCallBack<T> extends RecyclerCallBack<T> {
        /** The view type of position: an index into the layout id array. */
        int getItemViewType(int position);
    }

    /** Fills a ListView/GridView item view (inflated when convertView was null). */
    public interface CallBack<T> {
        View getView(int position, View convertView, ViewHolder holder, T item);
    }

    /** Fills a freshly inflated ViewPager page. */
    public interface PageCallBack<T> {
        void instantiateItem(int position, View view, T item);
    }

    /** Supplies the fragments and titles of a FragmentPagerAdapter. */
    public interface FullFragmentPagerCallBack {
        Fragment getItem(int position);

        String getPageTitle(int position);
    }

    /** RecyclerView holder with cached child lookups. */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }

        /** The child view with id, looked up once. */
        @SuppressWarnings("unchecked")
        public <T extends View> T $view(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }

    /** Child lookups cached in each convertView's tag. */
    public static class ViewHolder {

        @SuppressWarnings("unchecked")
        public <T extends View> T $view(View convertView, int id) {
            SparseArray<View> views = (SparseArray<View>) convertView.getTag();
            if (views == null) {
                views = new SparseArray<>();
                convertView.setTag(views);
            }
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }

    /** RecyclerView adapter inflating layoutId for every item. */
    public static <T> RecyclerView.Adapter<RecyclerViewHolder> $recycler(Context context, List<T> list, int layoutId,
            RecyclerCallBack<T> callback) {
        return new Recycler<>(context, list, new int[]{layoutId}, callback);
    }

    /** RecyclerView adapter inflating layoutIds[callback.getItemViewType(position)] per item. */
    public static <T> RecyclerView.Adapter<RecyclerViewHolder> $recycler(Context context, List<T> list, int[] layoutIds,
            FullRecyclerCallBack<T> callback) {
        return new Recycler<>(context, list, layoutIds, callback);
    }

    /** BaseAdapter for ListView/GridView; getItem returns the list element. */
    public static <T> BaseAdapter $base(final Context context, final List<T> list, final int layoutId,
            final CallBack<T> callback) {
        final ViewHolder holder = new ViewHolder();
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return list == null ? 0 : list.size();
            }

            @Override
            public T getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
                }
                return callback.getView(position, convertView, holder, list.get(position));
            }
        };
    }

    /** PagerAdapter with one inflated layoutId page per list element. */
    public static <T> PagerAdapter $pager(final Context context, final List<T> list, final int layoutId,
            final PageCallBack<T> callback) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return list == null ? 0 : list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(context).inflate(layoutId, container, false);
                callback.instantiateItem(position, view, list.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    /** FragmentPagerAdapter with count pages. */
    public static FragmentPagerAdapter $pager(FragmentManager fm, final int count,
            final FullFragmentPagerCallBack callback) {
        return new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return callback.getItem(position);
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return callback.getPageTitle(position);
            }
        };
    }

    private static class Recycler<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

        private final Context context;
        private final List<T> list;
        private final int[] layoutIds;
        private final RecyclerCallBack<T> callback;

        Recycler(Context context, List<T> list, int[] layoutIds, RecyclerCallBack<T> callback) {
            this.context = context;
            this.list = list;
            this.layoutIds = layoutIds;
            this.callback = callback;
        }

        @Override
        public int getItemViewType(int position) {
            return callback instanceof FullRecyclerCallBack ? ((FullRecyclerCallBack<T>) callback).getItemViewType(position) : 0;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(context)
                    .inflate(layoutIds[viewType], parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            callback.onBindViewHolder(position, holder, list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }
    }
}
