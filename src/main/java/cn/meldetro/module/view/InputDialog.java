/*
 * Single-line text input dialog that reports its result through ObjectBack: the trimmed text for
 * the positive button and null for the negative one. onTextChanged checks every insertion and
 * removes newly typed characters until the whole text is at most 54 UTF-8 bytes. afterTextChanged
 * then enables the positive button through the filter, or, when there is none, whenever the
 * trimmed text is non-empty. The first button state is set in onCreate, because AlertDialog only
 * creates its buttons at that point.
 */
package cn.meldetro.module.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.module.interfaces.ObjectFilter;

import java.io.UnsupportedEncodingException;

public class InputDialog extends AlertDialog implements TextWatcher, DialogInterface.OnClickListener {
	
	private ObjectBack<String> back;
	private ObjectFilter<String> filter;
	private EditText editText;
	
	public InputDialog(Context context, String title, String hint, String def, ObjectBack<String> back, ObjectFilter<String> filter) {
		super(context);
		this.back = back;
		this.filter = filter;
		// Null title, hint and default become empty strings, so the equals and setText calls below
		// always get a value.
		if (title == null) {
			title = "";
		}
		if (hint == null) {
			hint = "";
		}
		if (def == null) {
			def = "";
		}
		
		editText = new EditText(context);
		editText.setSingleLine();
		editText.setHint(hint);
		editText.setText(def);
		editText.addTextChangedListener(this);
		CharSequence sok;
		// The positive label is "append" only when the title equals the create_tag string, and
		// "change" otherwise.
		if (title.equals(context.getString(R.string.create_tag))) {
			sok = context.getText(R.string.append);
		} else {
			sok = context.getText(R.string.change);
		}
		CharSequence scl = context.getText(R.string.cancel);

		setTitle(title);
		setView(editText);
		setButton(DialogInterface.BUTTON_POSITIVE, sok, this);
		setButton(DialogInterface.BUTTON_NEGATIVE, scl, this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This sets the button state for the default text, since no text-change callback has fired
		// yet.
		refreshButton(editText.getText().toString().trim());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Cancel reports null, so a receiver can tell it apart from an accepted string.
		case DialogInterface.BUTTON_NEGATIVE:
			if (back != null) {
				back.onObjectBack(null);
			}
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if (back != null) {
				back.onObjectBack(editText.getText().toString().trim());
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s == null) {
			return;
		}
		String oldstr = s.toString();
		// Only insertions are checked; deletions, where count is 0, pass through unchanged.
		if (count > 0) {
			int cnt = count;
			try {
				String tmp;
				int cursor;
				// 逐个去掉新输入的字符，直到UTF-8字节数不超过54
				while (true) {
					// Keeps the first cnt of the count inserted characters. With 50 ASCII
					// characters, pasting "你好" at index 50 gives 56 bytes; cnt 1 gives 53 bytes,
					// so only "你" stays.
					tmp = s.toString().substring(0, start + cnt) + s.toString().substring(start + count);
					byte[] bytes = tmp.getBytes("utf-8");
					if (bytes.length <= 54) {
						cursor = cnt;
						break;
					}
					// When even cnt 0 is too long, meaning the text was already over 54 bytes, the
					// loop ends with all inserted characters removed and cursor 0.
					cursor = Math.max(cnt - 1, 0);
					if (cnt <= 0) {
						break;
					}
					cnt--;
				}
				
				// The listener is detached around setText, so this method does not run again for the
				// whole text and text that was already longer is kept as it was.
				if (!tmp.equals(s.toString())) {
					editText.removeTextChangedListener(this);
					editText.setText(tmp);
					editText.addTextChangedListener(this);
					// The cursor goes right after the inserted characters that were kept.
					editText.setSelection(start + cursor);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button is refreshed after every edit, including the trimmed text set above.
		refreshButton(s.toString().trim());
	}
	
	private void refreshButton(String str) {
		Button btn = getButton(DialogInterface.BUTTON_POSITIVE);
		if (filter == null) {
			btn.setEnabled(str.length() > 0);
		} else {
			btn.setEnabled(filter.accept(str));
		}
	}

	public EditText getEditText() {
		return editText;
	}
}
