/*
 * Shows the cards related to one card, whose id comes from the "cardid" intent extra, and lets the
 * user add related cards from the camera screen or the search screen. The list is read from the
 * local database by a background task on each resume, and again when a broadcast, a server update
 * notice or a successful save asks for it. A chosen card id is placed ahead of the cached related
 * ids and sent to the server by submit. On success the new link is stored locally, its update time
 * is saved to preferences, a camera card's pictures are uploaded, and the list is reloaded. The
 * single mAllResult object backs the adapter, so the tasks refill it in place rather than
 * replacing it.
 */
package cn.meldetro.app.historycard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureOnce;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.http.HttpUtil;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtRelateCard;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.utils.NetworkManager;
import cn.meldetro.framework.view.DividerItemDecoration;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;

public class HistoryCardActivity extends MCBaseActivity implements View.OnClickListener {


    private Boolean isMeanwhile;
    /**
     * Request codes given to startActivityForResult; onActivityResult compares the returned result
     * code against these same two values.
     */
    private final int COME_FROM_CAMERA = 0;
    private final int COME_FROM_SEARCH = 1;
    /**
     * Comma-joined related ids built by updateAllId and handed to the search screen as the allId
     * extra; stays null until a non-empty list has been loaded.
     */
    private String mAllId;
    private CommonTopView mTopView = null;
    protected SwipeMenuRecyclerView mListView = null;
    private HistoryCardAdapter mAdapter = null;
    protected String cardid = null;
    private LinearLayout mTakeCardAdd = null;
    private LinearLayout mFromCardAdd = null;

    /**
     * Card returned by the camera screen, kept so the submit callback can store it and upload its
     * pictures.
     */
    private ModCard newCard;
    /**
     * Registered in initData and unregistered in onDestroy, so it stays active for the whole life
     * of the activity.
     */
    private RefreshReceiver mReceiver = new RefreshReceiver();
    protected LinearLayout mEmptyView = null;
    private ProgressBar mProgress = null;
    /**
     * Never reassigned in this class, so every upload started here uses FAST.
     */
    protected UploadPictureOnce.PingType mPingType = UploadPictureOnce.PingType.FAST;

    /**
     * The same instance is handed to the adapter; the list tasks clear and refill it so the
     * adapter keeps seeing current data.
     */
    private DataItemResult mAllResult = new DataItemResult();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_card);
        // Starts a ping through UploadPictureTool and posts a runnable on the app handler for 3000
        // ms later.
        new SlowDlg(this);
    }

    @Override
    public void initViews() {
        mTopView = (CommonTopView) findViewById(R.id.history_card_topView);
        mTopView.setGoBackVisible(true);
        mTopView.setGoBackClick(true);
        mTopView.setTitle(R.string.history_card_title);

        mListView = (SwipeMenuRecyclerView) findViewById(R.id.history_card_listview);
        mTakeCardAdd = (LinearLayout) findViewById(R.id.take_card_add);
        mTakeCardAdd.setOnClickListener(this);
        mFromCardAdd = (LinearLayout) findViewById(R.id.from_cardlist_add);
        mFromCardAdd.setOnClickListener(this);
        mEmptyView = (LinearLayout) findViewById(R.id.history_card_empty_view);
        mProgress = (ProgressBar) findViewById(R.id.history_dialog_progress);
    }

    @Override
    public void initData() {
        // Every database read and server call on this screen is keyed on this id; it is null when
        // the extra is absent.
        cardid = getIntent().getStringExtra("cardid");


        // Uses mListView, so initViews must have run first or this line throws.
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        mListView.addItemDecoration(new DividerItemDecoration(
                this, 0, AppUtil.dip2px(getResources(), 0.5), 0));


        // All three actions lead to the same reload in RefreshReceiver.
        IntentFilter intent = new IntentFilter();
        intent.addAction("fresh.relatedcard");
        intent.addAction("cardpicture.change.finish");
        intent.addAction("card.upload.code.fail");
        registerReceiver(mReceiver, intent);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up changes made on other screens; the first run also
        // creates the adapter.
        new RelateCardCacheTask().execute();
    }

    @Override
    public void onClick(View view) {
        // Neither button opens another screen without a connection; only a toast is shown.
        if (NetworkManager.networkIsConnected(mcApp)) {
            switch (view.getId()) {
                case R.id.take_card_add:
                    Intent intent = new Intent();
                    intent.setClass(this, ActivityCamera.class);
                    intent.putExtra("CameraType", ActivityCamera.HISTORY);
                    intent.putExtra("historycard", true);
                    startActivityForResult(intent, COME_FROM_CAMERA);
                    break;
                case R.id.from_cardlist_add:
                    intent = new Intent();
                    intent.setClass(this, ActivitySearch.class);
                    intent.putExtra("frompage", "HistoryCardActivity");
                    intent.putExtra("cardId", cardid);
                    intent.putExtra("allId", mAllId);
                    startActivityForResult(intent, COME_FROM_SEARCH);
                    break;
            }
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.error_by_net), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code the started screen returned; any value other than 0 or 1
        // does nothing.
        switch (resultCode) {
            case COME_FROM_CAMERA:
                if (data != null) {
                    newCard = (ModCard) data.getSerializableExtra("historycard");
                    if (newCard != null && newCard.cid != null) {
                        // The list always holds exactly one id here, so size is 1 and the loop
                        // below copies that single id.
                        ArrayList<String> relationcard = new ArrayList<String>();
                        relationcard.add(newCard.cid);
                        int size = relationcard.size();
                        String[] relatecardid = new String[size];
                        if (size > 0) {
                            if (NetworkManager.networkIsConnected(mcApp)) {
                                mProgress.setVisibility(View.VISIBLE);
                                for (int i = 0; i < size; i++) {
                                    relatecardid[i] = relationcard.get(i);
                                }
                                // New id first, then the cached ones: new "a" with cached
                                // {"b","c"} gives relateid {"a","b","c"}, while only {"a"} is
                                // passed on to be saved locally.
                                String[] cacheId = mcApp.localDB.getRelateId(cardid);
                                String[] relateid = new String[(relatecardid.length + cacheId.length)];
                                System.arraycopy(relatecardid, 0, relateid, 0, relatecardid.length);
                                System.arraycopy(cacheId, 0, relateid, relatecardid.length, cacheId.length);
                                submit(relateid, relatecardid, COME_FROM_CAMERA);
                            } else {
                                mProgress.setVisibility(View.GONE);
                                Toast.makeText(this, this.getResources().getString(R.string.error_by_net), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case COME_FROM_SEARCH:
                if (data != null) {
                    String id = data.getStringExtra("card_id");
                    if (!TextUtils.isEmpty(id)) {
                        if (NetworkManager.networkIsConnected(mcApp)) {
                            mProgress.setVisibility(View.VISIBLE);
                            // Same merge as the camera branch, with the id picked on the search
                            // screen.
                            String relatecardid[] = {id};
                            String[] cacheId = mcApp.localDB.getRelateId(cardid);
                            String[] relateid = new String[(relatecardid.length + cacheId.length)];
                            System.arraycopy(relatecardid, 0, relateid, 0, relatecardid.length);
                            System.arraycopy(cacheId, 0, relateid, relatecardid.length, cacheId.length);
                            submit(relateid, relatecardid, COME_FROM_SEARCH);
                        } else {
                            mProgress.setVisibility(View.GONE);
                            Toast.makeText(this, this.getResources().getString(R.string.error_by_net), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

        }
    }

    @Override
    protected void goBackButtonClick() {
        close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed and returns true, so the default back handling does not run as well.
        // close() finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }


    private void close() {
        finish();
    }

    /**
     * Sends the full related-id list for cardid to the server; saveid holds only the ids new to
     * the local database, and type selects the camera-only picture steps.
     */
    private void submit(final String[] relateid, final String[] saveid, final int type) {
        mcApp.httpUtil.saveRelateCard(cardid, relateid, new SameExecute.HttpBack<RtRelateCard>() {
            @Override
            public void onHttpBack(RtRelateCard rt, int code, String info) {
                // Progress is hidden before the outcome is checked, so it disappears on both
                // success and failure; message 1 follows only when rt is null or its result is
                // non-zero.
                mHandler.sendEmptyMessage(0);

                if (rt != null && rt.result == 0) {
                    // Both callers pass a single id, so the saveRelateCard branch is the one they
                    // reach.
                    if (saveid.length > 1) {
                        mcApp.localDB.saveRelateCardList(cardid,saveid);
                    } else {
                        mcApp.localDB.saveRelateCard(cardid, saveid[0]);
                    }
                    saveRelateCardTime(cardid, rt.updateTime);
                    // newCard is set only on the camera path, so this check keeps the search path
                    // away from it.
                    if (type == COME_FROM_CAMERA) {
                        // The back picture is put into the local database before its upload
                        // starts; the front upload below runs without that step.
                        if (newCard.picb != null && !newCard.picb.equals("")) {
                            mcApp.localDB.safePutOne(newCard);
                            new UploadPictureOnce(mcApp, newCard, null, UploadPictureOnce.UpType.BACK, mPingType);
                        }
                        if (newCard.pic != null && !newCard.pic.equals(""))
                            new UploadPictureOnce(mcApp, newCard, null, UploadPictureOnce.UpType.FRONT, mPingType);
                    }

                    refreshList();
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });

    }


    /**
     * Reloads this list and broadcasts so that the card detail screen can refresh its related
     * cards too.
     */
    private void refreshList() {
        new FreshListTask().execute();
        Intent intent = new Intent("carddetail_relatedcard.finish");
        sendBroadcast(intent);
    }


    /**
     * Creates the per-card time map on first use, stores the time as text and persists the whole
     * mcApp.other object; a null updateTime is stored as the string "null".
     */
    protected void saveRelateCardTime(String cardid, Long updateTime) {
        if (mcApp.other.relateCardTime == null)
            mcApp.other.relateCardTime = new DataItemDetail();
        mcApp.other.relateCardTime.setStringValue(cardid, String.valueOf(updateTime));
        PreferencesManager.putEx(this, mcApp.other);
    }

    /**
     * For items with relatecardid "x" and "y" this yields "x,y," with a trailing comma; a result
     * with no items yields an empty string.
     */
    public void updateAllId(DataItemResult result) {
        StringBuilder _ids = new StringBuilder();
        for (int i = 0; i < result.getDataCount(); i++) {
            _ids.append(result.getItem(i).getString("relatecardid")).append(",");
        }
        mAllId = _ids.toString();
    }

    /**
     * Server update listener: reloads the list when card, tag or tag-card counts are positive;
     * noteNum is ignored.
     */
    private class ListenerUpdateAll implements HttpUtil.UpdateRecent {
        private HistoryCardActivity activity;

        public ListenerUpdateAll(HistoryCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUpdateRecent(final int cardNum, final int tagNum, final int tagcardNum, final int noteNum) {
            if (cardNum > 0 || tagcardNum > 0 || tagNum > 0) {
                // Posts to the UI thread because refreshList starts a task that changes views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        // A new listener is registered on every onStart but removed only in onDestroy.
        mcApp.httpUtil.registerUpdateEventForRecent(new ListenerUpdateAll(this));
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        mcApp.httpUtil.unRegisterUpdateEventForRecent();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Any of the three registered actions reloads the list from the local database; the action
     * check repeats the filter set up in initData.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("fresh.relatedcard") || action.equals("cardpicture.change.finish") || action.equals("card.upload.code.fail")) {
                new FreshListTask().execute();
            }
        }

    }

    /**
     * Runs as a 3000 ms delayed task and as the ping callback started by its constructor.
     */
    private class SlowDlg implements UploadPictureTool.PingListener, Runnable {
        HistoryCardActivity activity;

        public SlowDlg(HistoryCardActivity activity) {
            this.activity = activity;
            mcApp.handler.postDelayed(this, 3000);
            UploadPictureTool.safePing(activity.mcApp, this);
        }

        @Override
        public void run() {

        }

        @Override
        public void onPingBack(UploadPictureOnce.PingType pType, String msg) {

        }
    }


    /**
     * Reloads related cards after a change; unlike RelateCardCacheTask it only notifies an adapter
     * that already exists.
     */
    public class FreshListTask extends SilentTask {

        @Override
        protected DataItemResult doInBackground(String... params) {
            return mcApp.localDB.getRelateCardList(cardid);
        }

        @Override
        protected void onTaskFinished(DataItemResult result) {
            // On an empty result only visibility changes, so mAllResult and mAllId keep their
            // previous contents.
            if (result.getDataCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                updateAllId(result);
                mAllResult.clear();
                mAllResult.appendItems(result);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            } else {
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Load run from onResume; it always refills mAllResult, even when empty, and creates and
     * attaches the adapter on its first completion.
     */
    private class RelateCardCacheTask extends SilentTask {
        @Override
        protected DataItemResult doInBackground(String... params) {
            return mcApp.localDB.getRelateCardList(cardid);
        }

        @Override
        protected void onTaskFinished(DataItemResult result) {
            mAllResult.clear().appendItems(result);
            if (result.getDataCount() > 0) {
                updateAllId(result);
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
            if (mAdapter == null) {
                mAdapter = new HistoryCardAdapter(HistoryCardActivity.this, mAllResult);
                mListView.setAdapter(mAdapter);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created with the activity on the main thread, so messages from the submit callback are
     * handled there: 0 hides the progress bar, 1 shows the upload failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mProgress.setVisibility(View.GONE);
                    break;
                case 1:
                    Toast.makeText(HistoryCardActivity.this, getResources().getString(R.string.relate_card_upload_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


}
