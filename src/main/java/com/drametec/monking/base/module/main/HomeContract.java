package com.drametec.monking.base.module.main;

import com.drametec.monking.base.core.FragmentDataView;
import com.drametec.monking.base.model.Adver;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.json.ListData;

import java.util.List;

/**
 * Home screen contract for the first page, refresh, load-more paging, banners and adverts.
 */
public class HomeContract {

    interface View extends FragmentDataView<Presenter> {

        void showBanners(List<String> banners);

        void showAdverts(ListData<Adver> listData);

        void showUsers(List<User> users);

        void updateFooterState();

        void hideLoading3();

        void showEmptyView();

        void showErrorView();

        void hideRefreshing();

        void showLoadMoreFailed();

        void hideLoadMore();
    }

    /**
     * The presenter holds the user list returned by getUsers and the paging state read through
     * isLastPage and isLoading.
     */
    interface Presenter {

        void loadFirstPage();

        void refreshUsers();

        void loadMore();

        void loadBanners();

        List<User> getUsers();

        boolean isLastPage();

        boolean isLoading();

        void setLoadingMore(boolean loadingMore);
    }
}
