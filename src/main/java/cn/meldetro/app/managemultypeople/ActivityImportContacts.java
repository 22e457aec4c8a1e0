/*
 * Loads the phone's contacts on a background thread and lets the user pick which ones to save as
 * cards in the local database. getPhoneContacts reads each raw contact's data rows into a ModCard.
 * It keeps only contacts that have a phone number, marking each one unselected in both selection
 * maps under its raw contact id. When the worker finishes it posts message 1 to mHandler, which
 * shows the list or the empty view and closes the progress dialog. The list adapter and the search
 * adapter share the selection maps with this activity. The import button clones the selected
 * cards, stores them and returns RESULT_TO_ADDMAN to the caller.
 */
package cn.meldetro.app.managemultypeople;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.activity.BaseActivity;
import cn.meldetro.app.managemultypeople.adapter.ActivityImportContactsAdapter;
import cn.meldetro.app.managemultypeople.adapter.ActivityImportContactsSearchAdapter;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.SearchCardsApi;
import cn.meldetro.ctrl.db.LocalApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.util.SoftKeyboardStateUtil;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

//通讯录联系人导入到名片夹
public class ActivityImportContacts extends BaseActivity implements View.OnClickListener {
    /**
     * Result code handed to setResult after a successful import, so the calling screen can tell
     * that contacts were added.
     */
    public static final int RESULT_TO_ADDMAN = 1;
    Button importContactsBtn;
    RecyclerView listView;
    RecyclerView listView1;
    ActivityImportContactsAdapter activityImportContactsAdapter;
    ActivityImportContactsSearchAdapter activityImportContactsSearchAdapter;
    LinearLayout progressBar;
    private CommonTopView commonTopView;
    private List<ModCard> contactsList = new ArrayList<ModCard>();
    /**
     * Maps a raw contact id (card.cid) to whether that contact is selected. The list adapter
     * receives this same map, so toggles made in the list and changes made here are seen by both.
     */
    private Map<String, Boolean> contactsCheck = new HashMap<String, Boolean>();
    /**
     * Selection map handed to the search adapter; search() copies contactsCheck into it before
     * each search, so it starts from the main list's selections.
     */
    private Map<String, Boolean> searchContactsCheck = new HashMap<String, Boolean>();
    private String key;
    /**
     * True means the next tap on the top button selects everyone; each tap flips it and swaps the
     * button title.
     */
    Boolean isSelectAll = true;
    LinearLayout searchContacts, noContacts;
    public TextView clear_btn;
    public EditText search_et;
    /**
     * Cards the adapter reported as selected at the last import tap; cleared whenever search mode
     * is left.
     */
    List<ModCard> resultCards;
    /**
     * Set while the search UI is shown; the back key and the keyboard listener use it to decide
     * whether to leave search mode or the screen.
     */
    public boolean isSearch = false;
    public ProgressDialog mProgressDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts_main);
        // Must follow setContentView because it looks up the root layout and search_et by id.
        setKeyboardSetting();
    }

    @Override
    public void initViews() {
        super.initViews();
        initTopView();
        progressBar = (LinearLayout) findViewById(R.id.contacts_loading);
        listView = (RecyclerView) findViewById(R.id.contacts_list);
        // Looked up with the same id as listView, so search results and the full list share one
        // RecyclerView: search() replaces the full list's adapter, and initGV puts it back.
        listView1 = (RecyclerView) findViewById(R.id.contacts_list);
        // 设置不可见
        listView.setVisibility(View.GONE);

        listView.setLayoutManager(new LinearLayoutManager(this));
        // 获取通讯录联系人
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);

        // 搜索
        searchContacts = (LinearLayout) findViewById(R.id.import_contacts_search);
        search_et = (EditText) findViewById(R.id.search_et);
        clear_btn = (TextView) findViewById(R.id.search_cancel);
        clear_btn.setVisibility(View.GONE);
        clear_btn.setOnClickListener(this);
        setTextChangeListener();
        // 导入联系人
        importContactsBtn = (Button) findViewById(R.id.import_contacts_btn);
        importContactsBtn.setOnClickListener(this);

        // 无结果
        noContacts = (LinearLayout) findViewById(R.id.no_result);

        // The constructor starts its own thread. The handler runs on this main thread and cannot
        // process message 1 before initViews returns, so mProgressDialog is set by the time it is
        // checked.
        new ImportContactsAsync();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在导入联系人...");
        // Not cancelable, so the screen stays blocked until the handler cancels the dialog after
        // loading.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTopView() {
        commonTopView = (CommonTopView) findViewById(R.id.import_contacts_topview);
        commonTopView.setTitle("通讯录所有联系人");
        commonTopView.setGoBackVisible(true);
        commonTopView.setForgetPsdTitle(R.string.import_all_contacts);
        commonTopView.getForgetPsdButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contactsCheck and contactsList are filled together with unique raw ids, so their
                // sizes match and index i covers every listed contact. Select-all only checks
                // contacts whose mobile1 is not found by uiGetCardFromNum; for example, a number
                // already saved as a card stays unchecked.
                if (isSelectAll) {//选中
                    for (int i = 0; i < contactsCheck.size(); i++) {
                        ModCard card = mcApp.localDB.uiGetCardFromNum(contactsList.get(i).mobile1);
                        if (card == null) {
                            contactsCheck.put(contactsList.get(i).cid, true);
                        }
                    }
                    commonTopView.setForgetPsdTitle(R.string.not_import_all_contacts);
                    isSelectAll = false;
                } else {//全不选
                    for (int i = 0; i < contactsCheck.size(); i++) {
                        contactsCheck.put(contactsList.get(i).cid, false);
                    }
                    commonTopView.setForgetPsdTitle(R.string.import_all_contacts);
                    isSelectAll = true;
                }
                // The adapter reads the shared contactsCheck, so redrawing is enough to show the
                // new checks.
                activityImportContactsAdapter.notifyDataSetChanged();
            }
        });
    }

    public void initGV() {
        // Receives the same list and map objects, not copies, so selection changes flow both ways.
        activityImportContactsAdapter = new ActivityImportContactsAdapter(this, contactsList, contactsCheck);
        listView.setAdapter(activityImportContactsAdapter);
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once by ImportContactsAsync.run after getPhoneContacts has filled
                // contactsList on the worker thread.
                case 1:
                    if (mProgressDialog != null) {
                        // With no contacts, the select-all button is hidden and the list is never
                        // given an adapter, which leaves the import button doing nothing.
                        if (contactsList.size() > 0) {
                            commonTopView.getForgetPsdButton().setVisibility(View.VISIBLE);
                            noContacts.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            initGV();
                        } else {
                            noContacts.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            commonTopView.getForgetPsdButton().setVisibility(View.GONE);
                        }
                        mProgressDialog.cancel();
                    }
                    break;
            }
        }
    };

    //  【异步】获取导入联系人
    private class ImportContactsAsync implements Runnable {
        public ImportContactsAsync() {
            // Starting the thread in the constructor means writing new ImportContactsAsync() alone
            // launches the load.
            new Thread(this).start();
        }

        @Override
        public void run() {
            // Fills contactsList and both maps off the main thread; the UI reads them only after
            // the message below is handled.
            getPhoneContacts();
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    // 获取手机联系人
    private void getPhoneContacts() {
        // Reused for every contact and cleared at the end of each iteration, so numbers and
        // addresses do not leak into the next card.
        List<String> phone = new ArrayList<String>();
        List<String> email = new ArrayList<String>();
        ContentResolver resolver = getContentResolver();
        // The raw contacts table has one row per raw contact; the data table holds that contact's
        // values as rows of data1 plus a mimetype naming the kind of value.
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts"); //联系人或通讯录；联系人表
        Uri uriData = Uri.parse("content://com.android.contacts/data");  //联系人数据库
        //获取手机联系人
        Cursor cur = resolver.query(
                uri,
                new String[]{"_id"}, null, null, null);// _id:表示主键,标识一个联系人


        while (cur.moveToNext()) {
            String id = cur.getString(0);
            ModCard card = new ModCard();

            if (id != null) {

                //res：查询的表；projection：查询表中的哪几列(查询参数)；selection：行的约束（查询条件）；selectionArgs：约束中的参数(查询条件，可以包含“？”)；
                Cursor curData = resolver.query(
                        uriData,
                        new String[]{"data1", "mimetype"},
                        "raw_contact_id=?",
                        new String[]{id}, null
                );

                while (curData.moveToNext()) {
                    String data1 = curData.getString(0);//data1：数据
                    String mime_type = curData.getString(1);//mimetype:数据类型，相当于字段名
                    // Empty values are skipped. The address and the name keep the last row seen,
                    // while phones and emails build up in row order.
                    if (!TextUtils.isEmpty(data1)) {
                        if ("vnd.android.cursor.item/phone_v2".equals(mime_type)) { //电话号码
                            phone.add(data1);
                        } else if ("vnd.android.cursor.item/postal-address_v2".equals(mime_type)) { //邮政信息
                            card.coaddr = data1;
                        } else if ("vnd.android.cursor.item/email_v2".equals(mime_type)) {//电子邮件
                            email.add(data1);
                        } else if ("vnd.android.cursor.item/name".equals(mime_type)) {//联系人名称
                            card.name = data1;
                        }
                    }
                }

                // A contact with no name is labelled with its first phone number.
                if (TextUtils.isEmpty(card.name) && phone.size() > 0) {
                    card.name = phone.get(0);
                }

                // Only the first two numbers are kept, with spaces stripped; for example, "138
                // 0000 0000" becomes "13800000000".
                if (phone.size() > 1) {
                    card.mobile1 = phone.get(0).replaceAll(" ", "");
                    card.mobile2 = phone.get(1).replace(" ", "");
                } else if (phone.size() > 0) {
                    card.mobile1 = phone.get(0).replaceAll(" ", "");
                }
                if (email.size() > 1) {
                    card.email1 = email.get(0);
                    card.email2 = email.get(1);
                } else if (email.size() > 0) {
                    card.email1 = email.get(0);
                }
                // Contacts without a phone number are dropped entirely. The kept card's cid is the
                // raw contact id, which keys both selection maps, and both entries start
                // unselected.
                if (!TextUtils.isEmpty(card.mobile1)) {
                    LocalApi.pinyinForContacts(card, mcApp.pinyin);//输入名片转拼音
                    card.cid = id;
                    contactsCheck.put(id, false);
                    searchContactsCheck.put(id, false);
                    contactsList.add(card);
                }
                Log.i("contactsList", "contactsList==" + contactsList.size());
                // The inner cursor is opened per contact, so it is closed inside the loop.
                curData.close();
                phone.clear();
                email.clear();
            }
        }
        cur.close();
    }

    private void setTextChangeListener() {
        search_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable et) {
                // onClick compares the button's label against this text to decide whether to
                // discard the search selections.
                clear_btn.setText("取消");
                key = search_et.getText().toString().trim();
                isSearch = true;
                setVisibility(true);
                // Runs on every edit, including the setText("") done when leaving search, so each
                // change re-enters search mode and rebuilds the results.
                search();
            }
        });
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean status = false;
                // The search key only hides the keyboard; filtering has already happened on each
                // keystroke.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(ActivityImportContacts.this);
                    status = true;
                }
                return status;
            }
        });
    }

    /**
     * The parameter shadows the isSearch field and only drives visibility; callers set the field
     * separately.
     */
    private void setVisibility(boolean isSearch) {
        Log.i("CY------", "setVisibility=" + isSearch);
        if (isSearch) {
            commonTopView.setVisibility(View.GONE);
            clear_btn.setVisibility(View.VISIBLE);
            importContactsBtn.setVisibility(View.GONE);
        } else {
            commonTopView.setVisibility(View.VISIBLE);
            clear_btn.setVisibility(View.GONE);
            importContactsBtn.setVisibility(View.VISIBLE);
        }
    }


    // 搜索
    private void search() {
        List<ModCard> result = new ArrayList<ModCard>();
        for (ModCard card : contactsList) {
            // findFromContacts returns -1 when the lowercased key does not match the card; any
            // other value counts as a hit.
            if (SearchCardsApi.findFromContacts(key.toLowerCase(), card) != -1) {
                result.add(card);
            }
        }
        // An empty key shows no results rather than every contact.
        if (TextUtils.isEmpty(key)) {
            result.clear();
        }
        // Overwrites the search map with the main selections; both maps hold the same ids, so
        // every entry is refreshed.
        searchContactsCheck.putAll(contactsCheck);
        listView1.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter and layout manager are created on each keystroke, replacing the full list
        // in the shared RecyclerView.
        activityImportContactsSearchAdapter = new ActivityImportContactsSearchAdapter(this, result, searchContactsCheck);
        listView1.setAdapter(activityImportContactsSearchAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.import_contacts_btn:
                // 要导入的联系人
                if (activityImportContactsAdapter == null) {
                    break;
                }
                resultCards = activityImportContactsAdapter.getResultCards();
                // With nothing selected the tap is ignored and the screen stays open.
                if(resultCards.size() != 0){
                    List<ModCard> cards = new ArrayList<ModCard>();
                    for (int i = 0; i < resultCards.size(); i++) {
                        ModCard card = (ModCard) resultCards.get(i).clone();
                        // Stored cards get a fresh upper-case random UUID instead of the raw
                        // contact id that keyed the selection maps, plus fixed cardtype, fields,
                        // audit and the time from netTime.
                        card.cid = UUID.randomUUID().toString().toUpperCase();
                        card.cardtype = 500;
                        card.fields = "100";
                        card.audit = 1;
                        card.createtime = mcApp.netTime.getNetTime();
                        cards.add(card);
                    }
                    mumShow("", "导入中", null);
                    // Runs on the main thread between mumShow and mumDismiss, then the activity
                    // closes with RESULT_TO_ADDMAN.
                    mcApp.localDB.safePutList(cards);
                    mumDismiss();
                    showShortToast("已导入");
                    setResult(RESULT_TO_ADDMAN, new Intent());
                    finish();
                }

                break;
            case R.id.search_cancel:
                isSearch = false;
                // When the label is "取消", choices made during search are thrown away. Otherwise
                // each contact takes its search value: for example, unchecked in the main list but
                // checked in search becomes checked, and the reverse becomes unchecked.
                if(clear_btn.getText().equals("取消")){
                    searchContactsCheck.clear();
                }else{
                    for (int i = 0; i < searchContactsCheck.size(); i++) {
                        if(searchContactsCheck.get(contactsList.get(i).cid)){//查找列表里面是否有选中的联系人
                            contactsCheck.put(contactsList.get(i).cid,true);
                        }
                        if(contactsCheck.get(contactsList.get(i).cid) && searchContactsCheck.get(contactsList.get(i).cid)==false){
                            contactsCheck.put(contactsList.get(i).cid,false);
                        }
                    }

                }
                search_et.setHint("搜索");
                // Clearing the text fires the watcher, which sets isSearch and shows search mode
                // again, so the setVisibility(false) and isSearch = false after it are what
                // actually leave search mode.
                search_et.setText("");
                setVisibility(false);
                if (resultCards != null) {
                    resultCards.clear();
                }
                search_et.clearFocus();
                // Restores the full-list adapter on the RecyclerView that search had taken over.
                initGV();
                isSearch = false;
                break;
            default:
                break;
        }
    }

    public Button getImportContactsBtn() {
        return importContactsBtn;
    }

    /**
     * Does nothing when no view has focus, since the keyboard is hidden through the focused view's
     * window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && activity != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void setKeyboardSetting() {
        keyboardHide(findViewById(android.R.id.content));
        // Opening the keyboard enters search mode, hiding the title bar and import button even
        // before anything is typed.
        SoftKeyboardStateUtil softKeyboardStateHelper = new SoftKeyboardStateUtil(findViewById(R.id.root_layout));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateUtil.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                search_et.setCursorVisible(true);
                isSearch = true;
                setVisibility(true);
            }

            @Override
            public void onSoftKeyboardClosed() {
                search_et.setCursorVisible(false);
                // Closing the keyboard brings back the import button only outside search mode.
                if (false == isSearch) {
                    importContactsBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            search_et.setCursorVisible(false);
            // In search mode, back leaves search the same way as the cancel button, but without
            // touching either selection map; otherwise it closes the screen.
            if (isSearch) {
                search_et.setHint("搜索");
                search_et.setText("");
                setVisibility(false);
                if (resultCards != null) {
                    resultCards.clear();
                }
                search_et.clearFocus();
                initGV();
                isSearch = false;
            } else {
                finish();
            }
            // Back is reported as not handled, and the default back handling is not invoked, so
            // the explicit finish above is the only way back closes the screen.
            b = false;
        } else {
            b = super.onKeyDown(keyCode, event);
        }

        return b;

    }
}
