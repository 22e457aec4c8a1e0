package cn.meldetro.app.label.presenter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Receives a tap on one of the five colour buttons with that colour's check-mark view.
 */
public interface ColorListener {

	void selectGrayBtn(TextView view);

	void selectRedBtn(ImageView view);

	void selectGreenBtn(ImageView view);

	void selectOrangeBtn(ImageView view);

	void selectPurpleBtn(ImageView view);

}
