/*
 * Screen that lists the cards to export, either into the phone contacts (type 2) or into an Excel
 * file (type 1). getData builds searchCardList from the card ids in the CIDS extra, or else from
 * every uidata card whose _sortid is not 35, and closes the screen when that list is empty. The
 * button is wired to a ManageMultyImportPeopleTool, which walks searchCardList. That tool keeps
 * its position in checkedIndex through setCheckedIndex and calls showProgressBar, stopProgressBar
 * and hideProgressBar to show progress. initViews relies on operationType, which getData has
 * already read.
 */
package cn.meldetro.app.managemultypeople;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;
import java.util.List;

public class ActivityImportCard  extends MCBaseActivity{
	public static final String OPERATION_TYPE = "operation_type";
	private List<ModCard> cardList;
	/**
	 * Same key and values as ActivityManageImportPeople: 1 means Excel and SAVE_TO_CONTACT_BOOK
	 * means contacts.
	 */
	private int operationType;
	public static final int SAVE_TO_CONTACT_BOOK = 2;
	private Button importbtn;
	private ProgressBar progressBar;
	private String saveFinishStr;
	private TextView importCount;
	private List<ModCard> searchCardList;
	/**
	 * Index of the card being saved, written by the tool as it moves forward and shown as
	 * progress.
	 */
	private int checkedIndex = 0;
	private boolean checkState;
	/**
	 * True only when the intent carried a non-empty CIDS array.
	 */
	private boolean State;
	private CommonTopView commonTopView;
	public static final String CIDS="CIDS";
	private ModCard[] cards={};
	EditText pwdtext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_card);
		getData();
		// With nothing to export the activity closes right away and the top bar is never set up.
		if(searchCardList.size() == 0){
			finish();
		}else{
			initTopView();
		}
	}
	
	public void initTopView() {
		commonTopView = (CommonTopView) findViewById(R.id.activity_import_title);
		commonTopView.setTitle(getResources().getString(R.string.import_card_info));
		commonTopView.setGoBackVisible(true);
		commonTopView.setGoBackClick(true);
	}
	
	private void getData(){
		// A missing type defaults to SAVE_TO_CONTACT_BOOK (2). Type 1 is the Excel path.
		operationType = getIntent().getIntExtra(OPERATION_TYPE, SAVE_TO_CONTACT_BOOK);
		checkState = getIntent().getBooleanExtra("checkState", false);
		importCount = (TextView) findViewById(R.id.import_count);
		this.cardList = getCardList();
		String[] cids=this.getIntent().getStringArrayExtra(CIDS);
		this.State=(cids!=null&&cids.length>0);
		
		if(cids!=null&&cids.length>0){
			 this.searchCardList = new ArrayList<ModCard>();
			 cards = new ModCard[cids.length];
				for (int i = 0; i < cids.length; i++) {
					// Each id is resolved through the local database in order, so searchCardList
					// keeps the order of the CIDS array.
					cards[i]=mcApp.localDB.uiFindCardById(cids[i]);
					this.searchCardList.add(cards[i]);
				}
		}else{
			this.searchCardList = this.cardList;
		}
		
		
		String mStr = "";
		// Any other operation type leaves the count text empty.
		switch (operationType) {
		case 1:
			mStr = String.format(getString(R.string.import_excel_counts), String.valueOf(this.searchCardList.size()));
			break;
		case SAVE_TO_CONTACT_BOOK:
			mStr = String.format(getString(R.string.import_contact_counts), String.valueOf(this.searchCardList.size()));
			break;
		}
		importCount.setText(mStr);
		
		 // Resets each card's search highlight, with coname copied and all begin and end offsets
		 // set to 0.
		 for (ModCard card : this.searchCardList) {
				card._search.coname=card.coname;
				card._search.begin1=0;
				card._search.begin2=0;
				card._search.end1=0;
				card._search.end2=0;
			}
	}
	
	//cards change to cardsList 
		private List<ModCard> getCardList() {
			List<ModCard> cards = new ArrayList<ModCard>();
			List<ModCard> temp = mcApp.uidata.getCards();
			for (ModCard one : temp) {
				// Cards whose _sortid equals 35 are left out of the default list.
				if(one._sortid != 35){
					cards.add(one);
				}
			}
			return cards;
		}

		@Override
		public void initViews() {
			pwdtext=(EditText) findViewById(R.id.pwd_text);
			importbtn = (Button) findViewById(R.id.import_btn);
			progressBar = (ProgressBar) findViewById(R.id.contact_Bar);
			ImageView bgContact = (ImageView) findViewById(R.id.bg_contact);
			
			ManageMultyImportPeopleTool tool = new ManageMultyImportPeopleTool(ActivityImportCard.this);
			importbtn.setOnClickListener(tool);
			importbtn.setText(getResources().getString(R.string.import_click_save));
			importbtn.setFocusable(true);
			// For any other type the background image is not changed and saveFinishStr stays null.
			switch (operationType) {
			case 1:
				bgContact.setImageResource(R.drawable.excel_pic);
				  saveFinishStr = getString(R.string.import_excel);
				break;
			case SAVE_TO_CONTACT_BOOK:
				bgContact.setImageResource(R.drawable.contact_pic);
				  saveFinishStr = getString(R.string.import_counts);
				break;
			}
		}
		
		

		@Override
		public void initData() {
		}

		public void showProgressBar() {
			importCount.setVisibility(View.VISIBLE);
			// In Excel mode the button turns into "完成" and the count text switches to the export
			// message, with no progress bar.
			if (operationType == 1) {
				importbtn.setText("完成");
				importCount.setText(String.format(getString(R.string.import_excel),
						String.valueOf(searchCardList.size())));

			} else {
				importbtn.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// The bar's maximum is the last index. With 5 cards the maximum is 4, and
				// checkedIndex moves from 0 to 4.
				progressBar.setMax(getCheckedCardList().size() - 1);
				progressBar.setProgress(getCheckedIndex());
				// Shows "index/total", for example "2/5" while the third of five cards is being
				// handled.
				importCount.setText(String.format(
						getString(R.string.import_save_loading),
						String.valueOf(getCheckedIndex() + "/" + searchCardList.size())));
			}
		}

		/** After a failed save: the bar goes and the start button comes back, so a tap starts again. */
		public void stopProgressBar() {
			importbtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * Called when the run is done. It fills the "[已存在]" placeholder of import_counts with the
		 * number of contacts that already existed.
		 */
		public void hideProgressBar(int existeCount) {
			importbtn.setText("完成");
			importbtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			String str = String.format(getString(R.string.import_counts), String.valueOf(searchCardList.size()));
			importCount.setText(str.replace("[已存在]", String.valueOf(existeCount)));
		}
		
		
		@Override
		public void onBackPressed() {
			this.finish();
			overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			
		}

		public List<ModCard> getCheckedCardList() {
			// Returns the list itself, so the tool's indices refer directly to searchCardList.
			return this.searchCardList;
		}

		public int getOperationType() {
			return operationType;
		}

		public int getCheckedIndex() {
			return checkedIndex;
		}


		public boolean getCheckedState() {
			return checkState;
		}
		
		public boolean getState() {
			return State;
		}

		public void setCheckedIndex(int checkedIndex) {
			this.checkedIndex = checkedIndex;
		}

		


}
