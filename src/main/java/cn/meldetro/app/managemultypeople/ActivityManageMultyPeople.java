/*
 * Shows the app's cards, minus those whose _sortid is 35, in a checkable list. The checked cards
 * are kept in checkedCardList for the action button, whose clicks go to a ManageMultyPeopleTool
 * built with this activity. getData fills the lists from the intent and app data, initViews binds
 * the widgets, and initData wires the listeners, labels the button by operationType and clears any
 * selection left on the cards. Row clicks, the select-all box and the query box change the shared
 * per-card _search state or the list reference, then redraw through the adapter; selection changes
 * also rewrite the title with the tag name and checked count.
 */
package cn.meldetro.app.managemultypeople;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.LogoSync;
import cn.meldetro.ctrl.cache2.Floor3ImageView;
import cn.meldetro.ctrl.models.ModCard;

import java.util.ArrayList;
import java.util.List;

public class ActivityManageMultyPeople extends MCBaseActivity implements View.OnClickListener,  TextWatcher {
	//上个Activity传过来的 操作类型
	public static final String OPERATION_TYPE = "operation_type";
	/**
	 * Values of the operation_type extra; initData picks the action button label from them and
	 * ManageMultyExportPeopleTool branches on GROUP_EMAIL and SAVE_TO_CONTACT_BOOK.
	 */
	public static final int GROUP_SMS = 0;
	public static final int GROUP_EMAIL = 1;
	public static final int SAVE_TO_CONTACT_BOOK = 2;
	public static final int SAVE_TO_BAIHUI = 3;
	
	
	private TextView title_tv;
	private EditText search_et;
	private CheckBox checkAll_cb;	
	private Button search_btn;
	private Button clear_search_btn;
	private Button func_btn;
	private ListView list_lv;
	
	private LogoSync logoSync;
	private int operationType;
	private List<ModCard> cardList;
	private List<ModCard> searchCardList;
	/**
	 * Cards the user has ticked, in tick order; it is created with the field so it is never null,
	 * and getCheckedCardList hands out this same list.
	 */
	private List<ModCard> checkedCardList = new ArrayList<ModCard>();
	private int checkedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the intent and loads the cards before the layout is set, so operationType and both
		// lists are ready for any code that runs after.
		getData();//获取数据
		setContentView(R.layout.activity_manage_multy_people);		
	}
	

	private void getData(){
		// A missing extra falls back to 0, which is GROUP_SMS.
		operationType=getIntent().getIntExtra(OPERATION_TYPE, 0);
		cardList = getCardList();
		// Both fields name one list object, so flag changes made through either are seen by both.
		searchCardList = cardList;
		//初始化搜索变量
		for(ModCard card : searchCardList){
			card._search.coname = card.coname;
			card._search.begin1 = 0;
			card._search.begin2 = 0;
			card._search.end1 = 0;
			card._search.end2 = 0;
		}		
	}
	
	//初始化视图
	@Override
	public void initViews() {
		title_tv = (TextView)findViewById(R.id.manage_multy_people_title_tv);
		search_et = (EditText)findViewById(R.id.manage_multy_people_search_et);
		checkAll_cb = (CheckBox) findViewById(R.id.manage_multy_people_check_all_cb);		
		search_btn = (Button)findViewById(R.id.manage_multy_people_search_btn);
		clear_search_btn = (Button)findViewById(R.id.manage_multy_people_clear_search_btn);
		func_btn = (Button)findViewById(R.id.manage_multy_people_func_btn);
		list_lv = (ListView)findViewById(R.id.manage_multy_people_list_lv);
	}

	//初始化数据
	@Override
	public void initData() {
		logoSync = new LogoSync(this, R.drawable.item_head, 45.33f, true, true, Floor3ImageView.ImageType.CARDLOGO);		
		search_btn.setOnClickListener(this);
		clear_search_btn.setOnClickListener(this);
		// The action button's clicks go to a separate tool object built around this activity, not
		// to onClick below.
		func_btn.setOnClickListener(new ManageMultyPeopleTool(this));
		search_et.addTextChangedListener(this);	
		myListViewAdapter = new MyListViewAdapter();
		list_lv.setAdapter(myListViewAdapter);
		// logoSync also listens to list scrolling, besides loading row logos in getView.
		list_lv.setOnScrollListener(logoSync);
		
		checkAll_cb.setText("全选");
		checkAll_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The box label always names the action the next tap will do.
				if(isChecked){
					checkAll_cb.setText("全不选");
					selectAll();
				}else{
					checkAll_cb.setText("全选");
					deSelectAll();
				}
			}
		});
		// Any other operationType keeps the layout's default button text.
		switch (operationType) {
		case GROUP_SMS:
			func_btn.setText("群发短信");
			break;
		case GROUP_EMAIL:
			func_btn.setText("群发邮件");
			break;
		case SAVE_TO_CONTACT_BOOK:
			func_btn.setText("保存到通讯录");
			break;
		case SAVE_TO_BAIHUI:
			func_btn.setText("保存到百会");
			break;
		default:
			break;
		}
		// Clears selection flags left on the shared ModCard objects and sets the title to a zero
		// count; this needs title_tv from initViews and the adapter created above.
		deSelectAll();
	}

	//监听点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_multy_people_clear_search_btn:
			search_et.setText("");
			break;
		// Each row's click area carries its card as the view tag, set in getView.
		case R.id.manage_multy_people_item_click_area_ll:
			changeSelectState(v);
			break;
		default:
			break;
		}
	}
		
	//返回到上一个Activity
	@Override
	public void onBackPressed() {
		// overridePendingTransition right after finish replaces the default exit animation with
		// the fade.
		finish();
    	overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	//输入
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only an empty query changes the list, pointing searchCardList back at the full cardList;
		// any other text keeps the current list and just redraws it.
		if (s.length() == 0) {
			searchCardList = cardList;
		}
		myListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so callers see every later tick and untick without copying.
	 */
	public List<ModCard> getCheckedCardList(){
		return checkedCardList;
	}
	public int getOperationType(){
		return operationType;
	}
	public int getCheckedIndex() {
		return checkedIndex;
	}

	public void setCheckedIndex(int checkedIndex) {
		this.checkedIndex = checkedIndex;
	}

	public MyListViewAdapter getMyListViewAdapter() {
		return myListViewAdapter;
	}

	public TextView getTitle_tv() {
		return title_tv;
	}

	//取消全选
	private void deSelectAll(){
		// Empties the whole checked list but unflags only cards in searchCardList; while both
		// fields name the same list, that covers every card.
		checkedCardList.clear();
		for(ModCard card:searchCardList){
			card._search.isSelected=false;
		}
		myListViewAdapter.notifyDataSetChanged();
		// The title joins the tag name, 中已选中, the count and 位; with tag Friends and nothing
		// checked it reads Friends中已选中0位.
		title_tv.setText(mcApp.uidata.getSelectedTag().tagname+"中已选中"+checkedCardList.size()+"位");
	}
	
	//全选
	private void selectAll(){
		// Clearing first keeps cards that are already ticked from being added twice.
		checkedCardList.clear();
		for(ModCard card:searchCardList){
			card._search.isSelected=true;
			checkedCardList.add(card);
		}
		myListViewAdapter.notifyDataSetChanged();
		
		title_tv.setText(mcApp.uidata.getSelectedTag().tagname+"中已选中"+checkedCardList.size()+"位");
	}
	
	//获取全部名片
	private List<ModCard> getCardList(){
		// Builds a new list so the filter never alters the list held by uidata.
		List<ModCard> cards = new ArrayList<ModCard>();
		List<ModCard> temp = mcApp.uidata.getCards();
		for (ModCard one : temp) {
			// Cards whose _sortid is 35 are left out of this screen.
			if (one._sortid.intValue() != 35)
				cards.add(one);
		}		
		return cards;
	}
	
	private void changeSelectState(View v){
		ModCard selectCard = (ModCard)v.getTag();
		// A view with no tag is ignored.
		if(selectCard!=null){
			selectCard._search.isSelected=!selectCard._search.isSelected;
			if(selectCard._search.isSelected){
				checkedCardList.add(selectCard);
			}else{
				// remove drops the first entry equal to the card, undoing the add made when it was
				// ticked.
				checkedCardList.remove(selectCard);
			}
			myListViewAdapter.notifyDataSetChanged();
			title_tv.setText(mcApp.uidata.getSelectedTag().tagname+"中已选中"+checkedCardList.size()+"位");
		}
	}
	
	/**
	 * Row being bound; getView sets it before calling setSpannableString, which reads it instead
	 * of taking a parameter.
	 */
	private ModCard card;
	private MyListViewAdapter myListViewAdapter;
	public class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts searchCardList, the same list getView indexes, so positions stay in range.
			return searchCardList.size();
		}

		@Override
		public Object getItem(int position) {
			ModCard tempCard = searchCardList.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			card = searchCardList.get(position);
			View itemView = null;
			// Reuses a recycled row when one is given, so every widget below must be reset for the
			// new card.
			if (convertView != null) {
				itemView = convertView;
			} else {
				itemView = getLayoutInflater().inflate(R.layout.manage_multy_people_list_item, null);
			}
			
			CheckBox isSelected_cb=(CheckBox)itemView.findViewById(R.id.manage_multy_people_item_isSelected_cb);
			if(card._search.isSelected){
				isSelected_cb.setChecked(true);
			}else{
				isSelected_cb.setChecked(false);
			}
			
			TextView name_tv = (TextView) itemView.findViewById(R.id.manage_multy_people_item_name_tv);
			TextView company_tv = (TextView) itemView.findViewById(R.id.manage_multy_people_item_company_tv);
			ImageView logo_iv = (ImageView) itemView.findViewById(R.id.manage_multy_people_item_logo_iv);
			
			LinearLayout content_click_ll = (LinearLayout)itemView.findViewById(R.id.manage_multy_people_item_click_area_ll);
			// Tag and listener are set on each bind because a recycled row may have shown a
			// different card.
			content_click_ll.setTag(card);
			content_click_ll.setOnClickListener(ActivityManageMultyPeople.this);
			
			//设置SpannableString样式
			setSpannableString(name_tv,company_tv);

			logoSync.setImageViewBitmap(logo_iv, ModCard
					.getLogoUrl(card));
			return itemView;
		}
		
		//设置SpannableString样式
		private void setSpannableString(TextView name,TextView company){
			// Equal begin and end mean there is no match range, so the name is shown plainly;
			// otherwise characters from begin1 up to, not including, end1 are colored, e.g. name
			// Zhang Wei with 0 and 5 colors Zhang.
			if (card._search.begin1 == card._search.end1) {
				name.setText(card.name);
			} else {
				SpannableStringBuilder cardNameStyle = new SpannableStringBuilder(
						card.name);
				cardNameStyle.setSpan(new ForegroundColorSpan(Color.rgb(0x20,
						0x63, 0xdd)), card._search.begin1, card._search.end1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(cardNameStyle);
			}
			if (card._search.begin2 == card._search.end2) {
				// The company line shows _search.coname, the copy made in getData, and highlights
				// begin2 to end2 within it.
				company.setText(card._search.coname);
			} else {
				SpannableStringBuilder cardComNamestyle = new SpannableStringBuilder(
						card._search.coname);
				cardComNamestyle.setSpan(new ForegroundColorSpan(Color.rgb(
						0x20, 0x63, 0xdd)), card._search.begin2,
						card._search.end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				company.setText(cardComNamestyle);
			}
		}		
	}
	
}
