/*
 * Shows a business card while its recognition is in progress and keeps the screen in step with the
 * card's processing state. refreshCardStatus reloads the card from the local database by the CID
 * extra. It runs from onCreate, from the update callback registered between onStart and onStop,
 * and from the edit-finished broadcast. The state it gets chooses the title, header, remarks,
 * labels, photo pages and bottom bar, and state 3 hands over to ActivityCardDetail through a
 * handler and closes this screen. Photo, remark and label results come back through
 * onActivityResult keyed on the result code, and a lazily built menu popup offers editing.
 */
package cn.meldetro.app.cardprocessing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.ActivityCardEdit;
import cn.meldetro.app.carddetail.BaseDetailActivity;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.app.carddetail.ModuleCompany;
import cn.meldetro.app.carddetail.ModulePersonal;
import cn.meldetro.app.carddetail.view.ActivityCardDetailLabelView;
import cn.meldetro.app.carddetail.view.CardPhotoView;
import cn.meldetro.app.cardprocessing.view.MenuPopupWindow;
import cn.meldetro.app.note.ActivityRemarks;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.util.NetTime;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.module.widget.ScrollViewEx;

import java.util.List;

/**
 * 名片 识别详细页
 */

public class ActivityCardProcessing extends BaseDetailActivity implements View.OnClickListener {
    /**
     * Intent extra key for the card id; every reload reads it back from this activity's own
     * intent, and it is passed on unchanged to the detail screen.
     */
    public static final String CID = "CID";
    public static final String CARD = "CARD";
    public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/meldetro/pic/";
    public static final int RESULT_RETAKE_CARD = 10;
    public static final int RESULT_TO_REMARK_PROCESS = 1010;
    public static final int RESULT_TO_LABEL_PROCESS = 1011;
    /**
     * onClick dismisses this dialog on any click that is neither the top right button nor the menu
     * layout.
     */
    public AlertDialog alertDialog;
    public ScrollViewEx mScrollViewEx;
    private ModCard card = new ModCard();
    private boolean isDialogShowed = false;
    public boolean mIsDelete = false;
    private boolean mIsCreate = true;
    /**
     * True for 3 seconds after dealCardPhoto stores a new photo path; while set, refreshCardStatus
     * returns at once, so a database reload cannot swap in a card object without the new path.
     */
    private boolean mIsChangeCardFrush = false;
    /**
     * Latest vertical scroll offset, written by the listener set in initScrollView.
     */
    public int mScroll_Y = 0;
    private ControlerBottom controlerBottom;
    /**
     * Reset to 0 in onStart and onStop and set to 3 when the unrecognizable title is applied, so
     * that title is set once per start/stop cycle however often state 4 comes back.
     */
    private int flag;
    private LinearLayout mHeadView;//头
    private RefreshCardDetailReceiver mRefreshCardDetailReceiver;

    /**
     * Given to the HTTP update registration in onStart; the refresh is re-posted with
     * runOnUiThread because it changes views and the callback's thread is not fixed here.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshCardStatus();
                }
            });
        }
    };
    private TextView positionTV;

    private TextView mCardDate = null;
    private RelativeLayout mCardDataLayout = null;
    private ImageButton mMenuBtn = null;
    private LinearLayout mMenuLayout = null;

    private View mMenuMatte = null;
    /**
     * Message 2 is sent only from state 3 in refreshCardStatus; it opens the detail screen for the
     * same cid with no transition animation and finishes this one. With a null card nothing
     * happens.
     */
    Handler CardProcessHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    ModCard card = getCard();
                    if (card != null) {
                        Intent intent = new Intent(ActivityCardProcessing.this, ActivityCardDetail.class);
                        intent.putExtra(CID, card.cid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ActivityCardProcessing.this.startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * While true, both the top back button and the system back key are ignored.
     */
    public boolean mSaving = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_processing);

        // The company module first gets the empty starting card; refreshCardStatus then passes the
        // reloaded card to it through refreshCompany.
        mCompany = new ModuleCompany(this, savedInstanceState);
        mCompany.setCard(card);
        refreshCardStatus();

    }

    @Override
    public void initViews() {

        mCommonTopView = (CommonTopView) findViewById(R.id.card_process_topView);

        mCommonTopView.setGoBackVisible(true);
        mCommonTopView.setGoBackClick(true);

        mMenuBtn = mCommonTopView.getmRightImageViewButton();
        mMenuBtn.setVisibility(View.VISIBLE);

        mMenuLayout = mCommonTopView.getmRightSelectLayout();
        mMenuMatte = findViewById(R.id.cardprocessing_menu_matte);
        // Clicks on the right select layout reach onClick, which opens the menu popup.
        mMenuLayout.setOnClickListener(this);

        mCardPhotoView = (CardPhotoView) findViewById(R.id.card_processing_cardphotoview);

        mLabelView = (ActivityCardDetailLabelView) findViewById(R.id.card_processing_label_view);//标签
        remarksLayout = (RelativeLayout) findViewById(R.id.card_processing_remarks_ll);//备注
        remarkDetail = (TextView) findViewById(R.id.remarks_detail);
        // A tap on the remarks row is routed by onClick to the remarks editor.
        remarksLayout.setOnClickListener(this);

        // Unregistered in onDestroy; the null check inside keeps a repeated call from registering
        // a second receiver.
        initBroadcastCardDetail();//广播接收

        mPersonal = new ModulePersonal(this);
        mHeadView = (LinearLayout) findViewById(R.id.header_view);//头
        mCardView = (LinearLayout) findViewById(R.id.card_header_view);
        mNameView = (LinearLayout) findViewById(R.id.name_header_view);

        nameBtn = (TextView) findViewById(R.id.card_detail_head_name_tv);
        positionTV = (TextView) findViewById(R.id.card_detail_head_position_tv);
        mCompanyName = (TextView) findViewById(R.id.card_detail_head_companyname_tv);
        mHeaderSplitView = findViewById(R.id.carddetail_header_card_line);

        showRemarkLabel(true);

        controlerBottom = new ControlerBottom(findViewById(R.id.card_processing_bottom_ll), this);//底部

        initScrollView();

        mCardDate = (TextView)findViewById(R.id.card_detail_carddate_info_number);
        mCardDataLayout = (RelativeLayout)findViewById(R.id.card_detail_carddate_ll);
    }

    /**
     * 初始化ScrollView
     */
    private void initScrollView() {
        mScrollViewEx = (ScrollViewEx) findViewById(R.id.card_process_scrollview);
        mScrollViewEx.setScrollViewListener(new ScrollViewEx.ScrollViewListener() {

            @Override
            public void onScrollChanged(ScrollViewEx scrollview, int x, int y, int oldx, int oldy) {
                mScroll_Y = y;
            }
        });
    }

    @Override
    public void initData() {
        // An unknown or missing CID leaves an empty ModCard, so the field reads below always have
        // an object.
        card = mcApp.localDB.uiFindCardById(getIntent().getStringExtra(CID));
        if (card == null) {
            card = new ModCard();
        } else if (TextUtils.isEmpty(card.picb)) {
            // When the stored card has no back photo path, one is taken from the back photo store
            // keyed by the card's cid.
            card.picb = mcApp.other.CardPhotoBackDetail.getString(card.cid);
        }
        mcApp.uidata.onEnterCardDetail(card);//名片数据

        // The local shadows the field, but getCard returns that same field, so both name the card
        // just loaded.
        ModCard card = getCard();
        mPersonal.setCard(card);//名片中的个人信息数据


        // The accurate recognition icon is shown only when rework is 0.
        controlerBottom.showAccurateRecognition(card.rework == 0);//精准识别图标
        mCardPhotoView.setCard(card, "card", false);

        List<ModNote> notes = mcApp.localDB.uiGetNotesOfCard(card);
        // Only the first note is shown as the remark text; with no notes the text is left as it
        // was.
        if (notes != null && notes.size() > 0) {
            remarkDetail.setText(notes.get(0).note);
        }

        //标签
        mLabelView.setLabelValue(card);

        mCardDate.setText(NetTime.Time2String2(card.createtime));
    }


    /**
     * @param resultCode 返回操作
     * 返回 notedetail
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not the request code. RESULT_OK re-reads labels,
        // RESULT_CANCELED may carry a new photo path, 1010 carries remark text under "note", and
        // 1101 closes this screen, whichever screen returned it.
        switch (resultCode) {
            case Activity.RESULT_OK:
                mLabelView.setLabelValue(card);
                break;
            case Activity.RESULT_CANCELED:
                dealCardPhoto(data);
                break;
            case RESULT_TO_REMARK_PROCESS:
                String notes = data.getStringExtra("note");
                remarkDetail.setText(notes);

                break;
            case 1101:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Returns without change when the result has no extras or an empty "picturePath".
     */
    private void dealCardPhoto(Intent intent){
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        String picturePath = intent.getStringExtra("picturePath");
        if (TextUtils.isEmpty(picturePath)) {
            return;
        }
        int index = mCardPhotoView.mIndex;

        // Photo pages alternate front and back. An even page index such as 0 or 2 replaces the
        // front path pic, and an odd one such as 1 replaces the back path picb.
        if(index % 2 == 0){
            card.pic = picturePath;
        }else{
            card.picb = picturePath;
        }

        mIsChangeCardFrush = true;
        // After 3000 ms the reload guard is lifted and status refreshes read from the database
        // again.
        mCardPhotoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsChangeCardFrush = false;
            }
        }, 3000);
        // Redraws the photo pages from the card in memory that holds the new path.
        mCardPhotoView.refreshPhoto(card, "card", false,true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        flag = 0;
        // Updates for this card arrive only while the activity is started; onStop removes the
        // registration.
        mcApp.httpUtil.registerUpdateEventForOne(card, runnable);
        mIsCreate = false;
    }

    @Override
    protected void onPause() {
        if(mCardPhotoView!=null){
            // Pending photo edits are saved before the activity leaves the foreground.
            mCardPhotoView.saveEditPhoto();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        flag = 0;
        mcApp.httpUtil.unRegisterUpdateEventForOne();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered by initBroadcastCardDetail in initViews.
        unregisterReceiver(mRefreshCardDetailReceiver);
    }
    /**-------------------------------------以下刷新页面----------------------------------------------*/

    /**
     * 刷新名片状态
     */
    private void refreshCardStatus() {
        if (mIsChangeCardFrush)
            return;
        // Every refresh replaces the card object with a fresh database copy. Changes held only in
        // memory are lost unless the photo-change guard above is set.
        card = mcApp.localDB.uiFindCardById(getIntent().getStringExtra(CID));
        if (card == null) {
            card = new ModCard();
        }

        if (card == null) {
            return;
        }

        CardDetailUtility.cleanOldCardBigPhoto(mcApp, card);
        int state = mcApp.uidata.getCardDetailState(card);//状态
        // A state-4 card whose audit is 0 is handled as state 1, so it gets the full OCR layout
        // instead of the unrecognizable one.
        if (state == 4 && card.audit == 0) {
            state = 1;
        }

        // The header is hidden first. Later setHeaderShow(true) calls show it again only in the
        // branches that make them, and only if the card has a name, duty or company name.
        setHeaderShow(card, false);//隐藏头部信息 如果有数据显示
        // Leaving state 4 brings back what it hid; the personal and company parts follow the card
        // in the refresh calls below.
        if (state != 4) {
            remarksLayout.setVisibility(View.VISIBLE);
            mMenuBtn.setVisibility(View.VISIBLE);
        }
        // State codes, per the case labels: -1 upload failed, 1 OCR, 2 server recognition, 3
        // finished and handed to the detail screen, 4 unrecognizable. State 0 has no case here but
        // is handled after the switch.
        switch (state) {
            case -1://上传失败
                setHeaderShow(card, true);//显示头部
                showRemarkLabel(true);
                mCardPhotoView.setCard(card, "card", false);
                mPersonal.refreshPersonal(card);
                mCompany.refreshCompany(card);
                break;
            case 1://OCR识别状态
                mCardPhotoView.setCard(card, "card", false);
                mPersonal.refreshPersonal(card);
                mCompany.refreshCompany(card);

                if (mIsCreate) {
                    mIsCreate = false;
                }
                break;
            case 2:  //服务器识别状态
                mCardPhotoView.setCard(card, "card", false);
                mPersonal.refreshPersonal(card);
                mCompany.refreshCompany(card);
                if (mIsCreate) {
                    mIsCreate = false;
                }
                break;
            case 3:
                // Queued on the handler rather than started directly, so the switch to the detail
                // screen runs after this refresh has returned.
                Message msg = new Message();
                msg.what = 2;
                CardProcessHandler.sendMessage(msg);
                break;
            case 4:
                if (flag != 3) {
                    flag = 3;
                    setTitleTV(R.string.cannot_recognize);
                }

                // In state 4 only the photo stays visible: personal and company sections, company
                // structure, remarks row and menu button are hidden.
                mPersonal.personal_ll.setVisibility(View.GONE);
                mCompany.include_company_ll.setVisibility(View.GONE);
                mCompany.mCompanyStructure.setVisibility(View.GONE);
                remarksLayout.setVisibility(View.GONE);
                mMenuBtn.setVisibility(View.GONE);
                mCardPhotoView.refreshPhoto(card, "card", false, true);
                break;
            default:
                break;
        }

        // For state 4, refreshTitle only hides the menu controls and keeps the title set in the
        // switch; other states get their own title.
        refreshTitle(state);//更新标题栏的显示

        if (state == 4){
            showRemarkLabel(false);

            // Without a back photo, an odd index would point at an empty back page. For example,
            // index 1 becomes 0 and the pager moves to the front page.
            if(TextUtils.isEmpty(card.picb) && mCardPhotoView.mIndex % 2 ==1){
                mCardPhotoView.mIndex --;
                mCardPhotoView.mPhotoViewPager.setCurrentItem(mCardPhotoView.mIndex);
            }
            // 300 ms later the photo view updates its scrolling for this card, after the pager
            // change above.
            mCardPhotoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCardPhotoView.cardProceeingSetIsScroll(card);
                }
            }, 300);
        } else if (state == 0 || state == 2 || state == 1) {
            // State 0 reaches only this branch, which shows the header and labels as for states 1
            // and 2.
            setHeaderShow(card, true);
            showRemarkLabel(true);
        } else if (state == 3) {
            setHeaderShow(card, true);
        }

        //显示隐藏底部按钮
        controlerBottom.refreshBottom(state);//显示底部状态条

        // The date row and the photo view's bottom image are hidden only in state 4.
        if (state == 4) {
            showCardData(false);
        } else {
            showCardData(true);
        }

        if (state == 4) {
            mCardPhotoView.showCardBottomImage(false);
        } else {
            mCardPhotoView.showCardBottomImage(true);
        }
    }

    /**
     * The date row appears only when requested and createtime is positive; 0 or a negative time
     * hides it.
     */
    private void showCardData(boolean isshow){
        if(isshow){
            if(card.createtime > 0){
                mCardDataLayout.setVisibility(View.VISIBLE);
            }else{
                mCardDataLayout.setVisibility(View.GONE);
            }
        }else {
            mCardDataLayout.setVisibility(View.GONE);
        }
    }
    private void showRemarkLabel(boolean isshow){
        if(isshow){
            mLabelView.setVisibility(View.VISIBLE);
        }else{
            mLabelView.setVisibility(View.GONE);
        }
    }
    /**
     * When showing, the header is rebuilt only if at least one of name, duty or company name is
     * non-empty, and it keeps just those fields in that order; if all three are empty nothing
     * changes. Hiding affects only the header and its split line.
     */
    private void setHeaderShow(ModCard card, boolean isshow) {
        if (isshow) {
            if (card != null) {
                if (!TextUtils.isEmpty(card.name) || !TextUtils.isEmpty(card.duty)
                        || !TextUtils.isEmpty(card.coname)){
                    mHeaderSplitView.setVisibility(View.VISIBLE);
                    mHeadView.setVisibility(View.VISIBLE);
                    nameBtn.setText(card.name);
                    positionTV.setText(card.duty);
                    mCompanyName.setText(card.coname);

                    // Clearing all three containers detaches the reused text views and inner
                    // layouts before they are added again, because Android's addView throws for a
                    // child that still has a parent. Skipped fields leave no empty rows.
                    mNameView.removeAllViews();
                    mCardView.removeAllViews();
                    mHeadView.removeAllViews();
                    if (!TextUtils.isEmpty(card.name)) {
                        mNameView.addView(nameBtn);
                        mCardView.addView(mNameView);
                    }
                    if (!TextUtils.isEmpty(card.duty)){
                        mCardView.addView(positionTV);
                    }
                    if (!TextUtils.isEmpty(card.coname)) {
                        mCardView.addView(mCompanyName);
                    }
                    mHeadView.addView(mCardView);
                }
            }
        } else {
            mHeaderSplitView.setVisibility(View.GONE);
            mHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新标题栏中的名片状态
     *
     * @param state 状态值
     */
    public void refreshTitle(int state) {
        //修改标题 状态
        if (state == 4) {
            // State 4 disables and hides the menu button and selector, and returns without setting
            // a title.
            mCommonTopView.getmRightImageViewButton().setClickable(false);
            mCommonTopView.getmRightImageViewButton().setVisibility(View.GONE);
            mCommonTopView.getmRightSelectLayout().setVisibility(View.GONE);
            return;
        } else if (state == -1) {
            mCommonTopView.setTitle(R.string.upload_failure);
        } else if (state == 0) {
            mCommonTopView.setTitle(R.string.cardprocess_data_system_uploading);
        } else if (state == 1) {
            mCommonTopView.setTitle(R.string.cardprocess_data_system_orcing);
        } else if (state == 2) {
            mCommonTopView.setTitle(R.string.cardprocess_data_server_identification);
        } else if (state == 3) {
            // States 2 and 3 share the server recognition title; any other value, such as 5,
            // leaves the title unchanged.
            mCommonTopView.setTitle(R.string.cardprocess_data_server_identification);
        }
    }



    @Override
    public ModCard getCard() {
        return card;
    }


    public void setTitleTV(int titleresid) {
        if (mCommonTopView != null)
            mCommonTopView.setTitle(getString(titleresid));
    }

    private MenuPopupWindow mPopupWindow;
    private CardPhotoView mCardPhotoView;
    private ModuleCompany mCompany;
    private ModulePersonal mPersonal;
    private LinearLayout mCardView;
    private LinearLayout mNameView;
    private TextView nameBtn;
    private TextView mCompanyName;
    private View mHeaderSplitView;// 分割线

    private CommonTopView mCommonTopView;

    private RelativeLayout remarksLayout;
    private TextView remarkDetail;

    private ActivityCardDetailLabelView mLabelView;

    @Override
    public void onClick(View v) {
        // Only clicks other than the right button open the menu or dismiss the dialog; the id
        // switch below then runs for every click.
        if (v != mCommonTopView.getRightButton()) {
            if (v == mCommonTopView.getmRightSelectLayout()) {
                rightImgBtnClick();
            } else {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        }
        switch (v.getId()) {
            case R.id.card_processing_remarks_ll:
                // Notes are read again on each tap. The first note goes to the editor, and
                // onActivityResult shows the returned text only when the result code is 1010.
                List<ModNote> notes = mcApp.localDB.uiGetNotesOfCard(card);
                Intent intent2 = new Intent(this, ActivityRemarks.class);
                intent2.putExtra("card", card);
                if(notes!=null && notes.size()>0){
                    intent2.putExtra("note", notes.get(0));
                }

                intent2.putExtra("isfrom", "ActivityCardProcessing");
                startActivityForResult(intent2, RESULT_TO_REMARK_PROCESS);
                break;
        }
    }


    /**
     * 右边图标操作函数
     */
    @Override
    protected void rightImgBtnClick() {
        // The popup is built on the first tap and reused after that. It receives mHandler so it
        // can send message 2 to hide the selector arrow.
        if (mPopupWindow == null) {
            mPopupWindow = new MenuPopupWindow(this, card, mMenuBtn, mMenuMatte,mHandler);

            mPopupWindow.setCallBack(new MenuPopupWindow.MenuViewCallBack() {
                @Override
                public void toActivityEdit() {
                    // The anonymous class reads the card field when tapped, so the edit screen
                    // receives the most recently reloaded card, serialized under CARD.
                    Intent intentEdit = new Intent(ActivityCardProcessing.this, ActivityCardEdit.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(CARD, card);
                    intentEdit.putExtras(bundle);
                    startActivity(intentEdit);
                }

                @Override
                public void setTitleBarColor(boolean isshowpop) {
                    if(isshowpop){
                        // The status bar takes the matte color while the popup is open and a fixed
                        // color once it closes.
                        setStatusbarColor(getResources().getColor(R.color.carddetail_matte_bg));
                    }else{
                        setStatusbarColor(Color.parseColor("#01a9f0"));
                    }
                }
            });
        }
        // 100 ms after the tap the selector arrow is hidden; the popup can also hide it through
        // message 2 on mHandler.
        mCommonTopView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommonTopView.getRightSelectArraw().setVisibility(View.GONE);
            }
        }, 100);
        mPopupWindow.showWindow();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Only message 2 is acted on; other codes are ignored.
                    mCommonTopView.getRightSelectArraw().setVisibility(View.GONE);
                    break;
            }
        }
    };
    private void initBroadcastCardDetail() {
        if (mRefreshCardDetailReceiver == null) {
            mRefreshCardDetailReceiver = new RefreshCardDetailReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("note.finish");
            intentFilter.addAction("card.edit.finish");
            intentFilter.addAction("cardperosonaldetail.fresh.detai.finish");
            registerReceiver(mRefreshCardDetailReceiver,
                    intentFilter);
        }
    }

/******************************** class *****************************************************************/

    /**
     * 广播
     */
    private class RefreshCardDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("card.edit.finish")) {//编辑完信息广播
                // After an edit the card is re-read and the screen refreshed, and an existing
                // popup re-initializes its contact data.
                refreshCardStatus();
                if (mPopupWindow != null) {
                    mPopupWindow.initContact();
                }
            }else if(action.equals("cardperosonaldetail.fresh.detai.finish")){
                // This broadcast closes the screen.
                finish();
            }
        }
    }

    @Override
    protected void goBackButtonClick(){
        // Back navigation is allowed only while no save is in progress.
        if(!mSaving){
            super.goBackButtonClick();
        }
    }
    @Override
    public void onBackPressed(){
        if(!mSaving){
            super.onBackPressed();
        }
    }
}
