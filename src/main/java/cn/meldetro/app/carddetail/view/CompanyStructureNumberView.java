/*
 * Shows counts of contacts, departments, areas and context for the card's company, read from a
 * local table. When DateUtils.checkIsNextDay says so, it also asks the server for fresh data,
 * saves it and reads the table again. Every read is passed through a Handler, which fills the
 * counts or hides the view and reports to the callback through closeSpiltView. setCallback must be
 * called before setDataSource, because each path uses the callback without a null check. Clicking
 * the counts opens ActivityCompanyStructure when the network is available.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.companystructure.ActivityCompanyStructure;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtCompanyStructure;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.utils.DateUtils;

public class CompanyStructureNumberView extends LinearLayout implements
		OnClickListener {

	/**
	 * Used without a null check in setDataSource and the handler.
	 */
	private CompanyStructureViewCallBack mCallBack;

	private ModCard mCard;

	private View mLayout = null;
	private LayoutInflater mInflater;
	private Context mContext = null;

	private LinearLayout mLinearLayout;
	private TextView mFindContactsNumber;
	private TextView mFindDepartmentNumber;
	private TextView mFindAreaNumber;
	private TextView mFindContextNumber;
	private ProgressBar mProgressBar;
	/**
	 * Both constructors cast the context, so this view only works inside an MCBaseActivity.
	 */
	private MCBaseActivity mActivity;

	/**
	 * Built without a Looper argument, so it handles messages on the thread that created the view.
	 * Updates from the HTTP callback therefore reach the widgets through it.
	 */
	Handler CompanyStructureHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A row was found. A contacts value that is missing or not a number counts as 0 and
			// hides the view. For example, "12" shows 12, with an empty department shown as "0",
			// while "0" or "abc" hides everything.
			case 1:
				Bundle bundle = msg.getData();
				int contactsNumber = 0;
				try {
					contactsNumber = Integer.parseInt(bundle
							.getString("contacts"));
				} catch (Throwable e) {

				}
				if (contactsNumber > 0) {
					mFindContactsNumber
							.setText(bundle.getString("contacts"));
					if (!TextUtils.isEmpty(bundle.getString("department"))) {
						mFindDepartmentNumber.setText(bundle
								.getString("department"));
					} else {
						mFindDepartmentNumber.setText("0");
					}
					if (!TextUtils.isEmpty(bundle.getString("area"))) {
						mFindAreaNumber.setText(bundle.getString("area"));
					} else {
						mFindAreaNumber.setText("0");
					}
					if (!TextUtils.isEmpty(bundle.getString("context"))) {
						mFindContextNumber.setText(bundle.getString("context"));
					} else {
						mFindContextNumber.setText("0");
					}
					mLayout.setVisibility(View.VISIBLE);
					mCallBack.closeSpiltView(true);
				} else {
					mLayout.setVisibility(View.GONE);
					mCallBack.closeSpiltView(false);
				}
				mProgressBar.setVisibility(View.GONE);
				break;
			// No row for this company: the view is hidden and the callback told it is not shown.
			case 2:
				mLayout.setVisibility(View.GONE);
				mCallBack.closeSpiltView(false);
				mProgressBar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public CompanyStructureNumberView(Context context) {
		super(context);
		mContext = context;
		mActivity = (MCBaseActivity) context;
		initView(context);
	}

	public CompanyStructureNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (MCBaseActivity) context;
		mContext = context;
		initView(context);
	}

	/**
	 * Inflating with attachToRoot true returns this view itself, so hiding mLayout hides the whole
	 * component.
	 */
	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		mLayout = mInflater.inflate(
				R.layout.view_card_detail_company_structure_number_ll, this,
				true);
		mProgressBar = (ProgressBar) mLayout
				.findViewById(R.id.carddetail_company_structure_loading);
		mLinearLayout = (LinearLayout) mLayout
				.findViewById(R.id.view_card_detail_company_structure_number);
		mFindContactsNumber = (TextView) mLayout
				.findViewById(R.id.carddetail_company_structure_find_contacts_number_tv);
		mFindDepartmentNumber = (TextView) mLayout
				.findViewById(R.id.carddetail_company_structure_find_department_number_tv);
		mFindAreaNumber = (TextView) mLayout
				.findViewById(R.id.carddetail_company_structure_find_area_number_tv);
		mFindContextNumber = (TextView) mLayout
				.findViewById(R.id.carddetail_company_structure_find_context_number_tv);
		mLinearLayout.setOnClickListener(this);
	}

	/**
	 * An empty company name skips both the database and the network.
	 */
	public void setDataSource(final ModCard card) {
		this.mCard = card;
		if (!TextUtils.isEmpty(card.coname)) {
			boolean isNextDay = DateUtils.checkIsNextDay(card.coname,
					(MCBaseActivity) mContext, System.currentTimeMillis());

			// The cached row is shown at once; the response is saved and read again whatever code
			// or info comes back.
			if (isNextDay) {
				getLocalDB();
				mActivity.mcApp.httpUtil.requestCompanyStructure(card.coname,
						"2", new SameExecute.HttpBack<RtCompanyStructure>() {

							@Override
							public void onHttpBack(RtCompanyStructure rt,
									int code, String info) {
								mActivity.mcApp.localDB.saveCompanyStructure(
										card.coname, rt);
								getLocalDB();
							}
						});
			} else {
				// runOnUiThread runs at once when already on the UI thread, so the read happens
				// before this call returns.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getLocalDB();
					}
				});

			}
		} else {
			mLayout.setVisibility(View.GONE);
			mCallBack.closeSpiltView(false);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void setCallback(CompanyStructureViewCallBack callback) {
		this.mCallBack = callback;
	}

	/**
	 * Only the first matching row is used; each read ends with exactly one message, 1 or 2.
	 */
	private void getLocalDB() {
		DataItemResult dataResult = getCompanyStructure();
		if (dataResult.getDataCount() > 0) {
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("contacts", dataResult.getItem(0).getString(
					"contacts"));
			bundle.putString("department", dataResult.getItem(0).getString(
					"department"));
			bundle.putString("area", dataResult.getItem(0).getString("area"));
			bundle.putString("context", dataResult.getItem(0).getString(
					"context"));
			msg.setData(bundle);
			CompanyStructureHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 2;
			CompanyStructureHandler.sendMessage(msg);
		}
	}

	/**
	 * The company name is placed directly inside a quoted SQL literal against the local table.
	 */
	private DataItemResult getCompanyStructure() {
		DataItemResult dataResult = new DataItemResult();
		StringBuffer sbsql = new StringBuffer();
		// escape single quotes so the company name stays inside the SQL literal
		sbsql.append(""
				+ "SELECT * FROM [ModCompanyStructure] where [companyname]='"
				+ String.valueOf(mCard.coname).replace("'", "''") + "';");
		dataResult = ((MCBaseActivity) mContext).mcApp.localDB
				.getResult(sbsql.toString());
		return dataResult;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.view_card_detail_company_structure_number:
			if (UsefulApi.checkNetworkState(mContext)) {
				Intent i = new Intent(mContext, ActivityCompanyStructure.class);
				Bundle bundle = new Bundle();
				bundle.putString("coname", mCard.coname);
				// "num" is the number of matching rows, not the contacts count shown in the view.
				bundle.putInt("num", getCompanyStructure().getDataCount());
				i.putExtras(bundle);
				mContext.startActivity(i);
			}

			break;
		}
	}

	public interface CompanyStructureViewCallBack {
		public void closeSpiltView(boolean isClose);
	}
}
