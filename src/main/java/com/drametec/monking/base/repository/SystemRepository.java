/*
 * A singleton front for the shared endpoints: dictionary, the state-based token call, version
 * check, feedback and captcha verification. Each call builds a CommonApi proxy from
 * RetrofitFactory.create(). The dictionary and version calls go through CachedFetcher, each with
 * its own key, age value and Gson Type; the other calls return the API Observable directly.
 */
package com.drametec.monking.base.repository;

import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.model.Dictionary;
import com.drametec.monking.base.model.Qiniu;
import com.drametec.monking.base.model.Update;
import com.drametec.monking.base.repository.http.CachedFetcher;
import com.drametec.monking.base.repository.http.RetrofitFactory;
import com.drametec.monking.base.repository.api.CommonApi;
import com.drametec.monking.base.repository.json.Data;

import retrofit2.Retrofit;
import rx.Observable;

public class SystemRepository {

    private static volatile SystemRepository instance = null;

    private SystemRepository() {
    }

    /**
     * Double-checked locking on the volatile instance, so only one instance is published even when
     * first calls race.
     */
    public static SystemRepository getInstance() {
        if (instance == null) {
            synchronized (SystemRepository.class) {
                if (instance == null) {
                    instance = new SystemRepository();
                }
            }
        }
        return instance;
    }

    public Observable<Data<Dictionary>> getDictionary() {
        Retrofit retrofit = RetrofitFactory.create();
        CommonApi api = retrofit.create(CommonApi.class);

        Observable<Data<Dictionary>> networkObservable = api.getDictionary();
        // The TypeToken subclass keeps Data<Dictionary> intact past erasure; CachedFetcher
        // receives it with the key dictionary.
        com.google.gson.reflect.TypeToken<Data<Dictionary>> typeToken = new com.google.gson.reflect.TypeToken<Data<Dictionary>>() {
        };

        return CachedFetcher.fetchWithCache("dictionary", Constant.TIME_ONE_HOUR, networkObservable, false, typeToken.getType());
    }

    public Observable<Data<Qiniu>> getQiniuToken(int state) {
        Retrofit retrofit = RetrofitFactory.create();
        CommonApi commonApi = retrofit.create(CommonApi.class);

        // state is forwarded as given, with no caching.
        return commonApi.getQiniuToken(state);
    }

    public Observable<Data<Update>> checkUpdate() {
        Retrofit retrofit = RetrofitFactory.create();
        CommonApi api = retrofit.create(CommonApi.class);

        Observable<Data<Update>> networkObservable = api.getVersion();
        com.google.gson.reflect.TypeToken<Data<Update>> typeToken = new com.google.gson.reflect.TypeToken<Data<Update>>() {
        };

        // Passes 5000 in the age slot where getDictionary passes Constant.TIME_ONE_HOUR, and uses
        // its own key, check_update.
        return CachedFetcher.fetchWithCache("check_update", 5000l, networkObservable, false, typeToken.getType());
    }

    public Observable<Data> submitFeedback(String reason, String image) {
        Retrofit retrofit = RetrofitFactory.create();
        CommonApi commonApi = retrofit.create(CommonApi.class);

        return commonApi.submitFeedback(reason, image);
    }

    public Observable<Data> verifyCaptcha(String phone, String captcha) {
        Retrofit retrofit = RetrofitFactory.create();
        CommonApi commonApi = retrofit.create(CommonApi.class);

        // phone and captcha are forwarded unchanged; this layer does no format checks.
        return commonApi.verifyCaptcha(phone, captcha);
    }
}
