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
public class c_2 {

    /** Binds one RecyclerView item. */
    public interface e_2<T> {
        void a(int position, f_2 holder, T item);
    }

    /** Binds RecyclerView items of several view types. */
    public interface c_3<T> extends e_2<T> {
        /** The view type of position: an index into the layout id array. */
        int a(int position);
    }

    /** Fills a ListView/GridView item view (inflated when convertView was null). */
    public interface a_2<T> {
        View a(int position, View convertView, g_2 holder, T item);
    }

    /** Fills a freshly inflated ViewPager page. */
    public interface d_2<T> {
        void a(int position, View view, T item);
    }

    /** Supplies the fragments and titles of a FragmentPagerAdapter. */
    public interface b_2 {
        Fragment a(int position);

        String b(int position);
    }

    /** RecyclerView holder with cached child lookups. */
    public static class f_2 extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public f_2(View itemView) {
            super(itemView);
        }

        /** The child view with id, looked up once. */
        @SuppressWarnings("unchecked")
        public <T extends View> T a(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }

    /** Child lookups cached in each convertView's tag. */
    public static class g_2 {

        @SuppressWarnings("unchecked")
        public <T extends View> T a(View convertView, int id) {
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
    public static <T> RecyclerView.Adapter<f_2> a(Context context, List<T> list, int layoutId,
            e_2<T> callback) {
        return new Recycler<>(context, list, new int[]{layoutId}, callback);
    }

    /** RecyclerView adapter inflating layoutIds[callback.a(position)] per item. */
    public static <T> RecyclerView.Adapter<f_2> a(Context context, List<T> list, int[] layoutIds,
            c_3<T> callback) {
        return new Recycler<>(context, list, layoutIds, callback);
    }

    /** BaseAdapter for ListView/GridView; getItem returns the list element. */
    public static <T> BaseAdapter a(final Context context, final List<T> list, final int layoutId,
            final a_2<T> callback) {
        final g_2 holder = new g_2();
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
                return callback.a(position, convertView, holder, list.get(position));
            }
        };
    }

    /** PagerAdapter with one inflated layoutId page per list element. */
    public static <T> PagerAdapter a(final Context context, final List<T> list, final int layoutId,
            final d_2<T> callback) {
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
                callback.a(position, view, list.get(position));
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
    public static FragmentPagerAdapter a(FragmentManager fm, final int count,
            final b_2 callback) {
        return new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return callback.a(position);
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return callback.b(position);
            }
        };
    }

    private static class Recycler<T> extends RecyclerView.Adapter<f_2> {

        private final Context context;
        private final List<T> list;
        private final int[] layoutIds;
        private final e_2<T> callback;

        Recycler(Context context, List<T> list, int[] layoutIds, e_2<T> callback) {
            this.context = context;
            this.list = list;
            this.layoutIds = layoutIds;
            this.callback = callback;
        }

        @Override
        public int getItemViewType(int position) {
            return callback instanceof c_3 ? ((c_3<T>) callback).a(position) : 0;
        }

        @Override
        public f_2 onCreateViewHolder(ViewGroup parent, int viewType) {
            return new f_2(LayoutInflater.from(context)
                    .inflate(layoutIds[viewType], parent, false));
        }

        @Override
        public void onBindViewHolder(f_2 holder, int position) {
            callback.a(position, holder, list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }
    }
}
