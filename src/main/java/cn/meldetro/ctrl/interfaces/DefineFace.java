/*
 * Shared integer and string constants: event keys with their status values, sync status codes, and
 * the step numbers that PositionUtil stores in sortStep.
 */
package cn.meldetro.ctrl.interfaces;

public interface DefineFace {
    /**
     * Each ASSISTANT_ string names an event channel, and the ints beside it are statuses
     * registered and compared through eventAssistant, as AddressAnalysis does with ASSISTANT_HTTP
     * and ASSISTANT_HOME.
     */
    public static final int ASSISTANT_FIRSTSYNC_STOP = 0;
    public static final int ASSISTANT_FIRSTSYNC_RUN = 10;
    public static final String ASSISTANT_FIRSTSYNC = "ASSISTANT_FIRSTSYNC";

    public static final int ASSISTANT_HOME_BACK = 0;
    public static final int ASSISTANT_HOME_FOCUS = 10;
    public static final String ASSISTANT_HOME = "ASSISTANT_HOME";

    public static final int ASSISTANT_HTTP_INITIAL = 0;
    public static final int ASSISTANT_HTTP_DBREADY = 10;
    public static final int ASSISTANT_HTTP_LOGINED = 20;
    public static final int ASSISTANT_HTTP_DOWNLOADED = 30;
    public static final String ASSISTANT_HTTP = "ASSISTANT_HTTP";

    public static final int ASSISTANT_BACKUPS_NEED = 0;
    public static final String ASSISTANT_BACKUPS = "ASSISTANT_BACKUPS";

    // 状态指令
    public static final int SYNC_STATUS_NOMNAL = 0;
    public static final int SYNC_STATUS_EDIT_EDITED = 2001;
    public static final int SYNC_STATUS_UPLOAD_UPLOAD = 1002; // 正在上传
    public static final int SYNC_STATUS_UPLOAD_QUEUED = 1003; // 待上传
    public static final int SYNC_STATUS_UPLOAD_FAILED = 1004; // 上传失败

    /**
     * Several STEP_ names share a value (FINISH and PERFECT are 3, FAILURE and WFSB are 4,
     * LOCATING and UPLOADING are 0). A switch can therefore list only one name per value, as
     * PositionUtil's does.
     */
    public static final int STEP_WFSB = 4;
    public static final int STEP_FINISH = 3;
    public static final int STEP_PERFECT = 3;
    public static final int STEP_PART = 2;
    public static final int STEP_MAKE_DISTANCE = 2;
    public static final int STEP_FAILURE = 4;
    public static final int STEP_ANALY_LATITUDE_LONGITUDE = 1;
    public static final int STEP_QUEUEUP = 1;
    public static final int STEP_ADVERTISEMENT = 5;
    public static final int STEP_UPLOADFAIL = -1;
    public static final int STEP_LOCATING = 0;
    public static final int STEP_UPLOADING = 0;
    public static final int STEP_CONTACTS = 6;
}
