/*
 * Checks the in-app web screen: which URL and token header it loads, and how it handles links the
 * page asks to follow. Links are tested by calling its WebViewClient's shouldOverrideUrlLoading
 * directly. Some links start native screens, a pay link shows a toast and goes back, and point
 * links depend on the user's points. An account update event must reload only web screens that are
 * still open.
 */
package com.drametec.monking.base.module.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.login.RegistActivity;
import com.drametec.monking.base.module.setting.FeedbackActivity;
import com.drametec.monking.base.module.user.PointListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends ServerTest {

    /** Opens the web screen as its callers do and lets its delayed load run; returns its WebView. */
    private static WebView open(Intent intent) {
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // 200 ms of main-looper time covers that delay before the view is handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return a.findViewById(R.id.webview);
    }

    private static WebView open(String url) {
        return open(new Intent().putExtra("webview_url", url));
    }

    /** Follows a link of the page, as a tap on it does. */
    private static void follow(WebView web, String url) {
        // The boolean result is ignored; the tests check what the client did instead, such as a
        // load, a started screen or a toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static Intent next(WebView web) {
        // Returns null when nothing was started, which the withdraw case relies on.
        return shadowOf((Activity) web.getContext()).getNextStartedActivity();
    }

    private static String started(WebView web) {
        return next(web).getComponent().getClassName();
    }

    @Test
    public void openHelpAboutAndAgreement() throws Exception {
        signIn("13900000041", 0);
        WebView help = open(AppUrls.getHelpUserUrl());
        assertEquals(AppUrls.getHelpUserUrl(), shadowOf(help).getLastLoadedUrl());
        // Every page load carries the session token in a token header.
        assertEquals(UserSession.getToken(), shadowOf(help).getLastAdditionalHttpHeaders().get("token"));
        // The page's feedback link opens the native feedback screen.
        follow(help, "app://feedback");
        assertEquals(FeedbackActivity.class.getName(), started(help));

        WebView about = open(AppUrls.getAboutUrl());
        ((Activity) about.getContext()).findViewById(R.id.right_image).performClick();
        // The about page's right button opens a chat with the user whose uid is
        // Constant.SYSTEM_KEFU_UID.
        assertEquals(Constant.SYSTEM_KEFU_UID, ((User) next(about).getSerializableExtra("user")).getUid());

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        regist.findViewById(R.id.protocol).performClick();
        // The agreement link starts the web screen through an intent, which is then opened the
        // same way.
        WebView agreement = open(awaitStarted(regist));
        assertEquals(AppUrls.getUserAgreementUrl(), shadowOf(agreement).getLastLoadedUrl());
    }

    @Test
    public void paymentAddressShowsToastAndGoesBack() throws Exception {
        signIn("13900000042", 1);
        WebView pay = open(AppUrls.getVipIntroUrl());
        follow(pay, AppUrls.getAccountUrl());
        // The account link is loaded inside the same view, with the token, and is not handed to
        // another screen.
        assertEquals(AppUrls.getAccountUrl(), shadowOf(pay).getLastLoadedUrl());
        assertEquals(UserSession.getToken(), shadowOf(pay).getLastAdditionalHttpHeaders().get("token"));
        // The account page's pay link, with the vip page to go back to.
        shadowOf(pay).setCanGoBack(true);
        String payment = "http://iapppay.newpay.com/?transid=1";
        follow(pay, payment);
        assertEquals("此为开发版本，支付地址:" + payment, toast());
        // The pay link is not followed: a toast shows its address, and the view goes back one
        // page, which setCanGoBack made possible.
        assertEquals(1, shadowOf(pay).getGoBackInvocations());
    }

    @Test
    public void pointPageWithdrawNeedsPointsAndOpensRulesAndRecords() throws Exception {
        signIn("13900000043", 1);
        WebView point = open(AppUrls.getPointUrl());
        // The user signed in here has too few points, so the withdraw link only shows a toast and
        // starts no screen.
        follow(point, "https://withdraw");
        assertEquals(point.getContext().getString(R.string.user_point_limit_lower), toast());
        assertNull(next(point));
        follow(point, "https://records");
        assertEquals(PointListActivity.class.getName(), started(point));
        follow(point, "https://rules");
        // The rules link opens another web screen with the rules URL.
        assertEquals(AppUrls.getPointRulesUrl(), next(point).getStringExtra("webview_url"));
    }

    @Test
    public void shareApp() throws Exception {
        long uid = signIn("13900000044", 0);
        WebView share = open(AppUrls.getUserShareUrl());
        ((Activity) share.getContext()).findViewById(R.id.right_image).performClick();
        // The share button starts a chooser; its wrapped intent carries share text that includes
        // the user's uid as agid.
        Intent send = next(share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("share/index.html?agid=" + uid));
    }

    @Test
    public void accountUpdateReloadsOnlyOpenPages() throws Exception {
        signIn("13900000045", 1);
        // This screen is set up and then destroyed before the event is posted, so it must not
        // react to it.
        ActivityController<WebviewActivity> closed = Robolectric.buildActivity(WebviewActivity.class,
                new Intent().putExtra("webview_url", AppUrls.getPointUrl())).setup();
        WebView gone = closed.get().findViewById(R.id.webview);
        closed.pause().stop().destroy();
        WebView point = open(AppUrls.getPointUrl());
        // As a sent gift or a payment announces it.
        com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new AccountUpdateEvent());
        // Idling the main looper runs any delivery queued there before the reloads are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(point).getReloadInvocations());
        // The destroyed screen's view is never reloaded, so the event reaches only pages that are
        // still open.
        assertEquals(0, shadowOf(gone).getReloadInvocations());
    }
}
