/*
 * Shows a card's checked tags and its first note in one block, with a split line and a bottom
 * spacer whose visibility depends on what is present. setCard stores the card and callback, then
 * calls refreshNotesLabelView. That method resets both counters and fills the tags and then the
 * note with bottom updates held back. It then runs setBottomView once, so the visibility rules see
 * both counts. The note sits in a SwipeLayout whose right view deletes it from the local database
 * and refreshes the block. Tapping the note or the block opens LabelSelectedActivity for the card.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.view.LabelSelectedActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTag;

import gao.arraylist.ArrayListSort;

import java.util.List;

public class RemarksLabelView extends LinearLayout
{
    private MCBaseActivity mActivity;
    private Context mContext = null;
    private LayoutInflater mInflater;
    private View mLayout = null;
    private ModCard mCard;
    private CardDetailLabelView mLabelView;
    public interface RemarkLabelViewCallBack
    {
         void toNoteActivity();
         void closeSpiltView(boolean show);
    }
    private RemarkLabelViewCallBack mCallBack;
    private View mView, mLabelBottomView = null;
    private ImageView mAddNotes;
    private RelativeLayout mNoteListView;
    /**
     * Either 0 or 1, telling whether a note row is shown, since at most one note is displayed.
     */
    private int mNoteData = 0;
    /**
     * Number of tags the label view reported showing. It is only raised in setLabelValue and reset
     * to 0 by refreshNotesLabelView.
     */
    private int mLabelData = 0;
    /**
     * Only what 2 is acted on: it deletes the ModNote stored under "note" in the message bundle,
     * refreshes, then hides the note list. The hide comes after the refresh, so it overrides
     * whatever the refresh decided. Every message also goes to super.handleMessage.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    Bundle bundle = msg.getData();
                    if (bundle != null)
                    {
                        ModNote note = (ModNote) bundle.getSerializable("note");
                        mActivity.mcApp.localDB.uiDeleteNote(note);
                        refreshNotesLabelView();
                        mNoteListView.setVisibility(GONE);
                    }
                    break;
            }

            super.handleMessage(msg);
        };
    };

    public RemarksLabelView(Context context)
    {
        super(context);
        mContext = context;
        mActivity = (MCBaseActivity) context;
        initView(context);
    }

    public RemarksLabelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mActivity = (MCBaseActivity) context;
        initView(context);
    }

    private void initView(Context context)
    {
        mInflater = LayoutInflater.from(context);
        mLayout = mInflater.inflate(R.layout.view_card_detail_remarklabel_ll, this, true);
        mLabelView = (CardDetailLabelView) findViewById(R.id.carddetail_remarklabel_labelview);
        mView = (View) findViewById(R.id.card_detail_remarklabel_info_split_line);
        mAddNotes = (ImageView) findViewById(R.id.card_detail_remarklabel_info_right_image);
        mLabelBottomView = (View) findViewById(R.id.carddetail_remarklabel_labelview_bottom_view);
        mNoteListView = (RelativeLayout) mLayout.findViewById(R.id.card_detail_remarklabel_notes_recycler_layout);
        // inflate with attachToRoot true returns the root, so mLayout is this view itself. A tap
        // anywhere in the block that has no listener of its own opens the tag picker for mCard.
        mLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //打开添加标签页面
                Intent intent = new Intent(mActivity, LabelSelectedActivity.class);
                intent.putExtra("card", mCard);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Returns the add-notes image; no listener is attached to it in this class.
     */
    public ImageView getmAddNotes()
    {
        return mAddNotes;
    }

    ;

    /**
     * The callback is stored before the refresh, so setBottomView can report to it on this first
     * pass.
     */
    public void setCard(ModCard card, RemarkLabelViewCallBack callBack)
    {
        mCallBack = callBack;
        mCard = card;
        refreshNotesLabelView();
    }

    /**
     * Only the null check uses the card argument; tags are read for mCard. mLabelData is not
     * cleared when no tag is shown, so callers rely on refreshNotesLabelView to reset it first.
     */
    public void setLabelValue(ModCard card, boolean isrefreshbottom)
    {
        mLabelView.setVisibility(View.GONE);
        if (card != null)
        {
            ArrayListSort<ModTag> tags = mActivity.mcApp.localDB.getCheckTags(mCard);
            int showtagsnum = mLabelView.setData(tags);
            if (showtagsnum > 0)
            {
                mLabelData = showtagsnum;
                mLabelView.setVisibility(View.VISIBLE);
            }
            if (isrefreshbottom)
            {
                setBottomView();
            }
        }
    }

    public void setNoteValue(ModCard card, boolean isrefreshbottom)
    {
        mNoteListView.setVisibility(View.GONE);
        mNoteData = 0;
        if (mCard != null)
        {
            final List<ModNote> notes = mActivity.mcApp.localDB.uiGetNotesOfCard(mCard);
            mNoteListView.removeAllViews();
            if (notes.size() > 0)
            {
                mNoteData = 1;
                // The loop runs once, so only the first note from uiGetNotesOfCard is shown. For
                // example, 4 notes give one row and mNoteData 1.
                for (int i = 0; i < 1; i++)
                {
                    final ModNote note = notes.get(i);
                    View maincontent = LayoutInflater.from(mActivity).inflate(R.layout.remarklabel_content_main, null);
                    SwipeLayout swipeLayout = (SwipeLayout) maincontent.findViewById(R.id.remarklabel_swipe);
                    swipeLayout.setOnContentClickListener(new SwipeLayout.OnContentClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            Intent intent = new Intent(mActivity, LabelSelectedActivity.class);
                            intent.putExtra("card", mCard);
                            intent.putExtra("note",note);
                            mActivity.startActivity(intent);
                        }
                    });

                    /** 处理左右滑动的布局 */
                    View right = LayoutInflater.from(mActivity).inflate(R.layout.remarklabel_right_swipe, null);
                    TextView view = (TextView) right.findViewById(R.id.tv_right);
                    // Deletion runs on a completed tap on the right view.
                    right.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mActivity.mcApp.localDB.uiDeleteNote(note);
                            // The list is hidden before refreshing, so setBottomView shows it
                            // again only if a note remains.
                            mNoteListView.setVisibility(GONE);
                            refreshNotesLabelView();
                        }
                    });

                    View child = LayoutInflater.from(mActivity).inflate(R.layout.card_detail_note_item_ll, null);
                    TextView noteTV = (TextView) child.findViewById(R.id.card_detail_note_item_content_tv);
                    if (TextUtils.isEmpty(note.note))
                    {
                        noteTV.setVisibility(GONE);
                    }
                    else
                    {
                        noteTV.setVisibility(VISIBLE);
                        noteTV.setText(note.note);
                    }
                    swipeLayout.setContentView(child);
                    swipeLayout.setRightView(right);
                    mNoteListView.addView(maincontent);
                }
                // After 100 ms a message with what 1 is sent. The handler's switch has no case for
                // it and passes it to super.handleMessage.
                mNoteListView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                       Message message =new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                }, 100);
                // The spacer is hidden when a note exists and shown when none does. When called
                // through refreshNotesLabelView, setBottomView afterwards sets it again by its own
                // rule.
                mLabelBottomView.setVisibility(View.GONE);
            }
            else
            {
                mLabelBottomView.setVisibility(View.VISIBLE);
                mNoteListView.setVisibility(View.GONE);
            }
            if (isrefreshbottom)
            {
                setBottomView();
            }
        }
        else
        {
            // With no card, the list and spacer stay hidden and mNoteData stays 0.
            mLabelBottomView.setVisibility(View.GONE);
        }
    }


    public void refreshNotesLabelView()
    {
        // Clearing and zeroing first makes the counts reflect only this pass. Passing false to
        // both setters defers the bottom update until both counts are known.
        mNoteListView.removeAllViews();
        mLabelBottomView.setVisibility(View.GONE);
        mLabelData = 0;
        mNoteData = 0;
        setLabelValue(mCard, false);
        setNoteValue(mCard, false);
        setBottomView();
    }

    private void setBottomView()
    {
        // The split line appears when there is at least one tag or note. The callback receives
        // whether it is shown.
        if (mLabelData + mNoteData > 0)
        {
            mView.setVisibility(View.VISIBLE);
            if (mCallBack != null)
            {
                mCallBack.closeSpiltView(true);
            }
        }
        else
        {
            mView.setVisibility(View.GONE);
            if (mCallBack != null)
            {
                mCallBack.closeSpiltView(false);
            }
        }
        // The spacer shows only for tags without a note. For example, 2 tags and no note show it,
        // while 2 tags and a note hide it.
        if (mLabelData > 0 && mNoteData == 0)
        {
            mLabelBottomView.setVisibility(View.VISIBLE);
        }
        else
        {
            mLabelBottomView.setVisibility(View.GONE);
        }
        // The note list is only shown here, never hidden; hiding is left to setNoteValue and the
        // delete paths.
        if (mNoteData > 0)
        {
            mNoteListView.setVisibility(View.VISIBLE);
        }
    }
}
