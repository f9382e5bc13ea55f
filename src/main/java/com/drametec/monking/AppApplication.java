/*
 * Configures the application process: it fills the build-info fields, stores a start-fragment
 * switch, sets up the Qupai video recorder with fixed recording options, and starts TongKit with
 * an SdkBridge. It extends HXApplication and does its work only through that class's hooks
 * preCreated, onCreate and postCreated, plus Android's attachBaseContext. Each step therefore runs
 * at whatever point the base class calls its hook. It also turns off leak watching and hands the
 * base class a fixed app id and key string.
 */
package com.drametec.monking;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;

import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.drametec.monking.sdk.SdkBridge;
import com.drametec.monking.base.config.AppSetting;
import com.drametec.monking.base.config.SwitchBuilder;
import com.drametec.monking.base.config.AppBuildInfo;
import com.drametec.monking.base.module.video.Contant;
import com.drametec.monking.im.hx.HXApplication;
import com.squareup.leakcanary.RefWatcher;
import com.tongkit.sdk.TongKit;

@Keep
public class AppApplication extends HXApplication {

    @Override
    protected void preCreated() {
        // The parent's preCreated runs first, so the build-info values set below replace any that
        // it assigns.
        super.preCreated();
        AppBuildInfo.debugMode = false;
        AppBuildInfo.channelName = "release";
        AppBuildInfo.umengChannel = "slow";
        AppBuildInfo.versionCode = 48;
        AppBuildInfo.versionName = "V2.0.3";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The switch set is stored globally in AppSetting, with START_FRAGMENT as the
        // start-fragment choice.
        AppSetting.setSwitchBuilder(
                new SwitchBuilder().startFragment(SwitchBuilder.START_FRAGMENT)
                        .build());

        //  初始化 Qupai 视频录制
        initQupaiSetting();
    }

    @Override
    protected void postCreated() {
        super.postCreated();
        TongKit.with(this, new SdkBridge())
                .start();
    }

    /**
     * Qupai 视频录制的设置
     */
    private void initQupaiSetting() {
        // The service is fetched first and only used at the end; every options object below must
        // be built before initRecord takes them together.
        QupaiService qupaiService = QupaiManager.getQupaiService(this);
        UISettings mUiSettings = new UISettings() {


            @Override
            public boolean hasEditor() {
                return false;
            }

            @Override
            public boolean hasImporter() {
                return false;
            }

            @Override
            public boolean hasGuide() {
                return false;
            }
        };

        //录制码率
        MovieExportOptions movieOptions = new MovieExportOptions.Builder()
                .setVideoBitrate(Contant.DEFAULT_BITRATE)
                .configureMuxer("movflags", "+faststart")
                .build();

        //录制拍摄尺寸
        ProjectOptions projectOptions = new ProjectOptions.Builder()
                .setVideoSize(480, 480)
                .setVideoFrameRate(30)
                .setDurationRange(Contant.DEFAULT_MIN_DURATION_LIMIT, Contant.DEFAULT_DURATION_LIMIT)
                .get();

        //生成缩略图的张数
        ThumbnailExportOptions thumbnailOptions = new ThumbnailExportOptions.Builder()
                .setCount(1)
                .get();

        // Bundles the watermark, camera, beauty level 80 with skin smoothing on, and the export
        // options built above into one session description for the recorder.
        VideoSessionCreateInfo creator = new VideoSessionCreateInfo.Builder()
                .setWaterMarkPath(Contant.WATER_MARK_PATH)
                .setWaterMarkPosition(1)
                .setCameraFacing(1)
                .setBeautyProgress(80)             //美颜度
                .setBeautySkinOn(true)
                .setMovieExportOptions(movieOptions)
                .setThumbnailExportOptions(thumbnailOptions)
                .build();

        // Recording is configured once at startup with the session, the 480x480, 30 fps project
        // and the UI settings, which declare no editor, importer or guide.
        qupaiService.initRecord(creator, projectOptions, mUiSettings);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate and the other hooks, so classes from
        // secondary dex files can load when those hooks run.
        MultiDex.install(this);
    }

    /**
     * 关闭内存泄漏监测
     *
     * @return RefWatcher.DISABLED
     */
    @Override
    protected RefWatcher installLeakCanary() {
        // Returning DISABLED switches leak detection off for this build.
        return RefWatcher.DISABLED;
    }

    @Override
    protected String getXiaomiAppId() {
        // Fixed strings are returned for both the id here and the key below; the base class reads
        // them through these overrides.
        return "YOUR_XIAOMI_APP_ID";
    }

    @Override
    protected String getXiaomiAppKey() {
        return "YOUR_XIAOMI_APP_KEY";
    }

}
