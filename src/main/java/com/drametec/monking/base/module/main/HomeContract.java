package com.drametec.monking.base.module.main;

import com.drametec.monking.base.core.FragmentDataView;
import com.drametec.monking.base.model.Adver;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.json.ListData;

import java.util.List;

/**
 * Home screen contract for the first page, refresh, load-more paging, the radio marquee and adverts.
 */
public class HomeContract {

    interface View extends FragmentDataView<Presenter> {

        void showRadioMessages(List<String> messages);

        void showAdverts(ListData<Adver> listData);

        void showUsers(List<User> users);

        void updateFooterState();

        void stopRefreshing();

        void showFirstPage();

        void showMarquee();

        void hideMarquee();

        void showLoadFailed();

        void showList();
    }

    /**
     * The presenter holds the user list returned by getUsers and the paging state read through
     * isLoadingMore and hasNoMore.
     */
    interface Presenter {

        void loadFirstPage();

        void loadRadios();

        void loadMore();

        void resetPaging();

        List<User> getUsers();

        boolean isLoadingMore();

        boolean hasNoMore();

        void setNoMore(boolean noMore);
    }
}
