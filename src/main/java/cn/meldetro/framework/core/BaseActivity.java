/*
 * Only setContentView(int) is overridden, so the View overload skips the hooks; every text
 * argument of the dialog helpers goes through toText, and showDialog returns the dialog already
 * shown so callers can dismiss it.
 */
package cn.meldetro.framework.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 界面基类：setContentView后依次调用initViews()、initData()；提供提示、对话框和跳转。
 * 标题、内容、按钮文字可以是String或字符串资源id(Integer)。
 */
public abstract class BaseActivity extends FragmentActivity implements OperationInit
{
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Views are looked up first so initData can fill them; both run right after inflation,
		// inside setContentView.
		initViews();
		initData();
	}

	public void showShortToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * items是String[]或数组资源id；有checkedItems时为多选列表(multiListener)，否则为普通列表(listener)。
	 * 三个按钮都交给listener，为null的不显示。
	 */
	public AlertDialog showDialog(Object title, Object message, Object items, boolean[] checkedItems,
			Object positive, Object neutral, Object negative,
			DialogInterface.OnClickListener listener, DialogInterface.OnMultiChoiceClickListener multiListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(toText(title));
		builder.setMessage(toText(message));
		CharSequence[] list = null;
		// A String[] passes the CharSequence[] check through array covariance; any other type
		// leaves no list.
		if (items instanceof Integer)
			list = getResources().getTextArray((Integer) items);
		else if (items instanceof CharSequence[])
			list = (CharSequence[]) items;
		if (list != null)
		{
			// Item taps reach listener as their index, while button taps arrive as the negative
			// DialogInterface BUTTON_ constants in which.
			if (checkedItems != null)
				builder.setMultiChoiceItems(list, checkedItems, multiListener);
			else
				builder.setItems(list, listener);
		}
		if (positive != null)
			builder.setPositiveButton(toText(positive), listener);
		if (neutral != null)
			builder.setNeutralButton(toText(neutral), listener);
		if (negative != null)
			builder.setNegativeButton(toText(negative), listener);
		return builder.show();
	}

	public ProgressDialog showProgressDialog(Object title, Object message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		return ProgressDialog.show(this, toText(title), toText(message), indeterminate, cancelable, cancelListener);
	}

	public void showActivity(Class<?> cls)
	{
		// Plain launch with no flags or extras.
		startActivity(new Intent(this, cls));
	}

	public void showActivity(Class<?> cls, Bundle extras)
	{
		Intent intent = new Intent(this, cls);
		intent.putExtras(extras);
		startActivity(intent);
	}

	private CharSequence toText(Object obj)
	{
		// An Integer is read as a string resource id, so a number meant as text must be passed as
		// a String.
		if (obj instanceof Integer)
			return getText((Integer) obj);
		return obj == null ? null : obj.toString();
	}
}
