package cn.meldetro.app.main;

import android.app.ActivityManager;
import android.content.Context;
import org.junit.Test;
import cn.meldetro.app.HostRun;

public class ScratchAmTest extends HostRun {
	void p(String t) throws Exception {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo i : am.getRunningAppProcesses())
			System.out.println("AM " + t + " " + i.processName + " " + i.importance + " " + am);
		System.out.println("AM " + t + " size " + am.getRunningAppProcesses().size() + " home " + app().eventAssistant.getStatus("ASSISTANT_HOME") + " focus " + f("m_isFocus") + " scr " + f("m_isScreen") + " en " + f("m_appEnable") + " call " + f("m_isCalling"));
	}
	Object f(String n) throws Exception { java.lang.reflect.Field x = cn.meldetro.ctrl.assistant.FocusOrBack.class.getDeclaredField(n); x.setAccessible(true); return x.get(app().focusOrBack); }
	void dump() throws Exception {
		java.lang.reflect.Method m = cn.meldetro.ctrl.assistant.FocusOrBack.class.getDeclaredMethod("isAppOnForeground"); m.setAccessible(true);
		System.out.println("AM fg " + m.invoke(app().focusOrBack) + " am " + f("m_activityManager") + " pk " + f("m_packageName"));
		final Object[] r = new Object[1]; Thread th0 = new Thread(() -> { try { r[0] = m.invoke(app().focusOrBack); } catch (Exception e) { r[0] = e; } }); th0.start(); th0.join();
		System.out.println("AM fg thread " + r[0]);
		java.lang.reflect.Field l = cn.meldetro.module.util.TimerAssistantUtil.class.getDeclaredField("list"); l.setAccessible(true);
		for (Object o : (java.util.List<?>) l.get(app().timerAssistant)) {
			java.lang.reflect.Field t = o.getClass().getDeclaredField("task"); t.setAccessible(true);
			java.lang.reflect.Field la = o.getClass().getDeclaredField("last"); la.setAccessible(true);
			System.out.println("AM task " + t.get(o).getClass().getName() + " ago " + (System.currentTimeMillis() - (Long) la.get(o)));
		}
		for (Thread th : Thread.getAllStackTraces().keySet()) if (th.getName().startsWith("Timer")) { System.out.println("AM thread " + th.getName() + " " + th.getState()); for (StackTraceElement e : th.getStackTrace()) System.out.println("AM    " + e); }
	}
	@Test public void a() throws Exception { p("a"); idle(5000); p("a2"); }
	@Test public void b() throws Exception { p("b"); idle(5000); p("b2"); dump(); }
}
