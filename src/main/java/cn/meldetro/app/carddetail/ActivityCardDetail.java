/*
 * Shows one stored card's detail screen: it loads the card whose id arrives in the CID extra,
 * fills the header, personal, company, label, note, related-card and share sections, and keeps
 * them current. Updates come in three ways. Broadcasts handled by RefreshCardDetailReceiver reload
 * the card from the local database. A runnable registered with the HTTP helper in onStart checks
 * the back photo and the photo cache. Results from the remarks, label and camera screens patch
 * fields directly. Header and photo changes are routed through CardDetailHandler, whose message
 * codes 1 to 4 can also arrive from the share view and the popup window that receive it.
 */
package cn.meldetro.app.carddetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.view.ActivityCardDetailLabelView;
import cn.meldetro.app.carddetail.view.CardDetailShareView;
import cn.meldetro.app.carddetail.view.RelateBusinessCardView;
import cn.meldetro.app.carddetail.view.RightSelectPopupWindow;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.app.note.ActivityRemarks;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.util.NetTime;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.safe.SafeResolver;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.module.widget.ScrollViewEx;

import java.util.List;

public class ActivityCardDetail extends BaseDetailActivity
        implements View.OnClickListener {
    /**
     * Serves as the request code when ActivityRemarks is started, yet onActivityResult matches it
     * against the result code, so the note text is applied only when that screen replies with 1010
     * as its result.
     */
    public static final int RESULT_TO_REMARK = 1010;
    /**
     * Compared as a request code: the label row is refreshed from the card only when the label
     * screen returns RESULT_OK.
     */
    public static final int RESULT_TO_LABEL = 1011;
    /**
     * Intent extra key holding the card id; initViews and both reloading branches of the receiver
     * read the id from here, not from card.cid.
     */
    public static final String CID = "CID";

    /**
     * Set as this screen's result when a picture-change broadcast was the last one received; every
     * other broadcast sets RESULT_OK instead.
     */
    public static final int INFORME_SEARCH_ADDRESS = 1024;

    /**
     * Starts as an empty card so ModuleCompany gets a non-null object in onCreate; each reload
     * replaces it and turns a failed lookup into a new empty card rather than null.
     */
    private ModCard card = new ModCard();

    private ModuleCompany mCompany;
    private ModulePersonal mPersonal;

    public ControlerHead controlerHead;


    private CommonTopView mTopView;
    public ScrollViewEx mScrollViewEx;
    private LinearLayout mHeadLayout;
    // 判断mScrollViewEx滑动的距离是否大于mHeadLayout的高度
    // 如果滑动的距离大于mHeadLayout的高度，说明头已经移出屏幕
    // 此时需要改变标题，在标题中显示该联系体名称
    private int mHeaderHeight = 0;
    /**
     * True while the scroll offset is past the header, so an edit broadcast knows it must rewrite
     * the name in the title as well.
     */
    private boolean isShowCardName = false;

    private ImageButton mRightSelectBtn; // 标题中右上角图片按钮
    private LinearLayout mRightSelectLayout; // 标题中名片右侧选择按钮
    private View mRightSelectMatte; // 标题中右侧选择按鈕选中狀態的遮罩层
    private RightSelectPopupWindow mRightSelectPopupWindow;
    private RefreshCardDetailReceiver mRefreshCardDetailReceiver;
    private View mRelateCardViewSpiltView;
    private ImageView mAddLabel=null;
    public ActivityCardDetailLabelView mLabelView;
    private TextView mCardDate=null;
    private RelateBusinessCardView mRelateCard=null;

    private RelativeLayout remarksLayout;
    private TextView remarkDetail;

    /**
     * Passed to ControlerHead and not otherwise touched here.
     */
    private DataItemDetail mItem = new DataItemDetail();

    private CardDetailShareView mCardDetailShareView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_detail);

        // The company module gets the saved state here, and this class forwards its resume, pause,
        // save and destroy callbacks to it.
        mCompany = new ModuleCompany(this, savedInstanceState);
        mCompany.setCard(card);

        // Depends on controlerHead, mRelateCard and mPersonal, which are assigned in initViews, so
        // initViews must already have run.
        refreshViews();
    }

    public void initViews() {

        //获取传递过来的参数
        String cardId = getIntent().getStringExtra(CID);
        card = mcApp.localDB.uiFindCardById(cardId);
        if(card != null){
            // The back-photo fallback keyed by cid applies only when the lookup found a card; an
            // empty picb is then filled from that store.
            if(TextUtils.isEmpty(card.picb)){
                card.picb = mcApp.other.CardPhotoBackDetail.getString(card.cid);
            }
        }

        if (card == null) {
            card = new ModCard();
        }
        mPersonal = new ModulePersonal(this);
        mPersonal.setCard(card);

        // The same head layout is later measured in initScrollView to decide when the title
        // switches to the card name.
        controlerHead = new ControlerHead(this, findViewById(R.id.card_detail_head_ll), mItem);

        mTopView = (CommonTopView) findViewById(R.id.card_detail_topView);

        mTopView.setTitle(R.string.contact_detail);

        mTopView.setGoBackVisible(true);
        mTopView.setGoBackClick(true);

        mRightSelectBtn = mTopView.getmRightImageViewButton();
        mRightSelectBtn.setVisibility(View.VISIBLE);
        mRightSelectLayout = mTopView.getmRightSelectLayout();
        mRightSelectMatte = findViewById(R.id.carddetail_rightselect_matte);
        mRightSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImgBtnClick();
            }
        });

        initRelateCard();

        //标签
        mLabelView = (ActivityCardDetailLabelView) findViewById(R.id.card_detail_label_view);
        mLabelView.setLabelValue(card);

        remarksLayout = (RelativeLayout) findViewById(R.id.take_remarks);
        remarkDetail = (TextView) findViewById(R.id.remarks_detail);
        // Only the first note is shown in the remarks row; the list may be null or empty, which
        // leaves the text as laid out.
        List<ModNote> notes= mcApp.localDB.uiGetNotesOfCard(card);
        if(notes!=null&&notes.size()>0){
            remarkDetail.setText(notes.get(0).note);
        }
        remarksLayout.setOnClickListener(this);
        mAddLabel = (ImageView) findViewById(R.id.card_detail_remarklabel_info_right_image);
        mAddLabel.setOnClickListener(this);

        // Registers the scroll listener and the broadcast receiver; the receiver is unregistered
        // in onDestroy.
        initScrollView();
        initBroadcastCardDetail();

        initShareView();

        mCardDate = (TextView) findViewById(R.id.card_detail_carddate_info_number);

        // Runs last because it reads card after the lookup and fallback above have settled its
        // picb.
        checkPhotoBackStatus();
    }

    /**
     * Sets mIsRefreshBack when the back path is empty or points under SDCARD_PATH and
     * getCardDetailPhoto returns a non-empty second entry. For example, an empty picb with a list
     * of front and back paths sets the flag. The runnable later reloads the card and refreshes the
     * header once picbstatus reaches 2.
     */
    private void checkPhotoBackStatus() {
        // 如果不存在 picb，或者picb是一个本地文件，有可能发生了覆盖，那么检测文件是否存在：
        if(TextUtils.isEmpty(card.picb) || card.picb.contains(AppSettingStore.SDCARD_PATH)){
            List<String> lists = CardDetailUtility.getCardDetailPhoto(this, card, false);
            if(lists.size()>1) {
                String backphoto = lists.get(1);
                if (!TextUtils.isEmpty(backphoto)) {
                    // 存在则表示名片覆盖了:
                    mIsRefreshBack = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a photo changed in another screen is redrawn
        // here.
        controlerHead.setTeachingView();
        controlerHead.mCardPhotoVeiw.refreshPhoto(card, "card", false, true);
        mCompany.onResume();
    }

    @Override
    public void onPause() {
        // The head's edited photo is saved before the company module and the base class pause.
        controlerHead.saveEditPhoto();
        mCompany.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Company state is added after the base class has written its own.
        mCompany.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        //联网照片时，image网上取。
        mcApp.httpUtil.unRegisterUpdateEventForOne();
        super.onStop();
    }


    /** 初始化相关名片*/
    private void initRelateCard() {
        mRelateCardViewSpiltView = findViewById(R.id.card_detail_relate_card_ll_spiltview);
        mRelateCard = (RelateBusinessCardView) findViewById(R.id.card_detail_relatebusinesscard_view);
        mRelateCard.setVisibility(View.VISIBLE);

        // The related-card view reports whether it has content; the divider above it is shown or
        // removed to match.
        mRelateCard.setCallBack(new RelateBusinessCardView.RelateBusinessViewCallBack() {
            @Override
            public void closeSpiltView(boolean isshow) {

                if (isshow)
                    mRelateCardViewSpiltView.setVisibility(View.VISIBLE);
                else
                    mRelateCardViewSpiltView.setVisibility(View.GONE);


            }
        });
    }

    /**
     * 初始话分享view
     */
    private void initShareView() {
        mCardDetailShareView = (CardDetailShareView) findViewById(R.id.card_detail_share_view);
        mCardDetailShareView.setCard(card);
        mCardDetailShareView.setCallback(new CardDetailShareView.CardDetailShareViewCallBack() {
            @Override
            public void onQrCodeClick() {
                // Code 1 makes CardDetailHandler show the QR code over the matte view.
                Message msg = new Message();
                msg.what = 1;
                CardDetailHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 注册更新名片详细信息的广播
     */
    private void initBroadcastCardDetail() {
        // The null check stops a second registration of the same receiver; onDestroy unregisters
        // this single instance.
        if (mRefreshCardDetailReceiver == null) {
            mRefreshCardDetailReceiver = new RefreshCardDetailReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Actions with no branch in onReceive, such as label.refresh, still reach the final
            // setResult and set RESULT_OK.
            intentFilter.addAction("label.refresh");
            intentFilter.addAction("note.finish");
            intentFilter.addAction("card.edit.finish");
            intentFilter.addAction("carddetail_relatedcard.finish");
            intentFilter.addAction("cardperosonaldetail.fresh.gps.data");
            intentFilter.addAction("cardpicture.change.finish");
            registerReceiver(mRefreshCardDetailReceiver, intentFilter);
        }
    }

    private void initScrollView() {
        mScrollViewEx = (ScrollViewEx) findViewById(R.id.card_detail_scrollviewex);
        mHeadLayout = (LinearLayout) findViewById(R.id.card_detail_head_ll);
        mScrollViewEx.setScrollViewListener(new ScrollViewEx.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewEx scrollView, int x, int y,
                                        int oldx, int oldy) {
                // The height is read again on each scroll event; while it is still 0 the default
                // title stays. With a 300 px header, y = 301 shows the card name and y = 300
                // restores the default title.
                mHeaderHeight = mHeadLayout.getHeight();
                if (mHeaderHeight > 0 && y > mHeaderHeight) {
                    mTopView.setCardNamePosition(card);
                    isShowCardName = true;
                } else {
                    mTopView.setCardTitle(R.string.contact_detail);
                    isShowCardName = false;
                }
                // Public so other classes can read the last vertical scroll offset.
                mScroll_Y = y;
            }
        });
    }


    /**
     * Takes the text after the last slash as a contacts Data _ID, for example 42 from a URI string
     * ending in /data/42. It reads the data4 column of the matching rows and looks each value up
     * as a card id. Each row with a non-empty value overwrites mcard, so the last such row decides
     * the result, which may be null.
     */
    private ModCard getCardFromContact(String dataString) {

        ModCard mcard = null;
        LogUtil.print("DataString=" + dataString);
        String raw_contactId = dataString.substring(dataString.lastIndexOf("/") + 1);
        LogUtil.print("Raw_ContactID=" + raw_contactId);

        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"data4"},//cid,
                ContactsContract.Data._ID + "=?",
                new String[]{raw_contactId}, null);
        // The cursor is closed in finally even when the lookup throws.
        try {
            while (SafeResolver.moveToNext(c)) {
                String cid = c.getString(0);
                if (!TextUtils.isEmpty(cid)) {
                    mcard = mcApp.localDB.uiFindCardById(cid);
                    if (mcard != null) {
                        LogUtil.print("ModCard=" + mcard.name);
                    }
                }
            }
        } finally {
            SafeResolver.close(c);
        }

        return mcard;
    }


    @Override
    public void initData() {

        // The entry notice and the creation date use the card chosen in initViews.
        mcApp.uidata.onEnterCardDetail(card);

        mCardDate.setText(NetTime.Time2String2(card.createtime.longValue()));

        // 释放已存在的名片大图的内存
        CardDetailUtility.cleanOldCardBigPhoto(mcApp, card);
    }

    @Override
    protected void onDestroy() {

        // The receiver registered in initViews is removed after the company module is torn down.
        super.onDestroy();

        mCompany.onDestroy();

        unregisterReceiver(mRefreshCardDetailReceiver);
    }

    @Override
    protected void onStart() {

        super.onStart();

        //联网照片时，image网上取。
        mcApp.httpUtil.registerUpdateEventForOne(card, runnable);
        // onStart already runs on the UI thread, so the related-card update runs at once rather
        // than being queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRelateCard.updateRelateCard(card); // 联网关联名片
            }
        });

        // Only the first start scrolls to the top; later starts keep the user's scroll position.
        if (mIsCreate) {
            mScrollViewEx.scrollTo(0, 0);
            mIsCreate = false;
        }

    }

    /**
     * Cleared after the first onStart so the scroll reset happens once.
     */
    private boolean mIsCreate = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        return super.onMenuOpened(featureId, menu);

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        return super.onMenuItemSelected(featureId, item);
    }

    private void refreshViews() {
        // Each section is given the current card object, because card may have been replaced since
        // the sections were built.
        controlerHead.refreshHead(card);
        mRelateCard.setCard(card); //设置名片
        mPersonal.refreshPersonal(card);
        mCompany.refreshCompany(card);
    }

    public int mScroll_Y = 0;
    /**
     * Code 1 shows the QR code, 2 hides the title arrow, 3 redraws the header and 4 clears the
     * cached large photo. Only 1, 3 and 4 are sent from this class; the handler is also handed to
     * RightSelectPopupWindow.
     */
    Handler CardDetailHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // The share row's QR image was tapped: shows the card's QR code over the matte.
                case 1:
                    showQrCode(mRightSelectMatte);
                    break;
                case 2:
                    mTopView.getRightSelectArraw().setVisibility(View.GONE);
                    break;
                case 3:
                    controlerHead.refreshHead(card);
                    break;
                case 4:                     // 释放已存在的名片大图的内存
                    // A true return means cached photo memory was released, so the photo view is
                    // reloaded from the card.
                    boolean isrefreshcard
                            = CardDetailUtility.cleanOldCardBigPhoto(mcApp, card);
                    if (isrefreshcard) {
                        controlerHead.mCardPhotoVeiw
                                .refreshPhoto(card, "card", false, true);
                    }

                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Called through the HTTP helper's update event, it moves to the UI thread before reading card
     * or sending messages.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //联网头像
                    if(mIsRefreshBack){
                        card = mcApp.localDB.uiFindCardById(card.cid);
                        if (card == null) {
                            card = new ModCard();
                        }
                        // The header is redrawn and the flag cleared only once picbstatus is 2;
                        // otherwise the flag stays set and the next callback checks again.
                        if(card.picbstatus == 2){
                            Message msg = new Message();
                            msg.what = 3;
                            CardDetailHandler.sendMessage(msg);
                            mIsRefreshBack = false;
                        }
                    }
                    // The large-photo cache is cleared only while the network is available.
                    if(UsefulApi.isNetAvailable(mcApp)){
                        Message msg = new Message();
                        msg.what = 4; //清理名片大图
                        CardDetailHandler.sendMessage(msg);
                    }
                }
            });
        }
    };
    /**
     * Set by checkPhotoBackStatus and by a new back photo from the camera; cleared once the
     * reloaded card reports picbstatus 2.
     */
    private boolean mIsRefreshBack = false;

    @Override
    public ModCard getCard() {
        return card;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the extras check, so a label result with no data still refreshes the
        // labels.
        if (requestCode == RESULT_TO_LABEL) {
            if (resultCode == Activity.RESULT_OK) {
                mLabelView.setLabelValue(card);
            }
        }

        // Both switches are skipped when there is no data or no extras.
        if (data != null && data.getExtras() != null) {
            switch (requestCode) {
                // Request 10 (the header's camera, CardDetailPagerAdapter.showCamera) returns a
                // taken picture; an even mIndex means the front side and an odd one the back side.
                case 10:
                {
                    String picturePath = data.getExtras().getString("picturePath");
                    if(!TextUtils.isEmpty(picturePath)){
                        int index = controlerHead.mCardPhotoVeiw.mIndex;
                        // The pager index alternates front and back: index 3 is odd and stores the
                        // back path, index 4 stores the front.
                        if(index%2 == 0){
                            // The front path is only set in memory here, while the MIFRONTRECODE
                            // branch below also saves the card.
                            card.pic = picturePath;
                        }else{
                            card.picb = picturePath;
                            controlerHead.mCardPhotoVeiw.refreshPhoto(card, "card", false, true);
                            mIsRefreshBack = true;
                        }
                    }
                }
                break;
            }

            // Matched on the result code alone, so these branches run whatever request started the
            // returning screen.
            switch (resultCode) {
                case RESULT_TO_REMARK: {
                    String notes=data.getStringExtra("note");
                    remarkDetail.setText(notes);
                    break;
                }

                // 返回新的正面照片
                case ActivityCamera.MIFRONTRECODE:
                {
                    // A non-empty front picture marks the front status as 1, writes the card to
                    // the local database and redraws the photo.
                    String pic = data.getStringExtra("pic");
                    if (!TextUtils.isEmpty(pic)) {
                        card.pic = pic;
                        card._frontStatus = 1;
                        mcApp.localDB.safePutOne(card);
                        controlerHead.mCardPhotoVeiw.refreshPhoto(card,"card", false, true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_remarks: {
                // This local card shadows the field but is the same object, as returned by
                // getCard.
                ModCard card = getCard();
                List<ModNote> notes = mcApp.localDB.uiGetNotesOfCard(card);
                Intent intent = new Intent(ActivityCardDetail.this, ActivityRemarks.class);
                intent.putExtra("card", card);
                if (notes != null && notes.size() > 0) {
                    intent.putExtra("note", notes.get(0));
                }
                // Tells the remarks screen that this detail screen opened it.
                intent.putExtra("isfrom", "ActivityCardDetail");
                startActivityForResult(intent, RESULT_TO_REMARK);
            }
            break;
        }
    }

    /**名片详细信息更新后发出的广播的接收器*/
    private class RefreshCardDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // Stays -1 unless the picture branch runs, and it picks the result code set at the
            // end.
            int type = -1;
            // 关联名片
            if (action.equals("carddetail_relatedcard.finish")) {
                mRelateCard.updateRelateCard(card); // 刷新UI
            } else if (action.equals("card.edit.finish")) {
                // Reloads by the original intent id so the edited card replaces the shown one; a
                // failed lookup becomes an empty card.
                String cardId = getIntent().getStringExtra(CID);
                card = mcApp.localDB.uiFindCardById(cardId);
                if (card == null) {
                    card = new ModCard();
                }
                controlerHead.refreshHead(card);
                mPersonal.refreshPersonal(card);
                mCompany.refreshCompany(card);
                if (isShowCardName) {
                    mTopView.setCardNamePosition(card);
                }
                // The popup exists only after the first right-button tap, so it is refreshed only
                // when it was built.
                if (mRightSelectPopupWindow != null)
                    mRightSelectPopupWindow.initContact();
            }else if(action.equals("cardpicture.change.finish")){ // 名片图片信息发生变化
                String cardId = getIntent().getStringExtra(CID);
                card = mcApp.localDB.uiFindCardById(cardId);
                if (card == null) card = new ModCard();
                controlerHead.refreshHead(card);
                type = 1;
            }

            // Each broadcast sets the result again, so the last action received decides what the
            // caller gets.
            if (type > 0)
                ActivityCardDetail.this.setResult(INFORME_SEARCH_ADDRESS);
            else
                ActivityCardDetail.this.setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void rightImgBtnClick() {
        // The popup is built once, on the first tap, with the card and handler of that moment, and
        // is reused after that.
        if (mRightSelectPopupWindow == null) {
            mRightSelectPopupWindow = new RightSelectPopupWindow(this, mRightSelectBtn,
                    mRightSelectMatte, card, CardDetailHandler, "isnotmyinfo");
            mRightSelectPopupWindow.setCallBack(new RightSelectPopupWindow.RightSelectViewCallBack() {
                @Override
                public void toActivityEdit() {
                    Intent intentEdit = new Intent(ActivityCardDetail.this,
                            ActivityCardEdit.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CARD", card);
                    intentEdit.putExtras(bundle);
                    startActivity(intentEdit);
                }

                @Override
                public void setTitleBarColor(boolean isshowpop) {
                    if (isshowpop) {
                        // While the popup is open the status bar takes the matte colour, and it
                        // goes back to the fixed blue when the popup closes.
                        setStatusbarColor(getResources().getColor(R.color.carddetail_matte_bg));
                    } else {
                        setStatusbarColor(Color.parseColor("#01a9f0"));
                    }
                }

                @Override
                public void cleanData() {
                }
            });
        }

        // The title arrow is hidden after a 100 ms delay.
        mTopView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTopView.getRightSelectArraw().setVisibility(View.GONE);
            }
        }, 100);

        mRightSelectPopupWindow.showWindow();
    }

    /**重写返回键点击事件*/
    @Override
    protected void goBackButtonClick() {
        // While mSaving is true the title bar's back button does nothing.
        if (!mSaving) {
            super.goBackButtonClick();
        }
    }

    /**
     * 系统返回键的点击事件，保存中不做处理
     */
    @Override
    public void onBackPressed() {
        if (!mSaving) {
            super.onBackPressed();
        }
    }

    /**
     * Public flag that blocks both back paths; nothing in this class sets it to true.
     */
    public boolean mSaving = false;

}
