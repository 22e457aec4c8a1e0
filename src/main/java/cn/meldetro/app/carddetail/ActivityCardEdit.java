/*
 * Edits one business card in an Activity that is handed a ModCard through the CARD intent extra.
 * It fills thirteen EditTexts and a place label from the card and writes the trimmed values back
 * when the top bar's right button is pressed. Each EditText is paired with a clear-button
 * ImageView through view tags, and focus and text listeners show that button only while the field
 * has text. Soft-keyboard changes are posted to mHandler, which shrinks the card photo area while
 * the keyboard is open and restores its measured height when it closes. Photos taken in other
 * screens arrive through onActivityResult, and a background-update callback registered in onStart
 * refreshes the back photo.
 */
package cn.meldetro.app.carddetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.view.CardPhotoView;
import cn.meldetro.app.carddetail.view.SoftKeyboardUtil;
import cn.meldetro.app.carddetail.view.TouchImageView;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.module.widget.ScrollViewEx;

import java.util.ArrayList;
import java.util.List;

public class ActivityCardEdit extends MCBaseActivity implements
		android.view.View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Intent extra key for the card being edited; initData reads it with getSerializableExtra and
	 * casts it to ModCard.
	 */
	public static final String CARD = "CARD";
	private CommonTopView mTopView;
	/**
	 * Replaced in initData by the intent's card, or by a new empty ModCard; every edit, photo path
	 * and status flag below is written into this object.
	 */
	private ModCard card = new ModCard();

	private EditText nameET;
	private EditText jobET;
	private EditText companyET;
	private EditText mobile1ET;
	private EditText mobile2ET;
	private EditText telephone1ET;
	private EditText telephone2ET;
	private EditText faxET;
	private EditText addressET;
	private EditText emailET;
	private EditText websiteET;
	private TextView mPlaceTV;
	private EditText weixinET;
	private EditText qqET;

	private ImageView nameBtn;
	private ImageView jobBtn;
	private ImageView companyBtn;
	private ImageView mobile1Btn;
	private ImageView mobile2Btn;
	private ImageView telephone1Btn;
	private ImageView telephone2Btn;
	private ImageView faxBtn;
	private ImageView addressBtn;
	private ImageView emailBtn;
	private ImageView websiteBtn;
	private ImageView weixinBtn;
	private ImageView qqBtn;

	/**
	 * editTexts and editTextBts are parallel lists: index i in one is paired with index i in the
	 * other, so the add order in initViews must be the same for both.
	 */
	private List<EditText> editTexts = new ArrayList<EditText>();
	private List<ImageView> editTextBts = new ArrayList<ImageView>();
	/**
	 * Holds the record reloaded from localDB by runnable; it is only used to decide whether the
	 * back photo has finished updating.
	 */
	private ModCard oldcard = new ModCard();
	private DataItemDetail mItem = new DataItemDetail();
	// 刷新名片背面
	private boolean mIsRefreshBack = false;
	// 名片图片区域
	private CardPhotoView mCardPhotoView;
	// 键盘状态
	private int mKeywordState;
	// 大小
	private final int BIGGER = 1, SMALLER = 2;
	// cardPhotoview 初始化高度
	private int mCardPhotoViewHeight = 0;
	// 当前状态
	private int mCurrentState = 0;

	// 新的mi接口标识
	public boolean mIsMICreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_edit);
	}

	// 更新界面
	@Override
	public void initViews() {

		// The back and right buttons are handled by goBackButtonClick and rightBtnClick below; the
		// right button, titled finish, saves the card.
		mTopView = (CommonTopView) findViewById(R.id.edit_card_top_view);

		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
		mTopView.setTitle(R.string.edit_card_title);
		mTopView.setRightTitle(R.string.finish);
		mTopView.setRightButtonVisible(true);
		mTopView.setRightButtonClick(true);

		nameET = (EditText) findViewById(R.id.edit_card_contact_edit_name_et);
		jobET = (EditText) findViewById(R.id.edit_card_contact_edit_job_et);
		companyET = (EditText) findViewById(R.id.edit_card_contact_edit_company_et);
		mobile1ET = (EditText) findViewById(R.id.edit_card_contact_edit_mobile1_et);
		mobile2ET = (EditText) findViewById(R.id.edit_card_contact_edit_mobile2_et);
		telephone1ET = (EditText) findViewById(R.id.edit_card_contact_edit_telephone1_et);
		telephone2ET = (EditText) findViewById(R.id.edit_card_contact_edit_telephone2_et);
		faxET = (EditText) findViewById(R.id.edit_card_contact_edit_fax_et);
		addressET = (EditText) findViewById(R.id.edit_card_contact_edit_address_et);
		emailET = (EditText) findViewById(R.id.edit_card_contact_edit_email_et);
		websiteET = (EditText) findViewById(R.id.edit_card_contact_edit_website_et);
		weixinET = (EditText) findViewById(R.id.edit_card_contact_edit_weixin_et);
		qqET = (EditText) findViewById(R.id.edit_card_contact_edit_qq_et);

		// Keep this order identical to the editTextBts order below, or the wrong clear button gets
		// tied to a field.
		editTexts.add(nameET);
		editTexts.add(jobET);
		editTexts.add(companyET);
		editTexts.add(mobile1ET);
		editTexts.add(mobile2ET);
		editTexts.add(telephone1ET);
		editTexts.add(telephone2ET);
		editTexts.add(faxET);
		editTexts.add(addressET);
		editTexts.add(emailET);
		editTexts.add(websiteET);
		editTexts.add(weixinET);
		editTexts.add(qqET);

		mPlaceTV = (TextView) findViewById(R.id.edit_card_contact_edit_place_et);

		nameBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_name_btn);
		jobBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_job_btn);
		companyBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_company_btn);
		mobile1Btn = (ImageView) findViewById(R.id.edit_card_contact_edit_mobile1_btn);
		mobile2Btn = (ImageView) findViewById(R.id.edit_card_contact_edit_mobile2_btn);
		telephone1Btn = (ImageView) findViewById(R.id.edit_card_contact_edit_telephone1_btn);
		telephone2Btn = (ImageView) findViewById(R.id.edit_card_contact_edit_telephone2_btn);
		faxBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_fax_btn);
		addressBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_address_btn);
		emailBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_email_btn);
		websiteBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_website_btn);
		weixinBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_weixin_btn);
		qqBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_qq_btn);

		editTextBts.add(nameBtn);
		editTextBts.add(jobBtn);
		editTextBts.add(companyBtn);
		editTextBts.add(mobile1Btn);
		editTextBts.add(mobile2Btn);
		editTextBts.add(telephone1Btn);
		editTextBts.add(telephone2Btn);
		editTextBts.add(faxBtn);
		editTextBts.add(addressBtn);
		editTextBts.add(emailBtn);
		editTextBts.add(websiteBtn);
		editTextBts.add(weixinBtn);
		editTextBts.add(qqBtn);

		mCardPhotoView = (CardPhotoView) findViewById(R.id.edit_card_header_cardphotoview);

		// Cross-tags each field with its button: onClick reads the EditText from a button's tag,
		// while onFocusChange and EditTextWatcher cast a field's tag to ImageView, so a field
		// without a paired button would fail there.
		for (int index = 0, len = editTexts.size(); index < len; index++) {
			EditText et = editTexts.get(index);
			ImageView bt = editTextBts.get(index);
			et.setTag(bt);
			bt.setTag(et);
			et.setOnFocusChangeListener(this);

			et.addTextChangedListener(new EditTextWatcher(et));

			bt.setOnClickListener(this);
		}

		// 获取键盘状态
		SoftKeyboardUtil.observeSoftKeyboard(this,
				new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {

					public void onSoftKeyBoardChange(int softKeybardHeight,
							boolean visible) {
						// A hidden keyboard maps to BIGGER (restore the photo area) and a visible
						// one maps to SMALLER (shrink it).
						int keywordState = 0;
						if (!visible) {
							keywordState = BIGGER;
						} else {
							keywordState = SMALLER;
						}

						// Routed through mHandler, which is built with the no-argument constructor
						// as the activity is created, so the resize runs on that thread's looper
						// rather than inside the keyboard callback.
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = keywordState;
						mHandler.sendMessage(msg);
					}
				});

	}

	@Override
	public void initData() {

		// With no CARD extra the cast value is null, and a blank card is used so showData still
		// has an object to read.
		card = (ModCard) getIntent().getSerializableExtra(CARD);
		mIsMICreate = getIntent().getBooleanExtra("micreate", false);
		if (card == null) {
			card = new ModCard();
		} else {
			// For an existing card outside the MI flow, an empty back-photo path falls back to the
			// value stored in mcApp.other.CardPhotoBackDetail under the card's cid.
			if (mIsMICreate == false) {
				if (TextUtils.isEmpty(card.picb)) {
					card.picb = mcApp.other.CardPhotoBackDetail
							.getString(card.cid);
				}
			}
		}

		mCardPhotoView.setCallback(new CardPhotoView.CardPhotoViewCallBack() {

			// On a pager change, every page's scroll view is set to 119dp, then scrolled: to a
			// 29.5dp offset if the photo at this index is empty, else to the bottom. post delays
			// the scroll until after the new height is laid out, and the index is used here
			// without the % 2 applied in setCardPhotoHeight.
			public void editcardchange(final int index) {

				if (mCardPhotoView.mCardEditPagerAdapter != null) {

					int count = mCardPhotoView.mCardEditPagerAdapter.mViewGroup
							.getChildCount();
					for (int i = 0; i < count; i++) {

						final ScrollViewEx scrollviewex = (ScrollViewEx) mCardPhotoView.mCardEditPagerAdapter.mViewGroup
								.getChildAt(i).findViewById(
										R.id.cardphotoview_scrollviewex);
						if (scrollviewex != null) {

							List<String> photos = CardDetailUtility
									.getCardDetailPhoto(
											ActivityCardEdit.this,
											ActivityCardEdit.this.card, false);

							FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) scrollviewex
									.getLayoutParams();
							params1.height = AppUtil.dip2px(
									ActivityCardEdit.this, 119);
							scrollviewex.setLayoutParams(params1);

							if (TextUtils.isEmpty(photos.get(index))) {
								final int move_y = AppUtil.dip2px(
										ActivityCardEdit.this, 29.5f);
								scrollviewex.post(new Runnable() {
									public void run() {
										scrollviewex.scrollTo(0, move_y);
									}
								});
							} else {
								scrollviewex.post(new Runnable() {
									public void run() {
										scrollviewex
												.fullScroll(ScrollViewEx.FOCUS_DOWN);
									}
								});
							}
						}
					}
				}
			}
		});

		// showData binds the card to the views first, then checkPhotoBackStatus decides whether
		// runnable should watch for a back-photo update.
		showData();

		checkPhotoBackStatus();

		CardDetailUtility.cleanOldCardBigPhoto(mcApp, card);

		mCardPhotoView.showCardBottomImage(true);

	}

	// 接口注册
	@Override
	protected void onStart() {
		super.onStart();
		// Ties runnable to this card's background update; onStop unregisters it, so refreshes only
		// arrive while the activity is started.
		mcApp.httpUtil.registerUpdateEventForOne(card, runnable);
	}

	// 注销接口
	@Override
	protected void onStop() {
		mcApp.httpUtil.unRegisterUpdateEventForOne();
		super.onStop();
	}

	/**
	 * Sets mIsRefreshBack when picb is empty or under AppSettingStore.SDCARD_PATH but the photo
	 * list still has a non-empty second entry. Example: picb "" with list ["f.jpg","b.jpg"] sets
	 * the flag, while a one-entry list leaves it false.
	 */
	private void checkPhotoBackStatus() {
		if (TextUtils.isEmpty(card.picb) || card.picb.contains(AppSettingStore.SDCARD_PATH)) {
			List<String> lists = CardDetailUtility.getCardDetailPhoto(this,
					card, false);
			if (lists.size() > 1) {
				String backphoto = lists.get(1);
				if (!TextUtils.isEmpty(backphoto)) {
					mIsRefreshBack = true;
				}
			}
		}
	}

	private void showData() {
		mCardPhotoView.setCard(card, "editcard", false);
		nameET.setText(card.name);
		// Puts the cursor at the end of the name; card.name must be non-null here, or length()
		// throws.
		nameET.setSelection(card.name.length());
		jobET.setText(card.duty);
		companyET.setText(card.coname);
		mobile1ET.setText(card.mobile1);
		mobile2ET.setText(card.mobile2);
		telephone1ET.setText(card.tel1);
		telephone2ET.setText(card.tel2);
		faxET.setText(card.fax);
		addressET.setText(card.coaddr);
		emailET.setText(card.email1);
		websiteET.setText(card.cowebs);
		mPlaceTV.setText(mItem.getString("areaname"));
		weixinET.setText(card.weixin);
		qqET.setText(card.qq);
	}

	/**
	 * Reads every field trimmed. The card changes only when the name is non-empty; otherwise a
	 * long toast is shown, nothing is saved and the activity stays open.
	 */
	private void saveData() {
		String name = nameET.getText().toString().trim();
		String duty = jobET.getText().toString().trim();
		String coname = companyET.getText().toString().trim();
		String mobile1 = mobile1ET.getText().toString().trim();
		String mobile2 = mobile2ET.getText().toString().trim();
		String tel1 = telephone1ET.getText().toString().trim();
		String tel2 = telephone2ET.getText().toString().trim();
		String fax = faxET.getText().toString().trim();
		String coaddr = addressET.getText().toString().trim();
		String email1 = emailET.getText().toString().trim();
		String cowebs = websiteET.getText().toString().trim();
		String weixin = weixinET.getText().toString().trim();
		String qq = qqET.getText().toString().trim();

		if (!TextUtils.isEmpty(name)) {
			card.name = name;
			card.duty = duty;
			// A changed company name resets _cosortid to 0; card.coname must be non-null for this
			// comparison.
			if (!card.coname.equals(coname)) {
				card._cosortid = 0;
			}
			card.coname = coname;

			// 去掉电话号码中的*号
			if (mobile1.contains("*")) {
				mobile1 = mobile1.replace("*", "");
			}
			if (mobile2.contains("*")) {
				mobile2 = mobile2.replace("*", "");
			}

			card.mobile1 = mobile1;
			card.mobile2 = mobile2;
			card.tel1 = tel1;
			card.tel2 = tel2;
			card.fax = fax;
			card.coaddr = coaddr;
			card.email1 = email1;
			card.cowebs = cowebs;

			card.weixin = weixin;
			card.qq = qq;

			// 由MI跳转
			if (mIsMICreate) {
				// MI flow: stores the card, opens ActivityCardDetail with the card's CID, returns
				// result 1001 and, if contact export is on, also writes the card to the phone
				// contacts.
				mcApp.localDB.safePutOne(card);
				Intent jump = new Intent(this, ActivityCardDetail.class);
				jump.putExtra("CID", card.cid);
				startActivity(jump);
				this.setResult(1001);

				// 若设置了手机通讯本同步，更新名片到手机通讯录
				if (mcApp.uidata.getExportContacts()) {
					ContactApi.saveAutoContactThread(card, mcApp);
				}
			} else {
				// Normal flow: marks audit 1, updates through uiUpdateCard and returns result
				// 1101.
				card.audit = 1;
				mcApp.localDB.uiUpdateCard(card);
				this.setResult(1101, null);

			}
			showShortToast(R.string.saved);
			// rightBtnClick uses isFinishing to tell that this path ran, so the finish() call must
			// stay in the success branch only.
			finish();
		} else {
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.name_not_null_msg), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Only clear buttons carry an EditText tag, so the fields themselves are ignored. Emptying the
	 * text fires EditTextWatcher, which then hides the button.
	 */
	public void onClick(View view) {
		view.getId();
		Object tag = view.getTag();
		if (tag instanceof EditText) {
			EditText et = (EditText) tag;
			et.setText("");
		}
	}

	/**
	 * The clear button shows only while the field is focused and holds non-blank text; losing
	 * focus always hides it.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		ImageView bt = (ImageView) view.getTag();
		if (hasFocus) {
			if (((EditText) view).getText().toString().trim().length() > 0) {
				bt.setVisibility(View.VISIBLE);
			} else {
				bt.setVisibility(View.GONE);
			}
		} else {
			bt.setVisibility(View.GONE);
		}
	}

	@Override
	protected void rightBtnClick() {
		// The two broadcasts below are sent only when saveData saved the card and finished.
		saveData();
		if (!isFinishing()) {
			return;
		}

		// Both broadcasts are plain action intents with no extras, for receivers that refresh the
		// edit finish state and the related contact detail.
		Intent i = new Intent("card.edit.finish");
		sendBroadcast(i);

		//刷新联系人详情
		Intent intent = new Intent();
		intent.setAction("fresh.relatedcard");
		this.sendBroadcast(intent);

	}

	// 接受多个页面传递过来的值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. Code 0 carries "picturePath", and the two MI
		// codes carry "pic" or "picb".
		switch (resultCode) {
		case 0:
			if (data != null) {
				String picturePath = data.getExtras().getString("picturePath");
				if (!TextUtils.isEmpty(picturePath)) {
					// Page index 0 is the front photo; any other index is treated as the back and
					// flags it for refresh by runnable.
					if (mCardPhotoView.mIndex == 0) {
						card.pic = picturePath;
					} else {
						card.picb = picturePath;
						mIsRefreshBack = true;
					}
					mCardPhotoView.setCard(card, "editcard", false);
					// The photo change is stored immediately, without sync, so it is kept even if
					// the text edits are never saved.
					mcApp.localDB.safePutOne_without_sync(card);
				}
			}
			break;

		case ActivityCamera.MIFRONTRECODE:
			String picturePath = data.getStringExtra("pic");
			if (!TextUtils.isEmpty(picturePath)) {
				card.pic = picturePath;
				card._frontStatus = 1;
				// In the MI flow the card is stored later by saveData through safePutOne, so it is
				// not written here.
				if (!mIsMICreate) {
					mcApp.localDB.safePutOne(card);
				}
				mCardPhotoView.setCard(card, "editcard", false);
			}
			break;

		case ActivityCamera.MIBACKRECODE:
			String pictureBackPath = data.getStringExtra("picb");
			if (!TextUtils.isEmpty(pictureBackPath)) {
				card.picb = pictureBackPath;
				card._backStatus = 1;
				mIsRefreshBack = true;
				if (!mIsMICreate) {
					mcApp.localDB.safePutOne(card);
				}
				mCardPhotoView.setCard(card, "editcard", false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only what 1 is handled; its arg1 holds BIGGER or SMALLER from the keyboard listener.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 键盘状态
				mKeywordState = msg.arg1;
				if (mKeywordState == BIGGER) { // 键盘隐藏
					// 名片区域恢复以前大小、隐藏返回按钮
					if (mCardPhotoView.mCardEditPagerAdapter != null) {

						// Resizing is skipped until the photo view's pager adapter exists, since
						// both branches walk its pages.
						setCardPhotoHeight(false);
					}
				} else if (mKeywordState == SMALLER) { // 键盘开启
					// 缩小名片区域、显示返回按钮
					if (mCardPhotoView.mCardEditPagerAdapter != null) {

						setCardPhotoHeight(true);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void goBackButtonClick() {
		super.goBackButtonClick();
	}

	// 更改名片区域的大小
	private void setCardPhotoHeight(boolean small) {
		// The full height is captured on the first call, before any shrink, so restoring returns
		// to it; if the view has not been laid out yet, getHeight gives 0 and the next call tries
		// again.
		if (mCardPhotoViewHeight == 0) {
			int layoutHight = mCardPhotoView.getHeight();
			mCardPhotoViewHeight = layoutHight;
		}

		// mCurrentState starts at 0, so the first call in either direction runs; later repeats of
		// the same direction are skipped.
		if (small) {
			if (mCurrentState != SMALLER) {
				// 更改CardPhotoView状态；
				mCardPhotoView.mIsEditCard = true;
				mCardPhotoView.mViewGroupEditCard.setVisibility(View.VISIBLE);


				List<String> photos = CardDetailUtility.getCardDetailPhoto(
						ActivityCardEdit.this, card, false);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCardPhotoView
						.getLayoutParams();
				params.height = AppUtil.dip2px(ActivityCardEdit.this, 119);
				mCardPhotoView.setLayoutParams(params);

				if (mCardPhotoView.mCardEditPagerAdapter != null) {

					int count = mCardPhotoView.mCardEditPagerAdapter.mViewGroup
							.getChildCount();
					for (int i = 0; i < count; i++) {

						final ScrollViewEx scrollviewex = (ScrollViewEx) mCardPhotoView.mCardEditPagerAdapter.mViewGroup
								.getChildAt(i).findViewById(
										R.id.cardphotoview_scrollviewex);

						if (scrollviewex != null) {

							FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) scrollviewex
									.getLayoutParams();
							params1.height = AppUtil.dip2px(
									ActivityCardEdit.this, 119);
							scrollviewex.setLayoutParams(params1);
							// 校验当前显示的图片
							int index = mCardPhotoView.mIndex % 2;

							// The scroll is posted so it runs after the 119dp height set above is
							// applied.
							if (TextUtils.isEmpty(photos.get(index))) {
								final int move_y = AppUtil.dip2px(
										ActivityCardEdit.this, 29.5f);
								scrollviewex.post(new Runnable() {
									public void run() {
										scrollviewex.scrollTo(0, move_y);
									}
								});
							} else {
								scrollviewex.post(new Runnable() {
									public void run() {
										scrollviewex
												.fullScroll(ScrollViewEx.FOCUS_DOWN);
									}
								});
							}
						}
					}
				}

				mCurrentState = SMALLER;

				// 刷新
				mCardPhotoView
						.reFrushEditCardBottonNavigation(mCardPhotoView.mIndex);
			}
		} else {
			// Restoring hides the edit group, sets the photo view and each page's scroll view back
			// to the saved full height, and resets each page image's zoom to 1f.
			if (mCurrentState != BIGGER) {
				mCardPhotoView.mIsEditCard = false;
				mCardPhotoView.mViewGroupEditCard.setVisibility(View.GONE);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCardPhotoView
						.getLayoutParams();
				params.height = mCardPhotoViewHeight;
				mCardPhotoView.setLayoutParams(params);

				if (mCardPhotoView.mCardEditPagerAdapter != null) {

					int count = mCardPhotoView.mCardEditPagerAdapter.mViewGroup
							.getChildCount();
					for (int i = 0; i < count; i++) {

						TouchImageView imageview = (TouchImageView) mCardPhotoView.mCardEditPagerAdapter.mViewGroup
								.getChildAt(i).findViewById(R.id.card_photo_image);

						ScrollViewEx scrollviewex = (ScrollViewEx) mCardPhotoView.mCardEditPagerAdapter.mViewGroup
								.getChildAt(i).findViewById(
										R.id.cardphotoview_scrollviewex);

						if (imageview != null) {
							imageview.setZoom(1f);
						}

						if (scrollviewex != null) {
							FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) scrollviewex
									.getLayoutParams();
							params1.height = mCardPhotoViewHeight;
							scrollviewex.setLayoutParams(params1);
						}
					}
				}

				mCurrentState = BIGGER;
			}
		}
	}

	// 监控输入框改变
	class EditTextWatcher implements TextWatcher {
		/**
		 * Keeps its own field, since onTextChanged reads the field's current text and tag rather
		 * than the CharSequence argument.
		 */
		EditText editText;

		public EditTextWatcher(EditText editText) {
			this.editText = editText;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Runs on every change, including setText from showData and onClick, so the button state
		 * follows programmatic edits too.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ImageView bt = (ImageView) editText.getTag();

			if (editText.getText().toString().trim().length() > 0) {
				bt.setVisibility(View.VISIBLE);
			} else {
				bt.setVisibility(View.GONE);
			}

		}

		public void afterTextChanged(Editable s) {

		}
	}

	// 后台更新完成，刷新名片数据
	private Runnable runnable = new Runnable() {
		// Called on a background update and re-posted to the UI thread. While mIsRefreshBack is
		// set, the card is reloaded by cid, or replaced by an empty one if missing. Only
		// picbstatus 2 shows it and clears the flag; any other status leaves the flag set so the
		// next update checks again.
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mIsRefreshBack) {
						oldcard = mcApp.localDB.uiFindCardById(card.cid);
						if (oldcard == null) {
							oldcard = new ModCard();
						}
						if (oldcard.picbstatus == 2) {
							mCardPhotoView.setCard(oldcard, "editcard", false);
							mIsRefreshBack = false;
						}
					}
				}
			});
		}
	};

}
