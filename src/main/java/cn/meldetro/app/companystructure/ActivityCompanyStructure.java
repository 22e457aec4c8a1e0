/*
 * Shows how a company's staff are spread across departments, areas and job levels, and where staff
 * came from and went to. initData requests the structure for the "coname" extra. On success it
 * stores the response's rank data in mRank and opens the first tab; on failure it shows the empty
 * layout. Every tab is drawn from mRank, and tab clicks are ignored until it is set. showTab
 * recolours the headers, clears the shared container and refills it with percentage bar rows for
 * the first three tabs, or with the two ranked from/to lists for the last.
 */
package cn.meldetro.app.companystructure;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCompanyStructure;
import cn.meldetro.ctrl.models.ModCompanyStructureNumber;
import cn.meldetro.ctrl.models.RtCompanyStructure;
import cn.meldetro.module.widget.CommonTopView;

/**
 * 公司人员分布: 按部门、地区、职级的人数, 以及员工来自与去向.
 * 传入: coname(公司名称)
 */
public class ActivityCompanyStructure extends MCBaseActivity implements View.OnClickListener {
	/**
	 * TABS and CURSORS are parallel arrays, so tab index i picks the header and cursor at i. EMPTY
	 * covers only the first three tabs, so an index below EMPTY.length marks a bar-chart tab.
	 */
	private static final int[] TABS = { R.id.company_department, R.id.company_area, R.id.company_Job_level, R.id.company_context };
	private static final int[] CURSORS = { R.id.company_cursor1, R.id.company_cursor2, R.id.company_cursor3, R.id.company_cursor4 };
	private static final int[] EMPTY = { R.string.no_department, R.string.no_area, R.string.no_level };

	private CommonTopView mTopView;
	private View mLoading, mEmpty, mContent;
	private LinearLayout mContainer;
	/**
	 * Assigned only from a successful response and null before that; onClick relies on this to
	 * block tabs until data exists.
	 */
	private ModCompanyStructureNumber mRank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_structure);
	}

	@Override
	public void initViews() {
		mTopView = (CommonTopView) findViewById(R.id.company_structure_top_view);
		mLoading = findViewById(R.id.carddetail_company_structure_loading);
		mEmpty = findViewById(R.id.company_structure_empty_layout);
		mContent = findViewById(R.id.company_structure_layout);
		mContainer = (LinearLayout) findViewById(R.id.company_linearlayout_container);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void initData() {
		final String coname = getIntent().getStringExtra("coname");
		mTopView.setTitle(coname);
		mcApp.httpUtil.requestCompanyStructure(coname, "2", new SameExecute.HttpBack<RtCompanyStructure>() {
			@Override
			public void onHttpBack(final RtCompanyStructure rt, int code, String info) {
				// The view changes are posted with runOnUiThread because views may only be touched
				// on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLoading.setVisibility(View.GONE);
						// A null response and a non-zero result are treated alike. The loading
						// view is already hidden, so exactly one of content or empty becomes
						// visible.
						if (rt != null && rt.result.intValue() == 0) {
							mRank = rt.rank;
							mTopView.setCompanyNamePosition(coname, mRank.mgr_count);
							mContent.setVisibility(View.VISIBLE);
							showTab(0);
						} else {
							mEmpty.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			// The mRank check matters because showTab dereferences it for every tab.
			if (v.getId() == TABS[i] && mRank != null) {
				showTab(i);
			}
		}
	}

	private void showTab(int tab) {
		for (int i = 0; i < TABS.length; i++) {
			((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(
					i == tab ? R.color.company_structure_tab_color_selected_text : R.color.company_structure_tab_color_unselected_text));
			findViewById(CURSORS[i]).setVisibility(i == tab ? View.VISIBLE : View.INVISIBLE);
		}
		// The container is cleared first so that switching tabs replaces the rows instead of
		// appending to them.
		mContainer.removeAllViews();
		if (tab < EMPTY.length) {
			// Tab 0 reads division, tab 1 area and tab 2 poslevel.
			ModCompanyStructure[] items = tab == 0 ? mRank.division : tab == 1 ? mRank.area : mRank.poslevel;
			for (ModCompanyStructure one : items) {
				addItem(one);
			}
			// An empty array gets that tab's EMPTY message as its only row.
			if (items.length == 0) {
				addText(EMPTY[tab]);
			}
		} else {
			// With four tabs, index 3 is the only one that reaches this branch, and it lists both
			// rankings one after the other.
			addTop(R.string.staff_come_from, mRank.from);
			addTop(R.string.staff_go_to, mRank.to);
		}
	}

	/** 一行: 名称、按百分比(0~100, 可带%)画的横条、人数. */
	private void addItem(ModCompanyStructure one) {
		View item = getLayoutInflater().inflate(R.layout.company_structure_department_item, mContainer, false);
		((TextView) item.findViewById(R.id.company_structure_department_item_name)).setText(one.name);
		((TextView) item.findViewById(R.id.company_department_num)).setText(one.count);
		float percent = 0;
		try {
			// The percentage string is stripped of "%" and clamped to 0..100, and it sets the
			// weights of the bar's two halves. For example, "35.5%" gives left 35.5 and right
			// 64.5, and "120" clamps to 100/0. A value that fails to parse leaves percent at 0,
			// which draws an empty bar.
			percent = Math.max(0, Math.min(100, Float.parseFloat(one.percent.replace("%", "").trim())));
		} catch (NumberFormatException e) {
		}
		((LinearLayout.LayoutParams) item.findViewById(R.id.company_structure_department_item_left_ll).getLayoutParams()).weight = percent;
		((LinearLayout.LayoutParams) item.findViewById(R.id.company_structure_department_item_right_ll).getLayoutParams()).weight = 100 - percent;
		mContainer.addView(item);
	}

	/** 员工来自或去向: 标题, 再按名次列出每一行. */
	private void addTop(int title, String[][] rows) {
		// The title is always added, even when the list below it is empty.
		addText(title);
		if (rows == null || rows.length == 0) {
			addText(R.string.no_top);
			return;
		}
		// Rows are numbered from 1, and each row's strings are joined with two spaces, so
		// {"A","B"} shows as "A  B".
		for (int i = 0; i < rows.length; i++) {
			View item = getLayoutInflater().inflate(R.layout.company_structure_top_item, mContainer, false);
			((TextView) item.findViewById(R.id.company_structure_top_item_num)).setText(String.valueOf(i + 1));
			((TextView) item.findViewById(R.id.company_structure_top_item_name)).setText(TextUtils.join("  ", rows[i]));
			mContainer.addView(item);
		}
	}

	/**
	 * The padding is 20 raw pixels, not dp.
	 */
	private void addText(int resId) {
		TextView text = new TextView(this);
		text.setText(resId);
		text.setPadding(0, 20, 0, 20);
		mContainer.addView(text);
	}
}
