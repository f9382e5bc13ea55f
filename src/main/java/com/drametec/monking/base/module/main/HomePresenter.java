/*
 * Loads the home screen's data and keeps its paging state for the fragment that acts as its view.
 * loadFirstPage fetches adverts and then the first page of users, loadMore fetches later pages of
 * 12, and loadRadios fetches the marquee messages. Each request runs on a new thread and reports
 * back on the main thread, bound to the view's lifecycle. page, loadingMore and noMore are shared
 * with the fragment through the paging methods, and the fragment calls resetPaging before
 * loadFirstPage.
 */
package com.drametec.monking.base.module.main;

import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.model.Adver;
import com.drametec.monking.base.model.HomeRadio;
import com.drametec.monking.base.model.Search;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.ListData;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/*
 * User search list page controller
 */
public class HomePresenter  implements HomeContract.Presenter {

    private HomeContract.View view;
    /**
     * The last page requested. loadMore raises it before asking and lowers it again when the
     * request fails or is refused.
     */
    private int page = 1;
    private boolean loadingMore = false;
    private boolean noMore = false;
    /**
     * Null until the first page is accepted; getUsers returns this same object, so the fragment's
     * appends also land here.
     */
    private List<User> users;
    private List<HomeRadio> radios;

    public HomePresenter(HomeContract.View view) {
        this.view = view;
    }

    @Override
    public List<User> getUsers() {
        return this.users;
    }

    @Override
    public void loadFirstPage() {
        // Without a logged-in user nothing is fetched, and the refresh header is closed.
        if (UserSession.getUser() == null) {
            view.stopRefreshing();
            return;
        }
        final Search search = UserSession.getSearch();
        //检索时重置性别条件
        search.setGender(Constant.SEARCH_GENDER_ALL);
        UserRepository.getInstance()
                .getAdvertisements() //获取平台广告
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()) //最终的操作执行在主线程
                .flatMap(new Func1<ListData<Adver>, Observable<ListData<User>>>() {
                    @Override
                    public Observable<ListData<User>> call(ListData<Adver> adverResponse) {
                        view.showAdverts(adverResponse);
                        return UserRepository.getInstance().getHomeUsers(search.getGender(),
                                search.getOrder(),
                                search.getVideo_auth(),
                                1, 12)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .compose(view.getLifecycleProvider().<ListData<User>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Observer<ListData<User>>() {
                    @Override
                    public void onCompleted() {
                        view.stopRefreshing();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.stopRefreshing();
                        view.showLoadFailed();
                    }

                    @Override
                    public void onNext(ListData<User> response) {
                        handleUsers(response);
                    }

                    private void handleUsers(ListData<User> response) {
                        // The grid is made visible before the response is checked; only an
                        // accepted response replaces users and rebuilds the grid.
                        view.showList();
                        if(ResponseHandler.handleListResponse(response, true)) {
                            users = ResponseHandler.extractListData(response);
                            view.showFirstPage();
                        }
                    }
                });
    }

    @Override
    public void loadRadios() {
        UserRepository.getInstance()
                .getHomeRadios()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getLifecycleProvider().bindToLifecycle())
                .subscribe(new Subscriber<ListData<HomeRadio>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, false);
                    }

                    @Override
                    public void onNext(ListData<HomeRadio> response) {
                        handleRadios(response);
                    }

                    private void handleRadios(ListData<HomeRadio> response) {
                        if(ResponseHandler.handleListResponse(response, false)) {
                            radios = ResponseHandler.extractListData(response);

                            // Two or fewer messages hide the strip: 2 radios hide it, while 3 show
                            // three messages.
                            if ((radios == null || radios.size() <= 2)) {
                                view.hideMarquee();
                            } else {
                                List<String> messages = new ArrayList<String>();
                                for (HomeRadio radio : radios) {
                                    messages.add(radio.getContent());
                                }
                                view.showRadioMessages(messages);  //banner展示消息滚动提示
                                view.showMarquee();
                            }
                        }
                    }
                });
    }

    //页面填满后，上拉将继续加载用户列表
    @Override
    public void loadMore() {
        // Set before the request so the scroll listener will not start a second one; onCompleted
        // or onError clears it. For example, page 1 becomes 2 here, and a failure puts it back to
        // 1.
        loadingMore = true;
        page++;

        final Search search = UserSession.getSearch();
        //检索时重置性别条件
        search.setGender(Constant.SEARCH_GENDER_ALL);

        Observable<ListData<User>> request = UserRepository.getInstance()
                .getHomeUsers(search.getGender(),
                        search.getOrder(),
                        search.getVideo_auth(),
                        page, 12)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        // Binding to DESTROY_VIEW happens only when the view supplies a lifecycle provider.
        if (view.getLifecycleProvider() != null) {
            request = request.compose(view.getLifecycleProvider().<ListData<User>>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        }
        request.subscribe(new Observer<ListData<User>>() {
            @Override
            public void onCompleted() {
                view.stopRefreshing();
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                view.stopRefreshing();
                ResponseHandler.handleNetworkError(e, true);
                loadingMore = false;
                page = page - 1;
            }

            @Override
            public void onNext(ListData<User> response) {
                handleMore(response);
            }

            private void handleMore(ListData<User> response) {
                // A refused page is asked again next time, as after onError.
                if (!ResponseHandler.handleListResponse(response, true)) {
                    page = page - 1;
                    return;
                }
                List<User> newUsers = response.getData();
                if (newUsers == null || newUsers.size() == 0) {
                    // An empty page marks the end of the list: updateFooterState sets noMore, so
                    // scrolling stops asking for more.
                    view.updateFooterState();
                } else {
                    // 更新用户列表, 通知UI刷新
                    view.showUsers(newUsers);
                }
            }
        });
    }

    //是否正在加载更多
    @Override
    public boolean isLoadingMore() {
        // True while a page request is in flight.
        return loadingMore;
    }

    @Override
    public boolean hasNoMore(){
        // True once the last page has been reached.
        return noMore;
    }

    @Override
    public void setNoMore(boolean noMore) {
        // Sets noMore, which the fragment reads back through hasNoMore().
        this.noMore = noMore;
    }

    @Override
    public void resetPaging() {
        // Only page and noMore go back to their starting values; loadingMore is left unchanged.
        page = 1;
        noMore = false;
    }
}
