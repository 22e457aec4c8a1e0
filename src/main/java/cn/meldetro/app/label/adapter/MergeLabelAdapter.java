/*
 * Lists labels with checkboxes so the user can pick several to merge. Selection is held twice:
 * mCheckData maps each tag id to UNCHECKED or CHECKED, and mCheckTags keeps the picked LabelModel
 * objects in click order. Clicks update both, while setCheckState rebuilds the list from a
 * supplied map through mAllLabelHash. After a click or setCheckState, showBtn asks the
 * MergePresenter to show the merge action when at least two tags are checked, and to hide it
 * otherwise.
 */
package cn.meldetro.app.label.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.presenter.LabelItem;
import cn.meldetro.app.label.presenter.LabelItemImpl;
import cn.meldetro.app.label.presenter.MergePresenter;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeLabelAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private HashMap<String, Integer> mCheckData;
    private List<LabelModel> mCheckTags;
    private MergePresenter mView;
    private LabelItem mItem;
    private List<LabelModel> mLabel;
    private static final int UNCHECKED = 0;
    private static final int CHECKED = 1;
    /**
     * Maps tag id to model for every label given at construction; it turns a check-state map back
     * into models.
     */
    private HashMap<String, LabelModel> mAllLabelHash;

    public MergeLabelAdapter(List<LabelModel> label, MergePresenter view) {
        mLabel = label;
        mAllLabelHash = new HashMap<>();
        mItem = new LabelItemImpl();
        mView = view;
        mCheckTags = new ArrayList<>();
        mCheckData = new HashMap<>();
        // Every tag starts unchecked, so each bound row finds an entry. The == CHECKED comparisons
        // unbox the stored Integer.
        for (int i = 0; i < mLabel.size(); i++) {
            ModTag tag = mLabel.get(i).getTag();
            mCheckData.put(tag.tagid, UNCHECKED);
        }

        for (LabelModel one : label) {
            mAllLabelHash.put(one.getTag().tagid, one);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.merge_label_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        ModTag tag = mLabel.get(position).getTag();
        List<ModCard> cards = mLabel.get(position).getCards();
        boolean checked = mCheckData.get(tag.tagid) == CHECKED;
        mHolder.check.setChecked(checked);
        mHolder.labelName.setText(tag.tagname + mItem.num(cards.size()));
        mHolder.memberName.setText(mItem.member(cards));
        mHolder.colorIcon.setImageResource(mItem.color(tag));
        // The checkbox and the whole row share one tag holding the tag id and bind-time position.
        // A click on either one reaches onClick with the same data.
        Map<String, Object> cheekItem = new HashMap<>();
        cheekItem.put("tagid", tag.tagid);
        cheekItem.put("position", position);
        mHolder.check.setTag(cheekItem);
        mHolder.view.setTag(cheekItem);
        mHolder.check.setOnClickListener(this);
        mHolder.view.setOnClickListener(this);
        // Checked rows get the grey background. Rebinding after each click keeps the background in
        // step with the checkbox.
        if (checked) {
            mHolder.view.setBackgroundResource(R.color.grey_ecf6fa);
        } else {
            mHolder.view.setBackgroundResource(R.color.white);
        }
    }

    public void refresh(List<LabelModel> label) {
        mLabel = label;
    }

    @Override
    public int getItemCount() {
        return mLabel.size();
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> item = (HashMap<String, Object>) v.getTag();
        String tagid = (String) item.get("tagid");
        int position = (int) item.get("position");
        LabelModel model = mLabel.get(position);
        // Unchecking removes the model, then the helper drops any other selected model with an
        // equal tag. The helper walks a copy because removing from mCheckTags while iterating it
        // would throw ConcurrentModificationException.
        if (mCheckData.get(tagid) == CHECKED) {
            mCheckData.put(tagid, UNCHECKED);
            mCheckTags.remove(model);
            List<LabelModel> data = new ArrayList<>();
            data.addAll(mCheckTags);
            remove(data, model);
        } else {
            mCheckData.put(tagid, CHECKED);
            mCheckTags.add(model);
        }
        // This rebinds all rows so backgrounds and boxes match the map. Example: checking A gives
        // one checked and the merge action hidden; checking B gives two and shows it; unchecking A
        // drops back to one and hides it.
        notifyDataSetChanged();
        showBtn();
    }

    /**
     * The caller's map itself is adopted, so later clicks write into it. Ids missing from
     * mAllLabelHash add null to mCheckTags, and getTags skips those.
     */
    public void setCheckState(HashMap<String, Integer> map) {
        mCheckData = map;
        mCheckTags.clear();
        for (String key : mCheckData.keySet()) {
            if (mCheckData.get(key) == CHECKED) {
                mCheckTags.add(mAllLabelHash.get(key));
            }
        }
        showBtn();
    }

    private void showBtn() {
        if (getCheckSize() >= 2) {
            mView.showMerge();
        } else {
            mView.hideMerge();
        }
    }

    public List<LabelModel> getCheckTags() {
        return mCheckTags;
    }

    /**
     * Counts CHECKED values in the map rather than the size of mCheckTags, so the merge action
     * follows the map.
     */
    public int getCheckSize() {
        int size = 0;
        for (String key : mCheckData.keySet()) {
            if (mCheckData.get(key) == CHECKED) {
                size++;
            }
        }
        return size;
    }

    public List<ModTag> getTags() {
        List<ModTag> tags = new ArrayList<>();
        for (LabelModel model : mCheckTags) {
            if (model != null) {
                tags.add(model.getTag());
            }
        }
        return tags;
    }

    public HashMap<String, Integer> getMap() {
        return mCheckData;
    }

    /**
     * Removes from mCheckTags every entry of data whose ModTag equals the source's and that is
     * still present there.
     */
    private void remove(List<LabelModel> data, LabelModel source) {
        for (LabelModel model : data) {
            ModTag tag = model.getTag();
            if (tag.equals(source.getTag()) && mCheckTags.contains(model)) {
                mCheckTags.remove(model);
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout view;
        private CheckBox check;
        private TextView labelName, memberName;
        private ImageView colorIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            view = (RelativeLayout) itemView.findViewById(R.id.item_view);
            check = (CheckBox) itemView.findViewById(R.id.label_check);
            labelName = (TextView) itemView.findViewById(R.id.label_name);
            memberName = (TextView) itemView.findViewById(R.id.member_name);
            colorIcon = (ImageView) itemView.findViewById(R.id.label_color_icon);
        }
    }
}
