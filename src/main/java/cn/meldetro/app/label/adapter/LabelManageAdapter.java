/*
 * Shows the labels of a management list; each row has its name, card-count text, member text and
 * colour icon from a LabelItemImpl helper, plus a delete control. Tapping delete stores that row's
 * position and tag in fields and asks the LabelUIView for a confirmation dialog. delete() then
 * hands the stored pair to the helper, so onClick must run before delete(). Row taps go to an
 * ItemClickListener captured when each holder is created. onItemLeftMove drops a row from the list
 * and animates only that removal.
 */
package cn.meldetro.app.label.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.app.label.presenter.LabelItem;
import cn.meldetro.app.label.presenter.LabelItemImpl;
import cn.meldetro.app.label.presenter.LabelMoveListener;
import cn.meldetro.app.label.view.LabelUIView;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import java.util.List;

public class LabelManageAdapter extends RecyclerView.Adapter implements LabelMoveListener, View.OnClickListener{
    private Context mContext;
    private List<LabelModel> mLabel;
    private LabelItem mItem;
    private ItemClickListener mItemListener;
    private LabelUIView mView;
    private int position;
    private ModTag tag;

    /**
     * The helper is built with this adapter as its LabelMoveListener. The list is kept by
     * reference, so removals here change the caller's list too.
     */
    public LabelManageAdapter(Context context, LabelUIView view, List<LabelModel> label) {
        this.mContext = context;
        this.mView = view;
        this.mLabel = label;
        mItem = new LabelItemImpl(context, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_manage_item, parent, false);
        // The listener is read here, so setOnItemClickListener must be called before rows are
        // created. Holders made earlier keep whatever listener was set then, which may be null.
        ViewHolder holder = new ViewHolder(view, mItemListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        ModTag tag = mLabel.get(position).getTag();
        List<ModCard> cards = mLabel.get(position).getCards();
        mHolder.labelName.setText(tag.tagname + mItem.num(cards.size()));
        mHolder.memberName.setText(mItem.member(cards));
        mHolder.colorIcon.setImageResource(mItem.color(tag));
        // The delete view carries its bind-time position as its tag, and onClick reads it back.
        // The adapter itself is the click handler for every row's delete view.
        mHolder.delete.setTag(position);
        mHolder.delete.setOnClickListener(this);
    }

    /**
     * This only swaps the list; the caller has to notify the adapter for the rows to redraw.
     */
    public void refresh(List<LabelModel> label) {
        mLabel = label;
    }

    @Override
    public int getItemCount() {
        return mLabel.size();
    }

    @Override
    public void onItemLeftMove(int position) {
        mLabel.remove(position);
        notifyItemRemoved(position); // 只刷新被删除项
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemListener = listener;
    }

    public List<LabelModel> getData() {
        return mLabel;
    }

    @Override
    public void onClick(View v) {
        // This saves the position and tag for the later delete() call. The dialog text is the
        // label_delete_tips format filled with the tag's name.
        position = (int) v.getTag();
        tag = mLabel.get(position).getTag();
        String message = String.format(mContext.getResources().getString(R.string.label_delete_tips), tag.tagname);
        mView.showDialog(R.string.ok, R.string.cancel, message);
    }

    public void delete() {
        mItem.delTag(tag, position);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView labelName, memberName;
        private ImageView colorIcon;
        private ItemClickListener mListener;
        private TextView delete;

        public ViewHolder(View itemView, ItemClickListener mListener) {
            super(itemView);

            labelName = (TextView) itemView.findViewById(R.id.label_name);
            memberName = (TextView) itemView.findViewById(R.id.member_name);
            colorIcon = (ImageView) itemView.findViewById(R.id.label_color_icon);
            delete = (TextView) itemView.findViewById(R.id.item_delete);

            this.mListener = mListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }
}
