/*
 * Runs the card search screen, which switches between three pages in one layout: page one shows
 * search history and every tag (filterable by color), page two suggests matching tags while the
 * user types, and page three lists the matching cards with the selected tags across the top. Each
 * tag or typed keyword the user picks becomes a gray chip in a horizontal strip; the chips,
 * mSelectTagWithKeyList and mSelectTagWithKeyViewList grow and shrink together and are matched by
 * index. doSearch runs SearchCardsApi over cardsList, refills searchCardsList (the list the result
 * adapter holds) and stores the query as history. initData depends on the views found in
 * initViews, and broadcasts from other screens re-run the search and rebuild the tag views.
 */
package cn.meldetro.app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.search.adapter.AdapterSearchList;
import cn.meldetro.app.search.adapter.AdapterSearchTag;
import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.api.SearchCardsApi;
import cn.meldetro.ctrl.counts.CountsSetting;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModHistory;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.util.SearchContact;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.view.ColorSelectPopupWindow;
import cn.meldetro.framework.view.ColorSelectWidget;
import cn.meldetro.framework.view.TagView;
import cn.meldetro.module.util.AnimationUtil;
import cn.meldetro.module.util.KeyWordUtil;
import cn.meldetro.module.util.SoftKeyboardStateUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActivitySearch extends MCBaseActivity implements View.OnClickListener {
    /**
     * Request code for the card detail screen opened by gotoCardDetail; onActivityResult acts only
     * on results that carry this code.
     */
    public static final int REQUEST_CARD_DETAIL_EDIT = 20;
    /**
     * Chip labels longer than this are cut by formatString, e.g. "Marketing" becomes "Market...".
     */
    private static final int STR_MAX_CHAR_COUNT = 6;
    /**
     * Values of ModTag.tagcolor that returnColor and returnDrawable map to resources; anything
     * else, 0 included, is drawn gray.
     */
    private final int TAG_COLOR_GRAY = 1;
    private final int TAG_COLOR_RED = 2;
    private final int TAG_COLOR_GREEN = 3;
    private final int TAG_COLOR_ORANGE = 4;
    private final int TAG_COLOR_PURPLE = 5;
    /**
     * Filter value meaning "no color filter"; onClick and setNeedShowPage pass the same value as
     * the literal 100.
     */
    private final int TAG_ALL_COLOR = 100;
    /**
     * Page ids stored in mCurrentPage and mLastPage; setNeedShowPage shows the matching page and
     * hides the other two.
     */
    public final int SHOW_FIRST_PAGE = 1;
    public final int SHOW_SECOND_PAGE = 2;
    public final int SHOW_THIRD_PAGE = 3;
    private EditText search_et;
    /**
     * Every tag, shared by the page-one and page-three tag views; setOneTagBg finds a tag's child
     * view by its index here, so the views must be built in this list's order.
     */
    public List<ModelWithSelectTags> mAllTagList = new ArrayList<ModelWithSelectTags>();
    /**
     * Card pool that searches run over; loaded from the local database, then replaced wholesale
     * when SearchContact calls back.
     */
    private List<ModCard> cardsList;
    /**
     * Same list instance handed to AdapterSearchList, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<ModCard> searchCardsList = new ArrayList<ModCard>();
    /**
     * Tag suggestions for the typed text; its order matches the children of mThinkTagView, which
     * setThinkTagBg relies on.
     */
    private List<ModelWithSelectTags> resultKeyList;
    /**
     * Tags chosen for the search; history replay also adds keyword entries here through
     * setSelectSetting.
     */
    private List<ModelWithSelectTags> mSelectTagList = new ArrayList<ModelWithSelectTags>();
    /**
     * Keyword strings passed to SearchCardsApi.searchResult; removeScrollTextView drops a keyword
     * when its chip goes.
     */
    private List<String> mSelectKeyList = new ArrayList<String>();
    /**
     * Tags and keywords in chip order; keyword entries are the ones with an empty tagid.
     */
    private List<ModelWithSelectTags> mSelectTagWithKeyList = new ArrayList<ModelWithSelectTags>();
    /**
     * Tag view that produced each chip, at the same index as mSelectTagWithKeyList; entries may be
     * null.
     */
    private List<View> mSelectTagWithKeyViewList = new ArrayList<View>();
    private TagView mHistoryTagView;
    private TagView mAllTagView;
    private TagView mThinkTagView;
    private TagView mResultAllTags;
    private InputMethodManager mInput;
    private View mFirstPage;
    private View mSecondPage;
    private View mThirdPage;
    private TextView mSearchCondition;
    private ImageView clear_btn;
    /**
     * True while the search box holds non-blank text; it gates setConditionText and stops
     * mLastPage being overwritten mid-typing.
     */
    private boolean mTextChange;
    private LinearLayout mSelectTagLY;
    private HorizontalScrollView mSelectTagSV;
    /**
     * Upper bound in pixels for the chip strip's width, computed once in getMaxScrollWidth.
     */
    private int maxScrollWidth;
    /**
     * Chip padding (laid-out width minus text width), measured from the first chip that lays out;
     * -1 means not measured yet.
     */
    private int minTVWidth = -1;
    /**
     * The strip's own layout params object, mutated and reapplied whenever a chip is added or
     * removed.
     */
    private LinearLayout.LayoutParams scrollParams;
    private LinearLayout.LayoutParams params;
    /**
     * 23dp-high params used when adding tag items to the TagViews.
     */
    private ViewGroup.MarginLayoutParams lp;
    private TextView mCancelButton;
    private View mHistoryHeadLayout;
    private View mThirdHeadLayout;
    private View mHistoryLine;
    private int mAllTagsLength;
    /**
     * Page that was showing when typing began; afterTextChanged returns to it once the box is
     * emptied.
     */
    private int mLastPage;
    private String mFromPage;
    /**
     * Set when the screen is opened from "HistoryCardActivity" to pick a card; mCardId is that
     * source card and mAllId lists card ids that result taps ignore.
     */
    private boolean mFromRelate;
    private String mCardId;
    private String mAllId;
    private int mCurrentPage;
    private RecyclerView mHorizontalTagRV;
    private RecyclerView mSearchResultRV;
    private ImageView mSearchArrow;
    private View mSearchMatte;
    private LinearLayout mThirdAllTV;
    private AdapterSearchList adapterSearchList;
    private AdapterSearchTag adapterSearchTag;
    private View mNoSearchResult;
    private View mHasSearchResult;
    private LinearLayout mResultPopLL;
    private MaxHeightScrollView mScrollView;
    private TextView mColorTitle1;
    private ImageView mSearchView;
    private ColorSelectPopupWindow mColorSelectPop;
    private ColorSelectWidget widget;
    /**
     * Tells setOneTagBg whether the page-one view currently shows colorList rather than
     * mAllTagList.
     */
    private boolean nowColorTag;
    public SearchContact searchContact;
    /**
     * Last tapped result; the "label.refresh" broadcast reloads its tags.
     */
    private ModCard mSelectModCard;
    private UpdateReceiver mReceiver = new UpdateReceiver();
    /**
     * SearchContact delivers its cards here; the assignment replaces the pool used by every later
     * search.
     */
    private SearchContact.SearchsSysContactBack callBack = new SearchContact.SearchsSysContactBack() {
        @Override
        public void addContactToList(List<ModCard> cCards) {
            cardsList = cCards;
        }
    };
    private List<ModHistory> searchHistoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first because setKeyboardSetting looks up views in the inflated
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        setKeyboardSetting();
    }

    private void setKeyboardSetting() {
        keyboardHide(findViewById(android.R.id.content));
        // Shows the search box cursor only while the soft keyboard is open; the callbacks read
        // search_et, which initViews assigns.
        SoftKeyboardStateUtil softKeyboardStateHelper = new SoftKeyboardStateUtil(findViewById(R.id.search_layout));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateUtil.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                search_et.setCursorVisible(true);
            }

            @Override
            public void onSoftKeyboardClosed() {
                search_et.setCursorVisible(false);
            }

        });
    }

    @Override
    public void initViews() {
        mInput = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        search_et = (EditText) findViewById(R.id.search_et);
        mHistoryTagView = (TagView) findViewById(R.id.tag_view_history);
        mAllTagView = (TagView) findViewById(R.id.tag_view_all);
        mThinkTagView = (TagView) findViewById(R.id.tag_key_result);
        mResultAllTags = (TagView) findViewById(R.id.search_pop_tag);
        mSelectTagSV = (HorizontalScrollView) findViewById(R.id.search_scrollview);
        mSelectTagLY = (LinearLayout) findViewById(R.id.search_title_tag_layout);
        mCancelButton = (TextView) findViewById(R.id.search_cancel);
        clear_btn = (ImageView) findViewById(R.id.search_clear_btn);
        mFirstPage = findViewById(R.id.search_first_layout);
        mSecondPage = findViewById(R.id.search_second_layout);
        mThirdPage = findViewById(R.id.search_third_layout);
        mSearchCondition = (TextView) findViewById(R.id.search_second_text);
        mHistoryHeadLayout = findViewById(R.id.search_history_head_layout);
        mThirdHeadLayout = findViewById(R.id.search_third_head_layout);
        mHistoryLine = findViewById(R.id.search_history_line);
        mHorizontalTagRV = (RecyclerView) findViewById(R.id.horizontal_all_tag_list);
        mSearchResultRV = (RecyclerView) findViewById(R.id.search_result_list);
        mSearchArrow = (ImageView) findViewById(R.id.search_arrow);
        mSearchMatte = findViewById(R.id.home_matte);
        mThirdAllTV = (LinearLayout) findViewById(R.id.search_third_all_tag_text);
        TextView cancelButton = (TextView) findViewById(R.id.search_cancel);
        mNoSearchResult = findViewById(R.id.no_result);
        mHasSearchResult = findViewById(R.id.has_result);
        mResultPopLL = (LinearLayout) findViewById(R.id.search_pop_ll);
        mScrollView = (MaxHeightScrollView) findViewById(R.id.search_pop_sv);
        mColorTitle1 = (TextView) findViewById(R.id.search_by_color_text);
        mSearchView = (ImageView) findViewById(R.id.magnifier_icon);
        // The magnifier icon stays hidden on this screen.
        mSearchView.setVisibility(View.GONE);
        // Caps the pop-up tag panel at 280dp high so long tag lists scroll inside it.
        mScrollView.setMaxHeight(AppUtil.dip2px(this, 280));
        // All these clicks go to onClick, which switches on the view id.
        findViewById(R.id.search_history_clear).setOnClickListener(this);
        findViewById(R.id.search_second_all_layout).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clear_btn.setOnClickListener(this);
        mSearchArrow.setOnClickListener(this);
        mSearchMatte.setOnClickListener(this);
        mColorTitle1.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Order matters: searchContact must exist before getSearchList sets its callback,
        // getMaxScrollWidth must set scrollParams and params before any chip is added, mAllTagList
        // is loaded before the page-three panel reads it, and adapterSearchList must exist before
        // the relate branch below uses it.
        searchContact = new SearchContact();
        lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.dip2px(this, 23));
        getSearchList();
        getMaxScrollWidth();
        initAllTagsList();
        initResultAllTagList();
        initThirdHorizontalListView();
        initSearchResultListView();
        setNeedShowPage(SHOW_FIRST_PAGE);
        setTextChangeListener();
        mFromPage = this.getIntent().getStringExtra("frompage");
        mCardId = this.getIntent().getStringExtra("cardId");
        mAllId = this.getIntent().getStringExtra("allId");
        // Relate mode: the source card's name becomes a keyword chip and is searched at once;
        // isRelateCard true keeps this automatic query out of history.
        if (!TextUtils.isEmpty(mFromPage) && "HistoryCardActivity".equals(mFromPage)) {
            mFromRelate = true;
            ModCard modCard = mcApp.localDB.uiFindCardById(mCardId);
            String name = modCard.name;
            mSelectKeyList.add(name);
            addKeyTagView(name, true, mSelectTagWithKeyList);
            adapterSearchList.setmAllId(mAllId);
            doSearch(true, null, true);
        }
        // Registered last; onDestroy unregisters the same receiver.
        initFliter();
    }

    private void initFliter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("add.label.refresh.note");
        filter.addAction("label.refresh");
        filter.addAction("card.edit.finish");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Builds the page-three pop-up panel from mAllTagList: selected tags blue with white text,
     * others in their label color; a tap toggles the tag and runs search().
     */
    private void initResultAllTagList() {
        mResultAllTags.removeAllViews();
        if (mAllTagList.size() > 0) {
            for (int i = 0; i < mAllTagList.size(); i++) {
                final ModelWithSelectTags tag = mAllTagList.get(i);
                TextView view = (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.search_tag_item, null, false);
                if (tag.isSelect) {
                    setTagBackground(view, R.drawable.blues_button, R.color.white);
                } else
                    setTagBackground(view, returnDrawable(tag.tag.tagcolor), returnColor(tag.tag.tagcolor));
                view.setText(tag.tag.tagname);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tag.isSelect) {
                            setCancelSelectSetting((TextView) v, tag, SHOW_THIRD_PAGE, false);
                        } else
                            setSelectSetting((TextView) v, tag, SHOW_THIRD_PAGE);
                        search();
                    }
                });
                mResultAllTags.addView(view, lp);
            }
        }
    }

    /**
     * 筛选条件中，所有标签列表
     */
    private void initAllTagsList() {
        // Clears the color filter flag; the list is reloaded from uidata only when empty, so tags
        // prepended by the broadcast receiver survive.
        nowColorTag = false;
        if (mAllTagList == null || mAllTagList.size() == 0)
            mAllTagList = mcApp.uidata.getSearchTags();
        mAllTagView.removeAllViews();
        initAllTagView(mAllTagList, mAllTagView, SHOW_FIRST_PAGE);
    }

    /**
     * Working copy of the tags shown for the current color, cleared and refilled on each call;
     * setOneTagBg indexes it while nowColorTag is true.
     */
    List<ModelWithSelectTags> colorList = new ArrayList<ModelWithSelectTags>();

    /**
     * @param flag      标签颜色
     * @param tagView   被设置TagView
     * @param SHOW_PAGE 当前页面, from 1 to 3
     */
    private void updateAllTagsListByColor(int flag, TagView tagView, int SHOW_PAGE) {
        // With flag 100 every tag is shown; otherwise only tags whose tagcolor equals flag, e.g.
        // flag 2 keeps only red tags.
        colorList.clear();
        if (flag == TAG_ALL_COLOR) {
            colorList.addAll(mAllTagList);
            nowColorTag = false;
        } else {
            for (ModelWithSelectTags tag : mAllTagList) {
                // A tag with color 0 is rewritten to 1 in the shared model, so it appears under
                // the gray filter.
                if (tag.tag.tagcolor == 0) {
                    tag.tag.tagcolor = 1;
                }
                if (tag.tag.tagcolor == flag) {
                    colorList.add(tag);
                }
                nowColorTag = true;
            }
        }
        initAllTagView(colorList, tagView, SHOW_PAGE);
    }

    /**
     * Rebuilds tagView from list in list order; each item toggles its tag on tap, with the page
     * passed in, then runs search().
     */
    private void initAllTagView(List<ModelWithSelectTags> list, TagView tagView, int SHOW_PAGE) {
        tagView.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final ModelWithSelectTags tag = list.get(i);
            String name = tag.tag.tagname;
            TextView textView = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.search_tag_item, null, false);
            if (tag.isSelect) {
                setTagBackground(textView, R.drawable.blues_button, R.color.white);
            } else {
                setTagBackground(textView, returnDrawable(tag.tag.tagcolor), returnColor(tag.tag.tagcolor));
            }
            textView.setText(name);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tag.isSelect) {
                        setCancelSelectSetting((TextView) v, tag, SHOW_PAGE, false);
                    } else
                        setSelectSetting((TextView) v, tag, SHOW_PAGE);
                    search();
                }
            });
            tagView.addView(textView, lp);
        }
    }

    /**
     * Horizontal list of tags on page three; its items toggle the same way, and refreshTopList
     * redraws it after any selection change.
     */
    private void initThirdHorizontalListView() {
        adapterSearchTag = new AdapterSearchTag(this);
        mHorizontalTagRV.setAdapter(adapterSearchTag);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalTagRV.addItemDecoration(new SpaceItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.common_size_6)));
        mHorizontalTagRV.setLayoutManager(layoutManager);
        adapterSearchTag.setOnItemClickListener(new AdapterSearchTag.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ModelWithSelectTags modTag) {
                if (modTag.isSelect) {
                    setCancelSelectSetting((TextView) view, modTag, SHOW_THIRD_PAGE, false);
                } else
                    setSelectSetting((TextView) view, modTag, SHOW_THIRD_PAGE);
                search();
            }
        });
        // The page-three tag header is shown only when at least one tag exists.
        setResultAllTagListV();
    }

    private void setResultAllTagListV() {
        if (mAllTagList.size() > 0) {
            mThirdHeadLayout.setVisibility(View.VISIBLE);
        } else {
            mThirdHeadLayout.setVisibility(View.GONE);
        }
    }

    private void initSearchResultListView() {
        // The adapter shares searchCardsList, so doSearch only needs notifyDataSetChanged after
        // refilling it.
        adapterSearchList = new AdapterSearchList(searchCardsList, this);
        mSearchResultRV.setAdapter(adapterSearchList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchResultRV.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, 2, getResources().getColor(R.color.black_eeefef), AppUtil.dip2px(this, 18), AppUtil.dip2px(this, 18)));
        mSearchResultRV.setLayoutManager(layoutManager);
        adapterSearchList.setOnItemClickListener(new AdapterSearchList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ModCard modCard) {
                // Remembered so a later "label.refresh" broadcast can reload this card's tags.
                mSelectModCard = modCard;
                if (!TextUtils.isEmpty(mFromPage) && "HistoryCardActivity".equals(mFromPage)) {
                    // && binds tighter than ||: the card is returned when mAllId is empty, or when
                    // it is non-null and does not contain the card id; a card whose id appears
                    // inside mAllId is ignored.
                    if (mAllId != null && !mAllId.contains(modCard.cid) || TextUtils.isEmpty(mAllId)) {
                        Intent intent = new Intent();
                        intent.putExtra("card_id", modCard.cid);
                        hideInputWindow();
                        // Hands the chosen id back under "card_id" with result code 1; finish()
                        // does not stop this method, so the analytics event below still fires.
                        setResult(1, intent);
                        finish();
                        HashMap<String, String> map = new HashMap<String, String>();
                        if (mSelectTagList.size() > 0) {
                            map.put("contain_tag", "true");
                        } else
                            map.put("contain_tag", "false");
                        MobclickAgent.onEvent(ActivitySearch.this, CountsSetting.SEARCH_SUCCESS_FROM_HISTORYCARD, map);
                    }
                } else {
                    doSearchItemClick(modCard);
                }
            }
        });
    }

    /**
     * Splits the typed text into keys, asks SearchCardsApi.searchTag for matching tags among
     * mAllTagList and rebuilds mThinkTagView in that order; unselected suggestions show the
     * matched ranges highlighted.
     */
    private void setSecondPageTagView() {
        String[] unique_key = getEditStrings();
        // getEditStrings returns null when the box holds no words, and the suggestions are then
        // left untouched.
        if (unique_key != null) {
            if(resultKeyList != null)
                resultKeyList.clear();
            mThinkTagView.removeAllViews();
            resultKeyList = SearchCardsApi.searchTag(unique_key, mAllTagList);
            for (int i = 0; i < resultKeyList.size(); i++) {
                final ModelWithSelectTags tag = resultKeyList.get(i);
                TextView view = (TextView) LayoutInflater.from(this).inflate(
                        R.layout.search_tag_item, null, false);
                if (tag.isSelect) {
                    setThinkSelectSetting(tag, view);
                } else {
                    setThinkSpannableBg(tag, view);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tag.isSelect) {
                            setCancelSelectSetting((TextView) v, tag, SHOW_SECOND_PAGE, true);
                        } else {
                            // The text is cleared before the search so doSearch finds no typed
                            // keys and does not turn the partial input into a keyword chip;
                            // clearing also fires afterTextChanged.
                            search_et.setText("");
                            setSelectSetting((TextView) v, tag, SHOW_SECOND_PAGE);
                            doSearch(true, null, false);
                        }
                    }
                });
                mThinkTagView.addView(view, lp);
            }
        }
    }

    /**
     * Reloads history from the local database, shows it in reverse of the order uiGetHistorys
     * returns, and hides the history section when there is none.
     */
    private void initHistoryList() {
        if (searchHistoryList != null)
            searchHistoryList.clear();
        searchHistoryList = mcApp.localDB.uiGetHistorys();
        mHistoryTagView.removeAllViews();
        if (searchHistoryList.size() > 0) {
            Collections.reverse(searchHistoryList);
            for (int i = 0; i < searchHistoryList.size(); i++) {
                final ModHistory modHistory = searchHistoryList.get(i);
                // Backfills historyname_order on older records so the tap handler below can split
                // it.
                updateHistory(modHistory);
                TextView view = (TextView) LayoutInflater.from(this).inflate(
                        R.layout.search_tag_item, null, false);
                view.setText(modHistory.historyname);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaying a history entry first drops the current selection, then each
                        // space-separated token is matched by tagid against mAllTagList when it is
                        // a UUID, or else becomes a new keyword entry.
                        clearTagViewAllSellect();
                        String[] tagIds = KeyWordUtil.array_splite(modHistory.historyname_order, " ");
                        if (tagIds != null) {
                            for (String tagid : tagIds) {
                                ModelWithSelectTags selectTag = null;
                                if (KeyWordUtil.check_uuid(tagid)) {
                                    for (ModelWithSelectTags one : mAllTagList) {
                                        if (one.tag.tagid.equals(tagid)) {
                                            selectTag = one;
                                            break;
                                        }
                                    }
                                } else {
                                    mSelectKeyList.add(tagid);
                                    selectTag = addKeyTagView(tagid, false, null);
                                }
                                // A UUID token that matches no current tag stays null and is
                                // skipped; a matched tag or keyword is selected with no view,
                                // which still adds its chip and syncs the tag views.
                                if (selectTag != null)
                                    setSelectSetting(null, selectTag, mCurrentPage);
                            }
                        }
                        // keyNeedToTag false makes doSearch rebuild the history record from
                        // modHistory rather than from the typed keys.
                        doSearch(false, modHistory, false);
                    }
                });
                mHistoryTagView.addView(view, lp);
            }
            setHistoryVis(true);
        } else {
            setHistoryVis(false);
        }
    }

    private void clearTagViewAllSellect() {
        // Iterates a copy because setCancelSelectSetting removes each entry from
        // mSelectTagWithKeyList, which would break iteration over the original.
        List<ModelWithSelectTags> mSelectList = new ArrayList<ModelWithSelectTags>();
        mSelectList.addAll(mSelectTagWithKeyList);
        for (ModelWithSelectTags tag : mSelectList) {
            setCancelSelectSetting(null, tag, mCurrentPage, true);
        }
    }


    /**
     * @param view
     * @param one_tag
     * @param type         当前页面, from 1 to 3
     */
    public void setSelectSetting(TextView view, ModelWithSelectTags one_tag, int type) {
        // Marks the tag selected, appends it to both selection lists, restyles the tapped view if
        // one was passed, redraws the same tag in the other tag views, adds its chip and updates
        // the page-two condition text.
        if (one_tag != null) {
            one_tag.isSelect = true;
            mSelectTagList.add(one_tag);
            mSelectTagWithKeyList.add(one_tag);
            if (view != null)
                if (type == SHOW_SECOND_PAGE) {
                    setThinkSelectSetting(one_tag, view);
                } else {
                    setTagBackground(view, R.drawable.blues_button, R.color.white);
                }
            refreshTopList();
            setOneTagBg(mResultAllTags, one_tag);
            setOneTagBg(mAllTagView, one_tag);
            setThinkTagBg(mThinkTagView, one_tag);
            addViewToScroll(view, one_tag, type, true, true);
            setConditionText();
        }
    }

    public void setCancelSelectSetting(TextView view, ModelWithSelectTags one_tag, int type, boolean needRefresh) {
        if (one_tag != null) {
            // The chip is removed first because removeScrollTextView locates it by the tag's index
            // in mSelectTagWithKeyList before taking the tag out of that list.
            one_tag.isSelect = false;
            removeScrollTextView(one_tag);
            // The other tag views are redrawn only when a view was given or the caller asked for a
            // refresh.
            if (view != null || needRefresh) {
                if (view != null)
                    if (type == SHOW_SECOND_PAGE) {
                        setThinkSpannableBg(one_tag, view);
                    } else {
                        setTagBackground(view, returnDrawable(one_tag.tag.tagcolor), returnColor(one_tag.tag.tagcolor));
                    }
                setOneTagBg(mAllTagView, one_tag);
                refreshTopList();
                setOneTagBg(mResultAllTags, one_tag);
                setThinkTagBg(mThinkTagView, one_tag);
            }
            // With no chips left and a blank box, the screen falls back to page one and closes the
            // pop-up panel.
            if (mSelectTagWithKeyList.size() == 0 && TextUtils.isEmpty(search_et.getText().toString().trim())) {
                setNeedShowPage(SHOW_FIRST_PAGE);
                setSearchAllTagDissmiss();
            }
            setConditionText();
        }
    }


    /**
     * Finds the tag's child by its index in colorList or mAllTagList; ViewGroup.getChildAt returns
     * null for an index out of range, so keyword entries (index -1) and unlisted tags change
     * nothing.
     */
    public void setOneTagBg(TagView mAllTags, ModelWithSelectTags one_tag) {
        int position;
        if (nowColorTag) {
            position = colorList.indexOf(one_tag);
        } else
            position = mAllTagList.indexOf(one_tag);
        View needRemove = mAllTags.getChildAt(position);
        if (needRemove != null) {
            if (one_tag.isSelect) {
                setTagBackground((TextView) needRemove, R.drawable.blues_button, R.color.white);
            } else
                setTagBackground((TextView) needRemove, returnDrawable(one_tag.tag.tagcolor), returnColor(one_tag.tag.tagcolor));
        }
    }

    /**
     * Sets the trimmed name as plain text, which drops any match highlighting.
     */
    private void setThinkSelectSetting(ModelWithSelectTags tag, TextView view) {
        setTagBackground(view, R.drawable.blues_button, R.color.white);
        view.setText(tag.tag.tagname.trim());
    }

    /**
     * color is a color resource id, resolved through getResources() before use.
     */
    public void setTagBackground(TextView view, int backgroundRes, int color) {
        view.setTextColor(getResources().getColor(color));
        view.setBackgroundResource(backgroundRes);
    }

    public void refreshTopList() {
        adapterSearchTag.notifyDataSetChanged();
    }

    /**
     * Redraws the suggestion for one_tag if it is in resultKeyList and its index has a child in
     * mThinkTags.
     */
    public void setThinkTagBg(final TagView mThinkTags, final ModelWithSelectTags one_tag) {
        if (resultKeyList != null) {
            int position = resultKeyList.indexOf(one_tag);
            if (position >= 0 && position < mThinkTags.getChildCount()) {
                View needRemove = mThinkTags.getChildAt(position);
                if (one_tag.isSelect) {
                    setThinkSelectSetting(one_tag, (TextView) needRemove);
                } else {
                    setThinkSpannableBg(one_tag, (TextView) needRemove);
                }
            }
        }
    }

    /**
     * @param view
     * @param one_tag
     * @param type         当前页面, from 1 to 3
     * @param needRefresh
     * @param needAdd      是否将view加入已选视图列表
     */
    private void addViewToScroll(final TextView view, final ModelWithSelectTags one_tag,
                                 final int type, final boolean needRefresh, boolean needAdd) {
        // Adds a gray chip for the tag; its width is only known after layout, so the strip resize
        // runs in post(). Example: a first chip 120px wide with 80px of text sets minTVWidth to
        // 40; a later chip still 0px wide with 60px of text counts as 100px, so the strip grows by
        // 100px plus 6dp, capped at maxScrollWidth.
        final TextView textView = (TextView) LayoutInflater.from(this).inflate(
                R.layout.search_tag_gray_item, null, false);
        textView.setText(formatString(one_tag.tag.tagname));
        textView.post(new Runnable() {
            @Override
            public void run() {
                int textViewWidth = textView.getWidth();
                if (minTVWidth == -1) {
                    minTVWidth = textViewWidth - getTextViewLength(textView, "");
                }
                if (textViewWidth == 0) {
                    textViewWidth = minTVWidth + getTextViewLength(textView, "");
                }
                int nextWidth = scrollParams.width
                        + textViewWidth + AppUtil.dip2px(ActivitySearch.this, 6);
                if (nextWidth < maxScrollWidth) {
                    scrollParams.width = nextWidth;
                } else
                    scrollParams.width = maxScrollWidth;
                mSelectTagSV.setLayoutParams(scrollParams);
            }
        });
        // Tapping the chip deselects the tag with the view, page and refresh flag captured when
        // the chip was made, then searches again.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCancelSelectSetting(view, one_tag, type, needRefresh);
                search();
            }
        });
        // The source view is stored at the same index the tag has in mSelectTagWithKeyList, which
        // removeScrollTextView relies on.
        if (needAdd) {
            mSelectTagWithKeyViewList.add(view);
        }
        mSelectTagLY.addView(textView, params);
        // Scrolls the strip to its right end so the new chip is in view.
        scrollToBottom(mSelectTagSV, mSelectTagLY);
    }

    private void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();
        // Posted to run after the current work on the main thread; the offset is content width
        // minus visible width, floored at 0, e.g. content 900px in a 600px strip scrolls to 300.
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredWidth() - scroll.getWidth();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(offset, 0);
            }
        });
    }

    /**
     * Only on page two while typing: joins chip names and typed keys with "+", e.g. tags "A","B"
     * and key "x" give "A+B+x"; the trailing "+" is removed only when at least one key was
     * appended.
     */
    private void setConditionText() {
        if (mTextChange && mCurrentPage == SHOW_SECOND_PAGE) {
            StringBuilder in_condition = new StringBuilder();
            boolean needDelete = false;
            for (ModelWithSelectTags tag : mSelectTagWithKeyList) {
                in_condition.append(tag.tag.tagname);
                in_condition.append("+");
            }
            String[] key = getEditStrings();
            if (key != null)
                for (String s : key) {
                    needDelete = true;
                    in_condition.append(s);
                    in_condition.append("+");
                }
            if (needDelete) {
                in_condition.deleteCharAt(in_condition.length() - 1);
            }
            String condition = String.format(getResources().getString(R.string.search_second_all), in_condition.toString());
            SpannableStringBuilder cardNameStyle = new SpannableStringBuilder(condition);
            // The blue span starts at character 5 of the formatted string and covers as many
            // characters as the joined condition.
            cardNameStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_01a9f0)), 5, 5 + in_condition.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSearchCondition.setText(cardNameStyle);
        }
    }

    private void removeScrollTextView(ModelWithSelectTags one_tag) {
        // Sums every chip's measured width plus 6dp of margin, then subtracts the removed chip and
        // its margin; e.g. chips of 100, 80 and 90px with 6dp = 18px total 324, and removing the
        // 80px chip leaves 226.
        mAllTagsLength = 0;
        for (int i = 0; i < mSelectTagLY.getChildCount(); i++) {
            mAllTagsLength += mSelectTagLY.getChildAt(i).getMeasuredWidth() + AppUtil.dip2px(this, 6);
        }
        View needRemove = mSelectTagLY.getChildAt(mSelectTagWithKeyList.indexOf(one_tag));
        // Removes by index, so the view list must still line up with mSelectTagWithKeyList at this
        // point.
        mSelectTagWithKeyViewList.remove(mSelectTagWithKeyList.indexOf(one_tag));
        int nextWidth = mAllTagsLength - needRemove.getWidth() - AppUtil.dip2px(this, 6);
        if (nextWidth < maxScrollWidth) {
            scrollParams.width = nextWidth;
        } else
            scrollParams.width = maxScrollWidth;
        mSelectTagSV.setLayoutParams(scrollParams);
        mSelectTagLY.removeView(needRemove);
        // An empty tagid marks a keyword entry, so its text also leaves mSelectKeyList.
        if (TextUtils.isEmpty(one_tag.tag.tagid)) {
            mSelectKeyList.remove(one_tag.tag.tagname);
            if (mSelectTagList.contains(one_tag))
                mSelectTagList.remove(one_tag);
            mSelectTagWithKeyList.remove(one_tag);
        } else {
            mSelectTagList.remove(one_tag);
            mSelectTagWithKeyList.remove(one_tag);
        }
    }

    /**
     * Colors the suggestion by its tag color and paints each matched range from positionData blue;
     * a range that runs past the trimmed name sets the plain name instead.
     */
    private void setThinkSpannableBg(ModelWithSelectTags tag, TextView view) {
        String tagName = tag.tag.tagname.trim();
        view.setTextColor(getResources().getColor(returnColor(tag.tag.tagcolor)));
        view.setBackgroundResource(returnDrawable(tag.tag.tagcolor));
        if (tag.tag._search.positionData != null) {
            SearchCardsApi.PositionData[] positionData = tag.tag._search.positionData;
            SpannableStringBuilder cardNameStyle = new SpannableStringBuilder(tagName);
            for (SearchCardsApi.PositionData data : positionData) {
                if (data.begin <= tagName.length() && data.end <= tagName.length()) {
                    cardNameStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_01a9f0)), data.begin, data.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    view.setText(cardNameStyle);
                } else {
                    view.setText(tagName);
                }
            }
        }
    }

    /**
     * Maps a tag color to its text color resource; 1 to 5 pick gray, red, green, orange or purple,
     * anything else gray.
     */
    public int returnColor(int type) {
        int color;
        switch (type) {
            case TAG_COLOR_GRAY:
                color = R.color.gray_label_color;
                break;
            case TAG_COLOR_RED:
                color = R.color.red_label_color;
                break;
            case TAG_COLOR_GREEN:
                color = R.color.green_label_color;
                break;
            case TAG_COLOR_ORANGE:
                color = R.color.orange_label_color;
                break;
            case TAG_COLOR_PURPLE:
                color = R.color.purple_label_color;
                break;
            default:
                color = R.color.gray_label_color;
                break;
        }
        return color;
    }

    /**
     * Maps a tag color to its background drawable the same way as returnColor, gray for unknown
     * values.
     */
    public int returnDrawable(int type) {
        int drawable;
        switch (type) {
            case TAG_COLOR_GRAY:
                drawable = R.drawable.tip_hui;
                break;
            case TAG_COLOR_RED:
                drawable = R.drawable.tip_red;
                break;
            case TAG_COLOR_GREEN:
                drawable = R.drawable.tip_green;
                break;
            case TAG_COLOR_ORANGE:
                drawable = R.drawable.tip_orange;
                break;
            case TAG_COLOR_PURPLE:
                drawable = R.drawable.tip_zi;
                break;
            default:
                drawable = R.drawable.tip_hui;
                break;
        }
        return drawable;
    }

    /**
     * Rebuilds page-one and page-three tag views, the horizontal tag list and history after a
     * broadcast changes tags or cards.
     */
    private void resetAllTagList() {
        initAllTagsList();
        initResultAllTagList();
        refreshTopList();
        initHistoryList();
    }

    private void setTextChangeListener() {
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the page only at the start of a typing session, while mTextChange is
                // still false.
                if (!mTextChange)
                    mLastPage = mCurrentPage;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text moves to page two with fresh suggestions; e.g. typing "ab" on
                // page three with a chip sets mLastPage to 3, and deleting it all goes back to
                // page three.
                if (getKeyLength() > 0) {
                    mTextChange = true;
                    clear_btn.setVisibility(View.VISIBLE);
                    setNeedShowPage(SHOW_SECOND_PAGE);
                    setConditionText();
                    setSecondPageTagView();
                } else {
                    mTextChange = false;
                    clear_btn.setVisibility(View.GONE);
                    // Blank text with no chips returns to page one; with chips, page three if
                    // typing started there, or page one if typing started there and no search has
                    // run since.
                    if (mSelectTagWithKeyList.size() == 0 && getKeyLength() == 0) {
                        setNeedShowPage(SHOW_FIRST_PAGE);
                    } else {
                        if (mLastPage == SHOW_THIRD_PAGE) {
                            setNeedShowPage(SHOW_THIRD_PAGE);
                        }
                        if (mLastPage == SHOW_FIRST_PAGE && mNeedToFirst) {
                            setNeedShowPage(SHOW_FIRST_PAGE);
                        }
                    }
                }
            }
        });
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // The keyboard search action runs search() and consumes the event; other actions
                // return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_by_color_text:
                // The first tap creates the color pop-up and wires one callback per color, each
                // passing its filter value to onColorBtnSelect; later taps call showWindow.
                if (mColorSelectPop == null) {
                    mColorSelectPop = new ColorSelectPopupWindow(this);
                    widget = mColorSelectPop.getWidget();
                    mColorSelectPop.setType(0);
                    mColorSelectPop.setSelectEvent(new ColorSelectWidget.SelectEvent() {
                        @Override
                        public void selectNoLimitBtn(ImageView mSmallImage) {
                            onColorBtnSelect(mSmallImage, R.drawable.colour_icon, TAG_ALL_COLOR, true);
                        }

                        @Override
                        public void selectGrayBtn(ImageView mSmallImage) {
                            onColorBtnSelect(mSmallImage, R.drawable.colour_icon, TAG_COLOR_GRAY, false);
                        }

                        @Override
                        public void selectRedBtn(ImageView mSmallImage) {
                            onColorBtnSelect(mSmallImage, R.drawable.colour_icon, TAG_COLOR_RED, false);
                        }

                        @Override
                        public void selectGreenBtn(ImageView mSmallImage) {
                            onColorBtnSelect(mSmallImage, R.drawable.colour_icon, TAG_COLOR_GREEN, false);
                        }

                        @Override
                        public void selectOrangeBtn(ImageView mSmallImage) {
                            onColorBtnSelect(mSmallImage, R.drawable.colour_icon, TAG_COLOR_ORANGE, false);
                        }

                        @Override
                        public void selectPurpleBtn(ImageView mSmallImage) {
                            onColorBtnSelect(mSmallImage, R.drawable.colour_icon, TAG_COLOR_PURPLE, false);
                        }
                    });
                } else
                    mColorSelectPop.showWindow();
                break;
            case R.id.search_clear_btn:
                // Clearing the box fires afterTextChanged, which picks the page to show.
                search_et.setText("");
                break;
            case R.id.search_cancel:
                hideInputWindow();
                finish();
                break;
            case R.id.home_matte:
                setSearchAllTagDissmiss();
                break;
            case R.id.search_history_clear:
                // Clears the history views, database records and cached list, then recomputes the
                // page-one empty state.
                mHistoryTagView.removeAllViews();
                setHistoryVis(false);
                mcApp.localDB.uiClearHistory();
                searchHistoryList.clear();
                setFirstEmptyShow();
                break;
            case R.id.search_second_all_layout:
                search();
                break;
            case R.id.search_arrow:
                // Toggles the pop-up tag panel; opening rebuilds it with all colors (100 is
                // TAG_ALL_COLOR, 3 is SHOW_THIRD_PAGE), scrolls it to the top, fades it in over a
                // translucent matte, rotates the arrow and swaps the horizontal list for the "all
                // tags" header.
                if (resultAllTagHasShow) {
                    setSearchAllTagDissmiss();
                } else {
                    updateAllTagsListByColor(100, mResultAllTags, 3);
                    resultAllTagHasShow = true;
                    mScrollView.smoothScrollTo(0, 0);
                    mResultPopLL.clearAnimation();
                    mResultPopLL.setVisibility(View.VISIBLE);
                    mResultPopLL.setAnimation(AnimationUtil.fadeIn());
                    mSearchMatte.setBackgroundResource(R.color.home_translucence);
                    mSearchMatte.setVisibility(View.VISIBLE);
                    setArrawAnima(true);
                    setThirdHeadVB(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the color pop-up to its "all" choice if the pop-up has been created.
     */
    private void initFirstColorLayout() {
        if (widget != null) {
            widget.setSelectAll();
        }
    }

    /**
     * Marks the chosen color in the widget, sets the title icon, filters the page-one tags by flag
     * and closes the pop-up.
     */
    private void onColorBtnSelect(ImageView mSmallImage, int mDrawable, int flag,
                                  boolean isNoLimit) {
        widget.setSelectColorCheck(mSmallImage, isNoLimit);
        setTitleRightImage(mDrawable, mColorTitle1);
        updateAllTagsListByColor(flag, mAllTagView, 1);
        mColorSelectPop.dismiss();
    }

    private void setTitleRightImage(int draw, TextView mColorTitle) {
        // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
        // first.
        Drawable nav_right = getResources().getDrawable(draw);
        nav_right.setBounds(0, 0, nav_right.getMinimumWidth(),
                nav_right.getMinimumHeight());
        mColorTitle.setCompoundDrawables(null, null,
                nav_right, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * True while the page-three pop-up panel is open; the arrow click and search() check it.
     */
    private boolean resultAllTagHasShow = false;

    /**
     * Closes the panel and matte and redraws the horizontal tag list, since taps in the panel may
     * have changed selections; the header swap back runs 50 ms later.
     */
    private void setSearchAllTagDissmiss() {
        setArrawAnima(false);
        mSearchMatte.setVisibility(View.GONE);
        mResultPopLL.clearAnimation();
        mResultPopLL.setVisibility(View.GONE);
        mResultPopLL.setAnimation(AnimationUtil.fadeOut());
        resultAllTagHasShow = false;
        refreshTopList();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setThirdHeadVB(false);
            }
        }, 50);
    }

    private void search() {
        // doSearch reads the typed keys before the box is cleared; clearing then fires
        // afterTextChanged with blank text.
        doSearch(true, null, false);
        search_et.setText("");
        if (resultAllTagHasShow) {
            setSearchAllTagDissmiss();
        }
    }

    /**
     * Rotates the arrow with one of two animation resources, chosen by isUp.
     */
    public void setArrawAnima(boolean isUp) {
        Animation anim;
        if (isUp) {
            anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_right);
        } else {
            anim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_left);
        }
        mSearchArrow.startAnimation(anim);
    }

    /**
     * True whenever page one is shown and false after a search runs; afterTextChanged checks it
     * before returning to page one.
     */
    private boolean mNeedToFirst = true;
    private void doSearch(boolean keyNeedToTag, ModHistory modHistory, boolean isRelateCard) {
        String contain_tag = "false";
        String contain_key = "false";
        // Does nothing when there are no chips and the box is blank.
        if (mSelectTagWithKeyList.size() > 0 || getKeyLength() > 0) {
            mNeedToFirst = false;
            hideInputWindow();
            List<ModelWithSelectTags> mHistoryTagWithKeyList = new ArrayList<ModelWithSelectTags>();
            // Cleared in place because the adapter holds this same list.
            searchCardsList.clear();
            // Lets doSearchItemClick log one success event for the first result tapped after this
            // search.
            oneSearchOver = true;
            String[] keys = getEditStrings();
            // Tag-only case: no typed keys and no keyword chips, so only the selected tags are
            // searched.
            if (keys == null && mSelectKeyList.size() == 0) {
                mHistoryTagWithKeyList.addAll(mSelectTagWithKeyList);
                List<ModCard> result = SearchCardsApi.searchTags(mSelectTagList, cardsList, mcApp);
                rejcetPersonal(result);
                searchCardsList.addAll(result);
                contain_tag = "true";
            } else {
                contain_key = "true";
                if (keys != null) {
                    // Typed keys join mSelectKeyList before searchResult runs.
                    Collections.addAll(mSelectKeyList, keys);
                }
                // History replay: the record is rebuilt in its stored order, reusing selected tags
                // whose tagid matches a token and making chip-less keyword entries for the rest;
                // modHistory must be non-null here.
                if (!keyNeedToTag) {
                    String[] tagIds = KeyWordUtil.array_splite(modHistory.historyname_order, " ");
                    if (tagIds != null) {
                        for (String tagid : tagIds) {
                            boolean isKey = true;
                            for (ModelWithSelectTags one : mSelectTagWithKeyList) {
                                if (one.tag.tagid.equals(tagid)) {
                                    isKey = false;
                                    mHistoryTagWithKeyList.add(one);
                                    contain_tag = "true";
                                    break;
                                }
                            }
                            if (isKey)
                                addKeyTagView(tagid, false, mHistoryTagWithKeyList);
                        }
                    }
                    setSearchResult();
                } else {
                    if (keys != null) {
                        for (String key : keys) {
                            boolean needAdd = true;
                            for (ModelWithSelectTags modTag : mSelectTagWithKeyList) {
                                if (!TextUtils.isEmpty(modTag.tag.tagid)) {
                                    contain_tag = "true";
                                }
                                // A key that already has a keyword chip has that chip removed and
                                // added again at the end of the strip rather than duplicated.
                                if (modTag.tag.tagname.equals(key) && TextUtils.isEmpty(modTag.tag.tagid)) {
                                    removeScrollTextView(modTag);
                                    addKeyTagView(key, true, mSelectTagWithKeyList);
                                    needAdd = false;
                                    break;
                                }
                            }
                            // A lone empty key adds no chip; e.g. keys ["a"] add a chip while [""]
                            // does not.
                            if (needAdd && (keys.length > 1 || (keys.length == 1 && !TextUtils.isEmpty(keys[0])))) {
                                addKeyTagView(key, true, mSelectTagWithKeyList);
                            }
                        }
                    }
                    // History stores the chips in on-screen order.
                    mHistoryTagWithKeyList.addAll(mSelectTagWithKeyList);
                    setSearchResult();
                }
            }
            // Results always land on page three, with the "no result" view when nothing matched.
            setNeedShowPage(SHOW_THIRD_PAGE);
            setResultAllTagListV();
            if (searchCardsList.size() > 0) {
                adapterSearchList.notifyDataSetChanged();
                mSearchResultRV.scrollToPosition(0);
                setSearchResultVb(View.VISIBLE, View.GONE);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("contain_tag", contain_tag);
                map.put("contain_key", contain_key);
                if (mFromRelate) {
                    MobclickAgent.onEvent(this, CountsSetting.SEARCH_FROM_HISTORYCARD, map);
                } else {
                    MobclickAgent.onEvent(this, CountsSetting.SEARCH_FROM_HOME, map);
                }
            } else {
                setSearchResultVb(View.GONE, View.VISIBLE);
            }
            // Relate-mode searches started from initData are not saved to history.
            if (!isRelateCard)
                mcApp.localDB.uiAddHistory(mHistoryTagWithKeyList);
        }
    }

    private void updateHistory(ModHistory modHistory) {
        // Records without historyname_order get historyname copied into it and are written back,
        // so replay can split it on spaces.
        if (TextUtils.isEmpty(modHistory.historyname_order)) {
            modHistory.historyname_order = modHistory.historyname;
            mcApp.localDB.uilocalputOne(modHistory);
        }
    }

    private void setSearchResult() {
        // Searches by keywords and tags together; the relate flag is passed through to
        // SearchCardsApi.
        List<ModCard> result = SearchCardsApi.searchResult(mSelectKeyList, mSelectTagList, cardsList, mFromRelate, mcApp);
        rejcetPersonal(result);
        searchCardsList.addAll(result);
    }

    private void rejcetPersonal(List<ModCard> result) {
        // In relate mode removes the source card from the results, returning right after the
        // removal so the for-each loop never continues over the changed list.
        if (mFromRelate) {
            for (ModCard card : result) {
                if (card.cid.equals(mCardId)) {
                    result.remove(card);
                    return;
                }
            }
        }
    }

    private ModelWithSelectTags addKeyTagView(String builder, boolean needToScroll, List<ModelWithSelectTags> list) {
        // Keyword entries are ModelWithSelectTags holding only a tagname, so their tagid stays
        // empty, which is how other methods tell them from real tags.
        ModelWithSelectTags modelWithSelectTags = new ModelWithSelectTags();
        ModTag modTag = new ModTag();
        modTag.tagname = builder;
        modelWithSelectTags.tag = modTag;
        // With needToScroll the chip is added for the current page with no source view, before the
        // entry joins list, keeping both at the same index.
        if (needToScroll)
            addViewToScroll(null, modelWithSelectTags, mCurrentPage, false, true);
        if (list != null) {
            list.add(modelWithSelectTags);
        }
        return modelWithSelectTags;
    }

    private boolean oneSearchOver = false;

    private void doSearchItemClick(ModCard modCard) {
        // Logs one success event per search, noting whether tags were part of it, then resets the
        // flag.
        if (oneSearchOver) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (mSelectTagList.size() > 0) {
                map.put("contain_tag", "true");
            } else
                map.put("contain_tag", "false");
            MobclickAgent.onEvent(this, CountsSetting.SEARCH_SUCCESS_FROM_HOME, map);
            oneSearchOver = false;
        }
        // Routes by card state: 2 and 5 open the processing screen, 6 the contact, 3 the detail
        // screen; other states do nothing.
        switch (mcApp.uidata.getCardState(modCard)) {
            case 2:
                showProcessing(this, modCard);
                break;
            case 6:
                ContactApi.gotoContact(ActivitySearch.this, modCard);
                break;
            case 3:
                gotoCardDetail(modCard);
                break;
            case 5:
                showProcessing(this, modCard);
                break;
        }
    }

    public static void showProcessing(Context context, ModCard modCard) {
        // Passes the card id under "CID".
        Intent intent = new Intent(context, ActivityCardProcessing.class);
        intent.putExtra("CID", modCard.cid);
        context.startActivity(intent);
    }

    private void gotoCardDetail(ModCard modCard) {
        Intent intent = new Intent(this, ActivityCardDetail.class);
        intent.putExtra("CID", modCard.cid);
        // Opened for a result so onActivityResult can refresh the list after an edit.
        startActivityForResult(intent, REQUEST_CARD_DETAIL_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with data removes the card whose id comes back as "card_id" from the pool and
        // searches again; result code 1024 only redraws the list.
        if (requestCode == REQUEST_CARD_DETAIL_EDIT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String id = data.getExtras().getString("card_id");
                    cardsList.remove(mcApp.localDB.uiFindCardById(id));
                    doSearch(true, null, false);
                }
            } else if (resultCode == 1024) {
                adapterSearchList.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initFliter.
        unregisterReceiver(mReceiver);
    }

    private void getSearchList() {
        // Local cards are searchable at once; SearchContact's callback may later replace the list.
        cardsList = mcApp.localDB.uiGetCards(2, null);
        searchContact.setBack(callBack);
        searchContact.addContact(mcApp);
    }

    @SuppressWarnings("deprecation")
    private void getMaxScrollWidth() {
        WindowManager wm = this.getWindowManager();
        EditText mSearch = (EditText) findViewById(R.id.search_et);
        int measureText = (int) mSearch.getPaint().measureText(getResources().getString(R.string.search_title));
        int windowWidth = wm.getDefaultDisplay().getWidth();
        // Strip width budget = screen width − cancel text − title text − 54dp − 30px; e.g. 1080 −
        // 84 − 300 − 162 (54dp at 3x) − 30 = 504px.
        maxScrollWidth = windowWidth - getTextViewLength(mCancelButton, "") - measureText - AppUtil.dip2px(ActivitySearch.this, 54) - 30;
        // Keeps the strip's live params object, so later width changes edit it directly.
        scrollParams = (LinearLayout.LayoutParams) mSelectTagSV.getLayoutParams();
        // Chip params: 23dp high with 3dp margins on each side.
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.dip2px(this, 23));
        params.setMargins(AppUtil.dip2px(this, 3), 0, AppUtil.dip2px(this, 3), 0);
    }

    private int getKeyLength() {
        // Length after trimming, so whitespace-only input counts as empty.
        return search_et.getText().toString().trim().length();
    }

    private String[] getEditStrings() {
        // Trims, strips leading spaces, collapses runs of spaces and splits on a single space;
        // when there is more than one word the array goes through KeyWordUtil.array_unique, and a
        // null split stays null.
        String[] key = KeyWordUtil.array_splite(KeyWordUtil.replaceMoreSpace(KeyWordUtil.deleteFrontSpace(search_et.getText().toString().trim())), " ");
        return key != null ? key.length > 1 ? KeyWordUtil.array_unique(key) : key : null;
    }

    private String formatString(String stringToFormat) {
        // Keeps the first six characters plus "..." for longer names.
        return stringToFormat.length() > STR_MAX_CHAR_COUNT ? stringToFormat.substring(0, STR_MAX_CHAR_COUNT) + "..." : stringToFormat;
    }

    public int getTextViewLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        int textLength;
        // An empty text argument means the view's own text is measured; the width is cut to whole
        // pixels.
        if (TextUtils.isEmpty(text)) {
            textLength = (int) paint.measureText(textView.getText().toString());
        } else
            textLength = (int) paint.measureText(text);
        return textLength;
    }

    public void setThirdHeadVB(boolean tVNeed) {
        // True shows the "all tags" label in place of the horizontal tag list on page three.
        if (tVNeed) {
            mThirdAllTV.setVisibility(View.VISIBLE);
            mHorizontalTagRV.setVisibility(View.GONE);
        } else {
            mThirdAllTV.setVisibility(View.GONE);
            mHorizontalTagRV.setVisibility(View.VISIBLE);
        }
    }

    public void setNeedShowPage(int type) {
        switch (type) {
            // Page one resets the color pop-up and the tag filter to all colors and sets
            // mNeedToFirst; page three stops the arrow and panel animations and rebuilds the panel
            // with all colors.
            case SHOW_FIRST_PAGE:
                // 初始化颜色选择表
                initFirstColorLayout();
                // 初始化页面一所有标签
                updateAllTagsListByColor(TAG_ALL_COLOR, mAllTagView, 1);
                setNeedShowPage(type, mFirstPage, mSecondPage, mThirdPage);
                mNeedToFirst = true;
                break;
            case SHOW_SECOND_PAGE:
                setNeedShowPage(type, mSecondPage, mFirstPage, mThirdPage);
                break;
            case SHOW_THIRD_PAGE:
                mSearchArrow.clearAnimation();
                mResultPopLL.clearAnimation();
                updateAllTagsListByColor(100, mResultAllTags, 3);
                setNeedShowPage(type, mThirdPage, mSecondPage, mFirstPage);
                break;
            default:
                break;
        }
    }

    private void setNeedShowPage(int type, View needVisible, View needGone1, View needGone2) {
        needVisible.setVisibility(View.VISIBLE);
        needGone1.setVisibility(View.GONE);
        needGone2.setVisibility(View.GONE);
        // mCurrentPage is set before page one reloads history, because the history tap handlers
        // use it.
        mCurrentPage = type;
        if (type == SHOW_FIRST_PAGE) {
            // setFirstEmptyShow reads searchHistoryList, which initHistoryList fills just before.
            initHistoryList();
            setFirstEmptyShow();
        }

    }

    private void setHistoryVis(boolean needVis) {
        if (needVis) {
            mHistoryHeadLayout.setVisibility(View.VISIBLE);
            mHistoryLine.setVisibility(View.VISIBLE);
            mHistoryTagView.setVisibility(View.VISIBLE);
        } else {
            mHistoryHeadLayout.setVisibility(View.GONE);
            mHistoryLine.setVisibility(View.GONE);
            mHistoryTagView.setVisibility(View.GONE);
        }
    }

    private void hideInputWindow() {
        if (search_et == null)
            mInput = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and some view has focus, using
        // that view's window token.
        if (mInput.isActive() && getCurrentFocus() != null) {
            mInput.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows either the result list or the "no result" view, per the visibility values passed.
     */
    private void setSearchResultVb(int resultVb, int noResultVb) {
        mHasSearchResult.setVisibility(resultVb);
        mNoSearchResult.setVisibility(noResultVb);
    }

    private void setFirstEmptyShow() {
        View has_result = findViewById(R.id.first_has_result);
        View no_result = findViewById(R.id.first_no_result);
        View all_tag_text = findViewById(R.id.first_all_tag_text);
        View all_tag_line = findViewById(R.id.first_all_tag_line);
        // With no tags and no history only the empty view shows; otherwise the content shows, with
        // the all-tags header hidden when there are no tags.
        if (mAllTagList.size() == 0 && searchHistoryList.size() == 0) {
            setFESResult(has_result, no_result);
        } else {
            setFESResult(no_result, has_result);
            no_result.setVisibility(View.GONE);
            has_result.setVisibility(View.VISIBLE);
            if (mAllTagList.size() == 0) {
                setFESAll(all_tag_text, all_tag_line, View.GONE);
            } else
                setFESAll(all_tag_text, all_tag_line, View.VISIBLE);
        }
    }

    private void setFESResult(View toHide, View toShow) {
        toHide.setVisibility(View.GONE);
        toShow.setVisibility(View.VISIBLE);
    }

    private void setFESAll(View all_tag_text, View all_tag_line, int gv) {
        all_tag_text.setVisibility(gv);
        all_tag_line.setVisibility(gv);
    }

    /**
     * Keeps the screen in step with tag and card edits made elsewhere; after handling any action
     * it rebuilds the tag views and history.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "add.label.refresh.note":
                    Bundle bundle = intent.getExtras();
                    ArrayList<ModTag> mAddTags = (ArrayList<ModTag>) bundle.getSerializable("newTags");
                    if (mAddTags != null) {
                        for (ModTag tag : mAddTags) {
                            ModelWithSelectTags modelTag = new ModelWithSelectTags();
                            modelTag.tag = tag;
                            // Each new tag goes to index 0, so tags [A, B] end up as B, A ahead of
                            // the existing ones.
                            mAllTagList.add(0, modelTag);
                        }
                    }
                    break;
                case "label.refresh":
                    if (mSelectModCard != null) {
                        // Reloads the tapped card's tags from the database and puts the card back
                        // at its place in the pool before searching again.
                        mSelectModCard._search.modTags = mcApp.localDB.uiGetCardTags(mSelectModCard);
                        int index = cardsList.indexOf(mSelectModCard);
                        if (index >= 0)
                            cardsList.set(index, mSelectModCard);
                    }
                    doSearch(true, null, false);
                    break;
                case "card.edit.finish":
                    doSearch(true, null, false);
                    break;
            }
            resetAllTagList();
        }
    }
}
