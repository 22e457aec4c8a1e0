/*
 * Shows an input dialog to create a new tag or rename an existing one, and reports the saved
 * ModTag through a callback. The constructor opens the dialog at once, with this object as both
 * text filter and result receiver. On a result the trimmed name is checked against the local
 * database and the do_not_group string. It is then either added with a new UUID or written over
 * the existing tag; otherwise a message dialog is shown and no callback is made.
 */
package cn.meldetro.app.camera;

import android.app.AlertDialog;
import android.text.TextUtils;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.module.interfaces.ObjectFilter;
import cn.meldetro.module.util.UuidUtil;
import cn.meldetro.module.view.InputDialog;

public class TagInput  implements ObjectBack<String>, ObjectFilter<String> {

	MCBaseActivity activity;
	
	ModTag tag;
	ObjectBack<ModTag> back;
	InputDialog dlg;
	
	/**
	 * A null tag means create mode: create title and empty initial text; otherwise edit mode
	 * prefilled with the current name.
	 */
	public TagInput(MCBaseActivity activity, ModTag tag, ObjectBack<ModTag> back)
	{
		this.activity = activity;
		this.tag = tag;
		this.back = back;
		
		String title = activity.getString(tag == null ? R.string.create_tag : R.string.edit_tag);
		
		String hint = activity.getString(R.string.please_input_tagname);
		String txt = (tag == null ? "" : tag.tagname);
				
		dlg = new InputDialog(activity, title, hint, txt, this, this);
		dlg.show();
		
		return;
	}

	@Override
	public boolean accept(String text) 
	{
		boolean isok = false;
		
		if (text.length() == 0)
			isok = false;
		else if (tag == null)
			isok = true;
		else if (!text.equals(tag.tagname))
			isok = true;
		
		return isok;
	}

	@Override
	public void onObjectBack(String text) 
	{
		// Null or whitespace-only input reports null to the callback.
		if (text == null || TextUtils.isEmpty(text.trim())) {
			if (back != null)
				back.onObjectBack(null);
		}
		else {
			String groupName = text.trim();
			boolean flag = activity.mcApp.localDB.uiCheckTagName(groupName);
			// A true result from uiCheckTagName, or a name equal to the do_not_group string, leads
			// to the message dialog instead of saving.
			if (!flag && !groupName.equals(activity.getResources().getString(R.string.do_not_group))) {
				if (tag == null)
				{
					// If uiAddTag returns null, the callback is skipped by the check below.
					tag = activity.mcApp.localDB.uiAddTag(groupName, UuidUtil.getUUID());
					if (tag != null)
						tag.tagname = groupName;
				}
				else
				{
					// The caller's ModTag is changed in place before the database update.
					tag.tagname = groupName;
					activity.mcApp.localDB.uiUpdateTag(tag);
				}
					
				if (back != null && tag != null)
					back.onObjectBack(tag);
			}else{
				new AlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.group_name_have_not_same)).setPositiveButton(activity.getResources().getString(R.string.ok),null).show();
			}
		}
		
		return;
	}
	
	public InputDialog getDlg()
	{
		return dlg;
	}

}
