/*
 * A singleton front for the user endpoints: login and registration, profile and password changes,
 * phone binding, user lists and search, albums, visitors, likes, blocks, reports, cash, points and
 * home content. Every method has the same shape. It gets a Retrofit from RetrofitFactory.create(),
 * creates a UserApi proxy and returns that proxy's Observable without caching, retries or argument
 * checks. The request is issued when a caller subscribes, and failures arrive through onError.
 */
package com.drametec.monking.base.repository;

import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.model.Adver;
import com.drametec.monking.base.model.Album;
import com.drametec.monking.base.model.Block;
import com.drametec.monking.base.model.HomeRadio;
import com.drametec.monking.base.model.IsBlock;
import com.drametec.monking.base.model.PointDetails;
import com.drametec.monking.base.model.Truth;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.http.RetrofitFactory;
import com.drametec.monking.base.repository.api.UserApi;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;

import retrofit2.Retrofit;
import retrofit2.http.Field;

import rx.Observable;

/**
 * 用户相关API
 */

public class UserRepository {

    private static volatile UserRepository instance = null;

    private UserRepository() {
    }

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * class lock, stops two racing first calls from each creating an instance, and volatile makes
     * the published reference fully constructed.
     */
    public static UserRepository getInstance() {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository();
                }
            }
        }
        return instance;
    }

    /**
     * type is forwarded with phone and password; loginByCode and loginByThirdParty also pass their
     * type through unchanged.
     */
    public Observable<Data<User>> loginByPhone(int type, String phone, String password) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi api = retrofit.create(UserApi.class);

        return api.loginByPhone(type, phone, password);
    }

    public Observable<Data<User>> loginByCode(int type, String code) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi api = retrofit.create(UserApi.class);

        return api.loginByCode(type, code);
    }

    public Observable<Data<User>> loginByThirdParty(int type, String accessToken, String openId) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi api = retrofit.create(UserApi.class);

        return api.loginByThirdParty(type, accessToken, openId);
    }

    /**
     * All five fields are sent in one call as given; any validation outcome appears only in the
     * returned Data.
     */
    public Observable<Data<User>> register(String phone, String captcha, String password,
                                                String nickname, int gender) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.register(phone, captcha, password, nickname, gender);
    }

    /**
     * fields is passed whole to updateUser along with user_id, so an empty map still issues the
     * request.
     */
    public Observable<Data<User>> patchUser(long user_id, android.support.v4.util.ArrayMap<String, Object> fields) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.updateUser(user_id, fields);
    }

    /**
     * action goes with the phone to getCaptcha, and the reply is typed Data<String>.
     */
    public Observable<Data<String>> getSmsCode(String phone, int action) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getCaptcha(phone, action);
    }

    /**
     * resetPassword authenticates with phone and captcha, while updatePassword below uses the old
     * password. Only updatePassword returns a User.
     */
    public Observable<Data> resetPassword(String phone, String captcha, String newPassword) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.resetPassword(phone, captcha, newPassword);
    }

    public Observable<Data<User>> updatePassword(String oldPassword, String newPassword) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.updatePassword(oldPassword, newPassword);
    }

    public Observable<Data> bindPhone(String phone, String captcha) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.bindPhone(phone, captcha);
    }

    /**
     * searchMap, page and size are forwarded as given; a zero or negative size is not caught here
     * and reaches the request.
     */
    public Observable<ListData<User>> searchUsers(android.support.v4.util.ArrayMap<String, Object> searchMap, int page, int size) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.searchUsers(searchMap, page, size);
    }

    /**
     * gender, order and authed are plain ints passed straight to getHomeUsers.
     */
    public Observable<ListData<User>> getHomeUsers(int gender, int order, int authed, int page, int size) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getHomeUsers(gender, order, authed, page, size);
    }

    public Observable<ListData<User>> getNearbyUsers(int page, int size) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getNearbyUsers(page, size);
    }

    /**
     * userId goes to getUser; this layer keeps no copy of the users it fetches.
     */
    public Observable<Data<User>> getUserById(long userId) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getUser(userId);
    }

    public Observable<ListData<HomeRadio>> getHomeRadios() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getRadio();
    }


    /**
     * Each subscription issues a fresh getNextUser request, typed as a single Data<User>.
     */
    public Observable<Data<User>> getNextUser() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getNextUser();
    }

    public Observable<ListData<User>> getRecommendUsers() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getRecommends();
    }

    /**
     * Only the url string is sent; the reply is typed Data<Album>.
     */
    public Observable<Data<Album>> addAlbumPhoto(String url) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.addAlbumPhoto(url);
    }

    /**
     * getAlbums calls getOwnAlbums with no id, while getAlbumsByUser passes an explicit userId to
     * getUserAlbums.
     */
    public Observable<ListData<Album>> getAlbums() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getOwnAlbums();
    }

    public Observable<ListData<Album>> getAlbumsByUser(long userId) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getUserAlbums(userId);
    }

    /**
     * Album ids are int here, while user ids elsewhere in this class are long.
     */
    public Observable<Data> deleteAlbum(int id) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.deleteAlbum(id);
    }

    /**
     * Paged like the other list calls; addVisitor below sends one visitorId to be recorded.
     */
    public Observable<ListData<User>> getVisitors(int page, int size) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getVisitors(page, size);
    }

    public Observable<Data> addVisitor(long visitorId) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.addVisitor(visitorId);
    }

    public Observable<ListData<User>> getLikedUsers(int type, int page, int size) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getLikedUsers(type, page, size);
    }

    /**
     * likeUser and cancelLike map to addLike and removeLike and take the same like_id.
     */
    public Observable<Data> likeUser(long like_id) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.addLike(like_id);
    }

    public Observable<Data> cancelLike(long like_id) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.removeLike(like_id);
    }

    public Observable<Data> rewardUser(long userId) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.rewardUser(userId);
    }

    public Observable<Data<Account>> getAccount() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getAccount();
    }

    public Observable<ListData<Block>> getBlockList(int page, int size) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getBlocks(page, size);
    }

    /**
     * blockUser returns Data<Block>, unblockUser returns bare Data, and checkBlocked reads the
     * status through getBlockStatus.
     */
    public Observable<Data<Block>> blockUser(@Field("block_id") long block_id) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.addBlock(block_id);
    }

    public Observable<Data> unblockUser(long block_id) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.removeBlock(block_id);
    }

    public Observable<Data<IsBlock>> checkBlocked(long block_id) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getBlockStatus(block_id);
    }

    /**
     * report_id, reason and content go to reportUser in that order.
     */
    public Observable<Data> reportUser(@Field("uid") long report_id, @Field("report_reason") String reason, @Field("report_pic") String content) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.reportUser(report_id, reason, content);
    }

    public Observable<Data> getWithdrawCash() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getWithdrawCash();
    }

    /**
     * infoMap is forwarded as given, with no key checks here.
     */
    public Observable<Data> withdrawCash(android.support.v4.util.ArrayMap<String, Object> infoMap) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.withdrawCash(infoMap);
    }

    /**
     * Uses the same page and size paging as the other list calls.
     */
    public Observable<ListData<PointDetails>> getPointDetails(int page, int size) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getPointDetails(page, size);
    }


    /**
     * Delegates to getTantanUsers with no paging arguments.
     */
    public Observable<ListData<User>> getTantanUsers() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getTantanUsers();
    }

    public Observable<Data<Truth>> getTruthInfo() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.getTruth();
    }

    /**
     * id and url are sent together to updateAvatar.
     */
    public Observable<Data> updateAvatar(int id, String url) {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        return userApi.updateAvatar(id, url);
    }

    public Observable<ListData<Adver>> getAdvertisements() {
        Retrofit retrofit = RetrofitFactory.create();
        UserApi userApi = retrofit.create(UserApi.class);

        // Maps to the API's getActivities, typed as a list of Adver.
        return userApi.getActivities();
    }
}
