/*
 * Edits the single note attached to a card, passed in as the "note" and "card" intent extras.
 * initData fills the editor, the text watcher caps the text at maxlen and updates the
 * remaining-count label, and a soft-keyboard listener shows that label only while the keyboard is
 * open. The save button, the top-bar back button and the hardware back key all compare the trimmed
 * text with the stored note. Leaving with changes raises a save-or-discard dialog. saveDate either
 * adds a new note or updates the existing one, then returns the text to the caller.
 */
package cn.meldetro.app.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.module.util.SoftKeyboardStateUtil;
import cn.meldetro.module.widget.CommonTopView;

import java.util.List;

/**
 * ActivityRemarks 笔记页
 * */
public class ActivityRemarks extends MCBaseActivity {

	private EditText mNoteContent;
	private TextView mNoteNumber;
	private ModNote mNote;
	protected CommonTopView mTopView;
	private ModCard mCard = null;
	private String isfrom;

	/**
	 * Character limit used by the text watcher and the counter label; saveDate checks the literal
	 * 500 instead of this field.
	 */
	private int maxlen = 500;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remarks);

	}

	@Override
	public void initData() {
		mNote = (ModNote) getIntent().getSerializableExtra("note");
		mCard = (ModCard) getIntent().getSerializableExtra("card");
		isfrom = getIntent().getStringExtra("isfrom");

		if(mNote != null){
			mNoteContent.setText(mNote.note);
			mNoteContent.setSelection(mNote.note.length());
			mNoteNumber.setVisibility(View.GONE);
		}
		// With no note, or an empty one, the label starts at the full allowance, the hint
		// formatted with maxlen.
		if(mNote==null || mNote.note.length() == 0) 
			mNoteNumber.setText(String.format(getResources().getString(R.string.remarks_number_hint),String.valueOf(maxlen)));

		setKeyboardSetting();

	}

	/**
	 * 软键盘的操作
	 * */
	private void setKeyboardSetting() {
		SoftKeyboardStateUtil softKeyboardStateHelper = 
				new SoftKeyboardStateUtil(findViewById(R.id.remarks_layout));



		softKeyboardStateHelper.addSoftKeyboardStateListener(
				new SoftKeyboardStateUtil.SoftKeyboardStateListener() {

					@Override
					public void onSoftKeyboardOpened(int keyboardHeightInPx) {
						// Cursor and counter are visible only while the keyboard is up and are
						// hidden again when it closes.
						mNoteContent.setCursorVisible(true);
						mNoteNumber.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSoftKeyboardClosed() {
						mNoteContent.setCursorVisible(false);
						mNoteNumber.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void initViews() {
		initTopview();
		mNoteContent = (EditText) findViewById(R.id.text_import);
		mNoteContent.addTextChangedListener(textWatcher);
		mNoteNumber = (TextView) findViewById(R.id.text_import_number);

	}

	public void initTopview() {
		mTopView = (CommonTopView) findViewById(R.id.remarks_topview);
		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
		mTopView.setTitle(R.string.note_title);
		mTopView.setRightTitle(R.string.save);
		mTopView.setRightButtonClick(true);
		mTopView.setRightButtonVisible(true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed here: the activity finishes directly only when the trimmed text
		// matches the baseline, otherwise showTips asks first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String text = mNoteContent.getText().toString().trim();
			List<ModNote> notes = mcApp.localDB.uiGetNotesOfCard(mCard);
			// Nothing passed in and nothing stored for the card: any non-empty text counts as an
			// unsaved new note.
			if(mNote == null && notes.size() == 0){
				if(!TextUtils.isEmpty(text)){
					showTips();
				}else{
					finish();
				}
			}else if(!text.equals(notes.size() == 0 ? mNote.note : notes.get(0).note)){
				showTips();
			}else{
				finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void rightBtnClick() {
		saveDate();
	}

	@Override
	protected void goBackButtonClick() {
		String text = mNoteContent.getText().toString().trim();
		List<ModNote> notes = mcApp.localDB.uiGetNotesOfCard(mCard);
		// Unlike the key handler, this ignores the passed-in note, so with no stored notes any
		// non-empty text triggers the prompt.
		if(notes.size() != 0){
			if(!text.equals(notes.get(0).note)){
				showTips();
			}else{
				finish();
			}
		}else{
			if(!TextUtils.isEmpty(text)){
				showTips();
			}else{
				finish();
			}
		}
	}

	/**
	 * 點击右上角保存后，存储到本地，并传回名片信息页
	 * */
	private void saveDate() {
		String text = mNoteContent.getText().toString().trim();
		if(text.length() <= 500){
		List<ModNote> notes = mcApp.localDB.uiGetNotesOfCard(mCard);
		// A new note is added only when there is neither a passed-in nor a stored note and the
		// text is non-empty; in the update branch an empty text is written as-is.
		if(mNote == null && notes.size() == 0){
//新建
			if(!TextUtils.isEmpty(text)){
				String strNote = mNoteContent.getText().toString().trim();
				if (!TextUtils.isEmpty(strNote)) {
					mcApp.localDB.uiAddNote(mCard.cid, strNote);
				}
			}
		}else{
			//修改备注之后保存
			if(mNote != null){
				// The passed-in note takes precedence over the card's first stored note as the
				// record to update.
				mNote.note = text;
				mcApp.localDB.uiUpdateNote(mNote);
			}else{
				ModNote storedNote = notes.get(0);
				storedNote.note = text;
				mcApp.localDB.uiUpdateNote(storedNote);
			}
		}
		// 返回到名片信息页
		Intent intent = new Intent();
		// The caller gets the saved text under "note"; result code 1010 is set only when isfrom
		// names one of the two card screens.
		intent.putExtra("note", text);
		if(isfrom.equals("ActivityCardDetail"))
			setResult(1010, intent);
		else if(isfrom.equals("ActivityCardProcessing"))
			setResult(1010, intent);
		finish();
		}else{
			// The OK button has no action of its own; the dialog closes and the editor stays open
			// with the text untouched.
			new AlertDialog.Builder(this)
			.setMessage("已超过500字，无法保存")
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	/**
	 * 页面返回时存在已编辑质数据但未保存的提示
	 * */
	private void showTips() {
		// Save goes through saveDate, so an over-long text shows the length dialog instead of
		// leaving; not saving discards the edits and finishes.
		new AlertDialog.Builder(this)
		.setMessage(R.string.exit_remarks_tips)
		.setPositiveButton(R.string.save, new  DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveDate();
			}
		}).setNegativeButton(R.string.not_save, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}

	private TextWatcher textWatcher = new TextWatcher(){
		private int editStart;
		private int editEnd;


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mNoteContent.getSelectionStart();
			editEnd = mNoteContent.getSelectionEnd();
			// Detached while editing s, because s.delete would otherwise re-enter this callback.
			mNoteContent.removeTextChangedListener(textWatcher);
			// With a collapsed cursor, each pass deletes the character just before it; e.g. a
			// paste that makes 505 characters with the cursor at 300 removes positions 299 down to
			// 295 and leaves the cursor at 295.
			while(s.toString().length() > maxlen){
				s.delete(editStart-1, editEnd);
				editStart--;
				editEnd--;
			}
			mNoteContent.setSelection(editEnd);
			mNoteContent.addTextChangedListener(textWatcher);

			// At exactly maxlen the label shows the limit message in the warning colour; otherwise
			// it shows what remains, e.g. 480 characters leave 20.
			if(s.toString().length() == maxlen){
				mNoteNumber.setText("已达到500个字");
				mNoteNumber.setTextColor(getResources().getColor(R.color.remark_edit_over));
			}else{
				String str = getResources().getString(R.string.remarks_number_hint);
				String s1 = String.format(str,String.valueOf(maxlen-mNoteContent.getText().toString().length()));
				mNoteNumber.setText(s1);
				mNoteNumber.setTextColor(getResources().getColor(R.color.remark_edit));
			}
		}
	};

}
