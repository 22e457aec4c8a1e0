/*
 * Runs the action chosen on the multi-select card screen once the user confirms: group SMS, group
 * email, an upload through partnerUtil.save2Baihui, or a save of every checked card into the
 * contact book. The contact-book save is a loop of callbacks. doSaveToContactBook searches for the
 * card at the activity's checked index, and doSearchContactBack then saves it, asks the user, or
 * skips it. onObjectBack, or the dialog's skip button, advances the index and calls
 * doSaveToContactBook again until the index passes the end of the list. The index lives in the
 * activity and is mirrored in checkedIndex. status gates the loop and is cleared when the progress
 * dialog is cancelled.
 */
package cn.meldetro.app.managemultypeople;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.meldetro.app.shortmessageassistant.ActivityShortMessageAssistant;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.module.interfaces.ObjectBack;

/**
 * One object serves three roles: the confirm button's click handler, the save-result callback
 * passed to ContactApi.save2ContactThread, and the handler for the append/update/skip dialog.
 */
public class ManageMultyPeopleTool implements View.OnClickListener, ObjectBack<Boolean>, DialogInterface.OnClickListener {
	private ActivityManageMultyPeople activity;
	private ProgressDialog progressDialog;
	/**
	 * True only while a contact-book run is active. doFinish sets it, and cancelling the progress
	 * dialog clears it. Each step and each search callback checks it, so a cancel stops the run at
	 * the next step.
	 */
	private boolean status = false;
	/**
	 * Local copy of the activity's index into the checked card list. Several steps re-read it from
	 * the activity before advancing.
	 */
	private int checkedIndex;
	/**
	 * Contact id from the last search that returned status 1. The update button passes it so the
	 * save targets that match.
	 */
	private long id = 0;

	public ManageMultyPeopleTool(ActivityManageMultyPeople activity) {
		super();
		this.activity = activity;
		checkedIndex = activity.getCheckedIndex();
	}


	@Override
	public void onClick(View v) {
		// With nothing selected, only a toast is shown and no operation starts. This also means a
		// contact-book run never begins with an empty list.
		if(activity.getCheckedCardList().size() == 0){
			Toast.makeText(activity, "请选择名片", Toast.LENGTH_SHORT).show();
		}else{
			doFinish();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ModCard card;
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL://更新
			// Update saves with the stored id, while append further down passes 0, the same value
			// the no-match path passes. Either way, the index advances later in onObjectBack
			// rather than here.
			card = activity.getCheckedCardList().get(checkedIndex);
			ContactApi.save2ContactThread(activity.mcApp, card, id, this);
			break;
		case DialogInterface.BUTTON_NEGATIVE://跳过
			// Skip saves nothing; it moves to the next card and starts that card's search step
			// directly.
			checkedIndex = checkedIndex + 1;
			activity.setCheckedIndex(checkedIndex);
			doSaveToContactBook();
			break;
		case DialogInterface.BUTTON_POSITIVE://追加 
			card = activity.getCheckedCardList().get(checkedIndex);
			ContactApi.save2ContactThread(activity.mcApp, card, 0, this);
			break;
		}
	}
	
	
	@Override
	public void onObjectBack(Boolean isSucess) {
		if(isSucess){
			// The index is re-read from the activity before advancing, so the step always
			// continues from the activity's value.
			checkedIndex = activity.getCheckedIndex();
			checkedIndex = checkedIndex + 1;
			activity.setCheckedIndex(checkedIndex);
			doSaveToContactBook();
		}else{
			// On failure the index returns to 0 and the progress dialog closes, which halts the
			// loop because no further step is called.
			activity.setCheckedIndex(0);
			activity.showLongToast("保存失败，请检查联系人访问权限！");
			progressDialog.dismiss();
		}
	}
	
	
	private void doFinish() {
		switch (activity.getOperationType()) {
		case ActivityManageMultyPeople.GROUP_SMS:
			doGroupSMS();
			break;
		case ActivityManageMultyPeople.GROUP_EMAIL:
			doGroupEmail();
			break;
		case ActivityManageMultyPeople.SAVE_TO_CONTACT_BOOK:
			// The run is armed and the index reset, so it always starts at the first checked card.
			status = true;
			checkedIndex = 0;
			activity.setCheckedIndex(checkedIndex);
			doSaveToContactBook();
			break;
		case ActivityManageMultyPeople.SAVE_TO_BAIHUI:
			doSaveToBaihui();
			break;
		}
	}


	/**
	 * The whole checked list goes up in one call, and the HTTP callback forwards the result to
	 * doSaveToBaiHuiBack.
	 */
	private void doSaveToBaihui() {
		activity.mcApp.partnerUtil.save2Baihui(activity.getCheckedCardList(),new SameExecute.HttpBack<RtBase> (){

			@Override
			public void onHttpBack(RtBase json, int result,  String detail) {
				doSaveToBaiHuiBack(json);
			}
		});
	}
	
	

	/**
	 * The result arrives off the UI thread, so the toast is posted back to it. A null rt means no
	 * usable reply; result 0 means success; any other value shows rt.errinfo.
	 */
	private void doSaveToBaiHuiBack(final RtBase rt) {
		activity.runOnUiThread(new Runnable() {// 主线程更新UI
			@Override
			public void run() {
				if (rt != null) {
					if (rt.result ==0) {// 正确
						activity.showShortToast(R.string.save_to_baihui_success);
					} 
					else  {// 错误
						activity.showShortToast(rt.errinfo);
					}
				} else {
					activity.showShortToast(R.string.communicate_failure);
				}
			}
		});
		
	}


	/**
	 * One step of the contact-book loop. For example, with 3 cards the steps run at indexes 0, 1
	 * and 2; at 3 the size check fails and the dialog is dismissed, ending the run. When status is
	 * false, nothing happens.
	 */
	private void doSaveToContactBook() {
		if (status) {
			if(activity.getCheckedIndex() < activity.getCheckedCardList().size()){
				showProgressDialog();
				ModCard card = activity.getCheckedCardList().get(activity.getCheckedIndex());
				ContactApi.searchAndUpdate(activity.mcApp, card, new ContactApi.SearchContactBack() {
					
					@Override
					public void onSearchContactBack(final ContactApi.SearchResult sr) {
						doSearchContactBack(sr);
					}
				});
			}else{
				// The progress dialog already exists here because the list was non-empty at the
				// start, so index 0 went through showProgressDialog first.
				progressDialog.dismiss();
			}
		}
	}
	
	private void doSearchContactBack(final ContactApi.SearchResult sr) {
		activity.runOnUiThread(new Runnable() {// 主线程更新UI
			@Override
			public void run() {
				// status is checked again because the user may cancel while the search is running.
				// A null result, or a status other than 0, 1 or 2, ends the loop without
				// advancing.
				if (status && sr!=null) {
					ModCard card;
					switch (sr.status) {
					// 直接保存
					case 0:
						card = activity.getCheckedCardList().get(activity.getCheckedIndex());
						ContactApi.save2ContactThread(activity.mcApp, card, 0, ManageMultyPeopleTool.this);
						break;
					// 是否更新
					case 1:
						// The id is kept for the update button. Progress is hidden so that only
						// the alert is showing, and the loop pauses until one of its buttons calls
						// onClick(DialogInterface, int).
						id = sr.id;
						progressDialog.dismiss();
						showAlertDialog();
						break;
					// 直接跳过
					case 2:
						checkedIndex = activity.getCheckedIndex();
						checkedIndex = checkedIndex + 1;
						activity.setCheckedIndex(checkedIndex);
						doSaveToContactBook();
						break;
					}
				}
			}
		});
	}

	/**
	 * The dialog is built once and reused for every step, and its cancel listener is what stops
	 * the loop. Max and progress are refreshed per step; for example, 5 cards at index 2 show 2 of
	 * 5.
	 */
	private void showProgressDialog() {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					status = false;
				}
			});
			progressDialog.setTitle(activity.getString(R.string.contact_are_saving));
		}
		
		progressDialog.setMax(activity.getCheckedCardList().size());
		progressDialog.setProgress(activity.getCheckedIndex());
		progressDialog.setMessage(activity.getCheckedCardList().get(checkedIndex).name);
		progressDialog.show();
	}

	private void showAlertDialog() {
		ModCard card = activity.getCheckedCardList().get(checkedIndex);
		// The title is the card name in quotes followed by the same-name string resource.
		String title = String.format("“%s”%s", card.name,activity.getString(R.string.same_name));
		String message = activity.getString(R.string.update_exist_contact_confirm);
		activity.showDialog(title, message, null, null,R.string.append, R.string.update,R.string.skip, this, null);
	}

	/**
	 * Joins the trimmed email1 values with commas, skipping blank ones so that no empty entries
	 * appear. For example, "a@x", " " and "b@y" become "a@x,b@y", which goes into a mailto: URI
	 * opened through a chooser.
	 */
	private void doGroupEmail() {
		StringBuilder emailAddress = new StringBuilder();
		for (int i = 0; i < activity.getCheckedCardList().size(); i++) {
			ModCard card = activity.getCheckedCardList().get(i);
			String email = card.email1.trim();
			if(email.length() > 0){
				if (emailAddress.length() == 0) {
					emailAddress.append(email);
				} else {
					emailAddress.append(",");
					emailAddress.append(email);
				}
			}
			
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+ emailAddress));
		activity.startActivity(Intent.createChooser(intent, "Send mail..."));
	}
	
	private void doGroupSMS() {
		final int size = activity.getCheckedCardList().size();
		//如果选择的名片总数大于100 提示    如果小于直接跳转到短信助手;
		if(size > 100){
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(R.string.choose_too_much);
			dialog.setMessage(R.string.please_try_again);
			dialog.setPositiveButton(R.string.choose_100_only, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes entries from the end down to index 100, which keeps the first 100,
					// and clears the selection flag on each removed card. Going backwards keeps
					// the remaining indices valid. For example, with size 130, indexes 129 to 100
					// are removed, which is 30 cards.
					for(int i =size -1 ; i >= 100 ; i--){
						activity.getCheckedCardList().remove(i)._search.isSelected =false;
					}
					activity.getMyListViewAdapter().notifyDataSetChanged();
					// The list and the title count are refreshed to show the trimmed selection.
					activity.getTitle_tv().setText(activity.mcApp.uidata.getSelectedTag().tagname+"中已选中"+activity.getCheckedCardList().size()+"位");
				}
			});
			dialog.setNeutralButton(R.string.go_on_send, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					jumpShortMessageAssistant(size);
				}
			});
			dialog.show();
		}else{
			jumpShortMessageAssistant(size);
		}
	}


	/**
	 * Copies the cid of the first size cards into an array passed as the "CIDS" extra to the
	 * short-message assistant.
	 */
	private void jumpShortMessageAssistant(int size) {
		String[] cids = new String[size];
		for(int i = 0;i < size;i++){
			cids[i] = activity.getCheckedCardList().get(i).cid;
		}
		Intent intent = new Intent(activity,ActivityShortMessageAssistant.class);
		intent.putExtra("CIDS", cids);
		activity.startActivity(intent);
	}

}
