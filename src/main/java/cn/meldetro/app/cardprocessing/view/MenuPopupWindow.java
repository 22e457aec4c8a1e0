/*
 * Builds and shows a dropdown menu of card actions for a card detail screen: edit, save to
 * contacts, share, send by SMS and delete. The constructor inflates the layout, starts a contact
 * lookup for the card and then builds the popup, one row per action, computing offsets that place
 * the popup and its arrow under the anchor view. Row clicks go through ButtonListener, which calls
 * the save, share, SMS or delete flows and closes the popup. The save row's label is switched
 * between "save" and "saved" from the shared searchResult status. setCallBack must be called
 * before showWindow or any dismissal, since both use the callback without a null check.
 */
package cn.meldetro.app.cardprocessing.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.RightSelectItem;
import cn.meldetro.app.weixinshare.ShareToWechat;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.interfaces.ObjectBack;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow {

	/**
	 * Offsets passed to showAsDropDown. They are computed once in initPopWindow, so a later change
	 * in the anchor size is not picked up.
	 */
	private int mX = 0;
	private int mY = 0;

	private MCBaseActivity mActivity;
	private View mLayout;
	private PopupWindow mPopupWindow;
	private LinearLayout mRightSelectLayout;
	private List<RightSelectItem> mRightSelectArray;
	private View mMenuMatte;

	private ModCard mCard;
	private View mAnchor;
	private int mFilterPos;

	/**
	 * Latest contact lookup result, written by both lookup callbacks and set to status 2 after a
	 * successful save. freshListStatus and the "update" dialog choice read it.
	 */
	private ContactApi.SearchResult searchResult;

	private Handler mHandler;
	private MenuViewCallBack mMenuViewCallBack;

	public interface MenuViewCallBack {
		void toActivityEdit();

		void setTitleBarColor(boolean isVisibility);
	}

	/**
	 * The context is cast to MCBaseActivity, so passing any other Context throws
	 * ClassCastException.
	 */
	public MenuPopupWindow(Context context, ModCard card, View anchor, View menumatte, Handler handler) {
		mActivity = (MCBaseActivity) context;
		mCard = card;
		mAnchor = anchor;
		mMenuMatte = menumatte;
		mHandler = handler;
		initView();
	}

	public void initView() {
		mLayout = LayoutInflater.from(mActivity).inflate(R.layout.view_card_detail_right_select_layout, null);
		mRightSelectLayout = (LinearLayout) mLayout.findViewById(R.id.carddetail_right_select_listview);
		// The lookup starts before the rows exist. If its callback runs before initPopWindow adds
		// them, freshListStatus finds no children and the save row keeps its default label.
		initContact();
		initPopWindow();
	}

	private void initPopWindow() {
		mPopupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mMenuMatte.setVisibility(View.GONE);
				mMenuViewCallBack.setTitleBarColor(false);
				// Every dismissal, including the one from closePopupWindow, hides the matte,
				// resets the title bar and posts what 2 to the caller's handler.
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});
		mRightSelectArray = buildSelectListData();
		int position = 0;
		for (RightSelectItem item : mRightSelectArray) {
			position += 1;
			LinearLayout ll = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_card_detail_right_select_item, null);
			TextView value = (TextView) ll.findViewById(R.id.carddetail_right_select_item_value);
			value.setText(item.getValue());
			View view = ll.findViewById(R.id.carddetail_right_select_item_line);
			// position counts from 1, so only the last row (delete) loses its divider line.
			if (position == mRightSelectArray.size()) {
				view.setVisibility(View.GONE);
			}
			ll.setOnClickListener(new ButtonListener(item, value));
			mRightSelectLayout.addView(ll);
		}
		LinearLayout trianglelayout = (LinearLayout) mLayout.findViewById(R.id.carddetail_pop_arrow_layout);
		mAnchor.measure(0, 0);
		int filterWidth = mAnchor.getMeasuredWidth();
		mLayout.measure(0, 0);
		int popupWidth = mLayout.getMeasuredWidth();
		// The negative x offset shifts the popup left so that its right edge sits near the
		// anchor's right edge. Example: popup 300px, anchor 100px and dip2px(8) returning 16 give
		// -184; with dip2px(18) at 36, mX is -148.
		mFilterPos = -popupWidth + filterWidth + AppUtil.dip2px(mActivity, 8);
		// Centres the arrow roughly under the anchor, using integer division: an anchor 101px wide
		// gives 50 plus the 13dp margin.
		trianglelayout.getLayoutParams().width = (filterWidth / 2) + AppUtil.dip2px(mActivity, 13);
		mX = mFilterPos + AppUtil.dip2px(mActivity, 18);
		// The height comes from the mLayout.measure call above, which measured the arrow layout
		// before its width was changed.
		mY = trianglelayout.getMeasuredHeight();
	}

	public void showWindow() {
		mPopupWindow.showAsDropDown(mAnchor, mX, mY);
		mMenuViewCallBack.setTitleBarColor(true);
		mMenuMatte.setVisibility(View.VISIBLE);
	}

	public void initContact() {
		if (mCard != null) {
			ContactApi.searchAndUpdate(mActivity.mcApp, mCard, new ContactApi.SearchContactBack() {

				@Override
				public void onSearchContactBack(final ContactApi.SearchResult rt) {
					searchResult = rt;
					switch (rt.status) {
					case 2: // 已经保存到通讯录
						freshListStatus();
						break;
					}
				}
			});
		}
	}

	/**
	 * Status 0 saves a new contact, 1 asks whether to append or overwrite the same-named contact,
	 * and 2 only refreshes the label.
	 */
	private void savaToContact() {
		if (mCard != null) {
			ContactApi.searchAndUpdate(mActivity.mcApp, mCard, new ContactApi.SearchContactBack() {

				@Override
				public void onSearchContactBack(final ContactApi.SearchResult rt) {
					searchResult = rt;
					switch (rt.status) {
					case 0: // 没有重复名片，直接保存
						save2ContactThread(mCard, 0);
						break;
					case 1: // 有重复的名字
						String titleName = String.format("\"%s\"%s", mCard.name, mActivity.getString(R.string.same_name));
						if (!mActivity.isFinishing()) {
							new AlertDialog.Builder(mActivity).setTitle(titleName).setMessage(R.string.update_exist_contact_confirm).setPositiveButton(R.string.append, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									saveAndUpdateContact(dialog, which);
								}
							}).setNeutralButton(R.string.update, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									saveAndUpdateContact(dialog, which);
								}
							}).setNegativeButton(R.string.skip, null).show();
						}
						break;
					case 2: // 名片已经保存
						freshListStatus();
						break;
					}
				}
			});
		}
	}

	/**
	 * Neutral ("update") overwrites the matched contact through searchResult.id. Positive
	 * ("append") passes id 0, the same call the no-duplicate case makes, and so creates a new
	 * entry. Negative is also set to null on the dialog, so it never reaches here.
	 */
	private void saveAndUpdateContact(DialogInterface dialog, int which) {
		if (mCard == null || searchResult == null) {
			return;
		}
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
			save2ContactThread(mCard, searchResult.id);
			break;
		case DialogInterface.BUTTON_POSITIVE:
			save2ContactThread(mCard, 0);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}

	private void save2ContactThread(ModCard card, long id) {
		ContactApi.setCheckState(true, 1);
		// On success the status is forced to 2 so freshListStatus shows the "saved" label. On
		// failure the status is left as it was, and the label refresh restores the matching text.
		ContactApi.save2ContactThread(mActivity.mcApp, card, id, new ObjectBack<Boolean>() {

			@Override
			public void onObjectBack(Boolean isSucess) {
				if (isSucess) {
					if (searchResult != null) {
						searchResult.status = 2;
					}
					mActivity.showLongToast(mActivity.getString(R.string.carddetail_activity_rightselect_savecontact_success));
				} else {
					mActivity.showLongToast(mActivity.getString(R.string.carddetail_activity_rightselect_savecontact_fail));
				}
				freshListStatus();
			}
		});
	}

	private void delContent() {
		if (mCard == null) {
			return;
		}
		String deleteLabel = mActivity.getString(R.string.delete);
		String name = mCard.name;
		// Only the positive button acts. It deletes the card locally, broadcasts
		// "fresh.relatedcard" so other screens can refresh, returns the card id with RESULT_OK and
		// finishes the activity.
		mActivity.showDialog(R.string.delete_contact, deleteLabel + name + "?", null, null, R.string.delete, null, R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					mActivity.mcApp.localDB.uiDeleteCard(mCard);
					mActivity.showShortToast(mActivity.getString(R.string.deleted) + mCard.name);
					Intent broadcast = new Intent();
					broadcast.setAction("fresh.relatedcard");
					mActivity.sendBroadcast(broadcast);
					Intent resultintent = new Intent();
					resultintent.putExtra("card_id", mCard.cid);
					mActivity.setResult(Activity.RESULT_OK, resultintent);
					mActivity.finish();
					break;
				}
			}
		}, null);
	}

	/**
	 * The string resource ids double as the item codes that ButtonListener switches on, and the
	 * list order is the row order.
	 */
	public List<RightSelectItem> buildSelectListData() {
		List<RightSelectItem> result = new ArrayList<RightSelectItem>();
		addToResult(result, R.string.carddetail_activity_edit_contact);
		addToResult(result, R.string.carddetail_activity_save_contact);
		addToResult(result, R.string.carddetail_activity_share_wechat);
		addToResult(result, R.string.carddetail_activity_send_message);
		addToResult(result, R.string.carddetail_activity_delete_contact);
		return result;
	}

	private void addToResult(List<RightSelectItem> result, int resid) {
		RightSelectItem item = new RightSelectItem();
		item.setCode(resid);
		item.setValue(mActivity.getString(resid));
		result.add(item);
	}

	private class ButtonListener implements View.OnClickListener {

		private TextView value;
		private RightSelectItem item;

		public ButtonListener(RightSelectItem item, TextView value) {
			this.item = item;
			this.value = value;
		}

		@Override
		public void onClick(View v) {
			switch (item.getCode()) {
			case R.string.carddetail_activity_edit_contact:
				mMenuViewCallBack.toActivityEdit();
				closePopupWindow();
				break;
			case R.string.carddetail_activity_save_contact:
				String tvvalue = value.getText().toString();
				// The row's visible text serves as the saved flag: once it reads "saved to
				// contacts", tapping it no longer starts another save.
				if (!tvvalue.equals(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts))) {
					savaToContact();
				}
				closePopupWindow();
				break;
			case R.string.carddetail_activity_share_wechat:
				if (checkWXIsInstalled(mActivity)) {
					ShareToWechat share = new ShareToWechat(mActivity, mCard, mActivity.mcApp.user.user_id);
					share.shareToWechat();
				} else {
					// The dialog's only button does nothing beyond closing the dialog.
					new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_title)).setMessage(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_no_weixinapp)).setPositiveButton(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_sure), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
				closePopupWindow();
				break;
			case R.string.carddetail_activity_send_message:
				if (mCard != null) {
					String sms_info = mActivity.getString(R.string.carddetail_activity_from_meldetro);
					// Each field is passed through appendLineBreak so that every value sits on its
					// own line in the SMS body, with the app-name line last.
					String name = FormatUtil.appendLineBreak(mCard.name);
					String duty = FormatUtil.appendLineBreak(mCard.duty);
					String mobile1 = FormatUtil.appendLineBreak(mCard.mobile1);
					String mobile2 = FormatUtil.appendLineBreak(mCard.mobile2);
					String coname = FormatUtil.appendLineBreak(mCard.coname);
					String email1 = FormatUtil.appendLineBreak(mCard.email1);
					String email2 = FormatUtil.appendLineBreak(mCard.email2);
					String smsInfo = FormatUtil.appendLineBreak(sms_info);
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					intent.putExtra("sms_body", name + duty + mobile1 + mobile2 + coname + email1 + email2 + smsInfo);
					// Without this check, startActivity would throw when no app handles smsto.
					if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
						mActivity.startActivity(intent);
					}

				}
				closePopupWindow();
				break;
			case R.string.carddetail_activity_delete_contact:
				delContent();
				closePopupWindow();
				break;
			}

		}
	}

	private void closePopupWindow() {
		mPopupWindow.dismiss();
		mMenuMatte.setVisibility(View.GONE);
	}

	private void freshListStatus() {
		// Every row is visited, but only a row whose text matches one of the two save labels is
		// rewritten, so the other actions keep their text.
		for (int i = 0; i < mRightSelectLayout.getChildCount(); i++) {
			TextView tvvalue = (TextView) mRightSelectLayout.getChildAt(i).findViewById(R.id.carddetail_right_select_item_value);
			// Defaults to the "save" label, which also covers a null result and status 0.
			String value = mActivity.getString(R.string.carddetail_activity_save_contact);
			if (searchResult != null) {
				switch (searchResult.status) {
				case 1: // 相同联系人
					value = mActivity.getString(R.string.carddetail_activity_save_contact);
					break;
				case 2: // 已经添加
					value = mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts);
					break;
				}
			}
			String valuetext = tvvalue.getText().toString();
			if (valuetext.equals(mActivity.getString(R.string.carddetail_activity_save_contact)) || valuetext.equals(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts))) {
				tvvalue.setText(value);
			}
		}
	}

	/**
	 * Reports whether the named package is installed. A NameNotFoundException leaves packageInfo
	 * null, so the method returns false.
	 */
	private static boolean checkWXIsInstalled(Context context) {
		boolean sIsWXAppInstalledAndSupported;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			sIsWXAppInstalledAndSupported = false;
		} else {
			sIsWXAppInstalledAndSupported = true;
		}
		return sIsWXAppInstalledAndSupported;
	}

	public void setCallBack(MenuViewCallBack callBack) {
		this.mMenuViewCallBack = callBack;
	}

}
