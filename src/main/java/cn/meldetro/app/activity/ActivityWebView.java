/*
 * Shows the user agreement in a WebView with JavaScript and zoom turned off, and the top bar's
 * right image button reloads the page.
 */
package cn.meldetro.app.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.widget.CommonTopView;

/**
 * 网页加载页面，显示用户协议及隐私条款
 */
public class ActivityWebView extends MCBaseActivity
{

	private WebView webView;
	private WebSettings settings;
	private CommonTopView commonTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initTopView();
	}
	
	 public void initTopView()
	 {
	 	commonTopView = (CommonTopView) findViewById(R.id.activity_webview_title);
	 	commonTopView.setTitle("用户协议");
	 	commonTopView.setGoBackVisible(true);
	 	commonTopView.setGoBackClick(true);
	 	commonTopView.setRightImageResource(R.drawable.reload_button);
	 	commonTopView.setRightImageButtonClick(true);
	 }
	 
	 /**
	  * Overrides the base class's right-button hook, which setRightImageButtonClick enables in
	  * initTopView; it uses webView, so initViews must have set it before any click.
	  */
	 @Override
	protected void rightImgBtnClick() {
		webView.reload();
	 }
	
	@Override
	public void initViews()
	{
		webView = (WebView) findViewById(R.id.web_agree_content_wv);
		settings = webView.getSettings();
		settings.setJavaScriptEnabled(false);// 禁止页面访问JavaScript(安全性考虑)
		settings.setSupportZoom(false);// 设置页面是否可以缩放
		settings.setBuiltInZoomControls(false);// 是否显示内置缩放控件
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setDefaultFontSize(60);
		/**
		 * 关于本地缓存
		 */
		settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存策略
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// The database and app caches share one folder under the app's private files directory,
		// for example <filesDir>/webcache.
		String cachePath = (this.getFilesDir().getAbsolutePath()) + "/webcache";
		settings.setDatabasePath(cachePath);
		settings.setAppCachePath(cachePath);
		settings.setAppCacheEnabled(true);
		webView.loadUrl("http://m.cardapp.example/privacy2.html");// 加载url
	}

	@Override
	public void initData()
	{
		
	}

}
