/*
 * Builds and drives the multi-choice tag (group) dialog for a card or for a preset list of tags,
 * and hands the final choice back through OnSelectedTag. The tag rows, their tick states and their
 * display names live in three parallel arrays (tagsAndBools.tags, tagsAndBools.bools,
 * strTagNameArray), which must stay the same length and order. selects is kept in step with these
 * arrays by two methods: initData turns selects into ticks, and updateData turns ticks into
 * selects. The Create button opens TagInput, whose result comes back through onObjectBack and
 * reopens the dialog with the new tag ticked.
 */
package cn.meldetro.app.carddetail;

import android.content.DialogInterface;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.TagInput;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.db.LocalDB;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.module.logutil.LogUtil;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;

/**
 * @Description: 添加群组
 */

public class AddTagListener implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener, ObjectBack<ModTag>, DefineFace {
    private MCBaseActivity activity;
    private OnSelectedTag onSelectedBack;

    /**
     * Selected tags. They are only rebuilt from the ticks by updateData, so between those calls
     * they can lag behind the dialog's ticks.
     */
    private ArrayList<ModTag> selects;
    private LocalDB.TagsAndBools tagsAndBools;
    private String[] strTagNameArray = null;

    public interface OnSelectedTag {
        void onPositiveBtn(ArrayList<ModTag> selects, LocalDB.TagsAndBools tagsAndBools);
    }

    /**
     * With a card, the local DB supplies both the tag rows and the card's current ticks, and
     * updateData derives selects and names from them. Without a card, every tag is loaded and none
     * is ticked, since selects is still empty.
     */
    public AddTagListener(MCBaseActivity activity, ModCard card, OnSelectedTag onSelectedBack) {
        this.activity = activity;
        this.onSelectedBack = onSelectedBack;
        selects = new ArrayList<ModTag>();
        tagsAndBools = new LocalDB.TagsAndBools();
        if (card == null) {
            initData(activity);
        } else {
            tagsAndBools = activity.mcApp.localDB.uiGetTagsAndBools(card);
            updateData();
        }
    }

    /**
     * The caller's list is cloned, so ticking and adding tags here never changes the list that was
     * passed in. initData then ticks every loaded tag whose tagid matches one in that list.
     */
    public AddTagListener(MCBaseActivity activity, ArrayList<ModTag> selects, OnSelectedTag onSelectedBack) {
        this.activity = activity;
        this.onSelectedBack = onSelectedBack;
        this.selects = (ArrayList<ModTag>) selects.clone();
        tagsAndBools = new LocalDB.TagsAndBools();
        initData(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button codes are the dialog's fixed BUTTON_* constants. Row taps arrive through the
        // three-argument onClick instead.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                // This listener is passed as the ObjectBack, so TagInput's result returns to
                // onObjectBack. The keyboard is opened on the new dialog's edit text.
                TagInput tagIn = new TagInput(activity, null, this);
                Api.showKeyBoard(activity.mcApp.handler, activity, tagIn.getDlg().getEditText());
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // The caller gets both selects and the live tagsAndBools, whose bools reflect
                // every tick made since the dialog opened.
                onSelectedBack.onPositiveBtn(selects, tagsAndBools);
                break;
        }
    }

    /**
     * Each call shows a fresh dialog from the current arrays. Passing bools as the checked states
     * means a reopened dialog keeps the earlier ticks.
     */
    public void onAddTag() {
        activity.showDialog(R.string.group, null, strTagNameArray, tagsAndBools.bools,
                R.string.ok, R.string.create, R.string.cancel,
                this, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the row index, and it matches the index into tags because all three arrays are
        // filled in the same order.
        tagsAndBools.bools[which] = isChecked;
    }

    @Override
    public void onObjectBack(ModTag o) {
        // A null result (no tag created) just reopens the dialog. A created tag is added and
        // ticked first.
        if (o == null) {
            onAddTag();
        } else {
            addSelect(o);
            onAddTag();
        }
    }

    private void addSelect(ModTag tag) {
        // Ticks are copied into selects before initData replaces the arrays; otherwise any tick
        // made since the last sync would be lost when the arrays are rebuilt.
        updateData();
        selects.add(tag);
        // The tag list is reloaded so the new tag gets a row. Ticks are rebuilt from selects,
        // first synced from the current ticks, which also shows the added tag as ticked.
        initData(activity);
    }

    /**
     * Replaces all three arrays with the DB's current tag list, so earlier ticks are discarded and
     * then rebuilt from selects. Each selected tag is matched by tagid to the first row with the
     * same id. Example: rows [A, B, C] with selects [C] give bools [false, false, true]. A
     * selected tag with no matching row ticks nothing.
     */
    private void initData(MCBaseActivity activity) {
        ArrayListSort<ModTag> tags = activity.mcApp.localDB.uiGetTags();
        int size = tags.size();
        tagsAndBools.tags = new ModTag[size];
        tagsAndBools.bools = new boolean[size];
        strTagNameArray = new String[size];
        for (int i = 0; i < size; i++) {
            ModTag one = tags.get(i);
            tagsAndBools.tags[i] = one;
            strTagNameArray[i] = one.tagname;
        }
        for (ModTag one : selects) {
            LogUtil.print("Tags=" + tags.size() + ";selects=" + selects.size() + ";ModTag.tagname=" + one.tagname);
            for (int i = 0; i < tags.size(); i++) {
                LogUtil.print("Tags.tid=" + tags.get(i).tagid + ";ModTag.tagid=" + one.tagid);
                if (tags.get(i).tagid.equals(one.tagid)) {
                    tagsAndBools.bools[i] = true;
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds selects from the ticks in row order. Example: bools [true, false, true] give
     * selects [tags[0], tags[2]]. It also refreshes the name array from the same rows.
     */
    private void updateData() {
        selects.clear();
        for (int i = 0; i < tagsAndBools.tags.length; i++) {
            if (tagsAndBools.bools[i])
                selects.add(tagsAndBools.tags[i]);
        }
        strTagNameArray = new String[tagsAndBools.tags.length];
        for (int i = 0; i < strTagNameArray.length; i++) {
            strTagNameArray[i] = tagsAndBools.tags[i].tagname;
        }
    }
}
