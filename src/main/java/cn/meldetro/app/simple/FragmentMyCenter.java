/*
 * Shows the user's personal-center screen. It picks a logged-in or logged-out layout, draws the
 * user's own business card from values cached in the "myinfo" SharedPreferences, and routes taps
 * on its rows to other activities, mail, SMS or an app market. initView binds the views and calls
 * reshLoginLayout, which for a logged-in user requests the card info over HTTP and then calls
 * reshLayout. Each reply comes back through httpBack and is posted to handler. It then lands in
 * onBack, which records that the server answered and calls reshLayout again. While the card is
 * uploading or awaiting recognition, reshLayout starts a Timer that repeats the request every six
 * seconds; onBack, onPause, onStop and onDestroy can stop it.
 */
package cn.meldetro.app.simple;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.activity.ActivityLogin;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.ActivityPersonalCardDetail;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.app.cardprocessing.ActivityPersonalCardProcessing;
import cn.meldetro.app.companystructure.BaseFragment;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.app.label.view.LabelManageActivity;
import cn.meldetro.app.managemultypeople.ActivityManageExportPeople;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.ctrl.party.PartyApi;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;
import cn.meldetro.module.widget.CommonTopView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentMyCenter extends BaseFragment implements View.OnClickListener {
    private LinearLayout label_ll, setting_ll, myinfo_ll, exportCards_ll;
    private LinearLayout take_ll;
    private LinearLayout feedback_ll, tellfriend_ll, evaluate_tv;
    private RelativeLayout register_ll;
    private MCApplication mcApp;
    private Button loginBtn;
    private CommonTopView commonTopView;
    private LinearLayout accounts_lL, noAccounts_lL;
    /**
     * True only when reshLoginLayout found a logged-in user; it gates the my_info click and is
     * passed to every SimpleUtility.setButton call.
     */
    private boolean loginState = false;

    private TextView takeText, my_name, my_duty, my_coname;
    /**
     * Logo URL of the first card in the last HTTP reply, with the "&errpic=0" suffix appended.
     */
    private String filePath;

    private ImageView takePhot, takeDefault, my_logo;
    /**
     * mTimer and mSyncTimer are created together by startTimer and dropped together by stopTimer;
     * starTimerState keeps reshLayout from scheduling a second poll while one is running.
     */
    private Timer mTimer;
    private SyncTimer mSyncTimer;
    private boolean starTimerState;

    private SharedPreferences mySharedPreferences;

    public String localfilepath;
    private Drawable drawable;
    public Bitmap mBitmap, mMBitmap;
    /**
     * Set by the first HTTP reply; until then reshLayout's operation -1 branch leaves the layout
     * alone, so the add-card prompt stays hidden until the server has answered.
     */
    private Boolean reNet = false;

    /**
     * Package names of the app markets that goToAppMarket offers; filterMarket keeps a market only
     * if its package is one of these six.
     */
    final public static String MARKET_APP_TYPE_360 = "com.qihoo.appstore";
    final public static String MARKET_APP_TYPE_QQ = "com.tencent.android.qqdownloader";
    final public static String MARKET_APP_TYPE_ANDROID = "com.hiapk.marketpho";
    final public static String MARKET_APP_TYPE_BAIDU = "com.dragon.android.pandaspace";
    final public static String MARKET_APP_TYPE_XIAOMI = "com.xiaomi.market";
    final public static String MARKET_APP_TYPE_HUAWEI = "com.huawei.appmarket";
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/meldetro/picse/";

    /**
     * Created with the fragment, so it posts to the looper of the thread that built it, normally
     * the main thread; httpBack uses it to move replies onto that thread before views are touched.
     */
    final Handler handler = new Handler();
    /**
     * Shared by reshLoginLayout and each SyncTimer tick; errcode and errstr are ignored and only
     * rt is forwarded to onBack.
     */
    SameExecute.HttpBack<RtMyInfo> httpBack = new SameExecute.HttpBack<RtMyInfo>() {
        @Override
        public void onHttpBack(final RtMyInfo rt, int errcode, String errstr) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBack(rt);
                }
            });
        }
    };

    public void reshLoginLayout() {
        // Logged in means status 0 and a non-empty account name; anything else shows the
        // no-account layout and hides export and the take-photo row.
        if (mcApp.user.user_status == 0 && !mcApp.user.user_account.equals("")) {
            // The request is asynchronous, so reshLayout below draws cached values now and onBack
            // draws again when the reply arrives; on the very first call mySharedPreferences is
            // still unset, so that reshLayout does nothing.
            mcApp.httpUtil.getMyInfo(httpBack);
            loginState = true;
            reshLayout();
            accounts_lL.setVisibility(View.VISIBLE);
            register_ll.setVisibility(View.VISIBLE);
            noAccounts_lL.setVisibility(View.GONE);
            exportCards_ll.setVisibility(View.VISIBLE);
        } else {
            loginState = false;
            exportCards_ll.setVisibility(View.GONE);
            take_ll.setVisibility(View.GONE);
            accounts_lL.setVisibility(View.GONE);
            noAccounts_lL.setVisibility(View.VISIBLE);
        }
        drawable = getResources().getDrawable(R.drawable.namecard2_icon);
        // reshLayout reads these preferences, so it can only draw after this line has run at least
        // once.
        mySharedPreferences = mcApp.getSharedPreferences("myinfo", Context.MODE_PRIVATE);

        // The first argument is true for every row except tell-a-friend, whose value comes from
        // PartyApi.checkOnOff and needs an attached activity.
        SimpleUtility.setButton(true, loginState, exportCards_ll, R.string.item_out_card, this);
        SimpleUtility.setButton(true, loginState, label_ll, R.string.item_simple_label, this);
        SimpleUtility.setButton(true, loginState, setting_ll, R.string.settings, this);
        if (getActivity() != null) {
            boolean tellfriendExist = PartyApi.checkOnOff(getActivity(), R.string.party_show_tell_friend);
            SimpleUtility.setButton(tellfriendExist, loginState, tellfriend_ll, R.string.tellfriend, this);
        }
        SimpleUtility.setButton(true, loginState, feedback_ll, R.string.feedback, this);
        SimpleUtility.setButton(true, loginState, evaluate_tv, R.string.setting_evaluate, this);

        if (mcApp != null) {
            String ismycardpath_p = mySharedPreferences.getString("local_uuid", "") + "_p";
            if (ismycardpath_p != null && !ismycardpath_p.equals("")) {
                File picFile = UploadPictureTool.getPicFile(mcApp, ismycardpath_p, true, false);
                localfilepath = "file://" + picFile.getAbsolutePath();
            }
        }
    }

    /**
     * Chooses the card-area state from the cached operation value: -1 (also the default when
     * missing) shows the add-card prompt, 0 or 1 shows either the finished card or a recognition
     * state depending on fields, and 2 shows the uploading state.
     */
    public void reshLayout() {
        if (mySharedPreferences != null) {
            String coname = mySharedPreferences.getString("coname", "");//公司名称
            String name = mySharedPreferences.getString("name", "");//姓名
            String duty = mySharedPreferences.getString("duty", "");//职务
            String fields = mySharedPreferences.getString("fields", "");
            int audit = mySharedPreferences.getInt("audit", 0);//审核状态
            String authstatus = mySharedPreferences.getString("authstatus", "");//用户信息验证方式
            int operation = mySharedPreferences.getInt("operation", -1);//名片操作状态
            String logopic = mySharedPreferences.getString("logopic", "") + "&errpic=0";
            LogUtil.print("logopic=" + logopic + "localfilepath==" + localfilepath);
            // Copies the verification method into mcApp.other so it is available outside this
            // fragment.
            mcApp.other.authstatus = authstatus;
            switch (operation) {
                case -1:
                    // Only after a server reply and with no stored name is the add-card prompt
                    // shown; before the first reply this case changes nothing.
                    if (reNet && name.equals("")) {
                        takeText.setText("添加名片即可开启更多功能");
                        takeDefault.setVisibility(View.VISIBLE);
                        takePhot.setVisibility(View.GONE);
                        takeDefault.setImageResource(R.drawable.paizhao_icon);
                        //出现没有名片操作，当名片查询走过之后，将不显示此情况（没有名片状态）
                        if (name == null || name.equals("")) {
                            take_ll.setVisibility(View.VISIBLE);
                            myinfo_ll.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 0:
                case 1:
                    // fields "100" with audit 1 shows name, duty and company; "100" with any other
                    // audit value shows the unrecognized text over the card photo.
                    if (fields.equals("100")) {
                        takeDefault.setVisibility(View.GONE);
                        takePhot.setVisibility(View.VISIBLE);
                        if (audit == 1) {
                            take_ll.setVisibility(View.GONE);
                            myinfo_ll.setVisibility(View.VISIBLE);
                            my_coname.setText(coname);
                            my_duty.setText(duty);
                            my_name.setText(name);
                            if (!TextUtils.isEmpty(logopic)) {
                                useImageLoader(logopic, my_logo, false);
                            }
                        } else {
                            take_ll.setVisibility(View.VISIBLE);
                            myinfo_ll.setVisibility(View.GONE);
                            takeText.setText("名片无法识别!");
                            if (!TextUtils.isEmpty(logopic)) {
                                useImageLoader(logopic, takePhot, false);
                            }
                        }
                        // A name equal to the unrecognized marker overrides the audit branch
                        // above, clearing company and duty and showing the photo row instead.
                        if (name.equals("无法识别")) {
                            my_coname.setText("");
                            my_duty.setText("");
                            take_ll.setVisibility(View.VISIBLE);
                            myinfo_ll.setVisibility(View.GONE);
                            takeText.setText("名片无法识别!");
                            if (!TextUtils.isEmpty(logopic)) {
                                useImageLoader(logopic, takePhot, false);
                            }
                        }
                    } else {
                        // Any other fields value is handled as recognition still pending: show the
                        // photo and keep polling.
                        takeDefault.setVisibility(View.GONE);
                        takePhot.setVisibility(View.VISIBLE);
                        take_ll.setVisibility(View.VISIBLE);
                        myinfo_ll.setVisibility(View.GONE);
                        // a stored logo url is longer than the bare "&errpic=0" suffix
                        if (logopic.length() > 10) {
                            useImageLoader(logopic, takePhot, false);
                        } else {
                            // Falls back to the locally saved photo, which useImageLoader rotates
                            // -90 degrees and rounds.
                            useImageLoader(localfilepath, takePhot, true);
                        }
                        takeText.setText("正在对名片进行识别...");
                        // Polling starts only with a network available and no poll already
                        // running; getNetAvailable returning 0 is also what onBack treats as
                        // offline.
                        if (!starTimerState && UsefulApi.getNetAvailable(getActivity()) != 0) {
                            startTimer();
                        }
                        // When the edit-card flag is set the logo is reloaded; useImageLoader
                        // clears that flag once a load completes, so each flag causes one reload.
                        if (CardDetailUtility.getOldCardInfo(mcApp, AppSettingStore.EDITCARD_REFRESH_LOGOPIC) && !TextUtils.isEmpty(logopic)) {
                            useImageLoader(logopic, my_logo, false);
                        }
                    }
                    break;
                case 2:
                    takeDefault.setVisibility(View.GONE);
                    takePhot.setVisibility(View.VISIBLE);
                    take_ll.setVisibility(View.VISIBLE);
                    myinfo_ll.setVisibility(View.GONE);
                    takeText.setText("名片上传中...");
                    useImageLoader(localfilepath, takePhot, true);
                    // Unlike the recognizing case, uploading starts polling without a network
                    // check.
                    if (!starTimerState)
                        startTimer();
                    break;
                default:
                    break;
            }
        }
    }

    public void initTopView() {
        commonTopView = (CommonTopView) mLayout.findViewById(R.id.activity_recent_photo_title);
        commonTopView.setTitle("个人中心");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_info:
                if (loginState) {
                    String fields = mySharedPreferences.getString("fields", "");
                    // Opens the card detail only when recognition is finished (fields "100") and
                    // the name is not the unrecognized marker; otherwise opens the processing
                    // screen for the user's own card.
                    if (!my_name.getText().equals("无法识别") && fields.equals("100")) {
                        Intent settingD = new Intent(getActivity(), ActivityPersonalCardDetail.class);
                        settingD.putExtra("ismyinfo", true);
                        startActivity(settingD);
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityPersonalCardProcessing.class);
                        intent.putExtra("ismyinfo", true);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.setting_login:
                Intent settingLogin = new Intent(getActivity(), ActivityLogin.class);
                settingLogin.setAction("com.meldetro.account.login");
                startActivity(settingLogin);
                // startActivity returns at once, so this refresh runs before login finishes; the
                // post-login state is picked up when onResume calls initView again.
                reshLoginLayout();
                break;
            case R.id.take_ll:
                // Routing depends on the status text reshLayout last set: the loading text does
                // nothing, the upload, recognition and unrecognized states open processing, and
                // anything else, such as the add-card prompt, opens the camera.
                if (!takeText.getText().equals("名片正在加载中，请保持网络通畅...")) {
                    if (takeText.getText().equals("名片上传中...")
                            || takeText.getText().equals("名片无法识别!")
                            || takeText.getText().equals("正在对名片进行识别...")
                            || my_name.getText().equals("无法识别")) {
                        Intent intent = new Intent(getActivity(), ActivityPersonalCardProcessing.class);
                        intent.putExtra("ismyinfo", true);
                        startActivity(intent);
                    } else {
                        // The camera opens only when checkNetworkState reports a network;
                        // CameraType 2 and IntentType 0 are passed to the camera screen as extras.
                        if (UsefulApi.checkNetworkState(getActivity())) {
                            Intent recentintent = new Intent();
                            recentintent.putExtra("CameraType", 2);
                            recentintent.putExtra("IntentType", 0);
                            recentintent.setClass(getActivity(), ActivityCamera.class);
                            startActivity(recentintent);
                        }
                    }
                }
                break;
            case R.id.export_all_cards:
                Intent intent = new Intent(getActivity(), ActivityManageExportPeople.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        Object obj = v.getTag();
        if (obj instanceof Integer) {
            switch ((Integer) obj) {
                case R.id.my_info:
                    Intent settingD = new Intent(getActivity(), ActivityCardDetail.class);
                    settingD.putExtra("ismyinfo", true);
                    startActivity(settingD);
                    break;
                case R.id.simple_setting:
                    Intent settingintent = new Intent(getActivity(), ActivitySetting.class);
                    // Started for a result with request code 15.
                    startActivityForResult(settingintent, 15);
                    break;
                case R.id.simple_label:
                    Intent intent = new Intent(getActivity(), LabelManageActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.simple_setting_feedback_ll:
                    showFeedBackDialog();
                    break;
                case R.id.simple_setting_evaluate:
                    goToAppMarket();
                    break;
                case R.id.simple_setting_tellfriend_ll:
                    telFriendsBySms();
                    break;
                case R.id.export_all_cards:
                    intent = new Intent(getActivity(), ActivityManageExportPeople.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the handler's thread for every reply: marks that the server answered, loads the
     * first card's logo into the photo view, and stops polling once that card is no longer
     * uploading and is recognized, or when there is no network; reshLayout then redraws and may
     * start polling again.
     */
    private void onBack(RtMyInfo rt) {
        reNet = true;
        // A null reply or an empty cards array skips the logo and the stop check but still
        // redraws.
        if (rt != null && rt.cards.length > 0) {
            filePath = rt.cards[0].logopic + "&errpic=0";
            Log.i("removeFromCache", "mCard.filePath==" + filePath);
            useImageLoader(filePath, takePhot, false);
            Log.i("mycenter", "rt.cards[0].fields=" + rt.cards[0].fields + "rt.cards[0].operation==" + rt.cards[0].operation);
            // Example: operation 1 with fields "100" stops the timer; operation 2 with fields
            // "100" or operation 1 with another fields value keeps it running.
            if (rt.cards[0].operation.intValue() != 2
                    && rt.cards[0].fields.equals("100")) {
                stopTimer();
            }
        }
        if (UsefulApi.getNetAvailable(getActivity()) == 0) {
            stopTimer();
        }
        reshLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Rebinds every view and reruns reshLoginLayout on each resume, which also sends a fresh
        // getMyInfo request when logged in.
        initView();
        super.onResume();
    }

    @Override
    public void onStop() {
        stopTimer();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Polling stops whenever the fragment leaves the foreground; after resume, reshLayout
        // starts it again if the card state still calls for it.
        stopTimer();
        super.onPause();
    }

    /**
     * Schedules mSyncTimer with no delay and then every 6000 ms; a TimerTask can be scheduled only
     * once, which is why stopTimer nulls both objects so the next start builds new ones.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mSyncTimer == null) {
            mSyncTimer = new SyncTimer();
        }
        if (mTimer != null && mSyncTimer != null) {
            mTimer.schedule(mSyncTimer, 0, 6000);
        }
        starTimerState = true;
    }

    /**
     * Cancels both the Timer and its task and clears the running flag; with nothing running it
     * does nothing.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            starTimerState = false;
        }
        if (mSyncTimer != null) {
            mSyncTimer.cancel();
            mSyncTimer = null;
            starTimerState = false;
        }
    }

    //图片圆角
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // Draws an opaque rounded rectangle with 5 px corners on a transparent ARGB_8888 canvas of
        // the same size, then draws the source over it; a null input returns null.
        Log.i("rounded", "bitmap==" + bitmap);
        Bitmap outputBitmap = null;
        if (bitmap != null) {
            outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(outputBitmap);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 5;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the destination already has alpha, that is
            // inside the rounded rectangle, so the grey fill itself never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return outputBitmap;
    }

    /**
     * Runs on the Timer's background thread; it moves to the UI thread before calling getMyInfo
     * and skips the tick when there is no activity or it is finishing.
     */
    private class SyncTimer extends TimerTask {
        @Override
        public void run() {
            final android.app.Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mcApp.httpUtil.getMyInfo(httpBack);
                    }
                });
            }
        }
    }

    /**
     * Loads the URL with Universal Image Loader and the shared list options. With rotate set, the
     * finished bitmap is rotated -90 degrees and rounded before replacing what the loader showed;
     * without it the loader's own display stays. The my_logo parameter hides the field of the same
     * name, so the image goes to whichever view is passed, and every completed load clears the
     * EDITCARD_REFRESH_LOGOPIC flag that reshLayout checks.
     */
    public void useImageLoader(String logopic, final ImageView my_logo, final boolean rotate) {
        ImageLoader.getInstance().displayImage(logopic, my_logo, ImageLoaderUtil.getListOptions(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (rotate) {
                    mMBitmap = UsefulUtility.rotateBitmapByDegree(bitmap, -90);
                    my_logo.setImageBitmap(getRoundedCornerBitmap(mMBitmap));
                }
                CardDetailUtility.removeOldCardInfo(mcApp, AppSettingStore.EDITCARD_REFRESH_LOGOPIC);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    public static FragmentMyCenter newInstance() {
        return new FragmentMyCenter();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_center;
    }

    @Override
    public boolean needNotReloadView() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mLayout must be set before initView, which looks up every view inside it.
        mLayout = inflater.inflate(getLayoutID(), container, false);
        Log.i("exportCards_ll", "onCreateView==" + mLayout);

        initView();
        return mLayout;
    }

    @Override
    public void initView() {
        // The cast requires the host activity to be an MCBaseActivity.
        mcApp = ((MCBaseActivity) getActivity()).mcApp;
        exportCards_ll = (LinearLayout) mLayout.findViewById(R.id.export_all_cards);
        label_ll = (LinearLayout) mLayout.findViewById(R.id.simple_label);
        setting_ll = (LinearLayout) mLayout.findViewById(R.id.simple_setting);
        myinfo_ll = (LinearLayout) mLayout.findViewById(R.id.my_info);
        takeText = (TextView) mLayout.findViewById(R.id.take_text);
        takePhot = (ImageView) mLayout.findViewById(R.id.my_take_photo);
        takeDefault = (ImageView) mLayout.findViewById(R.id.take_default);
        take_ll = (LinearLayout) mLayout.findViewById(R.id.take_ll);
        noAccounts_lL = (LinearLayout) mLayout.findViewById(R.id.no_accounts_layout);
        accounts_lL = (LinearLayout) mLayout.findViewById(R.id.accounts_layout);
        register_ll = (RelativeLayout) mLayout.findViewById(R.id.register_layout);
        feedback_ll = (LinearLayout) mLayout.findViewById(R.id.simple_setting_feedback_ll);
        tellfriend_ll = (LinearLayout) mLayout.findViewById(R.id.simple_setting_tellfriend_ll);
        evaluate_tv = (LinearLayout) mLayout.findViewById(R.id.simple_setting_evaluate);
        loginBtn = (Button) mLayout.findViewById(R.id.setting_login);
        my_name = (TextView) mLayout.findViewById(R.id.my_name);
        my_duty = (TextView) mLayout.findViewById(R.id.my_duty);
        my_coname = (TextView) mLayout.findViewById(R.id.my_coname);
        my_logo = (ImageView) mLayout.findViewById(R.id.my_logo);

        // The tell-a-friend, feedback and evaluate rows get no listener here; reshLoginLayout
        // passes this fragment to SimpleUtility.setButton for them.
        loginBtn.setOnClickListener(this);
        exportCards_ll.setOnClickListener(this);
        label_ll.setOnClickListener(this);
        setting_ll.setOnClickListener(this);
        take_ll.setOnClickListener(this);
        myinfo_ll.setOnClickListener(this);
        register_ll.setOnClickListener(this);
        initTopView();
        reshLoginLayout();
    }

    private void showFeedBackDialog() {
        try {
            // Opens a mailto intent to the configured company address; if no app handles it,
            // startActivity throws and the dialog tells the user that mail is not set up.
            Intent in = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.party_option_company_email)));
            in.putExtra(Intent.EXTRA_TEXT, "\n\n\n ");
            startActivity(in);
        } catch (Exception e) {
            LogUtil.print(e);
            new AlertDialog.Builder(getActivity())
                    .setTitle("未设置邮件")
                    .setMessage("您尚未设置邮件，请参见电子邮件应用。")
                    .setPositiveButton("知道了", null).show();
        }
    }

    private void telFriendsBySms() {
        String msgbody = getString(R.string.party_option_company_tell_friend);
        Intent intentsms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intentsms.putExtra("sms_body", msgbody);
        // Starts only when some app handles the smsto intent; otherwise the tap does nothing.
        if (intentsms.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intentsms);
        }
    }

    private void goToAppMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent hasinstalled = new Intent(Intent.ACTION_VIEW, uri);

            ArrayList<Intent> targetintent = new ArrayList<Intent>();
            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> marketlist = pm.queryIntentActivities(hasinstalled, 0);
            for (Iterator<ResolveInfo> iterator = marketlist.iterator(); iterator.hasNext(); ) {
                ResolveInfo info = iterator.next();
                ActivityInfo actinfo = info.activityInfo;
                if (!filterMarket(actinfo.packageName)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage(actinfo.packageName);
                    targetintent.add(intent);
                }
            }
            if (targetintent.size() > 0) {
                Intent chooser = Intent.createChooser(targetintent.remove(0), getString(R.string.about_select_app));
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetintent.toArray(new Parcelable[0]));
                startActivity(chooser);
            } else {
                Toast.makeText(getActivity(), getString(R.string.myinfo_about_take_score_no_market), Toast.LENGTH_SHORT).show();
            }

        } catch (Throwable e) {
            Toast.makeText(getActivity(), getString(R.string.myinfo_about_take_score_no_market), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean filterMarket(String packageName) {
        // Returns true for packages to drop, that is any package not among the six constants;
        // goToAppMarket adds a market only when this is false.
        return !(MARKET_APP_TYPE_360.equals(packageName)
                || MARKET_APP_TYPE_QQ.equals(packageName)
                || MARKET_APP_TYPE_ANDROID.equals(packageName)
                || MARKET_APP_TYPE_BAIDU.equals(packageName)
                || MARKET_APP_TYPE_XIAOMI.equals(packageName)
                || MARKET_APP_TYPE_HUAWEI.equals(packageName));
    }
}
