/*
 * Lists the cards of the currently selected group and launches the multi-person screen for a bulk
 * action. The cards are read once in initData from mcApp.uidata. The adapter renders them, and
 * LogoSync, which also serves as the scroll listener, loads each card's logo. Each of the four
 * menu buttons maps to an operation type, and only that type is passed in the intent.
 */
package cn.meldetro.app.groupmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.managemultypeople.ActivityManageMultyPeople;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.LogoSync;
import cn.meldetro.ctrl.cache2.Floor3ImageView;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.widget.CommonTopView;

import java.util.List;

/**
 * 编辑分组：列出当前选中分组(uidata)的名片，底部菜单对这些名片群发短信、群发邮件、保存到通讯录、保存到百会。
 * 标题由 extra "title" 传入。
 */
public class ActivityEditGroupItem extends MCBaseActivity implements View.OnClickListener {
	private ListView mListView;
	private LogoSync logoSync;
	/**
	 * Read once in initData and may be null, which the adapter treats as an empty list.
	 */
	private List<ModCard> cards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group_item);
	}

	@Override
	public void initViews() {
		CommonTopView topView = (CommonTopView) findViewById(R.id.includ_topview);
		topView.setTitle(getIntent().getStringExtra("title"));
		topView.setGoBackVisible(true);
		topView.setGoBackClick(true);
		mListView = (ListView) findViewById(R.id.edit_group_item_list);
		findViewById(R.id.menu_group_sms).setOnClickListener(this);
		findViewById(R.id.menu_group_email).setOnClickListener(this);
		findViewById(R.id.menu_save_to_contacts).setOnClickListener(this);
		findViewById(R.id.menu_save_to_baihui).setOnClickListener(this);
	}

	@Override
	public void initData() {
		cards = mcApp.uidata.getCards();
		// The same LogoSync instance is registered as the list's scroll listener, and getView uses
		// it to load logos.
		logoSync = new LogoSync(this, R.drawable.item_head, 45.33f, true, true, Floor3ImageView.ImageType.CARDLOGO);
		mListView.setOnScrollListener(logoSync);
		mListView.setAdapter(new GroupItemAdapter());
	}

	@Override
	public void onClick(View v) {
		int type;
		// Any id other than the first three falls into default, which selects SAVE_TO_BAIHUI.
		switch (v.getId()) {
		case R.id.menu_group_sms:
			type = ActivityManageMultyPeople.GROUP_SMS;
			break;
		case R.id.menu_group_email:
			type = ActivityManageMultyPeople.GROUP_EMAIL;
			break;
		case R.id.menu_save_to_contacts:
			type = ActivityManageMultyPeople.SAVE_TO_CONTACT_BOOK;
			break;
		default:
			type = ActivityManageMultyPeople.SAVE_TO_BAIHUI;
			break;
		}
		Intent intent = new Intent(this, ActivityManageMultyPeople.class);
		intent.putExtra(ActivityManageMultyPeople.OPERATION_TYPE, type);
		startActivity(intent);
	}

	private class GroupItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null card list yields zero rows, so getItem and getView are never reached with a
			// null list.
			return cards == null ? 0 : cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and every field is reassigned below so no stale data
			// remains from its earlier position.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.edit_group_item_list, parent, false);
			ModCard card = cards.get(position);
			((TextView) view.findViewById(R.id.group_item_card_name)).setText(card.name);
			((TextView) view.findViewById(R.id.group_item_card_position)).setText(card.duty);
			((TextView) view.findViewById(R.id.group_item_card_company)).setText(card.coname);
			// The logo URL comes from ModCard.getLogoUrl, and LogoSync loads it into the row's
			// image view.
			logoSync.setImageViewBitmap((ImageView) view.findViewById(R.id.home_group_item_pic), ModCard.getLogoUrl(card));
			return view;
		}
	}
}
