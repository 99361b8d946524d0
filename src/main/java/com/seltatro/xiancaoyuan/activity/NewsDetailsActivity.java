/*
 * Shows one news item in a WebView loaded from the news page URL with the item's id, hiding a
 * loading indicator once the page reports full progress. Links clicked inside the page open in the
 * same WebView. The share button sets up the Umeng social service with QQ, WeChat, WeChat circle,
 * SMS and email handlers, and gives each content type the same title, link and image before
 * opening the share panel.
 */
package com.seltatro.xiancaoyuan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.bean.NewsListInfo;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.widget.LoadingProgress;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

public class NewsDetailsActivity extends BaseActivity {

	private WebView webview;
	private NewsListInfo info;
	private LoadingProgress loading;
	private TitleBarView titleBar;
	private Button share;	
	private UMSocialService mController;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsdetails);
		
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		
		titleBar = (TitleBarView) findViewById(R.id.detailsTitleBar);
		titleBar.setBackButton(true);
		titleBar.setTitleText("详情");
		loading = (LoadingProgress) findViewById(R.id.loading_pregress);
		share = (Button) findViewById(R.id.share);
		// The extra under key id holds the whole NewsListInfo, not just an id; a missing extra
		// makes the getId call below throw.
		info = (NewsListInfo) getIntent().getSerializableExtra("id");	
		String id = info.getId();
		
		webview = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		// JavaScript and file access are both enabled for the loaded page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		
		// Same address the share content links to, so shared and shown pages match.
		webview.loadUrl(URLS.NEWS_VIEW + "?id=" + id);
		webview.setWebViewClient(new webViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The indicator is only cleared at 100; a load that stalls below that leaves it
				// showing.
				if (newProgress == 100) {
					loading.loadingSuccess();
				}
			}
		});		
		
		share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				shareInfo();
			}
		});
	}
	private void shareInfo() {
		// Text plus link, e.g. title "T" and id "7" give "T " followed by NEWS_VIEW and "?id=7".
		String content = info.getTitle()+" "+URLS.NEWS_VIEW + "?id=" + info.getId();
		// The item's image path is appended directly to HOST to form a full URL.
		String imageUrl=URLS.HOST+info.getImg();
		Log.i("tag", "url---->"+content+",,,"+imageUrl);
		// Order in which QQ, Sina and QZone appear in the share panel.
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ,	
				SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		// Handlers are created and added on every share tap, not once per screen.
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(info.getTitle());
		qqShareContent.setShareImage(new UMImage(this, imageUrl));
		qqShareContent.setTargetUrl(URLS.NEWS_VIEW + "?id=" + info.getId());
		// Each platform-specific content type is set in turn so QQ, WeChat and circle each get
		// their own title, link and image.
		mController.setShareMedia(qqShareContent);		
		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		// A second WeChat handler marked for circle sharing, separate from the plain WeChat one
		// above.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(info.getTitle());
		weixinContent.setTargetUrl(URLS.NEWS_VIEW + "?id=" + info.getId());
		weixinContent.setShareImage(new UMImage(this, imageUrl));
		mController.setShareMedia(weixinContent);
				
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(info.getTitle());
		circleMedia.setShareImage(new UMImage(this, imageUrl));
		circleMedia.setTargetUrl(URLS.NEWS_VIEW + "?id=" + info.getId());
		mController.setShareMedia(circleMedia);
		
		// Plain text for platforms without their own content object, such as SMS and email.
		mController.setShareContent(content);
		mController.openShare(this, false);
	}	
	/**
	 * Returning true after loading the URL itself keeps every navigation inside this WebView
	 * instead of handing it to another app.
	 */
	private class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
