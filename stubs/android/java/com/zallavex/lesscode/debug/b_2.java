/* Stand-in for the LessCode debug library (not served by any registry): the debug screen. */
package com.zallavex.lesscode.debug;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametec.monking.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen: a ViewPager with a key/value page and an API page. Subclasses fill the two lists;
 * tapping an API row runs its callback, which reports back through a(api, adapter) (success) or
 * b(api, adapter) (failure). "onekey" on the API page runs every entry.
 */
public class b_2 extends AppCompatActivity {

    private final List<f_2> keyValues = new ArrayList<>();
    private final List<c_2> apis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        a(keyValues);
        b(apis);
        ((ViewPager) findViewById(R.id.viewpager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Key / Value" : "API";
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final boolean api = position == 1;
                View page = LayoutInflater.from(b_2.this).inflate(
                        api ? R.layout.fragment_api : R.layout.fragment_kv, container, false);
                RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
                list.setLayoutManager(new LinearLayoutManager(b_2.this));
                final ListAdapter adapter = new ListAdapter(api);
                list.setAdapter(adapter);
                if (api) {
                    page.findViewById(R.id.onekey).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (c_2 entry : new ArrayList<>(apis)) {
                                invoke(entry, adapter);
                            }
                        }
                    });
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Adds the rows of the key/value page; called once from onCreate. */
    protected void a(List<f_2> keyValues) {
    }

    /** Adds the entries of the API page; called once from onCreate. */
    protected void b(List<c_2> apis) {
    }

    /** Opens the log screen showing log under title. */
    public void a(String log, String title) {
        startActivity(new Intent(this, DebugApiLogActivity.class)
                .putExtra(DebugApiLogActivity.EXTRA_TITLE, title)
                .putExtra(DebugApiLogActivity.EXTRA_LOG, log));
    }

    /** Marks api successful and refreshes adapter. */
    public void a(c_2 api, RecyclerView.Adapter adapter) {
        api.state = c_2.SUCCESS;
        adapter.notifyDataSetChanged();
    }

    /** Marks api failed and refreshes adapter. */
    public void b(c_2 api, RecyclerView.Adapter adapter) {
        api.state = c_2.FAILURE;
        adapter.notifyDataSetChanged();
    }

    private void invoke(c_2 api, RecyclerView.Adapter adapter) {
        if (api.callback != null) {
            api.callback.a(this, api, adapter);
        }
    }

    /** Rows of one page: key/value pairs, or API entries (title, url, last result). */
    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final boolean api;

        ListAdapter(boolean api) {
            this.api = api;
        }

        @Override
        public int getItemCount() {
            return api ? apis.size() : keyValues.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(
                    api ? R.layout.fragment_api_item : R.layout.fragment_kv_item, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View row = holder.itemView;
            TextView key = (TextView) row.findViewById(R.id.key);
            TextView value = (TextView) row.findViewById(R.id.value);
            if (!api) {
                f_2 kv = keyValues.get(position);
                key.setText(kv.key);
                value.setText(kv.value);
                return;
            }
            final c_2 entry = apis.get(position);
            key.setText(entry.title);
            value.setText(entry.url);
            TextView mark = (TextView) row.findViewById(R.id.invoke);
            mark.setText(entry.state == c_2.SUCCESS ? "✓ OK"
                    : entry.state == c_2.FAILURE ? "✗ FAIL" : "▶ RUN");
            mark.setTextColor(ContextCompat.getColor(b_2.this,
                    entry.state == c_2.SUCCESS ? R.color.lesscode_debug_color_api_success
                            : entry.state == c_2.FAILURE ? R.color.lesscode_debug_color_api_failure
                            : R.color.lesscode_debug_color_api_none));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invoke(entry, ListAdapter.this);
                }
            });
        }
    }
}
