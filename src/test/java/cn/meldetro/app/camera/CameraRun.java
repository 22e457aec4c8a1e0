package cn.meldetro.app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.AssistantApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the camera, upload and recognition tests: a signed-in account, the host's camera and album. */
public abstract class CameraRun extends HostRun {

	/** A new account of the stub server with this phone, signed in as the app's login leaves it: first download done. */
	public static Store.User signedIn(String phone) throws Exception {
		Store.User u = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		app().user.user_id = u.uid;
		app().user.user_token = u.token;
		app().user.user_account = phone;
		app().isrun.islogin = XmlIsRun.YES;
		PreferencesManager.putEx(app(), app().user);
		PreferencesManager.putEx(app(), app().isrun);
		AssistantApi.onHttpLogin(app());
		assertTrue(idleUntil(() -> app().user.get_time_sync > 0, 30000));
		return u;
	}

	/** The phone's data connection (Wi-Fi) as the host reports and announces it. */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State st = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState ds = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(ds, ConnectivityManager.TYPE_WIFI, 0, true, st));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(on ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The host creates the preview surface; the camera opens on it (Robolectric's camera). */
	public static ActivityController<ActivityCamera> openCamera(Intent intent) {
		ActivityController<ActivityCamera> ctl = Robolectric.buildActivity(ActivityCamera.class, intent).setup();
		SurfaceView sv = (SurfaceView) ctl.get().findViewById(R.id.camera_showsf_sv);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(sv.getHolder());
		return ctl;
	}

	/** Presses the shutter; Robolectric's camera answers with its (blank) picture, which the app keeps. Returns the cid. */
	public static String shoot(final ActivityCamera cam) throws Exception {
		cam.findViewById(R.id.camera_take_ib).performClick();
		assertTrue(idleUntil(() -> !cam.mSaving && cam.ontake_pic != null && cam.ontake_pic.length() > 0, 30000));
		return cam.ontake_uuid;
	}

	/** What the recognition stand-in reads for a cid: the fields the run stored for it (kept with what the server has). */
	public static void recognisedAs(Store.User u, String cid, String name, String coname) {
		Map<String, Object> m = u.records("cards").get(cid);
		m = m == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(m);
		m.put("cid", cid);
		m.put("name", name);
		m.put("coname", coname);
		StubServer.store.put(u, "cards", m);
	}

	/** A card taken by the camera (front only) and uploaded; the stand-in reads name for it (null: nothing). */
	public static ModCard takeCard(Store.User u, String name) throws Exception {
		ActivityController<ActivityCamera> ctl = openCamera(new Intent(app(), ActivityCamera.class)
				.putExtra("CameraType", ActivityCamera.COMMON));
		final String cid = shoot(ctl.get());
		if (name != null)
			recognisedAs(u, cid, name, "");
		ctl.get().findViewById(R.id.camera_finish).performClick();
		ctl.get().findViewById(R.id.camera_close_btn).performClick();
		ctl.pause().stop().destroy();
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById(cid) != null
				&& app().localDB.uiFindCardById(cid)._status != 1002, 30000));
		return app().localDB.uiFindCardById(cid);
	}

	/** Taps what a person taps to reach this text: a list row, or the nearest view around it that takes clicks. */
	public static void clickText(Activity a, String text) {
		clickText(a.getWindow().getDecorView(), text);
	}

	public static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
	}

	/** The texts a person sees in a view (e.g. a popup's content). */
	public static List<String> textsOf(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			out.add(((TextView) v).getText().toString().trim());
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			out.addAll(textsOf(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View rt = find(((ViewGroup) v).getChildAt(i), text);
			if (rt != null)
				return rt;
		}
		return null;
	}

	/** A recognised card of the account on the server, brought down by the app's own download. */
	public static ModCard storedCard(Store.User u, final String cid, String name) throws Exception {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cid", cid);
		m.put("name", name);
		m.put("fields", "100");
		m.put("audit", 1);
		m.put("createtime", System.currentTimeMillis() / 1000);
		StubServer.store.put(u, "cards", m);
		syncDown(() -> app().localDB.uiFindCardById(cid) != null);
		return app().localDB.uiFindCardById(cid);
	}

	/** What a client downloading the URL gets. */
	public static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	/** A JPEG in the phone's album. */
	public static File albumPicture() throws Exception {
		File f = new File(app().getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}
}
