/*
 * Adapter for a flat RecyclerView of search-result cards that shares the caller's cid-keyed check
 * map. At construction it snapshots the cids checked at that moment into mOriginalCardList and
 * mirrors them in mCheckedCardList. Each user tap on a checkbox updates the map and
 * mCheckedCardList, then sets the host's clear button to 取消 when the two sets match and to 完成 when
 * they differ.
 */
package cn.meldetro.app.managemultypeople.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.managemultypeople.ActivityImportContacts;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityImportContactsSearchAdapter extends RecyclerView.Adapter<ActivityImportContactsSearchAdapter.ListItemViewHolder> {
    private Context context;
    private List<ModCard> cards = new ArrayList<>();
    private Map<String, Boolean> isContactscheck;
    /**
     * Rebuilt together with mOriginalCardList by setCheckCard. After that, only addSelect and
     * removeSelect change it.
     */
    public List<String> mCheckedCardList = new ArrayList<>();
    public List<String> mOriginalCardList = new ArrayList<>();
    private MCApplication mcApp;

    public ActivityImportContactsSearchAdapter(Context context, List<ModCard> cards, Map<String, Boolean> ischeck) {
        this.cards = cards;
        this.context = context;
        this.isContactscheck = ischeck;
        this.mcApp = ((MCBaseActivity) context).mcApp;
        // The snapshot taken here is the baseline that setClearBtn compares against.
        setCheckCard();
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.import_contacts_item, parent, false);

        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, final int position) {
        holder.name.setText(cards.get(position).name);
        // Here a card counts as imported only when its mobile1 matches the local database.
        ModCard card1 = mcApp.localDB.uiGetCardFromNum(cards.get(position).mobile1);
        if (card1 != null) {
            holder.hasImport.setVisibility(View.VISIBLE);
            holder.isChecked.setVisibility(View.GONE);
        } else {
            holder.hasImport.setVisibility(View.GONE);
            holder.isChecked.setVisibility(View.VISIBLE);
        }
        // A click listener, unlike a checked-change listener, fires only on user taps, so setting
        // the state during bind never writes to the map.
        holder.isChecked.setChecked(isContactscheck.get(cards.get(position).cid).booleanValue());
        holder.isChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click arrives, the checkbox has already toggled, so isChecked()
                // returns the new state.
                if (holder.isChecked.isChecked()) {
                    isContactscheck.put(cards.get(position).cid, true);
                    addSelect(cards.get(position).cid);
                } else {
                    isContactscheck.put(cards.get(position).cid, false);
                    removeSelect(cards.get(position).cid);
                }
                //设置"取消"按钮的变化
                setClearBtn();
            }
        });
    }

    /**
     * Fills both lists with the same cids, those mapped to true, in the map's iteration order.
     */
    public void setCheckCard() {
        mCheckedCardList.clear();
        mOriginalCardList.clear();
        Iterator it = isContactscheck.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>) it.next();
            if (entry.getValue()) {
                mCheckedCardList.add(entry.getKey());
                mOriginalCardList.add(entry.getKey());
            }
        }
    }

    public void addSelect(String cid) {
        // The contains check keeps duplicates out, so the size comparison in setClearBtn stays
        // meaningful.
        if (!mCheckedCardList.contains(cid)) {
            mCheckedCardList.add(cid);
        }
    }

    public void removeSelect(String cid) {
        // The argument is a String, so remove matches by value rather than by index.
        if (mCheckedCardList.contains(cid)) {
            mCheckedCardList.remove(cid);
        }
    }

    private void setClearBtn() {
        // The compare ignores order. For example, with [a, b] checked at first, unchecking
        // and rechecking a gives [b, a], and the button still shows 取消 since the same cards are
        // checked.
        if (mOriginalCardList.size() == mCheckedCardList.size() && mOriginalCardList.containsAll(mCheckedCardList)) {
            ((ActivityImportContacts) context).clear_btn.setText("取消");
        } else {
            ((ActivityImportContacts) context).clear_btn.setText("完成");
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Holder for one result row with its name, imported label and checkbox.
     */
    public class ListItemViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView hasImport;
        private CheckBox isChecked;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.contacts_name);
            hasImport = (TextView) itemView.findViewById(R.id.contacts_has_import);
            isChecked = (CheckBox) itemView.findViewById(R.id.name_select);

        }
    }


}
