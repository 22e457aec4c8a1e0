/*
 * Runs the export started from ActivityImportCard. A tap on the button first checks that the list
 * is not empty, then either finishes with RESULT_OK after a completed run or starts one through
 * doFinish. Type 1 writes cards.xls under the external storage "meldetro" folder and opens a mail
 * chooser with that file attached. Type 2 handles one card at a time: searchAndUpdate looks for a
 * matching contact, its result is moved to the UI thread, and save2ContactThread adds or updates
 * the contact. onObjectBack then advances the activity's checkedIndex and calls
 * doSaveToContactBook again until the list is used up.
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
import cn.meldetro.module.util.FileUtility;

import java.io.File;
import java.util.ArrayList;

public class ManageMultyImportPeopleTool implements View.OnClickListener,ObjectBack<Boolean>, 
	android.content.DialogInterface.OnClickListener {
	private ActivityImportCard activity;
	/**
	 * Set true when a contacts run starts; doSaveToContactBook and the search handler do nothing
	 * while it is false.
	 */
	private boolean status = false;
	/**
	 * Local copy of the index. doFinish sets it to 0, and onObjectBack and status 2 reload it from
	 * the activity, but the existing-contact path and the dialog read this copy directly.
	 */
	private int checkedIndex ;
	private int existeCount;//联系人中以存在联系人个数
	/**
	 * Contact id of the matched existing contact, passed to save2ContactThread so it updates
	 * rather than adds (0 means add).
	 */
	private long id = 0;
	/**
	 * Full header with 11 columns for show-all mode; title2 has the two columns used otherwise.
	 * getBillData fills rows in the same order.
	 */
	private String title[] = { "姓名","公司","职位","手机号"
			,"手机号2","电话1","电话2","传真",
			"邮箱","公司网址","公司地址" };
	
	private String title2[] = { "姓名" , "手机号"};
	private boolean complete = false;//是否存入完成
	private ArrayList<ArrayList<String>> bill2List;
	private boolean isSame = false;
	
	
	

	public ManageMultyImportPeopleTool(ActivityImportCard activity) {
		this.activity = activity;
		this.checkedIndex = activity.getCheckedIndex();
	}

	@Override
	public void onClick(View v) {
		if(activity.getCheckedCardList().size() == 0){
			Toast.makeText(activity, "请选择名片", Toast.LENGTH_SHORT).show();
		}else if(complete){//complete ==true;完成
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}else{
			// A fresh row list is made for each run, so getBillData never adds to rows from an
			// earlier attempt.
			bill2List = new ArrayList<ArrayList<String>>();
				ContactApi.setCheckState(activity.getCheckedState(), 0);
				doFinish();
			
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL://更新已存在的联系人
			ModCard card1 = activity.getCheckedCardList().get(checkedIndex);
			ContactApi.save2ContactThread(activity.mcApp, card1, id, this);
			break;
		case DialogInterface.BUTTON_NEGATIVE://跳过
			checkedIndex ++;
			activity.setCheckedIndex(checkedIndex);
			doSaveToContactBook();
			break;
		case DialogInterface.BUTTON_POSITIVE://作为新联系人添加
			ModCard card = activity.getCheckedCardList().get(checkedIndex);
			ContactApi.save2ContactThread(activity.mcApp, card, 0, this);
			break;
		}
	}
	
	@Override
	public void onObjectBack(Boolean isSucess) {
		// On success the index is reloaded from the activity and advanced. Failure resets the
		// index and the existing count to 0, so the next tap starts again from the first card.
		if(isSucess){
			checkedIndex = activity.getCheckedIndex();
			checkedIndex ++;
			activity.setCheckedIndex(checkedIndex);
			doSaveToContactBook();
		}else{
			activity.setCheckedIndex(0);
			existeCount = 0;
			activity.stopProgressBar();//进度条隐藏，可重新保存
			activity.showLongToast("保存失败，请检查联系人访问权限！");
		}
	}
	
	private void doFinish() {//显示判断
		switch (activity.getOperationType()) {
		case ActivityManageImportPeople.GROUP_EMAIL://1
			doGroupEmail();
			break;
		case ActivityManageImportPeople.SAVE_TO_CONTACT_BOOK://2
			status = true;
			// A contacts run always starts from the first card.
			checkedIndex = 0;
			activity.setCheckedIndex(checkedIndex);
			doSaveToContactBook();
			break;
		}

	}
	
	private void doSaveToContactBook() {//保存到导出2
		if(status){
			// This recursion ends when the index reaches the list size. With 3 cards, indices 0, 1
			// and 2 are searched, and at 3 complete is set and the summary is shown.
			if (activity.getCheckedIndex() < activity.getCheckedCardList().size()) {
				activity.showProgressBar();
				
				ContactApi.searchAndUpdate(activity.mcApp,
						activity.getCheckedCardList().get(activity.getCheckedIndex())
						,new ContactApi.SearchContactBack() {
					
					@Override
					public void onSearchContactBack(ContactApi.SearchResult sr) {
						doSearchContactBack(sr);
					}
				});
			} else {
				complete = true;
				activity.hideProgressBar(existeCount);//进度条隐藏
				
			}
		}
	}

	private void doSearchContactBack(final ContactApi.SearchResult sr) {
		// The search result is handled on the UI thread because the next step calls
		// showProgressBar and other view updates.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doSearchContactBackRun(sr);
			}
		});
	}

	private void doSearchContactBackRun(ContactApi.SearchResult sr) {
		// A null result, or a status other than 0, 1 or 2, does not advance the index, so the run
		// stops at that card.
		if (status && sr != null) {
			switch (sr.status) {
			case 0://联系人中不存在
				ModCard card = activity.getCheckedCardList().get(activity.getCheckedIndex());
				ContactApi.save2ContactThread(activity.mcApp, card, 0, this);
				break;
			case 1://联系人中已存在
				id = sr.id;
				// Counted before the update so that hideProgressBar can report how many contacts
				// already existed.
				existeCount ++;
				ModCard card1 = activity.getCheckedCardList().get(checkedIndex);
					ContactApi.save2ContactThread(activity.mcApp, card1, id, this);
				break;
			case 2:
				// Status 2 skips this card without saving and moves to the next one.
				checkedIndex = activity.getCheckedIndex();
				checkedIndex ++;
				activity.setCheckedIndex(checkedIndex);
				doSaveToContactBook();
				break;
			}
		}
	}
	
	private void showAlertDialog() {
		// Builds the title as “name” followed by the same_name text and offers append, update and
		// skip, with this class handling the click.
		ModCard card = activity.getCheckedCardList().get(checkedIndex);
		String title = String.format("“%s”%s",
				card.name, activity.getString(R.string.same_name));
		String message = activity.getString(R.string.update_exist_contact_confirm);
		activity.showDialog(
				title,
				message,
				null,
				null,
				R.string.append,
				R.string.update,
				R.string.skip,
				this, null);
	}

	
	private void doGroupEmail() {
		// Left empty, so the mail URI has no recipient and the user picks one in the mail app.
		String emailAddress = "";
		if (!FileUtility.hasSdcard()) {
			activity.showLongToast("未检测到SD卡，无法导出");
			return;
		}
		activity.showProgressBar();
		// complete is set before the file is written, so the next tap on the button finishes the
		// screen.
		complete = true;
		// The workbook is written before the intent is built, so the attachment path points at the
		// current data.
		initData();
		
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"
				+ emailAddress));
		String emailTitle = "我的脉可寻所有联系人";//标题
		String emailContent = "我的脉可寻所有联系人都在附件里\n同时推荐你使用 脉可寻 for Outlook – “唤醒邮件人脉“ \n";//正文
		
		//设置邮件格式
		intent.setType("application/octet-stream");
		
		//设置邮件默认标题
		intent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
		//设置要默认发送的内容
		intent.putExtra(Intent.EXTRA_TEXT, emailContent);
		
		//设置要发送的文件
		intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(getSDPath()
			+"/meldetro/cards.xls")));
		
		// The chooser lets the user pick any app that handles ACTION_SEND with a binary
		// attachment.
		activity.startActivity(Intent.createChooser(intent, "Send mail..."));
	}
	
	/**
	 * 产生excel
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public void initData() {

		File file = new File(getSDPath() + "/meldetro");// 定义文件名
		makeDir(file);
		// Show-all mode writes the 11-column header; otherwise only name and mobile are written.
		if(activity.getCheckedState() == true){
			// 创建excel
			String fileName = file.toString() + "/cards.xls";
			ExcelUtils.initExcel(fileName, title);
		}else{
			// 创建excel
			String fileName = file.toString() + "/cards.xls";
			ExcelUtils.initExcel(fileName, title2);
		}
		// 将数据存入到excel当中
		ExcelUtils.writeObjListToExcel(getBillData(), this.getSDPath()
				+ "/meldetro/cards.xls",activity);

	}

	/**
	 * 创建不存在的路径
	 */
	public static void makeDir(File dir) {
		// Creates missing ancestors first, from the root downward; the result of mkdir is not
		// checked.
		if (!dir.getParentFile().exists()) {
			makeDir(dir.getParentFile());
		}
		dir.mkdir();
	}

	/**
	 * 取SD卡路径
	 */
	public String getSDPath() {
		File sdDir = null;
		// Only a mounted external storage sets sdDir; doGroupEmail checks FileUtility.hasSdcard
		// before any path is built.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir.toString();
	}
	
	
	/**
	 * 获取excel列表
	 */
	private ArrayList<ArrayList<String>> getBillData() {
		// Adds one row per card in list order, appending to bill2List, which onClick has just
		// emptied.
		for (int i = 0; i < this.activity.getCheckedCardList().size(); i++) {
			ModCard card = this.activity.getCheckedCardList().get(i);
			ArrayList<String> beanList = new ArrayList<String>();
			
			String mTell;
			// Asterisks are removed from tel1, tel2 and fax, so "010*1234" becomes "0101234"; null
			// values pass through unchanged as null cells.
			if(card.tel1 != null && card.tel1.contains("*")){
				mTell = card.tel1.replace("*", ""); 
			}else{
				mTell = card.tel1;
			}
			
			String mTell2;
			if(card.tel2 != null && card.tel2.contains("*")){
				mTell2 = card.tel2.replace("*", ""); 
			}else{
				mTell2 = card.tel2;
			}
			
			String fax;
			if(card.fax != null && card.fax.contains("*")){
				fax = card.fax.replace("*", ""); 
			}else{
				fax = card.fax;
			}
			// The show-all flag here must match the header chosen in initData, or the row width
			// would not match the header.
			if(activity.getCheckedState() == true){
				beanList.add(card.name);// 姓名
				beanList.add(card.coname);// 公司
				beanList.add(card.duty);// 职位
				beanList.add(card.mobile1);// 手机号1
				beanList.add(card.mobile2);// 手机号2
				beanList.add(mTell);// 电话1
				beanList.add(mTell2);// 电话2
				beanList.add(fax);// 传真
				beanList.add(card.email1);// 邮箱
				beanList.add(card.cowebs);// 公司网址
				beanList.add(card.coaddr);// 公司地址
			}else{
				beanList.add(card.name);// 姓名
				beanList.add(card.mobile1);// 手机号1
			}
			
			
			bill2List.add(beanList);
		}
		return bill2List;
	}

}
