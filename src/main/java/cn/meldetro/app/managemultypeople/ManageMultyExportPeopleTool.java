/*
 * Runs the export screen's action button for the checked cards of an ActivityExportCard. A click
 * with nothing checked shows a toast. Otherwise the first click resets the row buffer, passes the
 * checkbox state to ContactApi and branches on the operation type, while any click after complete
 * is set returns RESULT_OK and closes the screen. For GROUP_EMAIL it writes the cards to cards.xls
 * and opens a send chooser with the file attached. For SAVE_TO_CONTACT_BOOK it saves one card at a
 * time with the activity's checkedIndex as the cursor: search, handle the result on the UI thread,
 * save, and on success advance and repeat until the index reaches the list size.
 */
package cn.meldetro.app.managemultypeople;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.interfaces.ObjectBack;

import java.io.File;
import java.util.ArrayList;

public class ManageMultyExportPeopleTool implements View.OnClickListener,ObjectBack<Boolean>, DialogInterface.OnClickListener {

	private ActivityExportCard activity;
	/**
	 * Contact id taken from the last search that found a match; it is passed to
	 * save2ContactThread, while new contacts are saved with 0.
	 */
	private long id=0;
	/**
	 * How many checked cards already had a matching contact; handed to hideProgressBar when the
	 * loop ends and reset to 0 on a failed save.
	 */
	private int existeCount;
	/**
	 * Local copy of the cursor; each advance writes it back through setCheckedIndex, and the
	 * callbacks reread the activity's value first.
	 */
	private int checkedIndex;
	/**
	 * Becomes true only when the contact save loop starts; until then doSaveToContactBook and the
	 * search callback return at once.
	 */
	private boolean status = false;
	private ArrayList<ArrayList<String>> bill2List ;

	/**
	 * Eleven column headers, in the same order getBillData fills a full row.
	 */
	private String[] titled = new String[] { "姓名", "公司", "职位", "手机号", "手机号2",
			"电话1", "电话2", "传真", "邮箱", "公司网址", "公司地址" };

	/**
	 * Two headers for the short row of name and mobile number, used when the checkbox is off.
	 */
	private String[] title = new String[] { "姓名", "手机号" };
	/**
	 * Set when the save loop passes the last card or the email is started; the next button click
	 * then closes the screen with RESULT_OK.
	 */
	private boolean complete=false;
	private boolean isSame = false;

	public ManageMultyExportPeopleTool(ActivityExportCard activity) {
		this.activity = activity;
		this.checkedIndex = activity.getCheckedIndex();
	}

	@Override
	public void onClick(View v) {
		if(activity.getCheckedCardList().size()==0){
			Toast.makeText(activity, "请选择名片", Toast.LENGTH_SHORT).show();
		}else{
			if(complete){
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}else{
				// A fresh buffer on each click, so rows from an earlier run are not repeated;
				// getBillData needs it to be non-null.
				bill2List= new ArrayList<ArrayList<String>>();
				ContactApi.setCheckState(activity.getCheckedState(), 0);
				doFinish();
			}
		}
	}

	//选择菜单确认对话框
	@Override
	public void onClick(DialogInterface dialog, int which) {

		ModCard card = null;
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL://追加
            // Neutral saves the current card with the id from the last search and positive saves
            // it with 0; both continue through onObjectBack.
            card = activity.getCheckedCardList().get(checkedIndex);
            ContactApi.save2ContactThread(activity.mcApp, card, id, this);
			break;
		case DialogInterface.BUTTON_NEGATIVE://跳过
            // Skipping advances both cursors without saving and moves on to the next card.
            checkedIndex ++;
            activity.setCheckedIndex(checkedIndex);
            doSaveToContactBook();
			break;
		case DialogInterface.BUTTON_POSITIVE://更新
			card = activity.getCheckedCardList().get(checkedIndex);
			ContactApi.save2ContactThread(activity.mcApp, card, 0, this);
			break;
		}
	}

	//保存联系人的回调方法
    @Override
	public void onObjectBack(Boolean isSucess) {
		if(isSucess){
			// Rereads the activity's index before advancing, so the local copy cannot lag behind.
			checkedIndex =activity.getCheckedIndex();
			checkedIndex++;
			activity.setCheckedIndex(checkedIndex);
			doSaveToContactBook();
		}else{
			// A failed save ends the loop, resets the cursor and counter, and stops the progress
			// bar; nothing further is requested.
			activity.setCheckedIndex(0);
			existeCount = 0;
			activity.stopProgressBar();
			activity.showLongToast("保存失败，请检查联系人访问权限！");
		}
	}


	//按操作类型执行
	private void doFinish() {
		switch (activity.getOperationType()) {
        case ActivityManageMultyPeople.GROUP_EMAIL:
            doGroupEmail();
            break;
        case ActivityManageMultyPeople.SAVE_TO_CONTACT_BOOK:
            // Starts the loop at the first card; e.g. with three checked cards it handles indices
            // 0, 1 and 2 and finishes when the index reaches 3.
            status = true;
            checkedIndex = 0;
            activity.setCheckedIndex(checkedIndex);
            doSaveToContactBook();
            break;
            default:
                break;
		}
	}
	
	//保存到通讯录主流程
    private void doSaveToContactBook() {
    	if(!status)
    		return;
    	if(activity.getCheckedIndex() < activity.getCheckedCardList().size()) {
			 activity.showProgressBar();
    		 // The loop continues through callbacks rather than a for statement, so a card is only
    		 // started after the previous one reports back.
    		 ContactApi.searchAndUpdate(activity.mcApp, activity.getCheckedCardList().get(activity.getCheckedIndex()), new ContactApi.SearchContactBack() {
				@Override
				public void onSearchContactBack(ContactApi.SearchResult sr) {
                    doSearchContactBack(sr);
				}
			});	
    	}else {
			complete=true;
			activity.hideProgressBar(existeCount);
    	}
    }

    private void doSearchContactBack(final ContactApi.SearchResult sr) {
		// runOnUiThread runs the body at once if already on the UI thread and otherwise posts it
		// there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                doSearchContactBackRun(sr);
			}
		});
	}

    private void doSearchContactBackRun(ContactApi.SearchResult sr) {
		// A null result, or a loop that has not started, ends processing with no further card.
		if(!status || sr == null)
            return;
		switch (sr.status) {
		// Status 0 saves a new contact with id 0, status 1 updates the found contact and counts
		// it, and status 2 skips the card; any other status stops the loop.
		case 0:
            //新建联系人
            ModCard card = activity.getCheckedCardList().get(activity.getCheckedIndex());
            ContactApi.save2ContactThread(activity.mcApp, card, 0, this);
            break;
		case 1:
			//更新已存在的联系人
			id = sr.id;
			existeCount = existeCount+1;
			card = activity.getCheckedCardList().get(checkedIndex);
			ContactApi.save2ContactThread(activity.mcApp, card, id, this);
			break;

		case 2:
            checkedIndex =activity.getCheckedIndex();
            checkedIndex++;
            activity.setCheckedIndex(checkedIndex);
            doSaveToContactBook();
            break;
		default:
			break;
		}
	}

    private void showAlertDialog() {
        ModCard card = activity.getCheckedCardList().get(checkedIndex);
        // The title is the card name in curly quotes followed by the same_name string.
        String title = String.format("“%s”%s", card.name, activity.getString(R.string.same_name));
        String message = activity.getString(R.string.update_exist_contact_confirm);
        activity.showDialog(title, message, null, null, R.string.append, R.string.update, R.string.skip, this, null);
    }

	private void doGroupEmail(){
		StringBuilder emailAddress = new StringBuilder();
		activity.showProgressBar();
		complete=true;
		// The spreadsheet is written before the intent is built, so the attachment exists when the
		// chooser opens.
		initData();
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + emailAddress));
		String emailTitle = "我的脉可寻所有联系人";
		String emailContent = "我的脉可寻所有联系人都在附件里\n"+
				"同时推荐你使用 脉可寻 for Outlook – “唤醒邮件人脉“ \n";
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
		intent.putExtra(Intent.EXTRA_TEXT, emailContent);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getSDPath()	+ "/meldetro/cards.xls")));
		activity.startActivity(Intent.createChooser(intent, "Send mail..."));
	}

	@SuppressLint("SimpleDateFormat")
	public void initData() {
		File file = new File(getSDPath() + "/meldetro");
		makeDir(file);
		// The header set must match the row shape that getBillData builds from the same checked
		// state.
		if (activity.getCheckedState()) {
			ExcelUtils.initExcel(file.toString() + "/cards.xls", titled);
		} else {
			ExcelUtils.initExcel(file.toString() + "/cards.xls", title);
		}
		ExcelUtils.writeObjListToExcel(getBillData(), getSDPath()
				+ "/meldetro/cards.xls", activity);
	}

	public String getSDPath() {
		File sdDir = null;
		// Uses external storage when it is mounted, otherwise the app's private files directory,
		// so the path always has a base.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			sdDir = activity.getFilesDir();
		}
		return sdDir.toString();
	}

	// 递归创建文件夹
	public static void makeDir(File dir) {
		// Creates missing ancestors first and the deepest folder last; mkdir on an existing
		// directory just returns false, which is ignored.
		if (!dir.getParentFile().exists()) {
			makeDir(dir.getParentFile());
		}
		dir.mkdir();
	}

	private ArrayList<ArrayList<String>> getBillData() {
		// Appends one row per checked card to bill2List, in checked order.
		for (int i = 0; i < activity.getCheckedCardList().size(); i++) {
			ModCard contact = activity.getCheckedCardList().get(i);
			ArrayList<String> beanList = new ArrayList<String>();
			String mTell;
			// Asterisks are stripped from both landline numbers and the fax, e.g. 010*1234 becomes
			// 0101234; null values stay null, and mobiles and email are written as stored.
			if(contact.tel1!=null&&contact.tel1.contains("*")){
				mTell = contact.tel1.replace("*", "");
			}else{
				mTell = contact.tel1;
			}
			String mTell2;
			if(contact.tel2!=null&&contact.tel2.contains("*")){
				mTell2 = contact.tel2.replace("*", "");
			}else{
				mTell2 = contact.tel2;
			}
			String fax;
			if(contact.fax!=null&&contact.fax.contains("*")){
				fax = contact.fax.replace("*", "");
			}else{
				fax = contact.fax;
			}
			if (activity.getCheckedState()) {
				beanList.add(contact.name);
				beanList.add(contact.coname);
				beanList.add(contact.duty);
				beanList.add(contact.mobile1);
				beanList.add(contact.mobile2);
				beanList.add(mTell);
				beanList.add(mTell2);
				beanList.add(fax);
				beanList.add(contact.email1);
				beanList.add(contact.cowebs);
				beanList.add(contact.coaddr);

			} else {
				beanList.add(contact.name);
				beanList.add(contact.mobile1);
			}
			bill2List.add(beanList);
		}
		return bill2List;
	}
}
