/*
 * Shows label search results; each row has the label name, its card count and a colour icon. When
 * a keyword is set, the first case-insensitive match in the name is wrapped with the
 * search_label_keyword_hl format and rendered as HTML, with the rest of the name HTML-escaped. Row
 * taps report the layout position to the ItemClickListener captured when each holder is created.
 * So setOnItemClickListener must come before rows are built.
 */
package cn.meldetro.app.label.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.app.label.presenter.LabelItem;
import cn.meldetro.app.label.presenter.LabelItemImpl;
import cn.meldetro.bcontacts.activity.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchLabelAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<LabelModel> mList;
    private ItemClickListener mItemListener;
    private LabelItem mItem;
    private String mKeyword;
    final String TEXT_SEPARATOR = String.valueOf((char) 0x10); // DLE control character, used as a temporary placeholder in the text


    public SearchLabelAdapter(Context context, ArrayList<LabelModel> list) {
        this.mContext = context;
        this.mList = list;
        mItem = new LabelItemImpl();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_label_item, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(view, mItemListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        String hyperText = mList.get(position).getTag().tagname;
        if (!TextUtils.isEmpty(mKeyword)) {
            String fmt = mContext.getResources().getString(R.string.search_label_keyword_hl);
            // start is the first case-insensitive index of the keyword. The substring keeps the
            // name's own casing, so the highlight shows the text as stored. Example: the name
            // Tea&Co with keyword co gives start 4, end 6 and substring Co.
            int start = hyperText.toLowerCase().indexOf(mKeyword.toLowerCase());
            int end = start + mKeyword.length();
            String originalSubString = hyperText.substring(start, end);

            // Any exact-case occurrence is also a case-insensitive one, so the first exact match
            // is the same span. The match becomes the separator before encoding, which escapes
            // only markup characters and leaves the control character in place. Tea&Co becomes
            // Tea&amp; followed by the separator.
            hyperText = TextUtils.htmlEncode(hyperText.replaceFirst(Pattern.quote(originalSubString), TEXT_SEPARATOR));
            String highlightHTML = TextUtils.htmlEncode(originalSubString);
            highlightHTML = highlightHTML.replaceAll(Pattern.quote("\\"), TEXT_SEPARATOR);
            highlightHTML = highlightHTML.replaceAll(TEXT_SEPARATOR, "\\\\\\\\"); // double backslashes so the replaceFirst below keeps them literal
            // Along with the backslash doubling, escaping $ lets the formatted highlight serve as
            // a regex replacement without anything in it being read as a group reference. For
            // Tea&Co the result is Tea&amp; followed by the format applied to Co.
            highlightHTML = highlightHTML.replace("$", "\\$");
            hyperText = hyperText.replaceFirst(TEXT_SEPARATOR, String.format(fmt, highlightHTML));
            mHolder.labelName.setText(Html.fromHtml(hyperText));
        } else {
            mHolder.labelName.setText(hyperText);
        }
        // The count shown is the raw number of cards, without the helper's num text used in the
        // other label lists.
        mHolder.memberCount.setText(String.valueOf(mList.get(position).getCards().size()));
        mHolder.colorIcon.setImageResource(mItem.color(mList.get(position).getTag()));

    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView labelName, memberCount;
        private ItemClickListener mListener;
        private ImageView colorIcon;

        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            labelName = (TextView) itemView.findViewById(R.id.label_name);
            memberCount = (TextView) itemView.findViewById(R.id.member_count);
            colorIcon = (ImageView) itemView.findViewById(R.id.label_color_icon);

            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
