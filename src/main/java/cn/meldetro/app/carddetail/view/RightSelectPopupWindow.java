/*
 * Builds and shows a drop-down action menu for a card detail screen with rows to edit, save to
 * phone contacts, share to WeChat and send as SMS, plus either a change-card-photo row or a delete
 * row. The constructor inflates the layout, starts a contact lookup whose result relabels the save
 * row, builds one clickable row per item and works out the drop-down offsets. Each row click runs
 * its action and mostly closes the window, and dismissal hides the matte and sends message 2 to
 * the card detail handler. setCallBack must be called before showWindow or any dismissal, because
 * both use the callback. The field searchResult is shared by the lookup callbacks, the save dialog
 * and the row relabelling.
 */
package cn.meldetro.app.carddetail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.ActivityPersonalCardDetail;
import cn.meldetro.app.weixinshare.ShareToWechat;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.interfaces.ObjectBack;

import java.util.ArrayList;
import java.util.List;

public class RightSelectPopupWindow
{
	/**
	 * The host screen, cast from the constructor's Context, so passing any other Context throws
	 * ClassCastException.
	 */
	private MCBaseActivity mActivity;
	private ModCard mCard;
	private LinearLayout mRightSelectLayout;
	private List<RightSelectItem> mRightSelectArray;
	/**
	 * Set true when a contact save starts and false when it reports back.
	 */
	private boolean isWaiting;
	/**
	 * Dimming view shown with the popup and hidden again on close or dismiss.
	 */
	private View mRightSelectMatte;
	/**
	 * Receives a message with what = 2 on every dismissal.
	 */
	private Handler mCardDetailHandler;
	/**
	 * "ismyinfo" gives the change-card row and any other value gives the delete row; the
	 * constructor always overwrites this default.
	 */
	private String mItem = "notIsMyinfo";
	private View mLayout;
	private PopupWindow mPopupWindow;
	/**
	 * Latest contact lookup result: status 0 leads to a new save, 1 to the same-name dialog, 2 to
	 * the saved label.
	 */
	private ContactApi.SearchResult searchResult;
	private View mAnchor;
	
	private int mFilterPos;
	/**
	 * Offsets passed to showAsDropDown, computed at the end of initPopWindow.
	 */
	private int mX = 0;
	private int mY = 0;
	
	/**
	 * Implemented by the host screen to open editing and to tint its title bar while the popup is
	 * open.
	 */
	public interface RightSelectViewCallBack
	{
		public void toActivityEdit();
		
		public void cleanData();
		
		public void setTitleBarColor(boolean flag);
	}
	
	private RightSelectViewCallBack mRightSelectViewCallBack;
	
	public RightSelectPopupWindow(Context context, View anchor, View mRightSelectMatte, ModCard card, Handler cardDetailHandler, String item)
	{
		mActivity = (MCBaseActivity) context;
		mAnchor=anchor;
		this.mRightSelectMatte = mRightSelectMatte;
		this.mCard = card;
		this.mCardDetailHandler = cardDetailHandler;
		this.mItem = item;
		this.initView();
	}
	
	public void initView()
	{
		// Inflated without a parent, so the popup sizes it from WRAP_CONTENT.
		mLayout = (LayoutInflater.from(mActivity)).inflate(R.layout.view_card_detail_right_select_layout, null);
		mRightSelectLayout = (LinearLayout) mLayout.findViewById(R.id.carddetail_right_select_listview);
		initContact();
		initPopWindow();
	}
	private void initPopWindow()
	{
	
		mPopupWindow = new PopupWindow(mLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background drawable is set so that outside touches and the back key dismiss the window
		// on older platform versions.
		mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss()
			{
				mRightSelectMatte.setVisibility(View.GONE);
				mRightSelectViewCallBack.setTitleBarColor(false);
				Message msg = new Message();
				msg.what=2;
				mCardDetailHandler.sendMessage(msg);
			}
		});
		
		mRightSelectArray = buildSelectListData();
		// Position counts from 1, so with five rows the fifth has position 5 == size and its
		// divider line is hidden.
		int position = 0;
		for (final RightSelectItem card:mRightSelectArray)
		{
			position++;
			LinearLayout ll = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_card_detail_right_select_item, null);
			final TextView value = (TextView) ll.findViewById(R.id.carddetail_right_select_item_value);
			View view = ll.findViewById(R.id.carddetail_right_select_item_line);
			value.setText(card.getValue());
			if (position == mRightSelectArray.size()) view.setVisibility(View.GONE);
			
			ll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Codes are the string resource ids set by addToResult, so each case matches
					// one row.
					switch (card.getCode())
					{
						case R.string.carddetail_activity_edit_contact:
							// On the personal card screen, editing needs network; when offline
							// nothing happens and the popup stays open.
							if (mActivity instanceof ActivityPersonalCardDetail)
							{
								if (UsefulApi.checkNetworkState(mActivity))
								{
									mRightSelectViewCallBack.toActivityEdit();
									closePopupWindow();
								}
							}
							else
							{
								mRightSelectViewCallBack.toActivityEdit();
								closePopupWindow();
							}
							
							break;
						case R.string.carddetail_activity_save_contact:
							// Nothing is saved once freshListStatus has changed this row's label
							// to the saved-to-contacts text.
							if (!value.getText().toString().equals(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts)))
							{
								savaToContact();
							}
							closePopupWindow();
							break;
						case R.string.carddetail_activity_baihui:
							doSaveToBaihui_ll();
							closePopupWindow();
							break;
						case R.string.carddetail_activity_share_wechat:
							// Sharing needs a card picture; the toast asks the user to complete
							// the card information.
							if (TextUtils.isEmpty(mCard.pic))
							{
								Toast.makeText(mActivity, "请完善名片信息", Toast.LENGTH_SHORT).show();
							}
							else
							{
								boolean flag = checkWXIsInstalled(mActivity);
								if (flag)
								{//安装了微信
									ShareToWechat share = new ShareToWechat(mActivity, mCard, mActivity.mcApp.user.user_id);
									share.shareToWechat();
								}
								else
								{//此处提示安装微信
									// Dialog telling the user WeChat is missing; its button only
									// closes it.
									new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_title)).setMessage(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_no_weixinapp))
											.setPositiveButton(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_sure), new DialogInterface.OnClickListener()
											{
												
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
												}
											}).show();
								}
								// Closes only on the branch with a picture; with no picture the
								// popup stays open after the toast.
								closePopupWindow();
							}
							break;
						case R.string.carddetail_activity_delete_contact:
							delContent();
							closePopupWindow();
							break;
						case R.string.carddetail_activity_send_message:
							if (mCard != null)
							{
								// The SMS body joins name, duty, both mobiles, company, both
								// emails and an app signature, each passed through appendLineBreak
								// first.
								String sms_info = mActivity.getString(R.string.carddetail_activity_from_meldetro);
								String name = FormatUtil.appendLineBreak(mCard.name);
								String duty = FormatUtil.appendLineBreak(mCard.duty);
								String mobile1 = FormatUtil.appendLineBreak(mCard.mobile1);
								String mobile2 = FormatUtil.appendLineBreak(mCard.mobile2);
								String coname = FormatUtil.appendLineBreak(mCard.coname);
								String email1 = FormatUtil.appendLineBreak(mCard.email1);
								String email2 = FormatUtil.appendLineBreak(mCard.email2);
								String fromMeldetro = FormatUtil.appendLineBreak(sms_info);
								
								Intent intentsms = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"));
								intentsms.putExtra("sms_body", name + duty + mobile1 + mobile2 + coname + email1 + email2 + fromMeldetro);
								
								// Starts nothing when no installed app handles smsto:, but the
								// popup still closes.
								if (intentsms.resolveActivity(view.getContext().getPackageManager()) != null)
								{
									mActivity.startActivity(intentsms);
								}
							}
							closePopupWindow();
							break;
						case R.string.carddetail_activity_rightselect_change_card:
							// Without network no camera opens, but the popup closes anyway.
							if (UsefulApi.checkNetworkState(mActivity)) doTakeCardPhoto();
							closePopupWindow();
							break;
					}
				}
			});
			mRightSelectLayout.addView(ll);
		}
		
		LinearLayout trianglelayout = (LinearLayout) mLayout.findViewById(R.id.carddetail_pop_arrow_layout);
		int filterWidth;
		
		// measure(0, 0) uses an UNSPECIFIED spec, giving the natural widths before anything is
		// laid out.
		mAnchor.measure(0,0);
		filterWidth = mAnchor.getMeasuredWidth();
		
		mLayout.measure(0, 0);
		int popupWidth = mLayout.getMeasuredWidth();
		
		// Example at density 2: popup 200px and anchor 48px give -200 + 48 + 16 = -136, pulling
		// the popup left so its right edge sits near the anchor.
		mFilterPos = -popupWidth+filterWidth+AppUtil.dip2px(mActivity, 8F);
		
		// Sizes the arrow strip so the arrow sits over the anchor's middle, for example 48 / 2 +
		// 26 = 50px.
		trianglelayout.getLayoutParams().width =(filterWidth)/2+AppUtil.dip2px(mActivity, 13F);
		
		// Continuing the example, mX = -136 + 36 = -100px, and mY pushes the window down by the
		// arrow strip's height from the earlier measure.
		mX=mFilterPos+AppUtil.dip2px(mActivity, 18F);
		mY= trianglelayout.getMeasuredHeight();
	}
	
	/**
	 * The HTTP reply is passed to doSaveToBaiHuiBack_ll, which shows the outcome on the UI thread.
	 */
	private void doSaveToBaihui_ll()
	{
		mActivity.mcApp.partnerUtil.save2Baihui(mCard, new SameExecute.HttpBack<RtBase>()
		{
			@Override
			public void onHttpBack(RtBase rt, int reqcode, String url)
			{
				doSaveToBaiHuiBack_ll(rt);
				
			}
		});
	}
	
	private void doTakeCardPhoto()
	{
		// When this camera-type flag is true, the only action is a toast when no SD card is
		// present; no camera is started.
		if (mActivity.mcApp.uidata.getCameraType())
		{
			if (!Api.checkSDCard()) mActivity.showShortToast(R.string.no_sdcard);
		}
		else
		{
			Intent intent = new Intent(mActivity, ActivityCamera.class);
			intent.putExtra("CameraType", ActivityCamera.PERSON);
			
			Bundle bundle = new Bundle();
			// Passes the card's creation time to the camera screen; the result returns to the host
			// with request code 10.
			bundle.putLong("mOldPersonTime", mCard.createtime);
			intent.putExtra("IntentType", 0);
			intent.putExtras(bundle);
			
			mActivity.startActivityForResult(intent, 10);
		}
	}
	
	private void doSaveToBaiHuiBack_ll(final RtBase rt)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// A null reply means the request failed; result 0 means success, and any other
				// code shows the server's error text.
				if (rt != null)
				{
					if (rt.result == 0) mActivity.showShortToast(R.string.save_to_baihui_success);
					else
						mActivity.showShortToast(rt.errinfo);
				}
				else
					mActivity.showShortToast(R.string.communicate_failure);
			}
		});
	}
	
	/**
	 * 初始化通讯录状态
	 */
	public void initContact()
	{
		// Only status 2 matters here: the row is relabelled as already saved.
		if (mCard != null)
		{
			ContactApi.searchAndUpdate(mActivity.mcApp, mCard, new ContactApi.SearchContactBack()
			{
				@Override
				public void onSearchContactBack(ContactApi.SearchResult rt)
				{
					searchResult = rt;
					switch (rt.status)
					{
						case 2:
							freshListStatus();
							break;
					}
				}
			});
		}
	}
	
	/**
	 * 查询通讯录中是否存在此条信息，并做相关保存
	 */
	private void savaToContact()
	{
		if (mCard != null)
		{
			ContactApi.searchAndUpdate(mActivity.mcApp, mCard, new ContactApi.SearchContactBack()
			{
				@Override
				public void onSearchContactBack(final ContactApi.SearchResult rt)
				{
					searchResult = rt;
					switch (rt.status)
					{
						case 0:
							save2ContactThread(mCard, 0L);
							break;
						
						case 1:
							if (!mActivity.isFinishing())
							{
								// Title is the card name in quotes followed by the same-name text.
								final String titleName = String.format("\"%s\"%s", mCard.name, mActivity.getString(R.string.same_name));
								if (!mActivity.isFinishing())
								{
									// Append saves a new contact (id 0), Update overwrites the
									// matched contact, and Skip just closes the dialog.
									new AlertDialog.Builder(mActivity).setTitle(titleName).setMessage(R.string.update_exist_contact_confirm).setPositiveButton(R.string.append, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											saveAndUpdateContact(dialog, which);
										}
									}).setNeutralButton(R.string.update, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											saveAndUpdateContact(dialog, which);
										}
									}).setNegativeButton(R.string.skip, null).show();
								}
							}
							break;
						
						case 2:
							freshListStatus();
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Does nothing unless a lookup has stored searchResult; the neutral button reuses its contact
	 * id, the positive one passes 0 for a new entry.
	 */
	private void saveAndUpdateContact(DialogInterface dialog, int which)
	{
		if (mCard != null && searchResult != null)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_NEUTRAL:
					save2ContactThread(mCard, searchResult.id);
					break;
				case DialogInterface.BUTTON_POSITIVE:
					save2ContactThread(mCard, 0);
					break;
				default:
					break;
			}
		}
	}
	
	private void save2ContactThread(ModCard card, long contactId)
	{
		isWaiting = true;
		// Sets ContactApi's check state before the background save begins.
		ContactApi.setCheckState(true, 1);
		ContactApi.save2ContactThread(mActivity.mcApp, card, contactId, new ObjectBack<Boolean>()
		{
			@Override
			public void onObjectBack(Boolean isSucess)
			{
				isWaiting = false;
				if (isSucess)
				{
					// 标记为已保存，使列表立即显示“已保存”
					if (searchResult != null)
					{
						// Marking status 2 makes the refresh below show the saved label without a
						// new lookup.
						searchResult.status = 2;
					}
					mActivity.showLongToast(mActivity.getString(R.string.carddetail_activity_rightselect_savecontact_success));
				}
				else
					mActivity.showLongToast(mActivity.getString(R.string.carddetail_activity_rightselect_savecontact_fail));
				
				// Runs on success and failure, so the save row always reflects searchResult.
				freshListStatus();
			}
		});
	}
	
	/**
	 * 删除此条联系人信息
	 */
	private void delContent()
	{
		if (mCard != null)
		{
			String string = mActivity.getString(R.string.delete);
			String name = mCard.name;
			// Asks before deleting; only the delete button acts.
			mActivity.showDialog(R.string.delete_contact, string + name + "?", null, null, R.string.delete, null, R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							// After the local delete, a "fresh.relatedcard" broadcast tells other
							// screens to refresh, and the host finishes with RESULT_OK carrying
							// the deleted card_id.
							mActivity.mcApp.localDB.uiDeleteCard(mCard);
							mActivity.showShortToast(mActivity.getString(R.string.deleted) + mCard.name);
							
							Intent i = new Intent();
							i.setAction("fresh.relatedcard");
							mActivity.sendBroadcast(i);
							
							Intent intent = new Intent();
							intent.putExtra("card_id", mCard.cid);
							mActivity.setResult(Activity.RESULT_OK, intent);
							mActivity.finish();
							break;
						default:
							break;
					}
				}
			}, null);
		}
	}
	
	/**
	 * 显示popupwindow
	 */
	public void showWindow()
	{
		// Calls the callback, so setCallBack must come first.
		mPopupWindow.showAsDropDown(mAnchor, mX, mY);
		mRightSelectViewCallBack.setTitleBarColor(true);
		mRightSelectMatte.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Always yields five rows: edit, save, share, SMS, then change-card or delete depending on
	 * mItem.
	 */
	public List<RightSelectItem> buildSelectListData()
	{
		List<RightSelectItem> result = new ArrayList<RightSelectItem>();
		addToResult(result, R.string.carddetail_activity_edit_contact);
		addToResult(result, R.string.carddetail_activity_save_contact);
		addToResult(result, R.string.carddetail_activity_share_wechat);
		addToResult(result, R.string.carddetail_activity_send_message);
		if (mItem.equals("ismyinfo"))
			addToResult(result, R.string.carddetail_activity_rightselect_change_card);
		else
			addToResult(result, R.string.carddetail_activity_delete_contact);
		
		return result;
	}
	
	private void addToResult(List<RightSelectItem> result, int resid)
	{
		// The code keeps the resource id for the click switch, and the value keeps the localized
		// label shown in the row.
		RightSelectItem item = new RightSelectItem();
		item.setCode(resid);
		item.setValue(mActivity.getString(resid));
		result.add(item);
	}
	
	private void closePopupWindow()
	{
		// Dismissing also fires the dismiss listener, which hides the matte, resets the title bar
		// and notifies the handler.
		mPopupWindow.dismiss();
		mRightSelectMatte.setVisibility(View.GONE);
	}
	
	private void freshListStatus()
	{
		// Walks every row but rewrites only the row whose label is the save text or the saved
		// text, leaving the other rows untouched.
		for (int i = 0; i < mRightSelectLayout.getChildCount(); i++)
		{
			TextView tvvalue = (TextView) mRightSelectLayout.getChildAt(i).findViewById(R.id.carddetail_right_select_item_value);
			
			// Defaults to the save label, so a null result or status 0 keeps the row offering a
			// save.
			String value = mActivity.getString(R.string.carddetail_activity_save_contact);
			if (searchResult != null)
			{
				switch (searchResult.status)
				{
					case 1:
						value = mActivity.getString(R.string.carddetail_activity_save_contact);
						break;
					case 2:
						value = mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts);
						break;
				}
			}
			
			String valuetext = tvvalue.getText().toString();
			if (valuetext.equals(mActivity.getString(R.string.carddetail_activity_save_contact)) || valuetext.equals(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts))) tvvalue.setText(value);
		}
	}
	
	private static boolean checkWXIsInstalled(Context context)
	{
		PackageInfo packageInfo;
		try
		{
			// A NameNotFoundException means the WeChat package is not installed, and the method
			// returns false.
			packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			packageInfo = null;
			e1.printStackTrace();
		}
		return packageInfo != null;
	}
	
	public void setCallBack(RightSelectViewCallBack mRightSelectViewCallBack)
	{
		// Needed before showWindow, a dismissal, or tapping the edit row.
		this.mRightSelectViewCallBack = mRightSelectViewCallBack;
	}
	
}
