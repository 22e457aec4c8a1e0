/*
 * Shows the activity's tags as tappable chips in a RecyclerView. Items and count are read from
 * mActivity.mAllTagList each time, so the activity owns both the list and each isSelect flag. The
 * adapter only draws a chip's style and forwards taps with its model to an optional listener,
 * leaving any change of isSelect to that listener.
 */
package cn.meldetro.app.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.bcontacts.activity.R;

public class AdapterSearchTag extends RecyclerView.Adapter {
    private ActivitySearch mActivity;
    private OnItemClickListener mListener;

    public AdapterSearchTag(ActivitySearch context) {
        this.mActivity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.search_tag_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final ModelWithSelectTags modTag = mActivity.mAllTagList.get(position);
        viewHolder.mTitle.setText(modTag.tag.tagname);
        // Selected tags get a fixed blue background with white text; others get the drawable and
        // text color the activity derives from tagcolor. Both branches set a style so a recycled
        // chip never keeps an old one.
        if (modTag.isSelect) {
            mActivity.setTagBackground(viewHolder.mTitle, R.drawable.blues_button, R.color.white);
        } else {
            mActivity.setTagBackground(viewHolder.mTitle, mActivity.returnDrawable(modTag.tag.tagcolor), mActivity.returnColor(modTag.tag.tagcolor));

        }

        // With no listener set, a tap does nothing.
        viewHolder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, modTag);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mActivity.mAllTagList.size();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;

        private ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.search_tag_title);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, ModelWithSelectTags modTag);

    }
}
