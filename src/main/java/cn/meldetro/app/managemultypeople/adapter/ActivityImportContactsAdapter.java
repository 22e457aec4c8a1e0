/*
 * Adapter for a RecyclerView that lists cards grouped under section titles, flattened into one row
 * sequence where each title row is followed by its card rows. At construction,
 * UIDataCutApi.titleOfName fills arrays, which holds the cards per group, and sections, which
 * holds the group titles. getDoublePosition maps an adapter position back to a group and an item,
 * with item -1 marking the title row. Check state is shared through the caller's isContactscheck
 * map, keyed by cid. getNum counts the checked cards and rebuilds resultCards. Each bind and each
 * checkbox toggle updates the text and colour of the import button on the host
 * ActivityImportContacts.
 */
package cn.meldetro.app.managemultypeople.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.managemultypeople.ActivityImportContacts;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.uidata.UIDataCutApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityImportContactsAdapter extends RecyclerView.Adapter {
    private Activity context;
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Parallel to sections: arrays.get(g) holds the cards shown under sections.get(g).
     */
    private List<List<ModCard>> arrays = new ArrayList<>();
    private List<String> sections = new ArrayList<>();
    private List<ModCard> cards = new ArrayList<>();
    /**
     * Rebuilt by every getNum call. It holds the checked cards in card-list order.
     */
    private List<ModCard> resultCards = new ArrayList<>();
    private MCApplication mcApp;
    private Map<Integer, Boolean> map = new HashMap<>();
    private Boolean isCheckItem = true;
    /**
     * Map shared with the caller, from cid to checked state. Binding unboxes get(cid), so every
     * card shown needs an entry.
     */
    private Map<String, Boolean> isContactscheck;

    public List<ModCard> getResultCards() {
        return resultCards;
    }

    @Override
    public int getItemCount() {
        // Row count is all the cards plus one title row per group; for example, groups of 2 and 3
        // cards give 7 rows.
        int size = 0;
        for (List array : arrays) {
            size += array.size();
        }
        return size + sections.size();
    }

    public ActivityImportContactsAdapter(Activity context, List<ModCard> cards, Map<String, Boolean> ischeck) {
        super();
        this.context = context;
        // The context must be an MCBaseActivity to supply mcApp. The checkbox code also casts it
        // to ActivityImportContacts.
        this.mcApp = ((MCBaseActivity) context).mcApp;
        this.cards = cards;
        this.isContactscheck = ischeck;
        UIDataCutApi.titleOfName(this.cards, arrays, sections);
    }

    private int getGroupCount() {
        return this.sections.size();
    }

    private int getGroupItemCount(int groupPosition) {
        return this.arrays.get(groupPosition).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TITLE) {
            View view = inflater.inflate(R.layout.home_group_cardlist_company, parent, false);
            holder = new ViewHolder1(view);
        } else {
            View view = inflater.inflate(R.layout.import_contacts_item, parent, false);
            holder = new ViewHolder2(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DoublePosition doublePosition = this.getDoublePosition(position);
        // item -1 means a title row, as produced by getDoublePosition.
        if (doublePosition.item < 0) {
            final ViewHolder1 holder1 = (ViewHolder1) holder;
            holder1.companyTitleTV.setText(this.sections.get(doublePosition.group));
        } else {
            final ModCard card = this.arrays.get(doublePosition.group).get(doublePosition.item);
            final ViewHolder2 holder2 = (ViewHolder2) holder;
            // The first card of a group sits directly under its title, so its underline is hidden.
            if (doublePosition.item == 0) {
                holder2.underline.setVisibility(View.GONE);
            } else {
                holder2.underline.setVisibility(View.VISIBLE);
            }
            holder2.name.setText(card.name);
            // A card counts as already imported when the local database finds a card by mobile1,
            // or by mobile2 when mobile2 is non-empty. In that case the imported label replaces
            // the checkbox.
            ModCard card1 = mcApp.localDB.uiGetCardFromNum(card.mobile1);
            ModCard card2 = null;
            if (!TextUtils.isEmpty(card.mobile2)) {
                card2 = mcApp.localDB.uiGetCardFromNum(card.mobile2);
            }
            if (card1 == null && card2 == null) {
                holder2.hasImport.setVisibility(View.GONE);
                holder2.isChecked.setVisibility(View.VISIBLE);
            } else {
                holder2.hasImport.setVisibility(View.VISIBLE);
                holder2.isChecked.setVisibility(View.GONE);
            }
            holder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The listener is installed before setChecked below. When a recycled checkbox changes
            // state there, the callback that fires belongs to this card and writes back the value
            // just read from the map, rather than a previous card's listener doing so.
            holder2.isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int i = 0; i < isContactscheck.size(); i++) {
                        // Only a cid already present in the map is updated; no new keys are added.
                        if (isContactscheck.containsKey(card.cid)) {
                            isContactscheck.put(card.cid, isChecked);
                        }
                    }
                    // With any card checked, the button shows the count in the highlight colour;
                    // otherwise it shows the plain label in the other colour.
                    if (getNum() > 0) {
                        ((ActivityImportContacts) context).getImportContactsBtn().setBackgroundColor(context.getResources().getColor(R.color.blue_01a9f0));
                        ((ActivityImportContacts) context).getImportContactsBtn().setText("导入(" + getNum() + ")");
                    } else {
                        ((ActivityImportContacts) context).getImportContactsBtn().setBackgroundColor(context.getResources().getColor(R.color.add_man_btn_color));
                        ((ActivityImportContacts) context).getImportContactsBtn().setText("导入");
                    }
                }
            });
            holder2.isChecked.setChecked(isContactscheck.get(card.cid).booleanValue());
            if (getNum() > 0) {
                ((ActivityImportContacts) context).getImportContactsBtn().setBackgroundColor(context.getResources().getColor(R.color.blue_01a9f0));
                ((ActivityImportContacts) context).getImportContactsBtn().setText("导入(" + getNum() + ")");
            } else {
                ((ActivityImportContacts) context).getImportContactsBtn().setBackgroundColor(context.getResources().getColor(R.color.add_man_btn_color));
                ((ActivityImportContacts) context).getImportContactsBtn().setText("导入");
            }
        }
    }

    /**
     * Walks cards by index for as many entries as the map holds, counting each card whose cid maps
     * to true and collecting it in resultCards. For example, cards A, B and C with B and C checked
     * return 2 and [B, C]. This relies on cards having at least as many entries as the map, each
     * with a mapped cid.
     */
    public int getNum() {
        resultCards.clear();
        int j = 0;
        for (int i = 0; i < isContactscheck.size(); i++) {
            if (isContactscheck.get(cards.get(i).cid).booleanValue()) {
                j++;
                resultCards.add(cards.get(i));
            }
        }
        return j;
    }

    @Override
    public int getItemViewType(int position) {
        DoublePosition doublePosition = this.getDoublePosition(position);
        return doublePosition.item < 0 ? TYPE_TITLE : TYPE_ITEM;
    }

    /**
     * Each group takes its item count plus 1 rows, title first. With groups of 2 and 3, position 4
     * passes group 0 (3 rows) and becomes 1 inside group 1, giving item 0. Position 3 becomes 0
     * there, giving item -1, the title. A position past the end leaves group equal to groupCount.
     */
    private DoublePosition getDoublePosition(int position) {
        DoublePosition doublePosition = new DoublePosition();
        int j = 0;
        int groupCount = this.getGroupCount();
        doublePosition.group = groupCount;
        for (int i = 0; i < groupCount; i++) {
            j = this.getGroupItemCount(i) + 1;
            if (position < j) {
                doublePosition.group = i;
                break;
            }
            position -= j;
        }
        doublePosition.item = position - 1;
        return doublePosition;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ModCard card);
    }


    /**
     * Group and item pair returned by getDoublePosition, where item -1 marks a title row.
     */
    public class DoublePosition {
        int group;
        int item;
    }

    /**
     * Holder for a group title row.
     */
    private class ViewHolder1 extends RecyclerView.ViewHolder {
        private TextView companyTitleTV;

        private ViewHolder1(View mView) {
            super(mView);
            companyTitleTV = (TextView) mView.findViewById(R.id.home_group_item_company_title);
        }
    }

    /**
     * Holder for a card row with its name, imported label, checkbox and underline.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView hasImport;
        private CheckBox isChecked;
        private View underline;

        private ViewHolder2(View mView) {
            super(mView);
            name = (TextView) mView.findViewById(R.id.contacts_name);
            hasImport = (TextView) mView.findViewById(R.id.contacts_has_import);
            isChecked = (CheckBox) mView.findViewById(R.id.name_select);
            underline = mView.findViewById(R.id.underline);
        }
    }
}
