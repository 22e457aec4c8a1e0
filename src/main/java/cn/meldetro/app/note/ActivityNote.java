/*
 * Lets the user write or edit the note attached to a contact card and pick that card's tags. It
 * then persists both through mcApp.localDB when the save button is pressed. The card and an
 * optional existing note arrive as intent extras, and LabelTask loads every tag with its checked
 * flag into mAllTags, from which the selected subset mCheckTags and the baseline mOriginalTags are
 * built. The selected tags are shown as a horizontal row of text chips in mCheckLayout, and
 * NoteLabelDialog is opened to change them. Tag edits made elsewhere arrive through
 * UpdateReceiver, whose tasks patch both lists in place and redraw the dialog and chips.
 */
package cn.meldetro.app.note;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.utils.SoftKeyboardUtil;
import cn.meldetro.module.widget.CommonTopView;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记界面 *
 */
public class ActivityNote extends MCBaseActivity implements View.OnClickListener {

    /**
     * Card read from the "card" extra; save and LabelTask dereference it, so the activity needs
     * that extra to be present.
     */
    private ModCard mCard = null;
    // 原始标签列表只在首次加载时初始化
    private boolean mFirst = true;
    /**
     * Checked tags as first loaded, used by showTips as the baseline to tell whether the selection
     * changed.
     */
    private ArrayListSort<ModTag> mOriginalTags = new ArrayListSort<ModTag>(1);
    /**
     * Every tag of the card with its checked flag; LabelTask replaces this reference with the
     * loaded list, so other objects should not keep the old one.
     */
    private ArrayListSort<ModTag> mAllTags = new ArrayListSort<ModTag>(1);
    //已经选中的标签
    protected ArrayListSort<ModTag> mCheckTags = new ArrayListSort<ModTag>(1);

    /**
     * Registered at the end of initData and unregistered in onDestroy, so both calls must stay
     * paired.
     */
    private UpdateReceiver mReceiver = new UpdateReceiver();

    protected TextView mLabelTips = null;
    /**
     * Shared layout for every chip added to mCheckLayout: wrap-content width, a height of 20 and a
     * right margin of 10, both passed through AppUtil.dip2px.
     */
    private LinearLayout.LayoutParams mParams = null;
    private HorizontalScrollView mScrollView = null;

    // Views
    protected CommonTopView mTopView;           // 头部
    /**
     * Existing note from the "note" extra, or null for a new one; save assigns the created note
     * here.
     */
    private ModNote mNote;
    private EditText mNoteContent;              // 笔记内容
    private LinearLayout mLabelLayout;          // 标签布局
    private LinearLayout mCheckLayout;          // 选中的标签布局
    private ImageView mArrow;                   // 标签布局右箭头
    private NoteLabelDialog mDialog;            // 标签选择对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
    }

    /**
     * Only looks views up and attaches listeners; initData relies on these fields being set first.
     */
    @Override
    public void initViews() {
        mTopView = (CommonTopView) findViewById(R.id.note_top_view);
        mNoteContent = (EditText) findViewById(R.id.notes_text);
        mNoteContent.setOnFocusChangeListener(new TextListener());
        mNoteContent.setOnClickListener(this);
        mLabelLayout = (LinearLayout) findViewById(R.id.label_layout);
        mCheckLayout = (LinearLayout) findViewById(R.id.note_check_label_layout);
        mArrow = (ImageView) findViewById(R.id.note_right_arrow);
        mLabelTips = (TextView) findViewById(R.id.label_tip);

        mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        mScrollView.setOnTouchListener(new TouchListener());
    }

    /**
     * Configures the top bar, reads the extras, starts the tag load, fills in any existing note
     * text and registers for tag-change broadcasts.
     */
    @Override
    public void initData() {
        mTopView.setGoBackVisible(true);
        mTopView.setGoBackClick(true);
        mTopView.setTitle(R.string.note_title);
        mTopView.setRightTitle(R.string.save);
        mTopView.setRightButtonClick(true);
        mTopView.setRightButtonVisible(true);

        // Extras are read before LabelTask starts because its background step passes mCard to
        // getCheckTags.
        mCard = (ModCard) getIntent().getSerializableExtra("card");

        // 笔记不为空时，更新笔记界面
        mNote = (ModNote) getIntent().getSerializableExtra("note");
        // The chip params must exist before LabelTask finishes, since loadLabel adds chips with
        // them.
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtil.dip2px(this, 20));
        mParams.setMargins(0, 0, AppUtil.dip2px(this, 10), 0);
        new LabelTask().execute();

        // The cursor is placed after the last character so the user continues typing at the end of
        // the existing note.
        if (mNote != null && !TextUtils.isEmpty(mNote.note)) {
            mNoteContent.setText(mNote.note);
            mNoteContent.setSelection(mNote.note.length());
        }

        mCheckLayout.setOnClickListener(this);
        mArrow.setOnClickListener(this);
        mLabelTips.setOnClickListener(this);

        // 注册广播接受器
        IntentFilter filter = new IntentFilter();
        filter.addAction("add.label.refresh");
        filter.addAction("delete.label.refresh");
        filter.addAction("modify.label.refresh");
        filter.addAction("update.label.refresh");
        // From Android 13 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * The chip row, the empty-row tip and the arrow all open the tag dialog; tapping the text only
     * requests focus.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选中的标签布局点击事件
            case R.id.note_check_label_layout:
                showLabel();
                break;
            // 标签提示框点击事件
            case R.id.label_tip:
                showLabel();
                break;
            // 右箭头点击事件
            case R.id.note_right_arrow:
                showLabel();
                break;
            // 打开软键盘
            case R.id.notes_text:
                mNoteContent.requestFocus();
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it, marks the selected tags as checked in mAllTags, sorts
     * with q_sort, and shows that list.
     */
    private void showLabel() {
        if (mDialog == null) {
            mDialog = new NoteLabelDialog(ActivityNote.this, mLabelLayout);
        }
        setLabelCheck();
        mAllTags.q_sort();
        mDialog.showWindow(mAllTags);
    }

    // 加载选中的标签
    private void loadLabel() {
        // Chips are added in mCheckTags order, so child i of mCheckLayout shows mCheckTags.get(i);
        // removeLabel depends on this match. Either the chip row or the tip is shown, never both.
        mCheckLayout.removeAllViews();
        int count = mCheckTags.size();

        if (count > 0) {
            for (int i = 0; i < mCheckTags.size(); i++) {
                TextView view = (TextView) LayoutInflater.from(ActivityNote.this)
                        .inflate(R.layout.item_check_label_view, null, false);
                view.setText(mCheckTags.get(i).tagname);
                mCheckLayout.addView(view, mParams);
            }
            mLabelTips.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        } else {
            mScrollView.setVisibility(View.GONE);
            mLabelTips.setVisibility(View.VISIBLE);
        }
        scrollToBottom(mScrollView, mCheckLayout);

    }

    /**
     * Appends a chip only for the last element of mCheckTags, so the caller must have added the
     * new tag to mCheckTags before calling.
     */
    protected void addLabel() {

            int count = mCheckTags.size();

            if (count > 0) {
                TextView view = (TextView) LayoutInflater.from(ActivityNote.this)
                        .inflate(R.layout.item_check_label_view, null, false);
                view.setText(mCheckTags.get(count - 1).tagname);
                mCheckLayout.addView(view, mParams);

                mLabelTips.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
            }
        scrollToBottom(mScrollView, mCheckLayout);
    }

    /**
     * Removes a tag and its chip, keeping the list and the row aligned.
     */
    protected void removeLabel(ModTag mTag) {
        int count = mCheckTags.size();

        if (count > 0) {
            // The index is looked up before the tag is removed, because after removal it could no
            // longer locate the matching chip; a tag that is not in the list removes nothing, but
            // the visibility is still refreshed.
            int index = mCheckTags.indexOf(mTag);
            if (index >= 0) {
                mCheckLayout.removeViewAt(index);
                mCheckTags.remove(mTag);
            }
	        if(mCheckTags.size()>0) {
		        mLabelTips.setVisibility(View.GONE);
		        mScrollView.setVisibility(View.VISIBLE);
	        }else{
		        mScrollView.setVisibility(View.GONE);
		        mLabelTips.setVisibility(View.VISIBLE);
	        }
        }
    }

    /**
     * Scrolls the chip row so its right end is visible.
     */
    private void scrollToBottom(View scroll, View inner) {
        Handler mHandler = new Handler();
        final View finalScroll = scroll;
        final View finalInner = inner;
        // Posting delays the scroll until after the chips just added have been measured; reading
        // the widths immediately would use stale sizes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalScroll == null || finalInner == null) {

                    return;
                }
                // The offset is the content width minus the visible width: for example, 500 wide
                // content in a 300 wide view scrolls to 200, while 200 wide content gives -100,
                // which is clamped to 0.
                int offset = finalInner.getMeasuredWidth() - finalScroll.getWidth();
                if (offset < 0) {
                    offset = 0;
                }
                finalScroll.scrollTo(offset, 0);
            }
        });
    }

    /**
     * Sets checked = 1 on each selected tag and on the matching entry in mAllTags, found by
     * indexOf and therefore by ModTag.equals; it only ever sets the flag, never clears it.
     */
    private void setLabelCheck() {
        if (mCheckTags.size() > 0) {
            for (ModTag tag : mCheckTags) {
                int index = mAllTags.indexOf(tag);
                if (index >= 0) {
                    mAllTags.get(index).checked = 1;
                }
                tag.checked = 1;
            }
        }
    }


    /**
     * 保存无标签笔记
     */
    private ModNote saveNote() {
        // Trimmed text is used, so input made only of whitespace creates no note and returns null.
        String strNote = mNoteContent.getText().toString().trim();
        if (!TextUtils.isEmpty(strNote)) {
            return mcApp.localDB.uiAddNote(mCard.cid, strNote);
        }
        return null;
    }

    /**
     * 保存笔记和标签
     */
    private void save() {
        // Saving persists the note and then the tag flags, notifies other screens and closes the
        // activity.
        String text = mNoteContent.getText().toString().trim();
        // 保存笔记
        List<ModNote> notes = mcApp.localDB.uiGetNotesOfCard(mCard);
        // A note is created only when no note was passed in and the card has none stored;
        // otherwise any existing note is updated or deleted.
        if (mNote == null && notes.size() == 0) {
            //若笔记为空，则认为是新建
            if (!TextUtils.isEmpty(text)) {
                mNote = saveNote();
            }
        } else {
            // 修改笔记
            if (!TextUtils.isEmpty(text)) {//有内容 则修改内容
                if (null != mNote) {
                    mNote.note = text;
                    mcApp.localDB.uiUpdateNote(mNote);
                }
            } else {//没内容 则删除所有笔记
                // Empty text deletes every note of the card, not only mNote.
                mcApp.localDB.uiDeleteNotes(mCard);
            }
        }
        setLabelCheck();
        // The checked flags in mAllTags are synced just before this call because it receives the
        // whole list rather than mCheckTags.
        mcApp.localDB.uiNewUpdateTagcards(mCard, mAllTags);

        // 发送标签刷新广播
        Intent intent = new Intent();
        intent.setAction("label.refresh");
        sendBroadcast(intent);
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        // 发送笔记结束广播
        Intent i = new Intent("note.finish");
        sendBroadcast(i);

        mNoteContent.clearFocus();
        SoftKeyboardUtil.hidenInputMethod(this);
        finish();
    }

    /**
     * Leaves the screen, asking for confirmation first when there are unsaved changes.
     */
    private void showTips() {
        String note = mNoteContent.getText().toString().trim();
        // Unsaved changes are only checked while the save button is visible; otherwise the screen
        // closes at once.
        if (mTopView.getRightButton().getVisibility() == View.VISIBLE) {
            // A change means new text when no note existed, text that differs from the existing
            // note, or a selection that differs from mOriginalTags according to the list's equals
            // method.
            if ((mNote == null && !TextUtils.isEmpty(note))
                || (mNote != null && !TextUtils.isEmpty(note) && !mNote.note.equals(note))
                || !mOriginalTags.equals(mCheckTags)) {
                new AlertDialog.Builder(this).setMessage(R.string.exit_note_tips)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 发送标签刷新广播
                                Intent intent = new Intent();
                                intent.setAction("label.refresh");
                                sendBroadcast(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            } else {
                // 发送标签刷新广播
                Intent intent = new Intent();
                intent.setAction("label.refresh");
                sendBroadcast(intent);
                finish();
            }
        } else {
            // 发送标签刷新广播
            Intent intent = new Intent();
            intent.setAction("label.refresh");
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    protected void rightBtnClick() {
        save();
    }

    @Override
    protected void goBackButtonClick() {
        showTips();
    }

    /**
     * The back key is always consumed and sent to showTips, so the system never finishes the
     * activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showTips();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in initData; leaving it out would leak the
        // receiver past the activity.
        unregisterReceiver(mReceiver);
    }

    /**
     * 接受广播刷新标签列表视图
     */
    private class UpdateReceiver extends BroadcastReceiver {
        /**
         * Each recognised action starts a task that patches the tag lists; the intent payload is
         * captured in the task's constructor.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("update.label.refresh")) {
                String[] oldtag = intent.getStringArrayExtra("oldtag");
                ModTag newtag = (ModTag) intent.getSerializableExtra("newtag");
                //发起异步任务
                new UpdateLabelTask(oldtag, newtag).execute();
            } else if (action.equals("add.label.refresh")) {
                // 标签新增时需要刷新所有标签列表
                ModTag tag = (ModTag) intent.getSerializableExtra("newtag");
                new AddFreshTask(tag).execute();
            } else if (action.equals("delete.label.refresh")) {
                ArrayList<String> oldtag = intent.getStringArrayListExtra("oldtag");
                new DelFreshTask(oldtag).execute();
            } else if (action.equals("modify.label.refresh")) {
                ModTag newtag = (ModTag) intent.getSerializableExtra("newtag");
                new ModifyTask(newtag).execute();
            }
            //重置对话框标签颜色
            if (mDialog != null) {
                // The dialog colours are reset for every broadcast, before the started task has
                // applied its change.
                mDialog.resetColor();
            }
        }
    }

    /**
     * 修改标签
     */
    private class UpdateLabelTask extends SilentTask {
        /**
         * Ids of the tags being replaced by newtag.
         */
        private String[] oldtag;
        private ModTag newtag;

        public UpdateLabelTask(String[] oldtag, ModTag newtag) {
            this.oldtag = oldtag;
            this.newtag = newtag;
        }

        /**
         * No background work; every change happens in onTaskFinished.
         */
        @Override
        protected DataItemResult doInBackground(String... params) {
            return null;
        }

        /**
         * Replaces each tag whose id is in oldtag with newtag in both lists and then redraws the
         * dialog and chips.
         */
        @Override
        protected void onTaskFinished(DataItemResult result) {
            // With ids ["a","b"] and new tag N, tags a and b are removed from mAllTags, a selected
            // one is replaced by N in mCheckTags, and N is inserted at the front of mAllTags only
            // once because of the contains checks.
            if (null != oldtag && oldtag.length > 0) {
                for (String id : oldtag) {
                    for (ModTag tag : mAllTags) {
                        if (id.equals(tag.tagid)) {
                            //在所有得标签列表中，把之前的标签替换成新的标签
                            mAllTags.remove(tag);
                            //如果所选的标签列表里有此标签，就先删除掉，接着将新的标签添加进去
                            if (mCheckTags.size() > 0 && mCheckTags.contains(tag)) {
                                mCheckTags.remove(tag);
                                if (!mCheckTags.contains(newtag))
                                    mCheckTags.add(newtag);
                            }
                            break;
                        }
                    }
                    // This runs for every id, even one that matched no tag, so newtag is still
                    // added.
                    if (!mAllTags.contains(newtag)) {
                        mAllTags.add(0, newtag);
                    }
                }
                setLabelCheck();
            }
            // The chips are rebuilt only while the dialog exists, so before the dialog is first
            // opened only the lists change.
            if (mAllTags.size() > 0) {
                if (mDialog != null) {
                    mAllTags.q_sort();
                    mDialog.mAllLabel.bindData(mAllTags);
                    if (mCheckTags.size() > 0) {
                        loadLabel();
                    } else {
                        mScrollView.setVisibility(View.GONE);
                        mLabelTips.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mCheckTags.clear();
                mCheckLayout.removeAllViews();
            }
        }
    }

    /**
     * 线程
     * 所有标签中添加一个标签
     */
    private class AddFreshTask extends SilentTask {

        /**
         * Tag that was just created, inserted unchecked at the front of mAllTags.
         */
        private ModTag newtag;

        public AddFreshTask(ModTag tag) {
            newtag = tag;
        }

        @Override
        protected DataItemResult doInBackground(String... params) {
            return null;
        }

        /**
         * Inserts without a duplicate check, so two broadcasts for the same tag add it twice.
         */
        @Override
        protected void onTaskFinished(DataItemResult result) {
            mAllTags.add(0, newtag);
            setLabelCheck();
            if (mAllTags.size() > 0) {
                if (mDialog != null) {
                    mAllTags.q_sort();
                    mDialog.mAllLabel.bindData(mAllTags);
                }
            } else {
                mCheckTags.clear();
                mCheckLayout.removeAllViews();
            }
        }
    }

    /**
     * 线程
     * 删除标签
     */
    private class DelFreshTask extends SilentTask {

        private List<String> oldtag;

        public DelFreshTask(List<String> oldtag) {
            this.oldtag = oldtag;
        }

        @Override
        protected DataItemResult doInBackground(String... params) {
            return null;
        }

        /**
         * For each id, removes the first tag with that tagid from mCheckTags and from mAllTags;
         * the break right after each remove keeps the for-each loop from continuing over the
         * changed list.
         */
        @Override
        protected void onTaskFinished(DataItemResult result) {
            for (String tagid : oldtag) {
                for (ModTag tag : mCheckTags) {
                    if (tagid.equals(tag.tagid)) {
                        mCheckTags.remove(tag);
                        break;
                    }
                }
                for (ModTag tag : mAllTags) {
                    if (tagid.equals(tag.tagid)) {
                        mAllTags.remove(tag);
                        break;
                    }
                }
            }
            setLabelCheck();
            // When tags remain and the dialog exists, the dialog and chips are rebuilt; when none
            // remain, the dialog's views, the selection and the chips are all cleared and the tip
            // is shown.
            if (mAllTags.size() > 0) {
                if (mDialog != null) {
                    mAllTags.q_sort();
                    mDialog.mAllLabel.bindData(mAllTags);
                    if (mCheckTags.size() > 0) {
                        loadLabel();
                    } else {
                        mScrollView.setVisibility(View.GONE);
                        mLabelTips.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (mDialog != null) {
                    mDialog.mAllLabel.removeAllViews();
                }
                mCheckTags.clear();
                mCheckLayout.removeAllViews();
                mScrollView.setVisibility(View.GONE);
                mLabelTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 线程
     * 修改标签
     */
    private class ModifyTask extends SilentTask {

        private ModTag newtag;

        public ModifyTask(ModTag newtag) {
            this.newtag = newtag;
        }

        @Override
        protected DataItemResult doInBackground(String... params) {
            return null;
        }

        /**
         * Renames in place by tagid; the same object may sit in both lists, so the second loop can
         * simply rewrite the same name.
         */
        @Override
        protected void onTaskFinished(DataItemResult result) {
            for (ModTag tag : mCheckTags) {
                if (newtag.tagid.equals(tag.tagid)) {
                    tag.tagname = newtag.tagname;
                    break;
                }
            }
            for (ModTag tag : mAllTags) {
                if (newtag.tagid.equals(tag.tagid)) {
                    tag.tagname = newtag.tagname;
                    break;
                }
            }
            setLabelCheck();
            if (mAllTags.size() > 0) {
                if (mDialog != null) {
                    mAllTags.q_sort();
                    mDialog.mAllLabel.bindData(mAllTags);
                    if (mCheckTags.size() > 0) {
                        loadLabel();
                    } else {
                        mScrollView.setVisibility(View.GONE);
                        mLabelTips.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no tags left, the empty list is still bound so the dialog shows nothing.
                if (mDialog != null) {
                    mDialog.mAllLabel.bindData(mAllTags);
                }
                mCheckTags.clear();
                mCheckLayout.removeAllViews();
                mScrollView.setVisibility(View.GONE);
                mLabelTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 线程
     * 标签加载
     */
    private class LabelTask extends SilentTask {

        /**
         * Result of the background load, handed to mAllTags in onTaskFinished.
         */
        private ArrayListSort<ModTag> mTags;

        /**
         * Loads the card's tags through getCheckTags, which supplies each tag's checked flag.
         */
        @Override
        protected DataItemResult doInBackground(String... params) {
            // 加载所有标签
            mTags = mcApp.localDB.getCheckTags(mCard);
            return null;
        }

        /**
         * Rebuilds the selection from the tags whose checked flag is 1.
         */
        @Override
        protected void onTaskFinished(DataItemResult result) {
            // The activity's list is replaced by the loaded one rather than merged into it.
            mAllTags = mTags;
            mCheckTags.clear();

            //若线程只被调用一次，只在这时对原始标签列表进行初始化
            if (mFirst) {
                // The baseline is cleared only on the first run, while tags are added to it on
                // every run.
                mOriginalTags.clear();
                mFirst = false;
            }
            if (mAllTags.size() > 0) {
                for (ModTag tag : mAllTags) {
                    if (tag.checked == 1) {
                        mCheckTags.add(tag);
                        mOriginalTags.add(tag);
                    }
                }
            }

            if (mCheckTags.size() > 0) {
                loadLabel();
            } else {
                mCheckTags.clear();
                mCheckLayout.removeAllViews();
                mScrollView.setVisibility(View.GONE);
                mLabelTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 笔记编辑框的焦点事件监听*
     */
    private class TextListener implements View.OnFocusChangeListener {
        /**
         * Shows a different hint while the note field has focus than when it does not.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                String tip = getString(R.string.click_add_note_tip);
                mNoteContent.setHint(tip);
            } else {
                mNoteContent.setHint(R.string.click_add_note);

            }

        }
    }

    /**
     * 滑动事件 ，点击屏幕事件
     */
    private class TouchListener implements View.OnTouchListener {

        /**
         * Set on ACTION_DOWN and consumed on ACTION_UP.
         */
        private boolean click = false;

        /**
         * Any down followed by an up opens the tag dialog, because nothing clears the flag when
         * the finger moves.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    click = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (click) {
                        showLabel();
                        click = false;
                    }
                    break;
            }
            // Returning false lets the HorizontalScrollView still handle the touch, so the row
            // keeps scrolling.
            return false;
        }
    }


}
