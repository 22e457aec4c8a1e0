/*
 * Remembers in a private preferences file whether the card-detail teaching still needs showing:
 * getValue returns true until initShared has stored false.
 */
package cn.meldetro.app.carddetail;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstIntoCardDetaiShowTeaching
{
	private Context context;
	private String fileName = "first_enter_into_carddetail";// 文件名
	private String isFirst = "is_first_carddetail";

	public FirstIntoCardDetaiShowTeaching(Context context)
	{
		this.context = context;
	}

	/**
	 * 初始化preference
	 */
	public void initShared()
	{
		SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// commit writes to disk before returning.
		editor.putBoolean(isFirst, false);
		editor.commit();

	}

	public boolean getValue()
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(isFirst, true);

	}
}
