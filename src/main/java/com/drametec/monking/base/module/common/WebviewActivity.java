/*
 * Hosts a WebView for the URL passed in the intent. Session, channel and device headers are sent
 * with the first load and with later loads to the same host. Every link click goes through
 * shouldOverrideUrlLoading, where certain URL prefixes open native screens, share the app or run a
 * point-withdrawal check, and all other links load in place. The header shows a loading text until
 * progress reaches 99 and then the page title; a load error hides the WebView behind an empty
 * view. An AccountUpdateEvent subscription reloads the page and is released in onDestroy.
 */
package com.drametec.monking.base.module.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.ChannelInfo;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.chat.ChatActivity;
import com.drametec.monking.base.module.setting.FeedbackActivity;
import com.drametec.monking.base.module.user.PointListActivity;
import com.drametec.monking.base.module.user.PointWithdrawActivity;
import com.drametec.monking.base.view.EmptyView;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class WebviewActivity extends BaseActivity {

    protected WebView webView;
    private EmptyView emptyView;

    /**
     * Filled once in onCreate from the session values of that moment and reused for every
     * same-host load.
     */
    private android.support.v4.util.ArrayMap<String,String> headers;
    private String url;
    /**
     * The title from the intent; it is shown only after a load error, since page loads replace it
     * with the page's own title.
     */
    private String title;

    private CompositeSubscription subscriptions;

    private WebChromeClient chromeClient = new WebChromeClient(){

        // Holds the last title the page reported, so onProgressChanged can show it once loading
        // ends.
        private String pageTitle;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            pageTitle = title;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: progress 50 shows the loading text, while 99 or 100 shows whatever title
            // the page last reported.
            if(newProgress<99){
                header.setTitle(getResources().getString(R.string.list_start_load));
            }
            else{
                header.setTitle(pageTitle);
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogLess.$d("shouldOverrideUrlLoading-url:"+url);

            // A URL with this prefix is shown in a toast, and the view steps back one page instead
            // of opening it.
            if(url.startsWith("http://iapppay.newpay.com/?transid=")){
                showPayAddress(url);
                webView.goBack();
            }
            else if(url.startsWith("app://feedback")) {

                Intent intent = new Intent(WebviewActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
            else if(url.endsWith("/m/vip_intro.html")) {

                // new web activity
                Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
                // This intro page opens in a new instance of this activity rather than replacing
                // the current page.
                intent.putExtra("webview_url", url);

                startActivity(intent);
            }
            else if(url.startsWith("https://withdraw")){

                // for custom url action
                float point = UserSession.getAccountInfo().getPoint();
                if(UserSession.getUser().is_vip()){

                    if(point<100.0f){
                        showToast(getString(R.string.user_point_limit_vip_lower));
                    }
                    else{
                        Intent intent = new Intent(WebviewActivity.this, PointWithdrawActivity.class);
                        startActivity(intent);

                    }
                }
                else{
                    if(point<300.0f){
                        showToast(getString(R.string.user_point_limit_lower));
                    }
                    else{
                        Intent intent = new Intent(WebviewActivity.this, PointWithdrawActivity.class);
                        startActivity(intent);

                    }
                }
            }
            else if(url.startsWith("https://rules")){

                // new web activity
                Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
                intent.putExtra("webview_url", AppUrls.getPointRulesUrl());

                startActivity(intent);
            }
            else if(url.startsWith("https://records")){

                Intent intent = new Intent(WebviewActivity.this, PointListActivity.class);
                startActivity(intent);
            }
            else if(url.startsWith("https://action")){

                // share
                shareApp();
            }
            else if(isSameHost(url)){
                // Links on the same host as the starting URL get the session headers again; links
                // to other hosts load without them.
                view.loadUrl(url, headers);
            }
            else{
                view.loadUrl(url);
            }
            // Always returns true, so the WebView never navigates on its own; every branch above
            // decides what happens.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On any reported load error, the page is replaced by the empty view showing the load
            // error text.
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // After 200 ms, puts the intent title back in place of the loading text.
            header.postDelayed(new Runnable() {
                @Override
                public void run() {
                    header.setTitle(title);
                }
            }, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        setupViews();

        // Must exist before registerAccountUpdate adds to it; onDestroy unsubscribes everything it
        // holds.
        subscriptions = new CompositeSubscription();

        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");

        setHeaderTitle(R.string.title_activity_webview_loading, true);

        registerAccountUpdate();

        //add user info share
        if(!TextUtils.isEmpty(url) && url.equals(AppUrls.getUserShareUrl())){

            header.setRightImage(R.drawable.app_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApp();
                }
            });
        }

        //add system kefu
        if(!TextUtils.isEmpty(url) && url.equals(AppUrls.getAboutUrl()) &&
                UserSession.getUser() != null &&
                UserSession.getUser().getUid() != Constant.SYSTEM_KEFU_UID){

            header.setRightImage(R.drawable.app_kefu, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any exception while building the chat target or starting the chat is printed
                    // and ignored, so the tap does nothing visible.
                    try {

                        User toUser = new User();
                        toUser.setNickname(getString(R.string.chat_kefu_help));
                        toUser.setUid(Constant.SYSTEM_KEFU_UID);

                        toUser.setAvatar(AppUrls.getAvatarUrl());
                        toUser.setGender(Constant.GENDER_FEMALE);

                        Intent intent = new Intent(WebviewActivity.this, ChatActivity.class);

                        Bundle args = new Bundle();
                        args.putSerializable("user", toUser);

                        intent.putExtras(args);

                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        emptyView = ViewLess.$(this, R.id.emptyview);
        emptyView.setEmptyText(getString(R.string.common_load_error));

        webView = ViewLess.$(this, R.id.webview);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        // Wide viewport, JavaScript and the default cache mode apply to every page loaded in this
        // view.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        headers = new android.support.v4.util.ArrayMap<>();
        headers.put("token", UserSession.getToken());
        // The numeric user id is joined with an empty string because header values must be
        // strings.
        headers.put("userid", UserSession.getUserId() + ""); //must be string
        headers.put("channel", ChannelInfo.getChannel());
        headers.put("Custom-Agent", ChannelInfo.getCustomAgent());
        headers.put("Application-Id", "YOUR_APPLICATION_ID");
        headers.put("device","0");

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url, headers);
            }
        }, 100);
    }

    /**
     * Compares the hosts of the starting URL and the target without regard to case; for example,
     * hosts "Web.Host" and "web.host" match, while a target with no host never matches.
     */
    private boolean isSameHost(String target){
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(target)){
            return false;
        }
        String baseHost = Uri.parse(url).getHost();
        String targetHost = Uri.parse(target).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
    }

    protected void showPayAddress(String address){
        showToast("此为开发版本，支付地址:"+address);
    }

    private void registerAccountUpdate(){
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(AccountUpdateEvent.class, new Action1<AccountUpdateEvent>() {
            @Override
            public void call(AccountUpdateEvent accountUpdateEvent) {
                handleAccountUpdate(accountUpdateEvent);
            }

            public void handleAccountUpdate(AccountUpdateEvent accountUpdateEvent){
                // Reloads the current page when account data changes.
                webView.reload();
            }
        }));
    }

    private void shareApp(){
        // The share SDK is initialised on every share before the share dialog is built.
        ShareSDK.initSDK(WebviewActivity.this);
        OnekeyShare shareUtil = new OnekeyShare();
        shareUtil.setTheme(OnekeyShareTheme.CLASSIC);
        shareUtil.setDialogMode();
        shareUtil.disableSSOWhenAuthorize();
        shareUtil.setTitle("强烈推荐");
        shareUtil.setTitleUrl(AppUrls.getShareUrl());
        shareUtil.setText(getString(R.string.app_name)+"，"+
                getString(R.string.common_app_info) + "！" + " " + AppUrls.getShareUrl());
        shareUtil.setImageUrl(AppUrls.getLogoUrl());
        shareUtil.setUrl(AppUrls.getShareUrl());
        shareUtil.show(WebviewActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and leaves the activity only when there is nothing to
        // go back to.
        if(webView.canGoBack()){
            webView.goBack();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the account-update subscription so it stops reloading this WebView once the
        // activity is gone.
        subscriptions.unsubscribe();
    }
}
