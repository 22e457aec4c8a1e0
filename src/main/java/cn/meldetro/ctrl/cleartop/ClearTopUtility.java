/*
 * Sends an entry into the app back to the main screen and, depending on mode, on to one more
 * screen. clearTopImport first checks the stored user id. With no account, and the caller not the
 * login screen, it hands mode and cid to the welcome screen as extras, and clearTopWelcome later
 * re-enters clearTopImport once an account exists. Otherwise getTarget turns mode and cid into a
 * second intent, which is started on top of the main screen. The calling activity finishes in
 * every case.
 */
package cn.meldetro.ctrl.cleartop;

import android.app.Activity;
import android.content.Intent;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.main.ActivityRecentPhoto;
import cn.meldetro.app.register.CardInformation;
import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.ctrl.models.ModCard;

/**
 * 从通知、快捷方式、外部链接或登录进入app: 清掉任务中首页之上的界面, 回到首页, 再打开目标界面.
 * mode: 0默认 1全部识别完成 7外部打开 8登录成功 9试用账号绑定 -- 首页;
 * 2上传中/失败/排队 -- 最近拍摄; 3单张名片(cid) -- 名片详情或处理中; 4拍照; 5搜索; 10注册成功 -- 完善个人名片.
 * 还没有登录时(不是从登录界面来的), 先回到欢迎页.
 */
public class ClearTopUtility {
	/**
	 * These extras carry the request through the welcome screen; clearTopWelcome acts only when
	 * the mode key is present.
	 */
	private static final String EXTRA_MODE = "ClearTopMode";
	private static final String EXTRA_CID = "ClearTopCid";
	/**
	 * CLEAR_TOP together with SINGLE_TOP removes the screens above an existing instance of the
	 * target in the task and reuses that instance instead of creating a new one.
	 */
	private static final int FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

	// 注册后绑定试用账号(true)还是登录后绑定(false)
	public static boolean isBindToRegister = false;

	public static void clearTopImport(Activity activity, int mode, String cid, boolean fromLogin) {
		MCApplication mcApp = (MCApplication) activity.getApplication();
		// A user id of zero or below counts as no account; passing fromLogin as true skips this
		// check.
		if (!fromLogin && mcApp.user.user_id <= 0) {
			activity.startActivity(new Intent(activity, ActivityWelcome.class).addFlags(FLAGS)
					.putExtra(EXTRA_MODE, mode).putExtra(EXTRA_CID, cid));
		} else {
			Intent main = new Intent(activity, ActivityMain.class).addFlags(FLAGS);
			Intent target = getTarget(activity, mcApp, mode, cid);
			if (target == null) {
				activity.startActivity(main);
			} else {
				// The array order puts main below the target, so leaving the target returns to
				// main.
				activity.startActivities(new Intent[] { main, target });
			}
		}
		activity.finish();
	}

	// 欢迎页收到转来的请求: 已经有账号时继续原来的跳转
	public static void clearTopWelcome(Activity activity, Intent intent) {
		MCApplication mcApp = (MCApplication) activity.getApplication();
		if (intent != null && intent.hasExtra(EXTRA_MODE) && mcApp.user.user_id > 0) {
			clearTopImport(activity, intent.getIntExtra(EXTRA_MODE, 0), intent.getStringExtra(EXTRA_CID), false);
		}
	}

	private static Intent getTarget(Activity activity, MCApplication mcApp, int mode, String cid) {
		switch (mode) {
		case 2:
			return new Intent(activity, ActivityRecentPhoto.class);
		case 3:
			// Mode 3 with a null cid, or with a cid not found in the local database, falls back to
			// opening main alone.
			ModCard card = cid == null ? null : mcApp.localDB.uiFindCardById(cid);
			if (card == null) {
				return null;
			}
			// Card state 3 opens the detail screen; any other state opens the processing screen.
			Class<?> cls = mcApp.uidata.getCardState(card) == 3 ? ActivityCardDetail.class : ActivityCardProcessing.class;
			return new Intent(activity, cls).putExtra("CID", cid);
		case 4:
			return new Intent(activity, ActivityCamera.class).putExtra("CameraType", 0).putExtra("IntentType", 1);
		case 5:
			return new Intent(activity, ActivitySearch.class);
		case 10:
			return new Intent(activity, CardInformation.class);
		// Modes 0, 1, 7, 8, 9 and any unknown value give no target, so only main is started.
		default:
			return null;
		}
	}
}
