/*
 * Shows the job values stored in the session dictionary as a three-column grid of tags. Tapping a
 * tag posts a UserEditJobEvent carrying that tag on the RxBus and closes the screen, so whichever
 * screen listens to the bus receives the choice. onCreate runs setupViews, then initViews, then
 * loadJobTags. The order matters because loadJobTags attaches its adapter to the recycler view
 * that initViews looks up. When the stored job string is null or empty, no adapter is set and the
 * grid stays blank.
 */
package com.drametec.monking.base.module.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserEditJobEvent;

import java.util.Arrays;

public class EditJobActivity extends BaseActivity {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;

    private com.zallavex.lesscode.core.other.DividerItemDecoration itemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_edit_job);

        setupViews();
        // Must run before loadJobTags, which calls setAdapter on the recyclerView assigned here.
        initViews();
        loadJobTags();
    }

    private void initViews() {
        initLoadingDialog();
        loadingDialog.setMessage(getString(R.string.common_saving));

        setHeader(getString(R.string.title_activity_user_edit_job), true);

        recyclerView = ViewLess.$(this, R.id.recyclerview);
        // Three tags per row.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        // The drawable is transparent, so the decoration only adds empty gaps between cells, sized
        // by the two calls below.
        itemDecoration = new com.zallavex.lesscode.core.other.DividerItemDecoration(this, 2, new ColorDrawable(Color.TRANSPARENT));
        // The gaps are given in dp and converted to pixels, so they scale with screen density: 7dp
        // for height and 6dp for width.
        itemDecoration.setHeight(DisplayLess.$dp2px(7.0F));
        itemDecoration.setWidth(DisplayLess.$dp2px(6.0F));
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void loadJobTags() {
        // The dictionary holds jobs as one comma-separated string, so "a,b,c" becomes three tags.
        String job = UserSession.getDictionary().getJob();
        if(!TextUtils.isEmpty(job)) {
            // split keeps empty pieces in the middle and drops trailing ones, so "a,,b," gives
            // three tags, one of them blank.
            adapter = AdapterLess.$recycler(this, Arrays.asList(job.split(",")), R.layout.view_tag_for_edit, new AdapterLess.RecyclerCallBack<String>() {
                @Override
                public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder viewHolder, final String tag) {
                    TextView tagText = viewHolder.$view(R.id.tag_text);
                    tagText.setText(tag);
                    tagText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserEditJobEvent event = new UserEditJobEvent();
                            event.setJob(tag);
                            // Posted before finish so the chosen tag reaches subscribers. A single
                            // tap ends the screen.
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(event);

                            finish();
                        }
                    });
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }
}
