/*
 * Sets the "ASSISTANT_BACKUPS" value to 0 after a new card, but only when user_status is 1 and at
 * least 10 cards are enabled.
 */
package cn.meldetro.ctrl.api;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;

public class BackUpsApi  implements DefineFace {

    public static void onNewCard(MCApplication context) {
        if (isBackups(context)) context.eventAssistant.setAlways("ASSISTANT_BACKUPS",0);
    }

    public static boolean isBackups(MCApplication context) {
        return (context.user.user_status.intValue() == 1)
                && (context.uidata.getCardNumbers().enable >= 10);
    }
}
