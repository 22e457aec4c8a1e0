/*
 * Checks the server for a newer app version, stores the update details in the shared system
 * settings and persists them, then prompts the user to update on the UI thread. Confirming the
 * prompt opens an already downloaded package for that version or, with a network, starts a
 * download behind a spinner dialog. The download result returns through onObjectBack, which opens
 * the file or shows the prompt again. Update type 1 is forced: the skip button is hidden, and the
 * activity finishes after handing the file to the installer or opening network settings.
 */
package cn.meldetro.app.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.RtUpdateInfo;
import cn.meldetro.ctrl.modelsxml.XmlSystem;
import cn.meldetro.ctrl.util.PhoneInfo;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.DateUtils;
import cn.meldetro.module.interfaces.ObjectBack;

import java.io.File;

public class ModuleUpdateApp implements DefineFace, ObjectBack<File>, DialogInterface.OnClickListener{
	private MCBaseActivity activity;
	private AlertDialog alertDialog;
	public ProgressDialog progressDialog;
	
	public ModuleUpdateApp(MCBaseActivity activity) {
		this.activity = activity;
	}
	
	public void onUpdateApp() {
		activity.mcApp.httpUtil.requestUpdateApp(new SameExecute.HttpBack<RtUpdateInfo>() {
			@Override
			public void onHttpBack(RtUpdateInfo rt, int optid, String filepath) {
				if (rt != null && rt.result == 0) {
					XmlSystem system = activity.mcApp.system;

					// A latestversion that is not a plain number makes parseLong throw
					// NumberFormatException inside this callback.
					long version = Long.parseLong(rt.latestversion);
					String vername = PhoneInfo.vtoa2(version);
					long nowVersion = activity.mcApp.phoneInfo.m_version;
					// Only a strictly greater version number is recorded; an equal or older one
					// leaves the stored update fields untouched.
					if (version > nowVersion) {
						system.m_ud_version = version;
						system.m_ud_url = rt.downloadurl;
						system.m_ud_intro = rt.message;
						system.m_ud_type = rt.forceupdate;
						system.m_ud_vername = vername;
						PreferencesManager.putEx(activity.mcApp, system);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A forced update (type 1) skips the date check, type 0 never
								// shows the prompt, and type 2 shows it only when CheckUpdateApp
								// allows it at the current time.
								if(DateUtils.CheckUpdateApp(activity, System.currentTimeMillis())
										||(activity.mcApp.system.m_ud_type == 1)){
									if(activity.mcApp.system.m_ud_type != 0){
										showDialog();
									}
									if(activity.mcApp.system.m_ud_type == 2){
										// Records when a normal update was last prompted; this
										// runs only inside the branch where the prompt was
										// allowed.
										activity.mcApp.localDB.saveModuleUpdateAppLastTime(System.currentTimeMillis());
									}
								}
							}
						});
					}
				}
			}
		});			
	}

	@Override
	public void onObjectBack(File file) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A null file means the download produced no package, so the prompt is posted back to the
		// UI thread to let the user retry.
		if (file == null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});
			return;
		}
		Api.openFile(activity, file);
		// For a forced update the current screen closes once the installer is launched.
		if (activity.mcApp.system.m_ud_type == 1) {
			activity.finish();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the update prompt is handled; its skip button falls to the default case and does
		// nothing further here.
		if (dialog == this.alertDialog) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: // 跳转下载更新
				// Downloads are looked up by version number, so a package fetched earlier for the
				// same version is opened without downloading again.
				File file = activity.mcApp.updateApp.sub_getFile(activity.mcApp.system.m_ud_version);
				if (file.exists()) {
					Api.openFile(activity, file);
					if (activity.mcApp.system.m_ud_type == 1) {
						activity.finish();
					}
				} else {
					if(!UsefulApi.isNetAvailable(activity)){ //判断网络状态
						showNetDialog();
						return;
					}
					// Passes this object as the callback, so the result arrives in onObjectBack.
					showDownloadDialog(this);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提示用户，当前是否有新的版本可以更新
	 */
	public void showDialog() {
		// A finishing activity cannot host a dialog, so nothing is shown.
		if(activity.isFinishing()){
			return;
		}
		if (this.alertDialog == null) {
			// Built once and then reused; show() on the builder returns the dialog already
			// displayed.
			this.alertDialog = new AlertDialog.Builder(activity).setTitle("有新版本")
				.setMessage(activity.getString(R.string.has_new_version))
				.setPositiveButton(R.string.update_now, this)
				.setNegativeButton(R.string.skip, this).show();
		} else {
			this.alertDialog.show();
		}
		String str = activity.getString(R.string.has_new_version);
		this.alertDialog.setTitle("有新版本");
		// The message is rebuilt on every call, so the stored update notes are always appended to
		// the standard text.
		this.alertDialog.setMessage(str + activity.mcApp.system.m_ud_intro);
		int m_ud_type = activity.mcApp.system.m_ud_type;
		//强制更新时不显示 “跳过” 按钮 m_ud_type  1：重大更新 2：普通更新
		int SHOW = View.VISIBLE;
		if(m_ud_type == 1){
			SHOW = View.GONE;
		}
		// The negative button exists only after the dialog has been shown, which is why this comes
		// after either show call.
		Button skipButton = this.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		skipButton.setVisibility(SHOW);
		this.alertDialog.setCanceledOnTouchOutside(false);
		this.alertDialog.setCancelable(false); //设置点击屏幕、或物理返回键，dialog不消失
	}

	public void showDownloadDialog(ObjectBack<File> back) {
		this.progressDialog = new ProgressDialog(activity);
		this.progressDialog.setTitle("有新版本");
		this.progressDialog.setMessage("正在下载最新版本，请保持网络连接。");
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.show();
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setCancelable(false); //设置点击屏幕、或物理返回键，dialog不消失
		// The download starts only after the spinner is on screen; the spinner is dismissed in
		// onObjectBack.
		this.activity.mcApp.updateApp.DownloadApp(back);
	}
	
	/**
	 * 提示网络出现异常
	 */
	public void showNetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle("检查网络")
		.setMessage("无法连接网络，请检查您的网络连接状态。")
		.setCancelable(false)
		.setPositiveButton("好", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				Intent intent;
				// Newer platforms open Wi-Fi settings through the standard action; older ones
				// target the wireless settings screen by explicit component.
				if (Build.VERSION.SDK_INT > 10) {
					 intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				} else {
					 intent = new Intent();
					 ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					 intent.setComponent(component);
					 intent.setAction("android.intent.action.VIEW");
				}
				activity.startActivity(intent);
				// A forced update cannot continue offline, so the activity closes after sending
				// the user to settings.
				if(activity.mcApp.system.m_ud_type == 1){
					activity.finish();
				}
			}
		});
		builder.create();
		builder.show();
	}

}
