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
 * tapping an API row runs its callback, which reports back through updateDebugApiToSuccess(api,
 * adapter) or updateDebugApiToFailure(api, adapter). "onekey" on the API page runs every entry.
 */
public class DebugActivity extends AppCompatActivity {

    private final List<DebugKV> keyValues = new ArrayList<>();
    private final List<DebugApi> apis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        fillKeyValues(keyValues);
        fillApiValues(apis);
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
                View page = LayoutInflater.from(DebugActivity.this).inflate(
                        api ? R.layout.fragment_api : R.layout.fragment_kv, container, false);
                RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
                list.setLayoutManager(new LinearLayoutManager(DebugActivity.this));
                final ListAdapter adapter = new ListAdapter(api);
                list.setAdapter(adapter);
                if (api) {
                    page.findViewById(R.id.onekey).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (DebugApi entry : new ArrayList<>(apis)) {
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
    protected void fillKeyValues(List<DebugKV> keyValues) {
    }

    /** Adds the entries of the API page; called once from onCreate. */
    protected void fillApiValues(List<DebugApi> apis) {
    }

    /** Opens the log screen showing log under title. */
    public void showDebugApiLog(String log, String title) {
        startActivity(new Intent(this, DebugApiLogActivity.class)
                .putExtra(DebugApiLogActivity.EXTRA_TITLE, title)
                .putExtra(DebugApiLogActivity.EXTRA_LOG, log));
    }

    /** Marks api successful and refreshes adapter. */
    public void updateDebugApiToSuccess(DebugApi api, RecyclerView.Adapter adapter) {
        api.state = DebugApi.SUCCESS;
        adapter.notifyDataSetChanged();
    }

    /** Marks api failed and refreshes adapter. */
    public void updateDebugApiToFailure(DebugApi api, RecyclerView.Adapter adapter) {
        api.state = DebugApi.FAILURE;
        adapter.notifyDataSetChanged();
    }

    private void invoke(DebugApi api, RecyclerView.Adapter adapter) {
        if (api.callback != null) {
            api.callback.invoke(this, api, adapter);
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
                DebugKV kv = keyValues.get(position);
                key.setText(kv.key);
                value.setText(kv.value);
                return;
            }
            final DebugApi entry = apis.get(position);
            key.setText(entry.title);
            value.setText(entry.url);
            TextView mark = (TextView) row.findViewById(R.id.invoke);
            mark.setText(entry.state == DebugApi.SUCCESS ? "✓ OK"
                    : entry.state == DebugApi.FAILURE ? "✗ FAIL" : "▶ RUN");
            mark.setTextColor(ContextCompat.getColor(DebugActivity.this,
                    entry.state == DebugApi.SUCCESS ? R.color.lesscode_debug_color_api_success
                            : entry.state == DebugApi.FAILURE ? R.color.lesscode_debug_color_api_failure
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
