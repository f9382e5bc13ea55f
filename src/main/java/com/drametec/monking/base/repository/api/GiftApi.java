package com.drametec.monking.base.repository.api;

import com.drametec.monking.base.model.Gift;
import com.drametec.monking.base.model.GiftTrade;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 礼物相关服务
 */
public interface GiftApi {

    /**
     * 获取可赠送礼物列表
     */
    @GET("shop/gifts")
    Observable<ListData<Gift>> getGifts();

    /**
     * 赠送礼物
     */
    @FormUrlEncoded
    @POST("shop/gift_give")
    Observable<Data<GiftTrade>> giveGift(@Field("num") int num,
                                         @Field("gift_id") int giftId,
                                         @Field("receiver_id") long receiverId);

    /**
     * 获取礼物记录
     */
    @GET("user/gifts")
    Observable<ListData<GiftTrade>> getUserGifts(@Query("state") int type,
                                                 @Query("uid") long userId,
                                                 @Query("page") int page,
                                                 @Query("limit") int limit);
}
