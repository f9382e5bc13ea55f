/*
 * A singleton front for the gift endpoints. Each method builds a GiftApi proxy from
 * RetrofitFactory.create() and returns its Observable. Only the gift list goes through
 * CachedFetcher, under the key shop_gift_list with Constant.TIME_ONE_HOUR. The request is issued
 * when the caller subscribes.
 */
package com.drametec.monking.base.repository;

import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.model.Gift;
import com.drametec.monking.base.model.GiftTrade;
import com.drametec.monking.base.repository.http.CachedFetcher;
import com.drametec.monking.base.repository.http.RetrofitFactory;
import com.drametec.monking.base.repository.api.GiftApi;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;

import retrofit2.Retrofit;
import rx.Observable;

public class GiftRepository {

    private static volatile GiftRepository instance = null;

    private GiftRepository() {
    }

    /**
     * The volatile field and the second null check inside the lock make racing first calls share
     * one instance; later calls skip the lock.
     */
    public static GiftRepository getInstance() {
        if (instance == null) {
            synchronized (GiftRepository.class) {
                if (instance == null) {
                    instance = new GiftRepository();
                }
            }
        }
        return instance;
    }

    public Observable<ListData<Gift>> getGiftList() {
        Retrofit retrofit = RetrofitFactory.create();
        GiftApi api = retrofit.create(GiftApi.class);

        Observable<ListData<Gift>> networkObservable = api.getGifts();
        // The anonymous TypeToken subclass keeps the full ListData<Gift> generic type past
        // erasure, so CachedFetcher receives a complete Type.
        com.google.gson.reflect.TypeToken<ListData<Gift>> typeToken = new com.google.gson.reflect.TypeToken<ListData<Gift>>() {
        };

        return CachedFetcher.fetchWithCache("shop_gift_list", Constant.TIME_ONE_HOUR, networkObservable, false, typeToken.getType());
    }

    public Observable<ListData<GiftTrade>> getGiftTrades(int type, long userId, int page, int size) {
        Retrofit retrofit = RetrofitFactory.create();
        GiftApi api = retrofit.create(GiftApi.class);

        // type, userId, page and size are forwarded unchanged, with no caching.
        return api.getUserGifts(type, userId, page, size);
    }

    /**
     * num and receiverId are forwarded as given, with no range check here.
     */
    public Observable<Data<GiftTrade>> giveGift(int num, int giftId, long receiverId) {
        Retrofit retrofit = RetrofitFactory.create();
        GiftApi api = retrofit.create(GiftApi.class);

        return api.giveGift(num, giftId, receiverId);
    }
}
