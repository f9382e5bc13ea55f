package com.drametec.monking.base.repository.api;

import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.model.Adver;
import com.drametec.monking.base.model.Album;
import com.drametec.monking.base.model.Block;
import com.drametec.monking.base.model.HomeRadio;
import com.drametec.monking.base.model.IsBlock;
import com.drametec.monking.base.model.PointDetails;
import com.drametec.monking.base.model.Truth;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 用户服务
 */
public interface UserApi {

    /************************************************************************************
     **
     ** User
     **
     *************************************************************************************/

    /**
     * 登陆：第三方
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Data<User>> loginByThirdParty(@Field("type") int type,
                                             @Field("access_token") String accessToken,
                                             @Field("open_id") String openId);

    /**
     * 登录：第三方
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Data<User>> loginByCode(@Field("type") int type,
                                       @Field("code") String code);

    /**
     * 登陆：手机
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Data<User>> loginByPhone(@Field("type") int type,
                                        @Field("phone") String phone,
                                        @Field("password") String password);

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("common/captcha")
    Observable<Data<String>> getCaptcha(@Field("phone") String phone,
                                        @Field("type") int type);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<Data<User>> register(@Field("phone") String phone,
                                    @Field("captcha") String captcha,
                                    @Field("password") String password,
                                    @Field("nickname") String nickname,
                                    @Field("gender") int gender);

    /**
     * 更新密码
     */
    @FormUrlEncoded
    @PATCH("user/password_update")
    Observable<Data<User>> updatePassword(@Field("old_password") String oldPassword,
                                          @Field("new_password") String newPassword);

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @PATCH("user/password_retrieve")
    Observable<Data> resetPassword(@Field("phone") String phone,
                                   @Field("captcha") String captcha,
                                   @Field("new_password") String newPassword);

    /**
     * 修改头像
     */
    @FormUrlEncoded
    @PATCH("user/avatar")
    Observable<Data> updateAvatar(@Field("id") int id,
                                  @Field("photo_url") String url);

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @PATCH("user/phone_bind")
    Observable<Data> bindPhone(@Field("phone") String phone,
                               @Field("captcha") String captcha);

    /**
     * 获取用户信息
     */
    @GET("user/{uid}")
    Observable<Data<User>> getUser(@Path("uid") long userId);

    /**
     * 更新用户信息
     */
    @Headers("Content-Type: application/json")
    @PATCH("user/{uid}")
    Observable<Data<User>> updateUser(@Path("uid") long userId,
                                      @Body android.support.v4.util.ArrayMap<String, Object> infoMap);

    /**
     * 获取首页用户列表
     */
    @GET("user/home")
    Observable<ListData<User>> getHomeUsers(@Query("gender") int gender,
                                            @Query("order") int order,
                                            @Query("video_auth") int authed,
                                            @Query("page") int page,
                                            @Query("limit") int limit);

    /**
     * 获取搜索结果
     */
    @Headers("Content-Type: application/json")
    @POST("user/search")
    Observable<ListData<User>> searchUsers(@Body android.support.v4.util.ArrayMap<String, Object> infoMap,
                                           @Query("page") int page,
                                           @Query("limit") int limit);

    /**
     * 获取推荐
     */
    @GET("user/recommends")
    Observable<ListData<User>> getRecommends();

    /**
     * 获取专区列表
     */
    @GET("common/radio")
    Observable<ListData<HomeRadio>> getRadio();

    /**
     * 举报用户
     */
    @FormUrlEncoded
    @POST("user/report")
    Observable<Data> reportUser(@Field("uid") long userId,
                                @Field("report_reason") String reason,
                                @Field("report_pic") String pic);

    /**
     * 获取谈谈列表
     */
    @GET("user/tantan")
    Observable<ListData<User>> getTantanUsers();

    /******************************************************************************************
     **
     ** Like
     **
     ******************************************************************************************/

    /**
     * 获取喜欢列表
     */
    @GET("user/likes")
    Observable<ListData<User>> getLikedUsers(@Query("type") int type,
                                             @Query("page") int page,
                                             @Query("limit") int limit);

    /**
     * 添加喜欢
     */
    @FormUrlEncoded
    @POST("user/likes")
    Observable<Data> addLike(@Field("like_id") long likeId);

    /**
     * 取消喜欢
     */
    @DELETE("user/likes/{id}")
    Observable<Data> removeLike(@Path("id") long id);

    /******************************************************************************************
     **
     ** Visitor
     **
     ******************************************************************************************/

    /**
     * 获取访客列表
     */
    @GET("user/visitors")
    Observable<ListData<User>> getVisitors(@Query("page") int page,
                                           @Query("limit") int limit);

    /**
     * 增加访客
     */
    @FormUrlEncoded
    @POST("user/visitors")
    Observable<Data> addVisitor(@Field("visitor_id") long visitorId);

    /******************************************************************************************
     **
     ** Block
     **
     ******************************************************************************************/

    /**
     * 获取忽略列表
     */
    @GET("user/blocks")
    Observable<ListData<Block>> getBlocks(@Query("page") int page,
                                          @Query("limit") int limit);

    /**
     * 获取忽略状态
     */
    @GET("user/blocks/{id}")
    Observable<Data<IsBlock>> getBlockStatus(@Path("id") long id);


    /**
     * 忽略用户
     */
    @FormUrlEncoded
    @POST("user/blocks")
    Observable<Data<Block>> addBlock(@Field("block_id") long blockId);

    /**
     * 取消忽略
     */
    @DELETE("user/blocks/{id}")
    Observable<Data> removeBlock(@Path("id") long id);

    /******************************************************************************************
     **
     ** Album
     **
     ******************************************************************************************/

    /**
     * 获取相册（自己）
     */
    @GET("user/albums")
    Observable<ListData<Album>> getOwnAlbums();

    /**
     * 获取相册（别人）
     */
    @GET("user/albums")
    Observable<ListData<Album>> getUserAlbums(@Query("uid") long uid);

    /**
     * 添加相册照片
     */
    @FormUrlEncoded
    @POST("user/albums")
    Observable<Data<Album>> addAlbumPhoto(@Field("photo_url") String url);

    /**
     * 删除相册照片
     */
    @DELETE("user/albums/{id}")
    Observable<Data> deleteAlbum(@Path("id") int id);


    /*************************************************************************************************
     **
     ** NearBy
     **
     *************************************************************************************************/

    /**
     * 获取附近列表
     */
    @GET("user/nearby")
    Observable<ListData<User>> getNearbyUsers(@Query("page") int page,
                                              @Query("limit") int limit);

    /**
     * 兑换余额
     */
    @POST("order/withdraw_cash")
    Observable<Data> withdrawCash(@Body android.support.v4.util.ArrayMap<String, Object> infoMap);

    /**
     * 获取兑换参数
     */
    @GET("order/withdraw_cash")
    Observable<Data> getWithdrawCash();

    /**
     * 获取账户
     */
    @GET("user/account")
    Observable<Data<Account>> getAccount();

    /**
     * 看真相
     */
    @GET("user/truth")
    Observable<Data<Truth>> getTruth();

    /**
     * 获取活动列表
     */
    @GET("activity/activity_list")
    Observable<ListData<Adver>> getActivities();

    /**
     * 随机获取一个人
     */
    @GET("user/next")
    Observable<Data<User>> getNextUser();

    /**
     * 获取点数明细
     */
    @GET("order/point_list")
    Observable<ListData<PointDetails>> getPointDetails(@Query("page") int page,
                                                       @Query("limit") int limit);

    /**
     * 悬赏
     */
    @FormUrlEncoded
    @POST("user/reward")
    Observable<Data> rewardUser(@Field("uid") long userId);
}
