package com.drametec.monking.base.repository.api;

import com.drametec.monking.base.model.Dictionary;
import com.drametec.monking.base.model.Qiniu;
import com.drametec.monking.base.model.Update;
import com.drametec.monking.base.repository.json.Data;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 通用服务
 */
public interface CommonApi {

    /**
     * 获取字典数据
     */
    @GET("common/dictionary")
    Observable<Data<Dictionary>> getDictionary();

    /**
     * 检测短信验证码是否正确
     */
    @FormUrlEncoded
    @POST("common/captcha_verify")
    Observable<Data> verifyCaptcha(@Field("phone") String phone,
                                   @Field("captcha") String captcha);

    /**
     * 七牛
     */
    @GET("common/qiniu_token")
    Observable<Data<Qiniu>> getQiniuToken(@Query("state") int state);

    /**
     * 获取http服务器版本信息
     */
    @GET("common/version?type=1")
    Observable<Data<Update>> getVersion();

    /**
     * 提交反馈和举报
     */
    @FormUrlEncoded
    @POST("common/feedback")
    Observable<Data> submitFeedback(@Field("reason") String reason,
                                    @Field("image") String image);
}
