/*
 * Paged history of point records, with a month header shown above the first record of each month.
 * onRefreshData fetches the current page, replaces items and rebuilds the adapter. onLoadMore
 * advances page, appends the next page through handleListData and rolls page back if the request
 * fails. markMonthHeaders walks the whole list after each load, so the headers follow list order.
 * page, pageSize, items, adapter, loadingMore, footView, emptyView and recyclerView come from
 * BaseRecyclerActivity.
 */
package com.drametec.monking.base.module.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.LogLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseRecyclerActivity;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.PointDetails;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.ListData;

import java.util.List;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PointListActivity extends BaseRecyclerActivity<PointDetails> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_point_list);
        setupViews();

        setHeader(getTitle().toString(), true);
        // Runs before the first load because setupAdapter attaches to the recycler view prepared
        // here.
        initRecyclerView();

        onRefreshData();
    }

    @Override
    public void onRefreshData() {
        UserRepository.getInstance()
                .getPointDetails(page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<ListData<PointDetails>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogLess.$d(e.getMessage());

                        ResponseHandler.handleNetworkError(e, false);
                    }

                    @Override
                    public void onNext(ListData<PointDetails> listData) {
                        handleResult(listData);
                    }

                    public void handleResult(ListData<PointDetails> listData) {
                        // items is replaced, not appended. A null data list leaves items null, and
                        // the empty view is shown with getEmptyText.
                        items = listData.getData();

                        // An empty or missing page hides the footer and shows the empty view with
                        // getEmptyText.
                        if (items == null || items.size() == 0) {
                            footView.hide();
                            emptyView.setEmptyText(getEmptyText());
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // A short first page, for example 7 records when pageSize is 10, calls
                            // updateFooterState.
                            if (items.size() < pageSize) {
                                updateFooterState();
                            }

                            emptyView.setVisibility(View.GONE);
                        }

                        // Called in both branches. markMonthHeaders returns early when items is
                        // null or empty.
                        setupAdapter();
                    }
                });
    }

    private void setupAdapter() {
        // Flags must be set before rows bind, because binding reads isShow_month.
        markMonthHeaders(items);
        adapter = AdapterLess.$recycler(this, items, R.layout.activity_user_point_list_item, new AdapterLess.RecyclerCallBack<PointDetails>() {
            @Override
            public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder holder, final PointDetails details) {
                View monthContainer = holder.$view(R.id.month_container);
                TextView monthTextView = holder.$view(R.id.month);
                View container = holder.$view(R.id.container);
                TextView weekTextView = holder.$view(R.id.time_week);
                TextView dateTextView = holder.$view(R.id.time_date);
                ImageView imageView = holder.$view(R.id.img);
                TextView pointTextView = holder.$view(R.id.point);
                TextView descTextView = holder.$view(R.id.desc);

                // Only flagged rows show the month bar. All other rows hide it with GONE, so it
                // takes no space.
                monthContainer.setVisibility(details.isShow_month() ? View.VISIBLE : View.GONE);
                // The L suffix makes the product a long, so a value such as 1,700,000,000 becomes
                // 1,700,000,000,000 with no int overflow.
                monthTextView.setText(BizUtils.formatYearMonth(details.getCreated() * 1000L));
                weekTextView.setText(BizUtils.getWeekdayLabel(details.getCreated() * 1000L));
                dateTextView.setText(BizUtils.formatMonthDay(details.getCreated() * 1000L));
                ImageLoader.loadAvatar(PointListActivity.this, imageView, details.getImg_url(), UserSession.getOppositeGender());
                // A value of 20 shows as "+ 20".
                pointTextView.setText("+ " + details.getTotal_point());
                descTextView.setText(details.getDescription());
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore() {
        // loadingMore stays true until the request completes or fails.
        loadingMore = true;
        // The page is advanced before the request. onError steps it back so the next attempt asks
        // for the same page.
        page++;

        Observer<ListData<PointDetails>> pointDetailsObserver = new Observer<ListData<PointDetails>>() {
            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                ResponseHandler.handleNetworkError(e, true);
                loadingMore = false;
                // Rolls back the increment made in onLoadMore.
                page--;
            }

            @Override
            public void onNext(ListData<PointDetails> pointDetailsList) {
                handleResult(pointDetailsList);
            }

            public void handleResult(ListData<PointDetails> pointDetailsList) {
                // Appends to items instead of replacing it, unlike the refresh path.
                handleListData(pointDetailsList);
            }
        };

        UserRepository.getInstance()
                .getPointDetails(page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(pointDetailsObserver);
    }

    @Override
    protected void handleListData(ListData<PointDetails> pointDetailsList) {
        // A page with null data adds nothing, but the headers are still re-marked and the adapter
        // is notified.
        if (pointDetailsList.getData() != null) {
            items.addAll(pointDetailsList.getData());
        }

        // The whole list is re-marked because the first new record may start a new month. If page
        // 1 ends in March and page 2 starts in April, that April record gets a header.
        markMonthHeaders(items);

        // Rebinds every row so the new flags and records appear.
        adapter.notifyDataSetChanged();
    }

    // Flags the first entry of every month so its month header gets shown
    public void markMonthHeaders(List<PointDetails> pointDetails) {
        // A null or empty list has nothing to flag.
        if(pointDetails == null || pointDetails.size() == 0) return;

        for (int i = 0; i < pointDetails.size(); i++) {

            // The first record always opens a month.
            if (i == 0) {
                pointDetails.get(i).setShow_month(true);
            } else {
                PointDetails current = pointDetails.get(i);
                PointDetails prev = pointDetails.get(i - 1);

                // Neighbours are compared by their formatted year-month strings. A record gets a
                // header when its month differs from the record before it, so headers depend on
                // records of one month being adjacent.
                if (!BizUtils.formatYearMonth(current.getCreated() * 1000L).equals(BizUtils.formatYearMonth(prev.getCreated() * 1000L))) {
                    current.setShow_month(true);
                }
            }

        }
    }

    @Override
    protected String getEmptyText() {
        // Text shown by the empty view when refresh returns no records.
        return getString(R.string.user_point_no);
    }
}
