/*
 * Drives the label edit screen: loads the tags and member cards to show, tracks the chosen tag
 * color, and saves as an add, edit or merge according to the action string given at construction.
 * getMember collects tags and cid-deduplicated cards in a task, shows them, and for an edit
 * preselects the tag's color. Add and edit check the name and the network, upload the tag with its
 * tag-card records, and write them locally only after a zero result. Merge asks the server first,
 * then replaces the old tags locally with a new one. Every failure posts a message with what 0 and
 * the text in obj to the activity handler, and every success broadcasts label.refresh and finishes
 * the activity.
 */
package cn.meldetro.app.label.presenter;

import android.content.Intent;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.view.EditLabelActivity;
import cn.meldetro.app.label.view.EditLabelColorView;
import cn.meldetro.app.label.view.EditLabelView;
import cn.meldetro.app.label.view.LabelManageActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.db.LocalApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.ctrl.models.ReTagCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.module.util.UuidUtil;

import gao.arraylist.ArrayListSort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditLabelImpl implements EditLabelPresenter {
    private EditLabelView view;
    private EditLabelColorView colorView;
    private EditLabelActivity mActivity;
    /**
     * The color codes 1 to 5 are stored as tagcolor and sent to the server; selectView maps a code
     * back to its view.
     */
    private final int TAG_COLOR_GRAY = 1;
    private final int TAG_COLOR_RED = 2;
    private final int TAG_COLOR_GREEN = 3;
    private final int TAG_COLOR_ORANGE = 4;
    private final int TAG_COLOR_PURPLE = 5;
    /**
     * mCheckColor follows the user's pick. mLocalColor holds the color loaded for an edited tag
     * and stays gray otherwise, so comparing the two shows whether the color changed.
     */
    private int mCheckColor = TAG_COLOR_GRAY;
    private int mLocalColor = TAG_COLOR_GRAY;
    private String mAction;

    public EditLabelImpl(EditLabelActivity activity, EditLabelView view, EditLabelColorView colorView, String action) {
        mActivity = activity;
        this.view = view;
        this.colorView = colorView;
        this.mAction = action;
    }

    @Override
    public void getMember(Serializable model) {
        MemberTask task = new MemberTask(model);
        task.execute();
    }

    @Override
    public void save(String tagName, int color, List<ModTag> tags, List<ModCard> members) {
        if ("edit".equals(mAction)) {
            ModTag tag = tags.get(0);
            modifyTag(tagName, tag, color, members);
        } else if ("add".equals(mAction)) {
            ModTag tag = mActivity.mcApp.localDB.createNewInitLable(tagName, UuidUtil.getUUID(), color, 0);
            tag.updatetime = mActivity.mcApp.netTime.getNetTime();
            newTag(tag, members);
        } else if ("merge".equals(mAction)) {
            mergeTag(tagName, color, tags);
        }
    }

    /**
     * Gray is a TextView and the other colors are ImageViews, so callers pass null for whichever
     * one does not apply.
     */
    private void onClickColor(TextView text, ImageView image, int color) {
        colorView.setColorCheck(text, image);
        mCheckColor = color;
    }

    @Override
    public String getTagName(List<ModTag> tags) {
        StringBuffer tagName = new StringBuffer();
        // A name is returned only for exactly one tag. A null list, an empty list or several tags
        // (as in a merge) give an empty string.
        if (tags != null && tags.size() == 1) {
            ModTag tag = tags.get(0);
            tagName.append(tag.tagname);
        }
        return tagName.toString();
    }

    @Override
    public int getLocalColor() {
        return mLocalColor;
    }

    @Override
    public int getColor() {
        return mCheckColor;
    }

    @Override
    public void colorFilter() {
        // Each button passes its own color code, and gray passes its TextView instead of an
        // ImageView.
        colorView.setClickListener(new ColorListener() {
            @Override
            public void selectGrayBtn(TextView view) {
                onClickColor(view, null, TAG_COLOR_GRAY);
            }

            @Override
            public void selectRedBtn(ImageView view) {
                onClickColor(null, view, TAG_COLOR_RED);
            }

            @Override
            public void selectGreenBtn(ImageView view) {
                onClickColor(null, view, TAG_COLOR_GREEN);
            }

            @Override
            public void selectOrangeBtn(ImageView view) {
                onClickColor(null, view, TAG_COLOR_ORANGE);
            }

            @Override
            public void selectPurpleBtn(ImageView view) {
                onClickColor(null, view, TAG_COLOR_PURPLE);
            }
        });
    }

    private void selectView(int color) {
        TextView text = null;
        ImageView image = null;
        // An unknown code leaves both views null but still records the code.
        switch (color) {
            case TAG_COLOR_GRAY:
                text = colorView.mColorGrayIV;
                break;
            case TAG_COLOR_RED:
                image = colorView.mColorRedIV;
                break;
            case TAG_COLOR_GREEN:
                image = colorView.mColorGreenIV;
                break;
            case TAG_COLOR_ORANGE:
                image = colorView.mColorOrangeIV;
                break;
            case TAG_COLOR_PURPLE:
                image = colorView.mColorPurpleIV;
                break;
        }
        onClickColor(text, image, color);
        mCheckColor = color;
    }

    private void newTag(final ModTag tag, final List<ModCard> members) {
        Message msg = new Message();
        msg.what = 0;
        // The name check runs before the network check, and the method returns after posting the
        // first failure.
        if (mActivity.mcApp.localDB.uiCheckTagName(tag.tagname)) {
            msg.obj = mActivity.getResources().getString(R.string.label_name_is_exist);
            mActivity.mHandler.sendMessage(msg);
            return;
        }
        if (!UsefulApi.isNetAvailable(mActivity.mcApp)) {
            msg.obj = mActivity.getResources().getString(R.string.no_network);
            mActivity.mHandler.sendMessage(msg);
            return;
        }

        ModTag[] tags = new ModTag[]{tag};
        // Builds the records that link the members to the new tag; they go up in one request
        // together with the tag.
        ArrayListSort<ModTagcard> ModTagcards = mActivity.mcApp.localDB.uiNewTagcard(members, tag);
        int size = ModTagcards.size();
        ModTagcard[] tagcards = ModTagcards.toArray(new ModTagcard[size]);
        requestHttp(tags, tagcards);
    }

    private void modifyTag(String tagName, final ModTag tag, final int color, final List<ModCard> members) {
        Message msg = new Message();
        msg.what = 0;
        // The uniqueness check is skipped when the name is unchanged, so a tag is not rejected for
        // clashing with itself. For example, renaming Work to Work passes, while renaming it to an
        // existing Home fails.
        if (!tagName.equals(tag.tagname) && mActivity.mcApp.localDB.uiCheckTagName(tagName)) {
            msg.obj = mActivity.getResources().getString(R.string.label_name_is_exist);
            mActivity.mHandler.sendMessage(msg);
            return;
        }
        if (!UsefulApi.isNetAvailable(mActivity.mcApp)) {
            msg.obj = mActivity.getResources().getString(R.string.no_network);
            mActivity.mHandler.sendMessage(msg);
            return;
        }
        modify(tagName, tag, color, members);
    }

    private void modify(final String tagName, final ModTag tag, final int tagcolor,
                        List<ModCard> members) {
        // The passed tag is changed in place before the upload, so the caller's object holds the
        // new name, time and color even if the upload fails.
        tag.tagname = tagName;
        tag.updatetime = mActivity.mcApp.netTime.getNetTime();
        tag.tagcolor = tagcolor;
        ModTag[] tags = new ModTag[]{tag};
        ArrayListSort<ModTagcard> allTagcards = new ArrayListSort<>(0);
        // Records come from uniformNewTagcard-style lookup in uiNewTagcard; a null or empty result
        // adds nothing.
        ArrayListSort<ModTagcard> modTagcards = mActivity.mcApp.localDB.uiNewTagcard(members, tag);
        if (modTagcards != null && modTagcards.size() > 0) {
            allTagcards.addAll(modTagcards);
        }
        for (ModCard card : members) {
            // Each member with operation 2 gets an extra record for this tag with operation 2, the
            // same code the merge path sets on the records it deletes.
            if (card.operation == 2) {
                ModTagcard tagcard = new ModTagcard();
                tagcard.tagid = tag.tagid;
                tagcard.cid = card.cid;
                tagcard.operation = 2;
                allTagcards.add(tagcard);
            }
        }
        int size = allTagcards.size();
        ModTagcard[] tagcards = allTagcards.toArray(new ModTagcard[size]);
        requestHttp(tags, tagcards);
    }

    private void mergeTag(String tagName, final int color, final List<ModTag> tags) {
        // A clash counts only when the new name is not one of the merged tags' own names, so
        // merging A and B into A is allowed. Unlike add and edit, no network check runs here.
        if (!checkExist(tagName, tags) && mActivity.mcApp.localDB.uiCheckTagName(tagName)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = mActivity.getResources().getString(R.string.label_name_is_exist);
            mActivity.mHandler.sendMessage(msg);
            return;
        }
        final String[] oldtagid = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            ModTag tag = tags.get(i);
            oldtagid[i] = tag.tagid;
        }
        // The card ids under the old tags are gathered before the request, so the server and the
        // later local re-linking use the same set.
        final String[] carduuid = mActivity.mcApp.localDB.getCidByTag(oldtagid);
        // The new tag id is generated here, sent to the server, and reused for the local tag.
        final String tagid = UuidUtil.getUUID();
        mActivity.mcApp.httpUtil.mergeTag(tagName, tagid, color, oldtagid, carduuid,
                new SameExecute.HttpBack<ReTagCard>() {

                    @Override
                    public void onHttpBack(ReTagCard rt, int code, String info) {
                        if (rt != null && rt.result == 0) {
                            // Local writes use the server's update time rather than network time.
                            Long updateTime = rt.updateTime;
                            ModTag[] oldtags = new ModTag[tags.size()];
                            oldtags = tags.toArray(oldtags);
                            ArrayList<ModTagcard> mTagardsList = mActivity.mcApp.localDB.getDeleteTagCards(oldtags);
                            ModTagcard[] oldTagcards = new ModTagcard[mTagardsList.size()];
                            oldTagcards = mTagardsList.toArray(oldTagcards);
                            // oldtags and oldTagcards hold the same objects as tags and
                            // mTagardsList, so these updates are what uiDeleteTags receives.
                            for (ModTag tag : oldtags)
                            {
                                tag.operation = 2;
                                tag.updatetime = updateTime;
                            }
                            for (ModTagcard modTagcard : oldTagcards)
                            {
                                modTagcard.operation = 2;
                                modTagcard.updatetime = updateTime;
                            }
                            ArrayListSort<ModTag> oldtags2 = new ArrayListSort<>(1);
                            oldtags2.addAll(tags);
                            mActivity.mcApp.localDB.uiDeleteTags(oldtags2, mTagardsList);
                            // The new tag is saved with the id, name and color sent to the server.
                            // The cards are then attached to it, and history is moved from the old
                            // ids to the new one.
                            ModTag newtag = mActivity.mcApp.localDB.createNewInitLable(tagName, tagid, color, 0);
                            newtag.updatetime = updateTime;
                            mActivity.mcApp.localDB.safePutOne_without_sync(newtag);
                            mActivity.mcApp.localDB.uiAddTagcard(carduuid, newtag);
                            mActivity.mcApp.localDB.uiMergeHistoryTag(oldtagid, tagid);
                            Intent intent = new Intent();
                            intent.setAction("label.refresh");
                            mActivity.sendBroadcast(intent);
                            Intent newIntent = new Intent(mActivity, LabelManageActivity.class);
                            // CLEAR_TOP returns to an existing LabelManageActivity and drops the
                            // screens above it.
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(newIntent);
                            mActivity.finish();
                        } else {
                            // Uses the server's errinfo when a response exists, otherwise a
                            // fallback string.
                            String errinfo = rt != null ? rt.errinfo : mActivity.getResources().getString(R.string.label_merge_fail_tips);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = errinfo;
                            mActivity.mHandler.sendMessage(msg);
                        }

                    }
                });
    }

    /**
     * Exact, case-sensitive comparison of tag names.
     */
    private boolean checkExist(String newtag, List<ModTag> tags) {
        boolean exist = false;
        for (ModTag tag : tags) {
            if (tag.tagname.equals(newtag)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    private void requestHttp(final ModTag[] tags, final ModTagcard[] tagcards) {
        // Only tags and tag-card records are uploaded; the other two payload slots are null.
        mActivity.mcApp.httpUtil.requestHttp(null, tags, tagcards, null, new SameExecute.HttpBack<RtBase>() {

            @Override
            public void onHttpBack(RtBase rt, int code, String info) {
                if (rt != null && rt.result == 0) {
                    onSuccess(tags, tagcards);
                } else {
                    String errinfo = rt != null ? rt.errinfo : mActivity.getResources().getString(R.string.label_upload_fail_tips);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = errinfo;
                    mActivity.mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reached only from the add and edit paths, since merge writes locally in its own callback, so
     * tags[0] is the single uploaded tag. The pinyin step runs before the local save.
     */
    private void onSuccess(final ModTag[] tags, final ModTagcard[] tagcards) {
        if (mAction.equals("edit") || mAction.equals("add")) {
            ModTag tag = tags[0];
            LocalApi.tag_pinyin(tag, mActivity.mcApp.pinyin);
            mActivity.mcApp.localDB.safePutOne_without_sync(tag);
        }
        mActivity.mcApp.localDB.uiUpdateTagcard(tagcards);
        Intent intent = new Intent();
        intent.setAction("label.refresh");
        mActivity.sendBroadcast(intent);
        mActivity.finish();
    }

    /**
     * doInBackground fills the tag and card lists, and onTaskFinished hands them to the view.
     */
    private class MemberTask extends SilentTask {
        private Serializable model;
        private List<ModTag> tags;
        private List<ModCard> cards;
        private List<String> cardId;

        private MemberTask(Serializable model) {
            this.model = model;
            tags = new ArrayList<>();
            cards = new ArrayList<>();
            cardId = new ArrayList<>();
        }

        @Override
        protected DataItemResult doInBackground(String... params) {
            if (model != null) {
                // The model must be an ArrayList of LabelModel.
                ArrayList<LabelModel> data = (ArrayList) model;
                for (LabelModel item : data) {
                    if (item != null) {
                        tags.add(item.getTag());
                        List<ModCard> itemCards = item.getCards();
                        for (ModCard card : itemCards) {
                            // Cards are deduplicated by cid, keeping the first one. A card under
                            // two tags appears once, while each tag still gets its own entry.
                            if (!cardId.contains(card.cid)) {
                                cards.add(card);
                                cardId.add(card.cid);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onTaskFinished(DataItemResult result) {
            view.showMember(tags, cards);
            // For an edit, the tag's color is preselected and kept as mLocalColor so it can later
            // be compared with getColor.
            if (mAction.equals("edit")) {
                ModTag tag = tags.get(0);
                if (tag != null) {
                    int color = tag.tagcolor;
                    selectView(color);
                    mLocalColor = color;
                }
            }
        }
    }

}
