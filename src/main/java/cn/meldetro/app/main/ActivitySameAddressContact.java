/*
 * Lists the cards whose ids arrive in the "list_id" extra, sorted by _namepy, and drops cards from
 * the list when they come back changed from card detail. Ids not found in the local database are
 * skipped. When detail returns RESULT_OK, the card set through the setters is removed if its
 * address no longer matches the remembered one, and any returned card_id is removed as well.
 * RESULT_OK is then passed on to this activity's caller.
 */
package cn.meldetro.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.main.adapter.AdapterSameAddress;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivitySameAddressContact extends MCBaseActivity implements View.OnClickListener {

    /**
     * Request code for card detail opened from this list; it is the only code onActivityResult
     * handles.
     */
    public static final int REQUEST_CARD_DETAIL = 21;
    private CommonTopView mTopView;
    private RecyclerView mColleagueRecyclerView;
    private AdapterSameAddress colleagueadapter;
    private List<ModCard> sameCompanyCards = null;
    /**
     * The card and its address as they were when detail was opened; both are set through the
     * setters and compared when detail returns.
     */
    private ModCard mSelectCard;
    private String mSelectAdress = "";

    public void setmSelectAdress(String mSelectAdress) {
        this.mSelectAdress = mSelectAdress;
    }

    public void setmmSelectCard(ModCard mSelectCard) {
        this.mSelectCard = mSelectCard;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_address_contact);
    }

    @Override
    public void initViews() {
        mTopView = (CommonTopView) findViewById(R.id.contact_same_address_topview);
        mTopView.setTitle(getString(R.string.contact_same_address));
        mTopView.getGoBackButton().setVisibility(View.VISIBLE);
        mTopView.getGoBackButton().setOnClickListener(this);

        mColleagueRecyclerView = (RecyclerView) findViewById(R.id.contact_of_same_address_listview);
        mColleagueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        // Each id is looked up in the local database, in list order, before sorting.
        ArrayList<String> list_id = getIntent().getStringArrayListExtra("list_id");
        sameCompanyCards = new ArrayList<>();
        Comparator<ModCard> comparator = new Comparator<ModCard>() {
            @Override
            public int compare(ModCard lhs, ModCard rhs) {
                return lhs._namepy.compareTo(rhs._namepy);
            }
        };
        for(String id: list_id){
            ModCard anCard = mcApp.localDB.uiFindCardById(id);
            if(anCard != null)
                sameCompanyCards.add(anCard);
        }
        // Sorts in place with String.compareTo on _namepy, a case-sensitive order; the adapter
        // shares this list, so later removals appear after notifyDataSetChanged.
        Collections.sort(sameCompanyCards, comparator);
        colleagueadapter = new AdapterSameAddress(this, sameCompanyCards);
        mColleagueRecyclerView.setAdapter(colleagueadapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CARD_DETAIL:
                if (resultCode == RESULT_OK) {
                    if (mSelectCard != null) {
                        String nowAddr = mSelectCard.coaddr;
                        // Removal happens only when a non-empty address was remembered and it
                        // differs from the current coaddr; for example, remembered "A" and now "B"
                        // removes the card, while an empty remembered address never does.
                        if (!TextUtils.isEmpty(mSelectAdress)
                                && !mSelectAdress.equals(nowAddr)) {
                            sameCompanyCards.remove(mSelectCard);
                        }
                    }
                    if (data != null) {
                        // A card_id in the result removes the card looked up by that id, matched
                        // by List.remove's equals.
                        String id = data.getExtras().getString("card_id");
                        sameCompanyCards.remove(mcApp.localDB
                                .uiFindCardById(id));
                    }
                    colleagueadapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                } else if (resultCode == 1024) {
                    colleagueadapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
