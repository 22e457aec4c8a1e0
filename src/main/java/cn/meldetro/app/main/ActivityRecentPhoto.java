/*
 * Shows the recently photographed cards as a grouped list and routes taps on them by card state.
 * Each refresh follows the same steps: select the tag found by id " new ", call
 * uidata.updateData(), notify the adapter, then call reshLayout() to toggle the list, the empty
 * view and the edit button. onResume, the HTTP recent-update listener and the upload-failure
 * broadcast all repeat these steps. Clicks and long clicks both end in onContactClick(activity,
 * ModCard, type), which opens processing, detail or a contact, or shows an options dialog. The
 * HTTP listener is active between onStart and onStop, and the broadcast receiver between onCreate
 * and onDestroy.
 */
package cn.meldetro.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.groupmanagement.ActivityEditGroupItem;
import cn.meldetro.app.main.adapter.AdapterRecentPhoto;
import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.cache.LogoSync;
import cn.meldetro.ctrl.cache2.Floor3ImageView;
import cn.meldetro.ctrl.http.HttpUtil;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.view.GroupListView;

public class ActivityRecentPhoto extends MCBaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * Type code for a plain tap; isOnItemClick treats any other value, such as the long-click code
     * from MainUtility, as a long press.
     */
    public static final int TYPE_ON_ITEM_CLICK = 0;
    private GroupListView contactGLV;
    private AdapterRecentPhoto contactAdapter;
    /**
     * Card logo loader; its visibility follows uidata.getShowLogo() as read in initData.
     */
    private LogoSync logoSync;
    /**
     * Null until onCreate registers it; onDestroy unregisters it only when it is non-null.
     */
    private RefreshCardDetailReceiver mRefreshCardDetailReceiver;
    /**
     * Request code for every camera launch here; onActivityResult reads PIC_NUM only for this
     * code.
     */
    private static final int REQUEST_CUSTOMCAMERA = 10;
    private static final int REQUEST_RETAKE_CARD = 12;
    private RelativeLayout main_right_contactbk_rl;
    private TextView mTitle;
    private ImageView mBack;
    private ImageView mEdit;
    private ImageView mCamera;
    private LinearLayout rid_empty_view;
    private Button recent_take_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_photo);
        // Registered here rather than in onStart, so upload broadcasts keep arriving while the
        // activity is stopped, until onDestroy.
        initBroadcastCardDetail();
    }

    @Override
    public void initViews() {
        contactGLV = (GroupListView) findViewById(R.id.main_right_contact_glv);
        mTitle = (TextView) findViewById(R.id.title);
        mBack = (ImageView) findViewById(R.id.back);
        mEdit = (ImageView) findViewById(R.id.edit);
        mCamera = (ImageView) findViewById(R.id.camera);
        rid_empty_view = (LinearLayout) findViewById(R.id.rid_empty_view);
        main_right_contactbk_rl = (RelativeLayout) findViewById(R.id.main_right_contactbk_rl);
        recent_take_photo = (Button) findViewById(R.id.recent_take_photo);
        mTitle.setText(R.string.recent_camera);
        // Only the take-photo button in the empty view gets its listener here; the back, edit and
        // camera icons are wired in initData.
        recent_take_photo.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection and data reload run again on every return, so changes made in the camera,
        // processing or detail screens show up; this relies on contactAdapter created in initData.
        ModTag tag = mcApp.localDB.uiFindTagById(" new ");
        mcApp.uidata.setSelectedTag(tag);
        mcApp.uidata.updateData();
        contactAdapter.notifyDataSetChanged();
        reshLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unRegisterUpdateEventForRecent in onStop, so server updates refresh the list
        // only while the activity is started.
        mcApp.httpUtil.registerUpdateEventForRecent(new ListenerUpdateAll(this));
    }

    @Override
    public void initData() {
        logoSync = new LogoSync(this, R.drawable.namecard2_icon, 45.33f, true, true, Floor3ImageView.ImageType.CARDLOGO);
        // Uses views found in initViews, so initViews must have run first; the tag is selected
        // before updateData(), the same order every refresh in this class uses.
        ModTag tag = mcApp.localDB.uiFindTagById(" new ");
        mcApp.uidata.setSelectedTag(tag);
        contactGLV.setOnScrollListener(logoSync);
        logoSync = new LogoSync(ActivityRecentPhoto.this, R.drawable.namecard2_icon, 45.33f, true, true, Floor3ImageView.ImageType.CARDLOGO);
        contactAdapter = new AdapterRecentPhoto(this);
        contactGLV.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
        contactGLV.setOnItemLongClickListener(this);
        contactGLV.setOnItemClickListener(this);
        mcApp.uidata.updateData();
        // Logo display follows the user setting held by uidata at the time the data is built.
        if (mcApp.uidata.getShowLogo()) {
            logoSync.setVisibility(true);
        } else {
            logoSync.setVisibility(false);
        }
        mBack.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mCamera.setOnClickListener(this);
        reshLayout();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The empty-view button and the title camera icon start the same request, so both
            // results go through the REQUEST_CUSTOMCAMERA branch.
            case R.id.recent_take_photo:
                Intent rintent = new Intent();
                rintent.setClass(ActivityRecentPhoto.this, ActivityCamera.class);
                rintent.putExtra("CameraType", 0);
                startActivityForResult(rintent, REQUEST_CUSTOMCAMERA);
                break;
            case R.id.edit:
                // Title passed to the group edit screen as the "title" extra.
                String mTitleName = "\u6700\u8fd1\u62cd\u6444";
                Intent intent = new Intent();
                intent.setClass(ActivityRecentPhoto.this, ActivityEditGroupItem.class);
                intent.putExtra("title", mTitleName);
                startActivity(intent);
                break;
            case R.id.camera:
                Intent recentintent = new Intent();
                recentintent.setClass(ActivityRecentPhoto.this, ActivityCamera.class);
                recentintent.putExtra("CameraType", 0);
                startActivityForResult(recentintent, REQUEST_CUSTOMCAMERA);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CUSTOMCAMERA:
                // PIC_NUM defaults to 0, including when the camera returns no Intent, and in that
                // case no result is set.
                int pic_num = 0;
                if (data != null) {
                    pic_num = data.getIntExtra("PIC_NUM", 0);
                }
                // A positive count becomes this activity's own result, so its caller receives
                // PIC_NUM when this screen finishes; for example, 3 photos give PIC_NUM 3 with
                // RESULT_CANCELED.
                if (pic_num > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("PIC_NUM", pic_num);
                    setResult(RESULT_CANCELED, intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Toggles views from the adapter's group count. With no groups, only the empty view shows.
     * With groups, the edit button hides only when there is at most one group and the first recent
     * group's label is not item_recent_photo2. For example, one group with another label hides it,
     * while two groups, or a first label equal to item_recent_photo2, show it.
     */
    public void reshLayout() {
        if (getContactAdapter().getGroupCount() > 0 ) {
            main_right_contactbk_rl.setVisibility(View.VISIBLE);
            rid_empty_view.setVisibility(View.GONE);
            if (!mcApp.uidata.lookRecentGroup(0).equals(getResources().getString(R.string.item_recent_photo2)) && getContactAdapter().getGroupCount() <= 1) {
                mEdit.setVisibility(View.GONE);
            } else {
                mEdit.setVisibility(View.VISIBLE);
            }
        } else {
            main_right_contactbk_rl.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
            rid_empty_view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        mcApp.httpUtil.unRegisterUpdateEventForRecent();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the card list are routed, and they count as TYPE_ON_ITEM_CLICK.
        switch (parent.getId()) {
            case R.id.main_right_contact_glv:
                onContactClick(ActivityRecentPhoto.this, parent, view, position, id, TYPE_ON_ITEM_CLICK);
                break;
        }
    }

    public LogoSync getLogoSync() {
        return logoSync;
    }

    public AdapterRecentPhoto getContactAdapter() {
        return contactAdapter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isShowed = false;
        switch (keyCode) {
            // The search key opens search and is consumed; other keys keep the default handling.
            case KeyEvent.KEYCODE_SEARCH:
                showActivity(ActivitySearch.class);
                isShowed = true;
                break;
            default:
                isShowed = super.onKeyDown(keyCode, event);
                break;
        }
        return isShowed;
    }

    @Override
    protected void onDestroy() {
        if (mRefreshCardDetailReceiver != null) {
            unregisterReceiver(mRefreshCardDetailReceiver);
        }
        super.onDestroy();
    }

    public void onContactClick(final ActivityRecentPhoto activity,
                               AdapterView<?> parent, View view, int position, long id,
                               int type) {
        // Rows whose tag is not a ViewHolderContent, including a null tag, are ignored; position
        // and id are not used.
        if (view.getTag() instanceof AdapterRecentPhoto.ViewHolderContent) {
            ModCard modCard = ((AdapterRecentPhoto.ViewHolderContent) view.getTag())
                    .getModCard();
            onContactClick(activity, modCard, type);
        }
    }

    public void onContactClick(final ActivityRecentPhoto activity,
                               ModCard modCard, int type) {
        // Chooses the action from uidata.getCardState. States -1, 0, 1 and 4 always open
        // processing. States 2 and 5 open processing on a tap and the options dialog on a long
        // press. State 3 opens detail on a tap and the dialog on a long press. State 6 opens the
        // contact for either type. Any other state, or a null card, does nothing; for example,
        // state 3 with a long press shows the dialog.
        if (modCard != null) {
            int state = activity.mcApp.uidata.getCardState(modCard);
            switch (state) {
                case -1:
                    showProcessing(this, modCard);
                    break;
                case 0:
                    showProcessing(this, modCard);
                    break;
                case 1:
                    showProcessing(this, modCard);
                    break;
                case 2:
                    if (isOnItemClick(type)) {
                        showProcessing(activity, modCard);
                    } else {
                        showContactItemLongClickDialog(activity, modCard);
                    }
                    break;
                case 3:
                    if (isOnItemClick(type)) {
                        showDetail(activity, modCard);
                    } else {
                        showContactItemLongClickDialog(activity, modCard);
                    }
                    break;
                case 4:
                    showProcessing(this, modCard);
                    break;
                case 5:
                    if (isOnItemClick(type)) {
                        showProcessing(activity, modCard);
                    } else {
                        showContactItemLongClickDialog(activity, modCard);
                    }
                    break;
                case 6:
                    ContactApi.gotoContact(activity, modCard);
                    break;
            }

        }
    }

    public static void showProcessing(ActivityRecentPhoto activity,
                                      ModCard modCard) {
        // Processing is started for a result under REQUEST_RETAKE_CARD and keyed by the card's
        // cid.
        Intent intent = new Intent(activity, ActivityCardProcessing.class);
        intent.putExtra("CID", modCard.cid);
        activity.startActivityForResult(intent, REQUEST_RETAKE_CARD);
    }

    public static void showDetail(ActivityRecentPhoto activity, ModCard modCard) {
        Intent intent = new Intent(activity, ActivityCardDetail.class);
        intent.putExtra("CID", modCard.cid);
        activity.startActivity(intent);
    }

    public static void showCamera(ActivityRecentPhoto activity,
                                  ModCard delCard) {
        // delCard is sent as DEL_CARD and may be null, as rightImgBtnClick passes; the result
        // comes back through the camera branch of onActivityResult.
        Intent intent = new Intent(activity, ActivityCamera.class);
        intent.putExtra("DEL_CARD", delCard);
        intent.putExtra("CameraType", 0);
        activity.startActivityForResult(intent, REQUEST_CUSTOMCAMERA);
    }

    /**
     * Receives recent-data counts from HttpUtil while registered between onStart and onStop.
     */
    public class ListenerUpdateAll implements HttpUtil.UpdateRecent {
        private ActivityRecentPhoto activity = null;

        public ListenerUpdateAll(ActivityRecentPhoto activity) {
            this.activity = activity;
        }

        @Override
        public void onUpdateRecent(int cardNum, int tagNum, int tagcardNum, int noteNum) {
            // Only card, tag or tag-card changes trigger a refresh, so a notes-only update such as
            // (0, 0, 0, 2) is ignored. The refresh is posted with runOnUiThread because it touches
            // the adapter and views.
            if (cardNum > 0 || tagcardNum > 0 || tagNum > 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ModTag tag = mcApp.localDB.uiFindTagById(" new ");
                        mcApp.uidata.setSelectedTag(tag);
                        mcApp.uidata.updateData();
                        getContactAdapter().notifyDataSetChanged();
                        reshLayout();
                    }
                });
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                   int position, long id) {
        onContactClick(ActivityRecentPhoto.this, adapterView, view, position, id, MainUtility.TYPE_ON_ITEM_LONG_CLICK);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    protected void rightImgBtnClick() {
        showCamera(ActivityRecentPhoto.this, null);
    }

    public static boolean isOnItemClick(int type) {
        return type == TYPE_ON_ITEM_CLICK;
    }

    private static void showContactItemLongClickDialog(
            final ActivityRecentPhoto activity, final ModCard modCard) {
        // With at least one tag the dialog offers dialog_contact_items; with none, it offers
        // dialog_contact_no_tag_items.
        if (activity.mcApp.localDB.uiGetTags().size() > 0) {
            activity.showDialog(
                    modCard.name,
                    null,
                    R.array.dialog_contact_items,
                    null,
                    null,
                    null,
                    R.string.cancel,
                    new ListenerRecentContactLongClickDialog(activity,
                            modCard), null);
        } else {
            activity.showDialog(
                    modCard.name,
                    null,
                    R.array.dialog_contact_no_tag_items,
                    null,
                    null,
                    null,
                    R.string.cancel,
                    new ListenerRecentContactLongClickDialog(activity,
                            modCard), null);
        }
    }

    private void initBroadcastCardDetail() {
        if (mRefreshCardDetailReceiver == null) {
            mRefreshCardDetailReceiver = new RefreshCardDetailReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Both actions are registered, but onReceive reacts only to the failure action.
            intentFilter.addAction("card.upload.code.start");
            intentFilter.addAction("card.upload.code.fail");
            registerReceiver(mRefreshCardDetailReceiver, intentFilter);
        }
    }

    private class RefreshCardDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // A failed upload refreshes the list with the same steps as onResume.
            if (intent.getAction().equals("card.upload.code.fail")) {
                ModTag tag = mcApp.localDB.uiFindTagById(" new ");
                mcApp.uidata.setSelectedTag(tag);
                mcApp.uidata.updateData();
                getContactAdapter().notifyDataSetChanged();
                reshLayout();
            }
        }
    }
}
