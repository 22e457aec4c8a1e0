/*
 * Screen for creating, editing or merging a label: the intent action ("add", "edit" or "merge")
 * picks the title and behaviour, and an optional "model" extra carries the existing LabelBean.
 * initData builds the presenter and hands it the label models; showMember, the EditLabelView
 * callback, then builds the adapter that later code reads for tags, cards and changed members. The
 * add button opens AddMemberActivity, and the cards it returns are merged into the adapter in
 * onActivityResult. Save and back go through a check against the starting name and colour, and
 * dialogs are posted through mHandler as message 0 (notice) or 1 (save or discard).
 */
package cn.meldetro.app.label.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.adapter.EditLabelAdapter;
import cn.meldetro.app.label.model.CardModel;
import cn.meldetro.app.label.model.LabelBean;
import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.presenter.EditLabelImpl;
import cn.meldetro.app.label.presenter.EditLabelPresenter;
import cn.meldetro.app.search.RecyclerViewDivider;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.util.TextUtil;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.EditLabelRecyclerView;
import cn.meldetro.module.widget.CommonTopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditLabelActivity extends MCBaseActivity implements View.OnClickListener ,EditLabelView {
    private CommonTopView mTopView;
    public EditLabelRecyclerView mListView;
    public TextView mLabelNum;
    private LinearLayout mAddBtn;
    private EditText mLabelName;
    private ImageView mCleanBtn;
    /**
     * Request code shared by startActivityForResult in onClick and the matching check in
     * onActivityResult.
     */
    private final int mRequestCode =1;
    private String mAction;
    private Toast mToast;
    /**
     * Name the label had on entry; it stays empty in add mode, and goBackButtonClick compares the
     * trimmed input against it.
     */
    private String mLocalName = "";
    /**
     * Upper bound, in TextUtil.getTextSize units, that InputListener enforces on the label name.
     */
    private final int MaxNum =24;
    private EditLabelAdapter mAdapter;
    private EditLabelPresenter mPresenter;
    private EditLabelColorView mColorView;
    private Serializable mModel;
    public static final String EXTRA_IMPORTED = "EXTRA_IMPORTED";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_label_layout);
    }
    @Override
    public void initViews() {
        mTopView= (CommonTopView) findViewById(R.id.edit_label_topView);
        mListView= (EditLabelRecyclerView) findViewById(R.id.edit_label_listview);
        mLabelNum= (TextView) findViewById(R.id.label_num);
        mAddBtn= (LinearLayout) findViewById(R.id.add_label_btn);
        mAddBtn.setOnClickListener(this);
        mColorView= (EditLabelColorView) findViewById(R.id.edit_label_color_view);
        mLabelName= (EditText) findViewById(R.id.label_name);
        mLabelName.addTextChangedListener(new InputListener());
        mCleanBtn=(ImageView) findViewById(R.id.label_name_clean_btn);
        mCleanBtn.setOnClickListener(this);
        keyboardHide(findViewById(android.R.id.content));
    }

    @Override
    public void initData() {
        mTopView.setGoBackVisible(true);
        mTopView.setGoBackClick(true);
        // The action decides the mode: "add" gives the add title, "edit" fills mLocalName below,
        // and "merge" is handled in showMember.
        mAction=this.getIntent().getAction();
        int id= R.string.edit_label_title;
        if ("add".equals(mAction)){
            id=R.string.add_label_title;
        }
        mTopView.setTitle(id);
        mTopView.setRightButtonVisible(true);
        mTopView.setRightButtonClick(true);
        mTopView.setRightTitle(R.string.save);
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        mListView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL,2, getResources().getColor(R.color.spacing_color)));
       // The extra is optional; when it is absent, model stays null and the presenter receives
       // null.
       mModel = getIntent().getSerializableExtra("model");
        mPresenter = new EditLabelImpl(this,this,mColorView,mAction);
        ArrayList<LabelModel> model = null;
        if(mModel!=null) {
             model =(ArrayList<LabelModel>)((LabelBean)mModel).getData();
        }
        mPresenter.getMember(model);
        mPresenter.colorFilter();
        // In edit mode the first model's tag name becomes the baseline for the unsaved-changes
        // check, so opening and leaving without edits finishes without a prompt.
        if("edit".equals(mAction)){
            if(model!=null&&model.size()>0) {
                ModTag tags = model.get(0).getTag();
                mLocalName = tags.tagname;
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.label_name_clean_btn:
                mLabelName.setText("");
                break;
            case R.id.add_label_btn:
                Intent intent = new Intent(this,AddMemberActivity.class);
                // mAdapter exists only after showMember has run; when it does, the current members
                // are sent along under EXTRA_IMPORTED.
                if(mAdapter!=null) {
                    CardModel cardList=new CardModel(mAdapter.getData());
                    intent.putExtra(EXTRA_IMPORTED, cardList);
                }
                startActivityForResult(intent, mRequestCode);
                // Closes any open swipe menu on the list before leaving the screen.
                mListView.closeMenu();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for mRequestCode that carry a non-null intent are merged.
        if(requestCode ==mRequestCode&&data!=null){
            CardModel newMember = (CardModel) data.getSerializableExtra("cards");
            List<ModCard> addMembers = newMember.getCards();
            List<ModCard> allCards = mAdapter.getCards();
            // Returned cards are appended to the adapter's list, and each is added to the
            // changed-member list once, since contains skips cards already marked changed.
            // Example: two cards shown plus three returned gives a displayed count of 5.
            allCards.addAll(addMembers);
            List<ModCard> changeMember = mAdapter.getChangeMember();
            for (ModCard card : addMembers) {
                if (!changeMember.contains(card)){
                    changeMember.add(card);
                }
            }
            mAdapter.refresh(allCards);
            mAdapter.notifyDataSetChanged();
            mLabelNum.setText(String.format(getResources().getString(R.string.label_manage_have_member),
                    String.valueOf(allCards.size())));
        }
    }

    @Override
    protected void rightBtnClick() {
        String tagName = mLabelName.getText().toString().trim();
        final Message msg = new Message();
        // An empty or whitespace-only name stops the save and posts message 0 with a tip instead;
        // otherwise the presenter gets the name, the current colour, the adapter's tags and the
        // changed members.
        if (! TextUtils.isEmpty(tagName)){
            int color = mPresenter.getColor();
            List<ModTag> tags = mAdapter.getTags();
            List<ModCard> changeMember = mAdapter.getChangeMember();
            mPresenter.save(tagName,color,tags,changeMember);
        }else{
            msg.what = 0;
            msg.obj = getResources().getString(R.string.label_name_not_null_tip);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void showMember(List<ModTag> tags, List<ModCard> cards) {
        boolean isEditScroll=true;
        // A new adapter is built on each call, replacing any previous one on the list.
        mAdapter = new EditLabelAdapter(this,tags,cards);
        mListView.setAdapter(mAdapter);
        // Merge mode hides the add button and turns off list scrolling through setScrollEnable.
        if("merge".equals(mAction)){
            mAddBtn.setVisibility(View.GONE);
            isEditScroll=false;
        }
        mListView.setScrollEnable(isEditScroll);
        // The name is prefilled only when exactly one tag is given; otherwise the field keeps
        // whatever it held.
        if(tags!=null&&tags.size()==1){
            mLabelName.setText(tags.get(0).tagname);
        }
        // Puts the cursor at the end of whatever text the field now holds.
        mLabelName.setSelection(mLabelName.getText().toString().length());
        // The count shows 0 when cards is null or empty.
        int len=0;
        if(cards!=null&&cards.size()>0) {
            len = cards.size();
        }
        mLabelNum.setText(String.format(getResources().getString(R.string.label_manage_have_member),
                String.valueOf(len)));
    }

    @Override
    protected void goBackButtonClick() {
        // Cancels a showing length-limit toast before the screen closes or the dialog appears.
        if (mToast != null){
            mToast.cancel();
        }
        String labelName = mLabelName.getText().toString().trim();
        // Needs mAdapter from showMember.
        int changedMenberNum = mAdapter.getChangeMember().size();
        int color = mPresenter.getColor();
        int localColor = mPresenter.getLocalColor();
        // The screen closes at once only if nothing changed: same trimmed name as mLocalName,
        // presenter colour equal to its local colour, and no changed members. For example, add
        // mode with an empty field, unchanged colour and no members picked finishes, while typing
        // "Work" posts message 1 for the save prompt.
        if (labelName.equals(mLocalName)&&color==localColor&&changedMenberNum<=0){
            finish();
        }else {
           final Message msg = new Message();
            msg.what =1;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back goes through the same unsaved-changes check and is consumed by returning
        // true; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackButtonClick();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private class InputListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The clear button is visible only while the field holds text.
            if (charSequence!=null&&charSequence.length()>0){
                mCleanBtn.setVisibility(View.VISIBLE);
            }else {
                mCleanBtn.setVisibility(View.GONE);
            }
            // Over-long input is cut to MaxNum with TextUtil.subString and the cursor moved to its
            // end; setText fires this listener again, and that nested call measures the shortened
            // text.
            int number = TextUtil.getTextSize(mLabelName.getText().toString().trim());
            if (number>MaxNum){
                String s= TextUtil.subString(mLabelName.getText().toString().trim(),MaxNum);
                mLabelName.setText(s);
                mLabelName.setSelection(s.length());
                showToast(getResources().getString(R.string.label_input_text_over_tips));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
    /**
     * A toast is created and shown only while mToast is null; once it is set, further calls show
     * nothing, even after goBackButtonClick cancels it.
     */
    public void showToast(String content) {
        if (mToast == null) {
            mToast = Toast.makeText(this, content, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }

    }
    /**
     * Built with the no-argument constructor while the activity is constructed, so messages are
     * handled on the main thread: what 0 shows a one-button notice with msg.obj as its text, and
     * what 1 asks whether to save the edits.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String content = msg.obj.toString();
                    showDialog(getResources().getString(R.string.common_dialog_title_text),content,null,null,getResources().getString(R.string.common_dialog_sure_text),null,null,null,null);
                    break;
                case 1:
                    showDialog(R.string.common_dialog_title_text,R.string.label_save_edit_tips,null,null,R.string.save,null,R.string.no_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE, the save button, which reruns
                            // rightBtnClick; any other button finishes without saving.
                            if(which==-1){
                                rightBtnClick();
                            }else{
                                finish();
                            }
                        }
                    },null);
                    break;
                default:
                    break;
            }
        }
    };
}
