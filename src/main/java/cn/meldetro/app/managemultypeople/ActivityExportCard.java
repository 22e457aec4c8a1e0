/*
 * Prepares a screen that shows how many cards are about to be exported and reports progress while
 * the save runs. onCreate loads the layout and then calls getData, which reads the intent extras
 * and fills the count label. getData builds searchCardList either from the card ids in CIDS or
 * from all cached cards except those whose _sortid is 35; an empty list closes the screen at once.
 * initViews attaches a ManageMultyExportPeopleTool built with this activity as the button's click
 * listener. The public getters expose the list, the type and the flags, and checkedIndex, set
 * through setCheckedIndex, drives what showProgressBar displays.
 */
package cn.meldetro.app.managemultypeople;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows how many cards will be exported to Excel (type 1) or contacts (SAVE_TO_CONTACT_BOOK). The
 * button click is handed to ManageMultyExportPeopleTool.
 */
public class ActivityExportCard extends MCBaseActivity {



    /**
     * 操作类型
     */
    public static final String OPERATION_TYPE = "operation_type";
    public static final String CIDS = "CIDS";
    public static final int SAVE_TO_CONTACT_BOOK = 2;
    private int operationType;
    private boolean checkState;
    /**
     * True only when a non-empty CIDS array was passed, meaning the list came from the given ids
     * rather than from the whole cache.
     */
    private boolean State;
    private List<ModCard> cardList;
    private List<ModCard> searchCardList;
    private TextView importCount;           //导入的联系名片数量
    private Button importbtn;               //导入按钮
    private ProgressBar progressBar;
    private String saveFinishStr;           //文件保存完成提示
    /**
     * Index shown by showProgressBar; it starts at 0 and changes only through setCheckedIndex.
     */
    private int checkedIndex = 0;
    /**
     * Filled in step with searchCardList when ids are given; otherwise it stays an empty array.
     */
    private ModCard[] cards = new ModCard[]{};
    private CommonTopView commonTopView;
    EditText pwdtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_card);

        // getData looks up the count label, so setContentView has to run before it.
        getData();

        // A non-empty CIDS always gives a non-empty list, so this branch is reached only when no
        // cached card passes the _sortid filter.
        if (this.searchCardList.size() == 0) {
            finish();
            return;
        }
        initTopView();

    }


    public void initTopView(){
        commonTopView = (CommonTopView) findViewById(R.id.activity_import_title);
            commonTopView.setTitle(getResources().getString(R.string.import_card_info));
        commonTopView.setGoBackVisible(true);       //设置返回键可见
        commonTopView.setGoBackClick(true);         //设置返回键点击事件
    }

    /**
     * 初始化数据
     */
    private void getData() {
        // Without the extra, the type defaults to SAVE_TO_CONTACT_BOOK.
        operationType = getIntent().getIntExtra(OPERATION_TYPE, SAVE_TO_CONTACT_BOOK);
        checkState = getIntent().getBooleanExtra("checkState", false);
        importCount = (TextView) findViewById(R.id.import_count);


        cardList = getCardList();

        String[] cids = getIntent().getStringArrayExtra(CIDS);
        State = (cids != null && cids.length > 0);

        if (cids != null && cids.length > 0) {

            // Each id is looked up in the local database in array order, so the list keeps the
            // caller's order and repeats any duplicate id.
            searchCardList = new ArrayList<>();

            cards = new ModCard[cids.length];
            for (int key = 0; key < cids.length; key++) {

                cards[key] = mcApp.localDB.uiFindCardById(cids[key]);

                searchCardList.add(cards[key]);
            }

        } else {
            searchCardList = cardList;
        }

        String mStr = "";
        // Any type other than 1 or SAVE_TO_CONTACT_BOOK leaves the count label empty.
        switch (operationType) {
            case 1:
                mStr = String.format(getString(R.string.import_excel_counts), String.valueOf(searchCardList.size()));
                break;
            case SAVE_TO_CONTACT_BOOK:
                mStr = String.format(getString(R.string.import_contact_counts), String.valueOf(searchCardList.size()));
                break;
            default:
                break;
        }
        importCount.setText(mStr);


        for (ModCard card : searchCardList) {
            // For every card to be exported, copies coname into the search fields and sets the
            // begin and end markers to zero.
            card._search.coname = card.coname;

            card._search.begin1 = 0;
            card._search.begin2 = 0;
            card._search.end1 = 0;
            card._search.end2 = 0;
        }
    }

    /**
     * 获取导入联系卡片列表
     *
     * @return
     */
    private List<ModCard> getCardList() {
        List<ModCard> cards = new ArrayList<>();
        List<ModCard> temp = mcApp.uidata.getCards();
        for (ModCard one : temp) {
            // Cards whose _sortid equals 35 are left out; the others keep their order from the
            // cache.
            if (one._sortid != 35) {
                cards.add(one);
            }
        }
        return cards;
    }

    @Override
    public void initViews() {
        pwdtext=(EditText)findViewById(R.id.pwd_text);
        importbtn = (Button) findViewById(R.id.import_btn);
        progressBar = (ProgressBar) findViewById(R.id.contact_Bar);
        ImageView bgContact = (ImageView) findViewById(R.id.bg_contact);


        importbtn.setOnClickListener(new ManageMultyExportPeopleTool(this));



        importbtn.setText(getResources().getString(R.string.import_click_save));

        importbtn.setFocusable(true);

        // This switch reads operationType, so getData must have run first; any type other than 1
        // or SAVE_TO_CONTACT_BOOK leaves the image and saveFinishStr unset.
        switch (operationType) {

            case 1:
                bgContact.setImageResource(R.drawable.excel_pic);
                saveFinishStr = getString(R.string.import_excel);
                break;
            case SAVE_TO_CONTACT_BOOK:
                bgContact.setImageResource(R.drawable.contact_pic);
                saveFinishStr = getString(R.string.import_counts);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
    }

    /**
     * 显示导入进度
     */
    public void showProgressBar() {
        importCount.setVisibility(View.VISIBLE);

        // Type 1 switches straight to the finished state; every other type hides the button and
        // shows the bar.
        if (operationType == 1) {
            importbtn.setText("完成");
            importCount.setText(String.format(getString(R.string.import_excel), String.valueOf(searchCardList.size())));
        } else {
            importbtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Example: 10 cards give a max of 9, so checkedIndex 3 shows progress 3 and the label
            // 3/10, and index 9 fills the bar.
            progressBar.setMax(getCheckedCardList().size() - 1);
            progressBar.setProgress(getCheckedIndex());
            importCount.setText(String.format(getString(R.string.import_save_loading), String.valueOf(getCheckedIndex() + "/" + searchCardList.size())));
        }
    }

    /**
     * 保存完成显示提示
     */
    /** After a failed save: the bar goes and the start button comes back, so a tap starts again. */
    public void stopProgressBar() {
        importbtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void hideProgressBar(int existeCount) {
        importbtn.setText("完成");
        importbtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // The import_counts text is formatted with the list size, and then its literal [已存在]
        // marker is replaced with existeCount; with 10 cards and 4 already present, the label
        // shows both 10 and 4. If the text has no such marker, nothing is replaced.
        String str = String.format(getString(R.string.import_counts), String.valueOf(searchCardList.size()));
        importCount.setText(str.replace("[已存在]", String.valueOf(existeCount)));
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        finish();
        // Fade animations replace the default transition when this screen closes.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    public List<ModCard> getCheckedCardList() {
        // Returns searchCardList itself rather than a copy, so callers see and share the same
        // list.
        return searchCardList;
    }

    public int getOperationType() {
        return operationType;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public boolean getCheckedState() {
        return checkState;
    }

    public boolean getState() {
        return State;
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

}
