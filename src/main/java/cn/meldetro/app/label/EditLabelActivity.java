/*
 * Manages contact labels: every stored tag is listed as a checkable chip, ticked chips collect in
 * mCheckTags, and the number selected decides whether the confirm button creates a tag (0),
 * renames or recolors one (1) or merges several (2 or more), while the top bar's right button
 * deletes the selection. Each change is first sent through mcApp.httpUtil, and only when the
 * response has result 0 is the local database updated, mAllTags adjusted and a broadcast sent for
 * other screens. Keyword search (mSearchEdit, mkeywordSearch) and a color filter (searchcolor)
 * narrow what mLabelView shows. resetColor, changeBtn and showTip run after most changes to bring
 * the color controls, the confirm button and the hint back in line with the selection.
 */
package cn.meldetro.app.label;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.SearchCardsApi;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.ctrl.models.ReTagCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.ctrl.util.ButtonBlockUtil;
import cn.meldetro.ctrl.util.TextUtil;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.utils.SoftKeyboardUtil;
import cn.meldetro.framework.view.EditCheckLabelView;
import cn.meldetro.framework.view.EditLabelView;
import cn.meldetro.module.util.KeyWordUtil;
import cn.meldetro.module.util.UuidUtil;
import cn.meldetro.module.widget.CommonTopView;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;

/**
 * Describe:编辑标签（可对标签进行重命名，合并，删除等操作）
 */
public class EditLabelActivity extends MCBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    //顶部栏控件
    private CommonTopView mTopView = null;
    //全部标签栏
    private EditLabelView mLabelView = null;
    //选中标签栏
    private EditCheckLabelView mCheckLabel = null;
    /**
     * Clears the selection, the search text and the color choices through resetLabel.
     */
    private Button mResetBtn = null;
    /**
     * Confirm button. changeBtn relabels it as confirm, modify or merge according to how many tags
     * are selected, and onClick dispatches on that same count.
     */
    private Button mSureBtn = null;
    //标签命名输入框
    private EditText mLabelName = null;
    //编辑提示
    private TextView mTips = null;
    //搜索框
    private EditText mSearchEdit = null;
    //全部标签
    private ArrayListSort<ModTag> mAllTags = new ArrayListSort<>(1);
    //选中的标签
    private ArrayListSort<ModTag> mCheckTags = new ArrayListSort<>(1);
    //关键字搜索到的标签
    private ArrayListSort<ModTag> mSearchTags;
    //颜色搜索结果的标签
    private ArrayListSort<ModTag> mColorTags;
    /**
     * Tag-card rows of the tags being deleted or merged. rightBtnClick fills it before its request
     * and DeleteLabelTask later passes it to uiDeleteTags; mergeLabel fills it inside its success
     * callback.
     */
    private ArrayList<ModTagcard> mTagardsList = new ArrayList<>();
    //标签库为空时的显示
    private LinearLayout mEmptyView = null;
    //搜索结果为空时的显示
    private LinearLayout mSearchEmptyView = null;
    //是否关键字搜索（true 是  false 否）
    private boolean mkeywordSearch = false;
    /**
     * Scroll container and the row of selected chips inside it; scrollToBottom uses their heights
     * to keep the newest selected chip in view.
     */
    private ScrollView mScrollView = null;
    private LinearLayout mCheckLayout = null;
    //标签编辑引导
    public ViewPager mViewPager = null;
    /**
     * Adapter for the guide pages, created only when guide decides to show them.
     */
    private ImagePagerAdapter mAdapter = null;
    /**
     * Last position reported by onPageScrolled while the guide pager is moving.
     */
    public int mIndex = 0;

    //颜色搜索下拉框
    private CheckBox mColorSearchBtn = null;
    /**
     * Drop-down of filter colors. mColorSearchBtn opens and closes it, and it is hidden again
     * whenever a filter color is picked or resetColor runs.
     */
    private LinearLayout mSearchColorLayout = null;
    /**
     * Checkmarks for the six filter choices; searchLabelByColor and resetColor hide them all and
     * then show exactly one.
     */
    private ImageView mNoLimitCheck;
    private ImageView mGrayCheck;
    private ImageView mRedCheck;
    private ImageView mGreenCheck;
    private ImageView mOrangeCheck;
    private ImageView mPurpleCheck;
    /**
     * Filter choice rows; their ids are what onClick and searchLabelByColor switch on to set
     * searchcolor.
     */
    private RelativeLayout mNoLimitBtn;
    private RelativeLayout mGrayBtn;
    private RelativeLayout mRedBtn;
    private RelativeLayout mGreenBtn;
    private RelativeLayout mOrangeBtn;
    private RelativeLayout mPurpleBtn;
    //新建标签左边颜色选择框控件
    private CheckBox mLabelColorBtn = null;
    /**
     * Picker panel for the color a created, modified or merged tag receives, shown while
     * mLabelColorBtn is checked.
     */
    private LinearLayout mLabelColorLayout = null;
    /**
     * Rows for the five pickable tag colors. No row sets color 0, and only addColorLabel and
     * resetColor assign tagcolor, so it stays between 1 and 5.
     */
    private RelativeLayout mGrayLabel;
    private RelativeLayout mRedLabel;
    private RelativeLayout mGreenLabel;
    private RelativeLayout mOrangeLabel;
    private RelativeLayout mPurpleLabel;
    /**
     * Marks showing which tag color is picked; addColorLabel and resetColor leave exactly one
     * visible.
     */
    private ImageView mGraySelect;
    private ImageView mRedSelect;
    private ImageView mGreenSelect;
    private ImageView mOrangeSelect;
    private ImageView mPurpleSelect;
    /**
     * Result of the latest color filter applied in searchLabel. updateAllLabel and InputWatcher
     * bind it in place of mAllTags while a filter color is active.
     */
    private ArrayListSort<ModTag> mSearchLabels = new ArrayListSort<>(1);

    //标签的颜色判断
    private int tagcolor = 1; //标签颜色（无标签颜色 0、灰色 1、红色 2、绿色 3、橙色 4、紫色 5）
    private int searchcolor = 100; //筛选颜色标签的颜色（100 表示全部  无标签颜色 0、灰色 1、红色 2、绿色 3、橙色 4、紫色 5）
    /**
     * Sentinel for no color filter. When searchcolor equals it, color matching is skipped, and
     * resetColor writes the same value 100 back into searchcolor.
     */
    private final int nolimitcolor = 100; //不限颜色

    //编辑标签
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; initViews looks up every view id in this layout, so those ids must
        // exist in activity_edit_label_layout.
        setContentView(R.layout.activity_edit_label_layout);
    }

    @Override
    public void initViews() {

        // Top bar with a back button and a right-hand Delete button; the overrides
        // goBackButtonClick and rightBtnClick handle them.
        mTopView = (CommonTopView) findViewById(R.id.edit_label_topView);
        mTopView.setGoBackVisible(true);
        mTopView.setGoBackClick(true);
        mTopView.setTitle(R.string.edit_label_title);
        mTopView.setRightButtonVisible(true);
        mTopView.setRightButtonClick(true);
        mTopView.setRightTitle(R.string.delete);

        // The full list of chips; EditLabelSelector draws each tag and turns taps into changes to
        // mCheckTags.
        mLabelView = (EditLabelView) findViewById(R.id.edit_label_view);
        mLabelView.setSelector(new EditLabelSelector());
        mResetBtn = (Button) findViewById(R.id.reset_btn);
        mResetBtn.setOnClickListener(this);
        mSureBtn = (Button) findViewById(R.id.sure_btn);
        mSureBtn.setOnClickListener(this);
        // Name input; TextListener caps its size at 24 as measured by TextUtil.getTextSize.
        mLabelName = (EditText) findViewById(R.id.label_name);
        mLabelName.addTextChangedListener(new TextListener());
        // Strip of selected chips; tapping one there drops it from the selection through
        // CheckLabelSelector.
        mCheckLabel = (EditCheckLabelView) findViewById(R.id.selected_label);
        mCheckLabel.setSelector(new CheckLabelSelector());
        mTips = (TextView) findViewById(R.id.bottom_tips);

        // Every edit of the search box runs InputWatcher, which either runs a keyword search or
        // restores the list once the box is empty.
        mSearchEdit = (EditText) findViewById(R.id.label_search_content);
        mSearchEdit.addTextChangedListener(new InputWatcher());
        mEmptyView = (LinearLayout) findViewById(R.id.label_empty_view);
        mSearchEmptyView = (LinearLayout) findViewById(R.id.label_search_empty_view);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mCheckLayout = (LinearLayout) findViewById(R.id.check_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mSearchColorLayout = (LinearLayout) findViewById(R.id.top_color_area_layout);
        // Both checkboxes report to onCheckedChanged, which toggles their panels so that opening
        // one closes the other.
        mColorSearchBtn = (CheckBox) findViewById(R.id.color_search_btn);
        mColorSearchBtn.setOnCheckedChangeListener(this);
        mLabelColorBtn = (CheckBox) findViewById(R.id.new_label_color_btn);
        mLabelColorBtn.setOnCheckedChangeListener(this);

        mLabelColorLayout = (LinearLayout) findViewById(R.id.color_check_layout);
        mNoLimitBtn = (RelativeLayout) findViewById(R.id.search_no_limit_btn);
        mNoLimitBtn.setOnClickListener(this);
        mGrayBtn = (RelativeLayout) findViewById(R.id.search_gray_btn);
        mGrayBtn.setOnClickListener(this);
        mRedBtn = (RelativeLayout) findViewById(R.id.search_red_btn);
        mRedBtn.setOnClickListener(this);
        mGreenBtn = (RelativeLayout) findViewById(R.id.search_green_btn);
        mGreenBtn.setOnClickListener(this);
        mOrangeBtn = (RelativeLayout) findViewById(R.id.search_orange_btn);
        mOrangeBtn.setOnClickListener(this);
        mPurpleBtn = (RelativeLayout) findViewById(R.id.search_purple_btn);
        mPurpleBtn.setOnClickListener(this);
        mNoLimitCheck = (ImageView) findViewById(R.id.search_no_limit_check);
        mGrayCheck = (ImageView) findViewById(R.id.search_gray_check);
        mRedCheck = (ImageView) findViewById(R.id.search_red_check);
        mGreenCheck = (ImageView) findViewById(R.id.search_green_check);
        mOrangeCheck = (ImageView) findViewById(R.id.search_orange_check);
        mPurpleCheck = (ImageView) findViewById(R.id.search_purple_check);
        mGrayLabel = (RelativeLayout) findViewById(R.id.label_gray_btn);
        mGrayLabel.setOnClickListener(this);
        mRedLabel = (RelativeLayout) findViewById(R.id.label_red_btn);
        mRedLabel.setOnClickListener(this);
        mGreenLabel = (RelativeLayout) findViewById(R.id.label_green_btn);
        mGreenLabel.setOnClickListener(this);
        mOrangeLabel = (RelativeLayout) findViewById(R.id.label_orange_btn);
        mOrangeLabel.setOnClickListener(this);
        mPurpleLabel = (RelativeLayout) findViewById(R.id.label_purple_btn);
        mPurpleLabel.setOnClickListener(this);
        mGraySelect = (ImageView) findViewById(R.id.label_gray_select);
        mRedSelect = (ImageView) findViewById(R.id.label_red_select);
        mGreenSelect = (ImageView) findViewById(R.id.label_green_select);
        mOrangeSelect = (ImageView) findViewById(R.id.label_orange_select);
        mPurpleSelect = (ImageView) findViewById(R.id.label_purple_select);

    }

    @Override
    public void initData() {
        // Loads the tags from the local database and clears any checked flag on them, so every
        // chip starts unselected.
        mAllTags = mcApp.localDB.uiGetTags();
        for (ModTag tag : mAllTags) {
            tag.checked = 0;
        }
        // With tags present the list is sorted by q_sort before binding. With none, the empty view
        // shows and any selection is dropped, since there is nothing to select.
        if (mAllTags.size() > 0) {
            mLabelView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mSearchEmptyView.setVisibility(View.GONE);
            mAllTags.q_sort();
            mLabelView.bindData(mAllTags);
        } else {
            mLabelView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mCheckTags.clear();
            mCheckLabel.removeAllViews();
        }
        // resetColor sets the picked tag color back to gray (1) and the filter to no limit (100),
        // so a fresh screen neither filters nor inherits an earlier color pick.
        resetColor();
        guide();
    }

    private void guide() {
        //是否显示引导页（显示一次后不再显示）
        if (mcApp.labelGuide.getValue()) {
            mViewPager.setVisibility(View.VISIBLE);
            mAdapter = new ImagePagerAdapter(this, new int[]{
                    R.drawable.label_guide1,
                    R.drawable.label_guide2,
                    R.drawable.label_guide3});
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(0);
            setStatusBar("#004460");
            mcApp.labelGuide.setValue();
            // Only the scroll callback does work: it stores the current page in the public mIndex.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float arg1, int arg2) {
                    mIndex = position;
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The first six cases pick a filter color and the next five pick the color for the tag
        // being created or edited. Each swaps the icon on its checkbox and then updates the shared
        // code, searchcolor or tagcolor.
        switch (v.getId()) {
            case R.id.search_no_limit_btn:
                mColorSearchBtn.setButtonDrawable(getResources().getDrawable(R.drawable.piece_all));
                searchLabelByColor(R.id.search_no_limit_btn);
                break;
            case R.id.search_gray_btn:
                mColorSearchBtn.setButtonDrawable(getResources().getDrawable(R.drawable.piece_hui));
                searchLabelByColor(R.id.search_gray_btn);
                break;
            case R.id.search_red_btn:
                mColorSearchBtn.setButtonDrawable(getResources().getDrawable(R.drawable.piece_red));
                searchLabelByColor(R.id.search_red_btn);
                break;
            case R.id.search_green_btn:
                mColorSearchBtn.setButtonDrawable(getResources().getDrawable(R.drawable.piece_green));
                searchLabelByColor(R.id.search_green_btn);
                break;
            case R.id.search_orange_btn:
                mColorSearchBtn.setButtonDrawable(getResources().getDrawable(R.drawable.piece_orange));
                searchLabelByColor(R.id.search_orange_btn);
                break;
            case R.id.search_purple_btn:
                mColorSearchBtn.setButtonDrawable(getResources().getDrawable(R.drawable.piece_zi));
                searchLabelByColor(R.id.search_purple_btn);
                break;
            case R.id.label_gray_btn:
                mLabelColorBtn.setButtonDrawable(R.drawable.piece_hui);
                addColorLabel(R.id.label_gray_btn);
                break;
            case R.id.label_red_btn:
                mLabelColorBtn.setButtonDrawable(R.drawable.piece_red);
                addColorLabel(R.id.label_red_btn);
                break;
            case R.id.label_green_btn:
                mLabelColorBtn.setButtonDrawable(R.drawable.piece_green);
                addColorLabel(R.id.label_green_btn);
                break;
            case R.id.label_orange_btn:
                mLabelColorBtn.setButtonDrawable(R.drawable.piece_orange);
                addColorLabel(R.id.label_orange_btn);
                break;
            case R.id.label_purple_btn:
                mLabelColorBtn.setButtonDrawable(R.drawable.piece_zi);
                addColorLabel(R.id.label_purple_btn);
                break;

            case R.id.reset_btn:
                //重置按钮
                resetLabel();
                break;
            case R.id.sure_btn:
                // The chosen action follows the selection size. For example, no tags selected and
                // name Work creates Work, one selected tag is renamed or recolored, and two or
                // more are merged under the typed name.
                ButtonBlockUtil.block700ms(v);//加防止连续点击的方法（避免短时间点击多次）
                String tagName = mLabelName.getText().toString().trim();
                int count = mCheckTags.size();
                // An empty name passes this check only when exactly one tag is selected.
                // modifyLabel then rejects it with the same toast, so every action ends up needing
                // a name.
                if (TextUtils.isEmpty(tagName) && count != 1) {
                    Toast.makeText(this, getResources().getString(R.string.input_label_name_tip), Toast.LENGTH_SHORT).show();
                } else {
                    if (UsefulApi.isNetAvailable(mcApp)) { //网络是否连接（true 已连接  false 未连接）
                        if (count == 0) {
                            addLabel(tagName);  //新建标签
                        } else if (count == 1) {
                            modifyLabel(tagName); //编辑标签
                        } else if (count >= 2) {
                            // A merge name may reuse the name of one of the selected tags, because
                            // those tags are removed by the merge. Any other name must be absent
                            // from the database.
                            if (checkLabel(tagName)) {  //合并标签  之前要判断 命名的标签有没与已选中标签重名
                                mergeLabel(tagName);
                            } else {
                                if (!mcApp.localDB.uiCheckTagName(tagName)) { //数据库是否有该标签名称（true 标签已存在  false 标签不存在）
                                    mergeLabel(tagName);
                                } else {
                                    Toast.makeText(this, getResources().getString(R.string.label_name_not_repeat), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        netDlgShow(null, null, null);  //网络提示框
                    }
                }
                break;
        }
    }

    public void setStatusBar(String color) {
        // Parses a string such as #004460 with Color.parseColor and passes the int to the base
        // class; a malformed string makes parseColor throw IllegalArgumentException.
        super.setStatusbarColor(Color.parseColor(color));
    }

    private void searchLabelByColor(int id) {
        // Picking a filter color closes the drop-down, hides every checkmark and shows only the
        // chosen one. The numeric code then goes into searchcolor before searchLabel rebuilds the
        // list.
        mSearchColorLayout.setVisibility(View.GONE);
        mNoLimitCheck.setVisibility(View.GONE);
        mGrayCheck.setVisibility(View.GONE);
        mRedCheck.setVisibility(View.GONE);
        mGreenCheck.setVisibility(View.GONE);
        mOrangeCheck.setVisibility(View.GONE);
        mPurpleCheck.setVisibility(View.GONE);
        switch (id) {
            case R.id.search_no_limit_btn:
                mNoLimitCheck.setVisibility(View.VISIBLE);
                searchcolor = nolimitcolor;
                break;
            case R.id.search_gray_btn:
                mGrayCheck.setVisibility(View.VISIBLE);
                searchcolor = 1;
                break;
            case R.id.search_red_btn:
                mRedCheck.setVisibility(View.VISIBLE);
                searchcolor = 2;
                break;
            case R.id.search_green_btn:
                mGreenCheck.setVisibility(View.VISIBLE);
                searchcolor = 3;
                break;
            case R.id.search_orange_btn:
                mOrangeCheck.setVisibility(View.VISIBLE);
                searchcolor = 4;
                break;
            case R.id.search_purple_btn:
                mPurpleCheck.setVisibility(View.VISIBLE);
                searchcolor = 5;
                break;
        }
        searchLabel();
    }

    private void searchLabel() {
        ArrayListSort<ModTag> mTags = new ArrayListSort<>(1);
        // Selected tags are marked again in mAllTags first, so their chips still look selected in
        // the rebuilt list.
        setLabelCheck();
        if (mkeywordSearch) {
            // Splits the query on single spaces and removes duplicate words only when there is
            // more than one, before SearchCardsApi.searchTag matches tag names.
            String key[] = mSearchEdit.getText().toString().split(" ");
            String unique_key[];
            if (key.length > 1) {
                unique_key = KeyWordUtil.array_unique(key);  //去重
            } else {
                unique_key = key;
            }
            ArrayListSort<ModTag> mKeyTags = SearchCardsApi.searchTag(unique_key, mAllTags);  //按标签名搜索
            // In a keyword search the colour filter keeps colour 0 with gray, as the loop below
            // does.
            if (searchcolor == nolimitcolor) {
                mTags = mKeyTags;
            } else {
                for (ModTag one : mKeyTags) {
                    if (one.tagcolor == searchcolor || (searchcolor == 1 && one.tagcolor == 0)) {
                        mTags.add(one);
                    }
                }
            }
        } else {
            // Without a keyword search every tag is a candidate, so the color filter below alone
            // decides what is shown.
            mTags = (ArrayListSort<ModTag>) mAllTags.clone();
        }
        // With no filter the candidates are bound as they are. Otherwise they are narrowed into
        // mSearchLabels, where gray (1) also matches tags with no color (0); for example,
        // searchcolor 1 keeps tags colored 0 and 1, while searchcolor 3 keeps only 3.
        if (searchcolor == nolimitcolor) {
            if (mTags.size() > 0) {
                mSearchEmptyView.setVisibility(View.GONE);
                mLabelView.bindData(mTags);
            } else {
                mSearchEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mSearchLabels.clear();
            for (ModTag one : mTags) {
                if (searchcolor == 1) {
                    if (one.tagcolor == 0 || one.tagcolor == 1) {
                        mSearchLabels.add(one);
                    }
                } else {
                    if (one.tagcolor == searchcolor) {
                        mSearchLabels.add(one);
                    }
                }
            }
            if (mSearchLabels.size() > 0) {
                mSearchEmptyView.setVisibility(View.GONE);
                mLabelView.bindData(mSearchLabels);
            } else {
                // An empty filter result clears the chips and shows the search-empty view rather
                // than leaving the earlier chips on screen.
                mLabelView.removeAllViews();
                mSearchEmptyView.setVisibility(View.VISIBLE);
            }
        }
        // The library-empty view is always hidden here, because a search or filter result is on
        // screen rather than an empty library.
        mEmptyView.setVisibility(View.GONE);

        changeBtn();
        showTip();
    }

    private void addColorLabel(int id) {
        // Hides every color mark, shows the picked one and stores its code in tagcolor, which
        // addLabel, modify and mergeLabel send as the tag's color.
        mGraySelect.setVisibility(View.GONE);
        mRedSelect.setVisibility(View.GONE);
        mGreenSelect.setVisibility(View.GONE);
        mOrangeSelect.setVisibility(View.GONE);
        mPurpleSelect.setVisibility(View.GONE);
        switch (id) {
            case R.id.label_gray_btn:
                mGraySelect.setVisibility(View.VISIBLE);
                tagcolor = 1;
                break;
            case R.id.label_red_btn:
                mRedSelect.setVisibility(View.VISIBLE);
                tagcolor = 2;
                break;
            case R.id.label_green_btn:
                mGreenSelect.setVisibility(View.VISIBLE);
                tagcolor = 3;
                break;
            case R.id.label_orange_btn:
                mOrangeSelect.setVisibility(View.VISIBLE);
                tagcolor = 4;
                break;
            case R.id.label_purple_btn:
                mPurpleSelect.setVisibility(View.VISIBLE);
                tagcolor = 5;
                break;
        }
    }

    //重置标签
    private void resetLabel() {
        // Checked flags are cleared and keyword search is switched off before mSearchEdit is
        // emptied, so the InputWatcher run caused by setText sees mkeywordSearch as false and
        // leaves the list just bound.
        for (ModTag one : mAllTags) {
            one.checked = 0;
        }
        mkeywordSearch = false;
        if (mAllTags.size() > 0) {
            mLabelView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mLabelView.bindData(mAllTags);
        } else {
            mLabelView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mCheckTags.clear();
        }
        mSearchEmptyView.setVisibility(View.GONE);
        mCheckLabel.removeAllViews();
        mLabelName.setText("");
        mSearchEdit.setText("");
        // The selection is cleared before changeBtn and showTip run, so the button returns to
        // confirm and the hint reappears.
        mCheckTags.clear();
        changeBtn();
        resetColor();
        showTip();
    }

    //添加数据库不存在的新标签
    private void addLabel(String tagName) {
        // A name already in the database is rejected with a toast. Otherwise a tag is built with a
        // fresh UUID, the picked color and the network time, and is sent alone as the tags
        // argument of requestHttp.
        if (!mcApp.localDB.uiCheckTagName(tagName)) {  //数据库是否有该标签名称（true 标签已存在  false 标签不存在）
            String tagid = UuidUtil.getUUID();   //获得uuid
            final ModTag tag = mcApp.localDB.createNewInitLable(tagName, tagid, tagcolor);  //创建name tagid 标签颜色数据的标签
            tag.updatetime = mcApp.netTime.getNetTime();  //更新时间
            final ModTag tags[] = {tag};
            mumShow(null, getString(R.string.label_adding), null);  //正在添加标签...
            // Failure means rt is null or rt.result is nonzero. The tag is written locally only on
            // success, so a refused tag is not stored by this path.
            mcApp.httpUtil.requestHttp(null, tags, null, null, new SameExecute.HttpBack<RtBase>() {
                @Override
                public void onHttpBack(RtBase rt, int code, String info) {
                    mumDismiss();
                    if (rt != null && rt.result == 0) {
                        mcApp.localDB.safePutOne_without_sync(tag);
                        // The new tag goes to the front of mAllTags and q_sort orders it later.
                        // The view work is posted with runOnUiThread so it runs on the main thread
                        // whichever thread delivers this callback.
                        mAllTags.add(0, tag);
                        for (ModTag one : mAllTags) {
                            one.checked = 0;
                        }
                        //在主线程刷新界面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAllTags.q_sort();
                                mLabelView.bindData(mAllTags);
                                mLabelView.setVisibility(View.VISIBLE);
                                mEmptyView.setVisibility(View.GONE);
                                mCheckTags.clear();
                                mLabelName.setText("");
                                mSearchEdit.setText("");
                                mSearchEmptyView.setVisibility(View.GONE);
                                resetColor();
                                showTip();
                                // Broadcasts add.label.refresh with the new tag under newtag so
                                // other screens can add it.
                                Intent intent = new Intent();
                                intent.setAction("add.label.refresh");
                                intent.putExtra("newtag", tag);
                                sendBroadcast(intent);
                            }
                        });
                    } else {
                        // On failure the dialog shows the server's errinfo and errcode, or a
                        // generic upload-failure message with no code when there was no response.
                        String errinfo;
                        String errcode;
                        if (rt != null) {
                            errinfo = rt.errinfo;
                            errcode = rt.errcode;
                        } else {
                            errinfo = getResources().getString(R.string.label_upload_fail_tips);
                            errcode = null;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                netDlgShow(null, errinfo, errcode, null);
                            }
                        });
                    }
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.label_name_not_repeat), Toast.LENGTH_SHORT).show();
        }

    }

    //修改标签
    private void modifyLabel(String tagName) {
        // Editing works on the only selected tag. oldTag is a clone taken before any change, so
        // modify can restore the fields if the server refuses.
        final ModTag tag = mCheckTags.get(0);
        final ModTag oldTag = (ModTag) tag.clone(); //克隆标签
        if (TextUtils.isEmpty(tagName)) {
            Toast.makeText(this, getResources().getString(R.string.input_label_name_tip), Toast.LENGTH_SHORT).show();
        } else {
            // When the name is unchanged only a color change counts. Going from no color (0) to
            // gray (1) counts as no change, because setTextColorAndBackground draws the two alike.
            if (tag.tagname.equals(tagName)) { //标签名称是否相同
                if (tag.tagcolor != tagcolor) {
                    if (!(tag.tagcolor == 0 && tagcolor == 1)) {
                        modify(tagName, tag, oldTag);

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.label_color_not_repeat), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.label_color_not_repeat), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A new name must not already exist in the database.
                if (!mcApp.localDB.uiCheckTagName(tagName)) { //数据库是否有该标签名称（true 标签已存在  false 标签不存在）
                    modify(tagName, tag, oldTag);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.label_name_not_repeat), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    private void modify(String tagName, final ModTag tag, final ModTag oldTag) {
        // The selected tag object itself is edited before the request, so chips bound to it show
        // the new name and color at once. On failure its name, time and color are copied back from
        // oldTag.
        if (mCheckTags.size() > 0) {
            if (!TextUtils.isEmpty(tagName)) tag.tagname = tagName;
            tag.updatetime = mcApp.netTime.getNetTime();
            tag.tagcolor = tagcolor;
            ModTag tags[] = {tag};
            mumShow(null, getString(R.string.label_modifying), null);  //正在保存修改...
            mcApp.httpUtil.requestHttp(null, tags, null, null, new SameExecute.HttpBack<RtBase>() {
                @Override
                public void onHttpBack(RtBase rt, int code, String info) {
                    mumDismiss();
                    if (rt != null && rt.result == 0) {
                        // On success ModifyTask writes the tag to the local database and refreshes
                        // the views.
                        new ModifyTask(tag).execute();
                    } else {
                        if (oldTag != null) {
                            tag.tagname = oldTag.tagname;
                            tag.updatetime = oldTag.updatetime;
                            tag.tagcolor = oldTag.tagcolor;
                        }
                        String errinfo;
                        String errcode;
                        if (rt != null) {
                            errinfo = rt.errinfo;
                            errcode = rt.errcode;
                        } else {
                            errinfo = getResources().getString(R.string.label_upload_fail_tips);
                            errcode = null;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                netDlgShow(null, errinfo, errcode, null);
                            }
                        });
                    }
                }
            });

        }
    }

    //合并标签
    private void mergeLabel(String tagName) {
        // Collects the selected tag ids and asks the database for the cards that carry any of
        // them. Both arrays go to mergeTag with a fresh UUID, the typed name and the picked color.
        final String oldtagid[] = new String[mCheckTags.size()];
        final String carduuid[];
        int i = 0;
        for (ModTag tag : mCheckTags) {
            oldtagid[i] = tag.tagid;
            i++;
        }
        carduuid = mcApp.localDB.getCidByTag(oldtagid);

        final String tagid = UuidUtil.getUUID();
        mumShow(null, getString(R.string.label_merging), null); //正在合并标签...
        mcApp.httpUtil.mergeTag(tagName, tagid, tagcolor, oldtagid, carduuid, new SameExecute.HttpBack<ReTagCard>() {
            @Override
            public void onHttpBack(ReTagCard rt, int code, String info) {
                mumDismiss();
                if (rt != null && rt.result == 0) {
                    // The server's updateTime stamps the removed tags, their tag-card rows and the
                    // new tag alike, so every local record of this merge carries the same time.
                    Long updateTime = rt.updateTime;
                    int size = mCheckTags.size();
                    // The tag-card rows of the selected tags are read and marked deleted
                    // (operation 2) together with the tags, and both then go to uiDeleteTags.
                    final ModTag[] tags = mCheckTags.toArray(new ModTag[size]);
                    //拿到源标签（合并前标签）中包含的所有名片
                    mTagardsList = mcApp.localDB.getDeleteTagCards(tags);
                    ModTagcard[] tagcards = mTagardsList.toArray(new ModTagcard[mTagardsList.size()]);
                    for (ModTag tag : mCheckTags) {
                        mAllTags.remove(tag);
                    }
                    for (ModTag one : tags) {
                        one.operation = 2;
                        one.updatetime = updateTime;
                    }
                    for (ModTagcard one : tagcards) {
                        one.operation = 2;
                        one.updatetime = updateTime;
                    }
                    mcApp.localDB.uiDeleteTags(mCheckTags, mTagardsList);    //删除源标签

                    // The merged tag is created locally with the same UUID that was sent to the
                    // server and is attached to every card the old tags had. uiMergeHistoryTag
                    // maps the old ids to the new one.
                    final ModTag newtag = mcApp.localDB.createNewInitLable(tagName, tagid, tagcolor);
                    newtag.updatetime = updateTime;
                    mcApp.localDB.safePutOne_without_sync(newtag);
                    mAllTags.add(0, newtag);
                    mcApp.localDB.uiAddTagcard(carduuid, newtag);  //添加标签到名片
                    mcApp.localDB.uiMergeHistoryTag(oldtagid, tagid); //合并历史标签（包含id）

                    for (ModTag one : mAllTags) {
                        one.checked = 0;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAllTags.q_sort();
                            mLabelView.bindData(mAllTags);
                            mCheckLabel.removeAllViews();
                            mLabelName.setText("");
                            mSearchEdit.setText("");
                            mCheckTags.clear();
                            mSearchEmptyView.setVisibility(View.GONE);
                            changeBtn();
                            resetColor();
                            showTip();
                            // Broadcasts update.label.refresh with the old id array under oldtag
                            // and the new tag under newtag.
                            Intent intent = new Intent();
                            intent.putExtra("oldtag", oldtagid);
                            intent.putExtra("newtag", newtag);
                            intent.setAction("update.label.refresh");
                            sendBroadcast(intent);
                        }
                    });
                } else {
                    String errinfo;
                    String errcode;
                    if (rt != null) {
                        errinfo = rt.errinfo;
                        errcode = rt.errcode;
                    } else {
                        errinfo = getResources().getString(R.string.label_upload_fail_tips);
                        errcode = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netDlgShow(null, errinfo, errcode, null);
                        }
                    });
                }
            }
        });
    }

    //判断标签是否重名
    private boolean checkLabel(String newtag) {
        // Exact, case-sensitive comparison of the proposed name with each selected tag's name. It
        // returns true on the first match and false for an empty selection.
        boolean exist = false;
        for (ModTag tag : mCheckTags) {
            if (tag.tagname.equals(newtag)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling the filter checkbox flips its drop-down whatever state it reports, and unchecks
        // the picker checkbox so the picker closes. Checking the picker closes the filter
        // drop-down.
        switch (buttonView.getId()) {
            case R.id.color_search_btn:
                if (mSearchColorLayout.getVisibility() == View.GONE) {
                    mSearchColorLayout.setVisibility(View.VISIBLE);
                } else {
                    mSearchColorLayout.setVisibility(View.GONE);
                }
                mLabelColorBtn.setChecked(false);
                break;
            case R.id.new_label_color_btn:
                if (isChecked) {
                    mLabelColorLayout.setVisibility(View.VISIBLE);
                    mSearchColorLayout.setVisibility(View.GONE);  //收起颜色筛选框
                } else {
                    mLabelColorLayout.setVisibility(View.GONE);

                }
                break;
        }
    }

    //重置颜色
    private void resetColor() {
        // Returns both color controls to their defaults. The filter shows all with only the
        // no-limit mark, the picker shows gray, tagcolor is 1 and searchcolor 100 equals
        // nolimitcolor.
        mSearchColorLayout.setVisibility(View.GONE);
        mLabelColorLayout.setVisibility(View.GONE);
        mColorSearchBtn.setButtonDrawable(getResources().getDrawable(R.drawable.piece_all));
        mNoLimitCheck.setVisibility(View.VISIBLE);
        mGrayCheck.setVisibility(View.GONE);
        mRedCheck.setVisibility(View.GONE);
        mGreenCheck.setVisibility(View.GONE);
        mOrangeCheck.setVisibility(View.GONE);
        mPurpleCheck.setVisibility(View.GONE);
        mLabelColorBtn.setButtonDrawable(R.drawable.piece_hui);
        mGraySelect.setVisibility(View.VISIBLE);
        mRedSelect.setVisibility(View.GONE);
        mGreenSelect.setVisibility(View.GONE);
        mOrangeSelect.setVisibility(View.GONE);
        mPurpleSelect.setVisibility(View.GONE);
        tagcolor = 1;
        searchcolor = 100;
    }

    private void keywordSearch() {
        // Each call rebuilds the list from scratch and sets mkeywordSearch. Later chip taps and
        // InputWatcher use that flag to choose the search list over mAllTags.
        mLabelView.removeAllViews();
        mkeywordSearch = true;
        if (mAllTags != null && mAllTags.size() > 0) {
            String key[] = mSearchEdit.getText().toString().split(" ");
            String unique_key[];
            if (key.length > 1) {
                unique_key = KeyWordUtil.array_unique(key);  //去重复项
            } else {
                unique_key = key;
            }
            setLabelCheck();
            // mSearchTags keeps the unfiltered keyword matches for updateSearchLabel, and
            // mColorTags holds the matches that pass the color filter and is what gets bound. For
            // example, searchcolor 1 keeps matches colored 0 or 1.
            mSearchTags = SearchCardsApi.searchTag(unique_key, mAllTags);  //按标签名搜索
            mColorTags = new ArrayListSort<>(1);
            if (searchcolor == nolimitcolor) {
                mColorTags = mSearchTags;
            } else {
                for (ModTag one : mSearchTags) {
                    if (one.tagcolor == searchcolor || (searchcolor == 1 && one.tagcolor == 0)) {
                        mColorTags.add(one);
                    }
                }
            }
            if (mColorTags.size() > 0) {
                mSearchEmptyView.setVisibility(View.GONE);
                mLabelView.bindData(mColorTags);
            } else {
                mSearchEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no tags at all, the search-empty view is shown rather than the library-empty
            // one.
            mSearchEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void setSelectColorSpan(CompoundButton compoundButton, ModTag tag) {
        // The text changes only during a keyword search whose tag has match positions. Each
        // begin/end pair within the name's length adds a blue span, and the button text is set
        // again after every pair, so the last pair decides whether the spans or the plain name are
        // shown.
        if (mkeywordSearch && tag._search.positionData != null) {
            SearchCardsApi.PositionData[] positionDatas = tag._search.positionData;
            //改变text 标签关键字的颜色
            SpannableStringBuilder cardNameStyle = new SpannableStringBuilder(tag.tagname);
            for (int j = 0; j < positionDatas.length; j++) {
                if (positionDatas[j].begin <= tag.tagname.length() && positionDatas[j].end <= tag.tagname.length()) {
                    cardNameStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_01a9f0)),
                            positionDatas[j].begin, positionDatas[j].end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    compoundButton.setText(cardNameStyle);
                } else {
                    compoundButton.setText(tag.tagname);
                }
            }
        }
    }

    private void updateAllLabel(ModTag tag) {
        // Unchecks the tag in mAllTags and rebinds; while a color filter is active it binds
        // mSearchLabels instead, and an empty filter result shows mEmptyView.
        if (mAllTags != null && mAllTags.contains(tag)) {
            int index = mAllTags.indexOf(tag);
            if (index >= 0) {
                mAllTags.get(index).checked = 0;
                if (searchcolor == nolimitcolor) {
                    mLabelView.bindData(mAllTags);
                } else {
                    if (mSearchLabels.size() > 0) {
                        mEmptyView.setVisibility(View.GONE);
                        mLabelView.bindData(mSearchLabels);
                    } else {
                        mLabelView.removeAllViews();
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void updateSearchLabel(ModTag tag) {
        // Does the same unchecking during a keyword search, rebinding the full keyword match list
        // mSearchTags.
        if (mSearchTags != null && mSearchTags.contains(tag)) {
            int index = mSearchTags.indexOf(tag);
            if (index >= 0) {
                mSearchTags.get(index).checked = 0;
                mLabelView.bindData(mSearchTags);
            }
        }
    }

    //按钮更改
    private void changeBtn() {
        // The button label and the name box follow the selection size. With 0 the box is cleared;
        // with 1 it holds that tag's name with the cursor at the end; with 2 it is cleared unless
        // flag says the count has just fallen from 3 or more.
        int count = mCheckTags.size();
        if (count == 0) {
            mSureBtn.setText(getResources().getString(R.string.common_text_sure));
            mLabelName.setText(""); //底部标签编辑指引
            mLabelName.setHint(getResources().getString(R.string.input_label_name));
        } else if (count == 1) {
            mSureBtn.setText(getResources().getString(R.string.label_modify));
            mLabelName.setText(mCheckTags.get(0).tagname);
            mLabelName.setSelection(mLabelName.getText().toString().length());
        } else if (count == 2) {
            mSureBtn.setText(getResources().getString(R.string.label_merge));
            // For example, going from 1 to 2 clears the single tag's name left over from the
            // count-1 case, while going from 3 to 2 keeps the merge name already typed.
            if (!flag) {
                mLabelName.setText(""); //底部标签编辑指引
            }
            flag = false;
            mLabelName.setHint(getResources().getString(R.string.input_merge_label_name));
        } else if (count >= 3) {
            flag = true;
            mSureBtn.setText(getResources().getString(R.string.label_merge));
            mLabelName.setHint(getResources().getString(R.string.input_merge_label_name));
        }
    }

    //提示文字
    private void showTip() {
        // The bottom hint shows only while nothing is selected.
        if (mCheckTags.size() > 0) {
            mTips.setVisibility(View.GONE);
        } else {
            mTips.setVisibility(View.VISIBLE);
        }

    }

    //删除选中的标签
    @Override
    protected void rightBtnClick() {
        // Deleting needs a network connection and a selection. Each name in the confirmation is
        // prefixed by label_title: one tag reads A?, two read A、B?, and three or more show the
        // first and last as A、...、C?.
        if (UsefulApi.isNetAvailable(mcApp)) {
            if (mCheckTags != null && mCheckTags.size() > 0) {
                StringBuffer message = new StringBuffer();
                message.append(getResources().getString(R.string.delete_label_content_tips));
                if (mCheckTags.size() == 1) {
                    message.append(getResources().getString(R.string.label_title) + mCheckTags.get(0).tagname + "?");
                } else if (mCheckTags.size() == 2) {
                    message.append(getResources().getString(R.string.label_title) + mCheckTags.get(0).tagname + "、");
                    message.append(getResources().getString(R.string.label_title) + mCheckTags.get(1).tagname + "?");
                } else {
                    message.append(getResources().getString(R.string.label_title) + mCheckTags.get(0).tagname + "、...、");
                    message.append(getResources().getString(R.string.label_title) + mCheckTags.get(mCheckTags.size() - 1).tagname + "?");
                }

                showDialog(getResources().getString(R.string.delete_label_title_tips), message.toString(),
                        null,
                        null, getResources().getString(R.string.ok), null, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Each selected tag and its tag-card rows are marked
                                        // operation 2 with the current network time and sent in
                                        // one request. Clones taken beforehand keep the earlier
                                        // operation and time for rollback.
                                        int size = mCheckTags.size();
                                        final ModTag tags[] = mCheckTags.toArray(new ModTag[size]);
                                        final ModTag oldTags[] = new ModTag[tags.length];
                                        mTagardsList = mcApp.localDB.getDeleteTagCards(tags); //获得删除标签卡
                                        ModTagcard tagcards[] = mTagardsList.toArray(new ModTagcard[mTagardsList.size()]);
                                        // tagcards.clone() copies only the array, so the loop
                                        // below replaces each slot with a clone of its card before
                                        // that card is changed, which turns oldTagcards into real
                                        // snapshots.
                                        final ModTagcard oldTagcards[] = tagcards.clone();

                                        for (int i = 0; i < tags.length; i++) {
                                            oldTags[i] = (ModTag) tags[i].clone();
                                            tags[i].operation = 2; //删除tag里面的数据
                                            tags[i].updatetime = mcApp.netTime.getNetTime();
                                        }
                                        for (int i = 0; i < tagcards.length; i++) {
                                            oldTagcards[i] = (ModTagcard) oldTagcards[i].clone();
                                            tagcards[i].operation = 2;//删除tagcard表里面的数据
                                            tagcards[i].updatetime = mcApp.netTime.getNetTime();
                                        }
                                        mumShow(null, getString(R.string.label_deleting), null);  //正在删除标签...
                                        mcApp.httpUtil.requestHttp(null, tags, tagcards, null, new SameExecute.HttpBack<RtBase>() {
                                            @Override
                                            public void onHttpBack(RtBase rt, int code, String info) {
                                                mumDismiss();
                                                // On success DeleteLabelTask applies the deletion
                                                // locally. On failure the operation and time fields
                                                // are restored from the clones and the error is
                                                // shown.
                                                if (rt != null && rt.result == 0) {
                                                    new DeleteLabelTask().execute();
                                                } else {
                                                    for (int i = 0; i < tags.length; i++) {
                                                        tags[i].operation = oldTags[i].operation;
                                                        tags[i].updatetime = oldTags[i].updatetime;
                                                    }
                                                    for (int i = 0; i < tagcards.length; i++) {
                                                        tagcards[i].operation = oldTagcards[i].operation;
                                                        tagcards[i].updatetime = oldTagcards[i].updatetime;
                                                    }
                                                    String errinfo;
                                                    String errcode;
                                                    if (rt != null) {
                                                        errinfo = rt.errinfo;
                                                        errcode = rt.errcode;
                                                    } else {
                                                        errinfo = getResources().getString(R.string.label_upload_fail_tips);
                                                        errcode = null;
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            netDlgShow(null, errinfo, errcode, null);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        break;
                                }
                            }
                        }, null);

            } else {
                Toast.makeText(EditLabelActivity.this, getResources().getString(R.string.select_label), Toast.LENGTH_SHORT).show();
            }
        } else {
            netDlgShow(null, null, null);
        }
    }

    /**
     * Describe:设置选中标签的选中状态
     */
    private void setLabelCheck() {
        // Sets checked to 1 on each selected tag and on the equal element found in mAllTags, so
        // rebinding either list draws those chips as selected.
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
     * Describe: 设置ScrollView滚动到底部
     *
     * @param scroll ScrollView
     * @param inner  里面的View
     */
    private void scrollToBottom(final View scroll, final View inner) {
        // Posts the scroll rather than doing it at once, so the heights are read after the new
        // chip has had a chance to be laid out. For example, a 900 px row in a 600 px view scrolls
        // to 300, while a 400 px row gives -200, which is clamped to 0.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                // Null views make the posted task do nothing.
                if (scroll == null || inner == null) {
                    return;
                }

                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    //后退
    @Override
    protected void goBackButtonClick() {
        // Clears the checked flags on the way out, then hides the soft keyboard and finishes.
        for (ModTag tag : mAllTags) {
            tag.checked = 0;
        }
        SoftKeyboardUtil.hidenInputMethod(this);//隐藏软键盘
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the top bar's back button and is consumed; other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackButtonClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //文字颜色背景
    private void setTextColorAndBackground(ModTag tag, CompoundButton compoundButton) {
        int textcolor;
        int textbg;
        // Colors 1 to 5 map to their own text color and background. Any other value, including 0
        // for no color, falls to gray, which is why gray and no color look the same.
        switch (tag.tagcolor) {
            case 1:
                textcolor = getResources().getColor(R.color.gray_label_color);
                textbg = R.drawable.tip_hui;
                break;
            case 2:
                textcolor = getResources().getColor(R.color.red_label_color);
                textbg = R.drawable.tip_red;
                break;
            case 3:
                textcolor = getResources().getColor(R.color.green_label_color);
                textbg = R.drawable.tip_green;
                break;
            case 4:
                textcolor = getResources().getColor(R.color.orange_label_color);
                textbg = R.drawable.tip_orange;
                break;
            case 5:
                textcolor = getResources().getColor(R.color.purple_label_color);
                textbg = R.drawable.tip_zi;
                break;
            default:
                textcolor = getResources().getColor(R.color.gray_label_color);
                textbg = R.drawable.tip_hui;
                break;
        }
        compoundButton.setTextColor(textcolor);
        compoundButton.setBackgroundResource(textbg);
    }

    private class TextListener implements TextWatcher {
        /**
         * This limit is measured by TextUtil.getTextSize, not by String.length.
         */
        private final int MaxNum = 24;
        private int number;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When the measured size exceeds 24, the text is cut with TextUtil.subString, written
            // back with the cursor at its end, and a toast explains the limit. The setText call
            // runs this watcher again on the shortened text.
            number = TextUtil.getTextSize(mLabelName.getText().toString());
            if (number > MaxNum) {
                String tem = TextUtil.subString(mLabelName.getText().toString(), MaxNum);
                mLabelName.setText(tem);
                mLabelName.setSelection(tem.length());
                Toast.makeText(EditLabelActivity.this, getResources().getString(R.string.label_input_text_over_tips), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //标签的自定义类
    public class EditLabelSelector implements LabelCallBack {
        /**
         * Chip of the item most recently passed to bindView; bindData writes to it.
         */
        private CheckBox label;

        @Override
        public void bindView(View view) {  //绑定view
            label = (CheckBox) view.findViewById(R.id.item_edit_label_view);
        }

        @Override
        public void bindData(final ModTag tag) {
            // A checked tag is drawn white on blue, and an unchecked one gets its own color plus
            // any keyword highlight. The checked state is set before this binding's listener is
            // attached, so this binding's listener does not treat the restored state as a tap.
            label.setText(tag.tagname);
            if (tag.checked == 1) {
                label.setTextColor(getResources().getColor(R.color.white));
                label.setBackgroundResource(R.drawable.tip_blue);
                label.setChecked(true);
            } else {
                setTextColorAndBackground(tag, label);
                label.setChecked(false);
                setSelectColorSpan(label, tag);
            }
            showTip();
            label.setOnCheckedChangeListener(new LabelClick(tag));
        }

        /**
         * Listener tied to one tag object. Checking adds the tag to mCheckTags and to the strip,
         * unchecking removes it, and both cases refresh the button and the hint.
         */
        private class LabelClick implements CompoundButton.OnCheckedChangeListener {
            private ModTag tag;

            public LabelClick(ModTag tag) {
                this.tag = tag;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    compoundButton.setTextColor(getResources().getColor(R.color.white));
                    compoundButton.setBackgroundResource(R.drawable.tip_blue);
                    // A selected chip shows its plain name in place of any keyword highlight.
                    if (mkeywordSearch) {
                        if (tag._search.positionData != null) {
                            compoundButton.setText(tag.tagname);
                        }
                    }
                    tag.checked = 1;
                    mCheckLabel.addView(tag);
                    mCheckTags.add(tag);
                    // Scrolls the strip so the chip just added is visible.
                    scrollToBottom(mScrollView, mCheckLayout);
                } else {
                    setTextColorAndBackground(tag, compoundButton);
                    setSelectColorSpan(compoundButton, tag);
                    mCheckLabel.removeView(tag, mCheckTags);
                    mCheckTags.remove(tag);
                    tag.checked = 0;
                }
                changeBtn();
                showTip();
            }
        }
    }

    //选中标签的自定义类
    private class CheckLabelSelector implements LabelCallBack {
        private CheckBox label;

        @Override
        public void bindView(View view) {
            // Chip in the selected strip.
            label = (CheckBox) view.findViewById(R.id.item_edit_label_check_view);
        }

        @Override
        public void bindData(final ModTag tag) {
            showTip();
            label.setText(tag.tagname);
            label.setOnCheckedChangeListener(new LabelClick(tag));
        }

        private class LabelClick implements CompoundButton.OnCheckedChangeListener {
            private ModTag tag;

            public LabelClick(ModTag tag) {
                this.tag = tag;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Any change on a selected chip removes it from the selection. It then unchecks
                // the matching chip in the list on screen: the keyword matches during a search,
                // otherwise all tags or the color filter result.
                mCheckLabel.removeView(tag, mCheckTags);
                mCheckTags.remove(tag);
                if (mkeywordSearch) {
                    updateSearchLabel(tag);
                } else {
                    updateAllLabel(tag);
                }
                changeBtn();
                showTip();
            }
        }
    }

    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty box reruns keywordSearch on every edit. When the box is emptied after a
            // keyword search, the list is restored: if the last search had matches passing the
            // color filter, mAllTags is filtered by searchcolor again (gray also taking 0);
            // otherwise mAllTags or mSearchLabels is bound.
            if (mSearchEdit.getText().toString().length() > 0) {
                keywordSearch();
            } else {
                if (mkeywordSearch) {
                    ArrayListSort<ModTag> mTags = new ArrayListSort<>(1);
                    if (mColorTags != null && mColorTags.size() > 0) {
                        if (searchcolor == nolimitcolor) {
                            mTags = mAllTags;
                        } else {
                            for (ModTag one : mAllTags) {
                                if (one.tagcolor == searchcolor || (searchcolor == 1 && one.tagcolor == 0)) {
                                    mTags.add(one);
                                }
                            }
                        }
                        if (mTags.size() > 0) {
                            // mkeywordSearch is cleared here only when the refiltered list is
                            // non-empty, and in the other branch only when mAllTags is non-empty.
                            mkeywordSearch = false;
                            mLabelView.setVisibility(View.VISIBLE);
                            mLabelView.bindData(mTags);
                            mSearchEmptyView.setVisibility(View.GONE);
                        } else {
                            mSearchEmptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mAllTags.size() > 0) {
                            mkeywordSearch = false;
                            if (searchcolor == nolimitcolor) {
                                mTags = mAllTags;
                            } else {
                                mTags = mSearchLabels;
                            }
                            if (mTags.size() > 0) {
                                mLabelView.setVisibility(View.VISIBLE);
                                mLabelView.bindData(mTags);
                                mSearchEmptyView.setVisibility(View.GONE);
                            }
                        } else {
                            mSearchEmptyView.setVisibility(View.VISIBLE);
                        }

                    }
                    // Both paths end by hiding the library-empty view and refreshing the button
                    // and the hint.
                    mEmptyView.setVisibility(View.GONE);
                    changeBtn();
                    showTip();
                }
            }
        }
    }

    /**
     * Describe: 删除标签的后台任务
     */
    private class DeleteLabelTask extends SilentTask {
        private ArrayList<String> selectTagIds;

        @Override
        protected DataItemResult doInBackground(String... params) {
            // Deletes the selected tags and their tag-card rows locally, collects their ids,
            // removes them from mAllTags, clears the remaining checked flags and deletes their
            // history entries. mCheckTags is still intact here and is cleared only in
            // onTaskFinished.
            selectTagIds = new ArrayList<>();
            mcApp.localDB.uiDeleteTags(mCheckTags, mTagardsList);
            for (ModTag tag : mCheckTags) {
                selectTagIds.add(tag.tagid);
                mAllTags.remove(tag);
            }
            for (ModTag one : mAllTags) {
                one.checked = 0;
            }
            mcApp.localDB.uiDeleteHistoryTag(selectTagIds);
            return null;
        }

        @Override
        protected void onTaskFinished(DataItemResult result) {
            // mkeywordSearch is cleared first so that emptying mSearchEdit does not make
            // InputWatcher rebind. The remaining tags or the empty view are then shown, both text
            // boxes and the selection are emptied, and delete.label.refresh is broadcast with the
            // deleted ids under oldtag.
            mkeywordSearch = false;
            if (mAllTags.size() > 0) {
                mLabelView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mSearchEmptyView.setVisibility(View.GONE);
                mLabelView.bindData(mAllTags);
            } else {
                mLabelView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mCheckTags.clear();
                mCheckLabel.removeAllViews();
            }
            mSearchEdit.setText("");
            mLabelName.setText(""); //底部标签编辑指引
            mCheckLabel.removeAllViews();
            mCheckTags.clear();

            mSearchEmptyView.setVisibility(View.GONE);
            changeBtn();
            resetColor();
            showTip();
            Intent intent = new Intent();
            intent.putStringArrayListExtra("oldtag", selectTagIds);
            intent.setAction("delete.label.refresh");
            sendBroadcast(intent);
        }
    }

    //修改标签的后台任务
    private class ModifyTask extends SilentTask {
        private ModTag newtag;

        /**
         * Holds the tag object that modify has already edited.
         */
        public ModifyTask(ModTag tag) {
            this.newtag = tag;
        }

        @Override
        protected DataItemResult doInBackground(String... params) {
            // Writes the edited tag to the local database.
            mcApp.localDB.updateTag(newtag);
            return null;
        }

        @Override
        protected void onTaskFinished(DataItemResult result) {
            // Refreshes the views much as a reset does. If a keyword search was active, emptying
            // mSearchEdit runs InputWatcher, which may rebind using the color filter still in
            // effect, because resetColor runs only afterwards.
            for (ModTag one : mAllTags) {
                one.checked = 0;
            }
            mAllTags.q_sort();
            mLabelView.bindData(mAllTags);
            mCheckLabel.removeAllViews();
            mLabelName.setText("");
            mSearchEdit.setText("");
            mSearchEmptyView.setVisibility(View.GONE);
            mCheckTags.clear();
            changeBtn();
            resetColor();
            showTip();
            // Broadcasts modify.label.refresh with the edited tag under newtag.
            Intent intent = new Intent();
            intent.putExtra("newtag", newtag);
            intent.setAction("modify.label.refresh");
            sendBroadcast(intent);
        }
    }

    /**
     * changeBtn sets this when three or more tags are selected and consumes it when the count
     * drops to two, which tells it to keep the typed merge name.
     */
    boolean flag = false;

}
