/*
 * Sets the "ASSISTANT_HTTP" value on eventAssistant to 0 at database init, 10 after logout, 20
 * after login and 30 after download.
 */
package cn.meldetro.ctrl.api;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;

public class AssistantApi implements DefineFace{

    public static void onDbInit(MCApplication context) {
        context.eventAssistant.setAlways("ASSISTANT_HTTP",0);
    }

    public static void onDbRead2Mem(MCApplication context) {
        int action;
        if (context.user.user_id.intValue() > 0) {
            // After a reload the value is rebuilt from saved state: a user id above 0 with
            // get_time_sync above 0 gives 30, a user id alone gives 20, otherwise 10.
            action = (context.user.get_time_sync > 0) ? 30 : 20;
        } else {
            action = 10;
        }

        context.eventAssistant.setAlways("ASSISTANT_HTTP",action);
    }

    public static void onHttpLogin(MCApplication context) {
        context.eventAssistant.setAlways("ASSISTANT_HTTP",20);
    }

    public static void onHttpDownload(MCApplication context) {
        context.eventAssistant.setAlways("ASSISTANT_HTTP",30);
    }

    public static void onHttpLogout(MCApplication context) {
        context.eventAssistant.setAlways("ASSISTANT_HTTP",10);
    }
}
