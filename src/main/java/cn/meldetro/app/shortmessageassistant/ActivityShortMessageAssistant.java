/*
 * Composes one SMS to the cards whose ids arrive in the CIDS extra and hands it to the system
 * messaging app. onCreate turns the ids into cards before the layout is set. initData fills the
 * recipient line, the salutation chips (single card only) and the signature, then lets PartUseful
 * load. The chosen salutation and signature are saved through mcApp.msgAss and kept in toName and
 * myName. rightBtnClick places them around the typed text. The salutation chips are created only
 * when there is exactly one card, and their handler indexes cards[0].
 */
package cn.meldetro.app.shortmessageassistant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.shortmessageassistant.ShortMessageAssistantUtil;
import cn.meldetro.ctrl.shortmessageassistant.ShortMessageAssistantUtil.SuggestInfo;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.module.view.InputDialog;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;

/**
 * 短信助手: 给CIDS里的名片发短信. 只有一张名片时按职务和姓建议称呼, 记住所选称呼和自己的署名;
 * 常用语由PartUseful提供, 发送交给短信应用.
 */
public class ActivityShortMessageAssistant extends MCBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * The value is in seconds and is compared with netTime minus createtime, so both must be
	 * seconds. Example: a card created 7201 seconds ago is over the limit.
	 */
	private static final long TWO_HOUR = 2 * 3600; // 秒
	private ModCard[] cards;
	private TextView mobile_tv;
	private EditText content_et;
	private CheckBox add_cb;
	private LinearLayout suggest_ll;
	private LinearLayout useful_out_ll;
	private Button suggest_btn;
	private PartUseful partUseful;
	/**
	 * Empty means no salutation; rightBtnClick then adds no greeting prefix.
	 */
	private String toName = "";
	/**
	 * Empty means no signature; rightBtnClick then adds no signature suffix, and the button shows
	 * the prompt.
	 */
	private String myName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<ModCard> list = new ArrayList<ModCard>();
		// A null extra gives an empty array. Ids not found in the local database are dropped
		// without notice.
		String[] cids = getIntent().getStringArrayExtra("CIDS");
		if (cids != null) {
			for (String cid : cids) {
				ModCard card = mcApp.localDB.uiFindCardById(cid);
				if (card != null) {
					list.add(card);
				}
			}
		}
		// cards is never null after this, so the later loops over it can skip a null check.
		cards = list.toArray(new ModCard[list.size()]);
		setContentView(R.layout.activity_short_message_assistant);
	}

	@Override
	public void initViews() {
		CommonTopView topView = (CommonTopView) findViewById(R.id.sms_assistant_topview);
		topView.setTitle(getString(R.string.sms_assistant_title));
		topView.setGoBackVisible(true);
		topView.setRightTitle(R.string.send);
		mobile_tv = (TextView) findViewById(R.id.short_message_assistant_mobile_tv);
		content_et = (EditText) findViewById(R.id.short_message_assistant_content_et);
		add_cb = (CheckBox) findViewById(R.id.short_message_assistant_add_cb);
		suggest_ll = (LinearLayout) findViewById(R.id.short_message_assistant_suggest_ll);
		useful_out_ll = (LinearLayout) findViewById(R.id.short_message_assistant_useful_out_ll);
		suggest_btn = (Button) findViewById(R.id.short_message_assistant_suggest_btn);
		add_cb.setOnCheckedChangeListener(this);
		suggest_btn.setOnClickListener(this);
		partUseful = new PartUseful(this);
	}

	@Override
	public void initData() {
		StringBuilder sb = new StringBuilder();
		for (ModCard card : cards) {
			if (sb.length() > 0) {
				sb.append("，");
			}
			sb.append(card.name).append(' ').append(getMobile(card));
		}
		mobile_tv.setText(sb.toString());
		// The salutation row is hidden for zero or several cards, so those code paths never touch
		// cards[0].
		if (cards.length == 1) {
			SuggestInfo si = mcApp.msgAss.getSuggest(ShortMessageAssistantUtil.TOWHO, cards[0]);
			toName = si.txLong;
			showToNames(si.index);
		} else {
			suggest_ll.setVisibility(View.GONE);
		}
		// The signature suggestion does not depend on a card, so it is loaded for any number of
		// recipients.
		myName = mcApp.msgAss.getSuggest(ShortMessageAssistantUtil.IAM, null).txLong;
		showMyName();
		partUseful.initData();
	}

	public ModCard[] getCards() {
		return cards;
	}

	// 名片录入超过两小时后不再自动填入第一条常用语
	public boolean isOverTwoHour() {
		// No cards, or an unknown creation time, counts as over the limit.
		if (cards.length == 0 || cards[0].createtime == null) {
			return true;
		}
		return mcApp.netTime.getNetTime() - cards[0].createtime > TWO_HOUR;
	}

	// 常用语插到光标处(替换选中的文字)
	public void onUsefulClick(String text) {
		// A selection index of -1 (no cursor) is clamped to 0, so text is inserted at the start.
		int start = Math.max(content_et.getSelectionStart(), 0);
		int end = Math.max(content_et.getSelectionEnd(), 0);
		// min and max handle a selection dragged backwards. Example: start 7 and end 3 replace
		// characters 3 to 7.
		content_et.getText().replace(Math.min(start, end), Math.max(start, end), text);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		useful_out_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		if (isChecked) {
			hideSoftKeyboard(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == suggest_btn) {
			new InputDialog(this, getString(R.string.choose_myself_name), null, myName, new ObjectBack<String>() {
				@Override
				public void onObjectBack(String name) {
					// A null name leaves the stored and shown signature unchanged.
					if (name != null) {
						mcApp.msgAss.saveUserInput(new SuggestInfo(ShortMessageAssistantUtil.IAM, 0, name, name), null);
						myName = name;
						showMyName();
					}
				}
			}, null).show();
		} else if (v.getTag() instanceof Integer) {
			// The tag is the chip's index set in showToNames, and the chip's text becomes the new
			// salutation.
			int index = (Integer) v.getTag();
			toName = ((TextView) v).getText().toString();
			// The choice is saved for this card and the chips are redrawn so the chosen one is
			// highlighted.
			mcApp.msgAss.saveUserInput(new SuggestInfo(ShortMessageAssistantUtil.TOWHO, index, toName, toName), cards[0]);
			showToNames(index);
		}
	}

	@Override
	protected void rightBtnClick() {
		StringBuilder to = new StringBuilder();
		for (ModCard card : cards) {
			String mobile = getMobile(card);
			// Cards without a number are skipped. The others are joined with ';', for example
			// "a;b" for two numbers.
			if (mobile.length() > 0) {
				if (to.length() > 0) {
					to.append(';');
				}
				to.append(mobile);
			}
		}
		StringBuilder body = new StringBuilder();
		// The greeting is added only for a single recipient, since toName belongs to cards[0].
		if (cards.length == 1 && toName.length() > 0) {
			body.append(toName).append(getString(R.string.hello_point));
		}
		body.append(content_et.getText().toString());
		if (myName.length() > 0) {
			body.append(getString(R.string.iam)).append(myName);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", body.toString());
		// resolveActivity is null when no app handles smsto, which avoids starting an activity
		// that does not exist.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			showShortToast(R.string.send_fail);
		}
	}

	// 称呼候选, 选中的高亮
	private void showToNames(int index) {
		suggest_ll.removeAllViews();
		String[] names = mcApp.msgAss.getNameArray(ShortMessageAssistantUtil.TOWHO, cards[0]);
		// 8dp in pixels. With density 2 this gives 16.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < names.length; i++) {
			TextView tv = new TextView(this);
			tv.setText(names[i]);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextColor(getResources().getColor(i == index ? R.color.sms_assistant_btn_select_bg
					: R.color.sms_assistant_btn_unselect_bg));
			// onClick reads this Integer tag back to tell chips apart from suggest_btn.
			tv.setTag(i);
			tv.setOnClickListener(this);
			suggest_ll.addView(tv);
		}
	}

	private void showMyName() {
		suggest_btn.setText(myName.length() > 0 ? getString(R.string.iam) + myName : getString(R.string.choose_myself_name));
	}

	private static String getMobile(ModCard card) {
		// mobile1 wins when it is not empty. Otherwise mobile2 is used, and "" when both are
		// empty.
		if (!FormatUtil.isEmpty(card.mobile1)) {
			return card.mobile1.trim();
		}
		return FormatUtil.isEmpty(card.mobile2) ? "" : card.mobile2.trim();
	}
}
