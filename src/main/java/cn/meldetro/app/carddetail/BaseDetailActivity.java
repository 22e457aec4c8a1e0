package cn.meldetro.app.carddetail;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.models.ModCard;

/**
 * 名片详情类界面的共同父类, 子类给出当前显示的名片.
 */
public abstract class BaseDetailActivity extends MCBaseActivity {
	public abstract ModCard getCard();
}
