/*
 * Shows a web page named by the Intent in a JavaScript-enabled WebView, with a progress dialog
 * over it until loading reaches 100. The title bar shows either the page's own title or fixed
 * company-detail text, chosen by the titleType extra. When the RIGHT_BTN extra is present, a
 * top-bar button opens an email chooser whose text has its placeholders filled from the
 * COMPANYNAME and CID extras. A refresh menu item reloads the stored url.
 */
package cn.meldetro.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.widget.CommonTopView;

/**
 * TITLE and COMPANY are the accepted values of the TITLETYPE extra.
 */
@SuppressLint("SetJavaScriptEnabled") public class ActivityCommonWeb extends MCBaseActivity {
	public static final int TITLE = 0;
	public static final int COMPANY = 1;
	
	/**
	 * Intent extra keys: initData reads TITLETYPE, URL and RIGHT_BTN, and the right-button click
	 * reads COMPANYNAME and CID.
	 */
	public static final String TITLETYPE = "titleType";
	public static final String URL = "URL";
	public static final String RIGHT_BTN = "rightBtn";

	public static final String COMPANYNAME = "companyname";
	public static final String CID = "cid";
	
	private CommonTopView mCommonTopView;
	private TextView titleBtn;
	private TextView titleTV;
	private WebView webWV;
	private ProgressDialog progressDialog;
	private String url;
	private String rightBtnText;
	
	/**
	 * Recipient URI for the ACTION_SENDTO intent built when the right button is tapped.
	 */
	private String mailto = "mailto:bizreport@cardapp.example";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_web_ll);
	}
	
	@Override public void initViews() {
		webWV = (WebView)findViewById(R.id.common_web_wv);
		mCommonTopView = (CommonTopView)findViewById(R.id.card_detail_common_web_topView);
		// initData writes to titleTV and titleBtn, so it relies on these fields being set here.
		titleTV = mCommonTopView.getAppTitle();
		titleBtn = mCommonTopView.getForgetPsdButton();
	}

	@Override
	public void initData() {
		// A missing extra falls back to TITLE, so the page's own title is shown.
		int titleType = getIntent().getIntExtra(TITLETYPE, TITLE);
		// The chrome client below dismisses this dialog through the field once progress reaches
		// 100.
		progressDialog = showProgressDialog(null, R.string.please_wait, true, true, null);
		webWV.getSettings().setJavaScriptEnabled(true);
		webWV.requestFocusFromTouch();
		webWV.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The title is rewritten on every progress callback, so in TITLE mode it tracks
				// the page title as soon as the page reports one.
				switch(titleType) {
				case TITLE:
					titleTV.setText(view.getTitle());
					break;
				case COMPANY:
					titleTV.setText(R.string.company_detail);
					break;
				}
				// Only the final callback dismisses the dialog; an intermediate value such as 40
				// leaves it showing.
				if(newProgress == 100) progressDialog.dismiss();
				// 当进度达到100加载完毕的时候
				super.onProgressChanged(view, newProgress);
			}
		});
		webWV.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With no URL extra nothing is loaded here, and the refresh item also does nothing.
		url = getIntent().getStringExtra(URL);
		if(url != null) webWV.loadUrl(url);
		rightBtnText = getIntent().getStringExtra(RIGHT_BTN);
		// Without this extra the button keeps whatever visibility the layout gives it.
		if(rightBtnText != null){
			titleBtn.setVisibility(View.VISIBLE);
			titleBtn.setText(rightBtnText);
			titleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse(mailto);
					String content = getResources().getString(R.string.more_company_info);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					// Both COMPANYNAME and CID extras must be present, because String.replace
					// throws NullPointerException when the replacement is null.
					it.putExtra(Intent.EXTRA_TEXT, content.replace("[公司名]", getIntent().getStringExtra(COMPANYNAME)).replace("[名片ID]", getIntent().getStringExtra(CID)));
					LogUtil.print("GA", content.replace("[公司名]", getIntent().getStringExtra(COMPANYNAME)));
					startActivity(Intent.createChooser(it, "Send to...."));
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_refresh_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.common_refresh:
			if(url != null){
				// Each refresh shows a new dialog and stores it in the field, so the chrome client
				// dismisses the latest one.
				progressDialog = showProgressDialog(null, R.string.please_wait, true, true, null);
				webWV.loadUrl(url);
			}
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}
}
