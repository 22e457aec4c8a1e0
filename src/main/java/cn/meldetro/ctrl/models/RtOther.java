package cn.meldetro.ctrl.models;

/**
 * Extends RtBase with token, mono, telno and status; its uid and uname hide RtBase's fields of the
 * same names.
 */
public class RtOther extends RtBase {

    private static final long serialVersionUID = 1L;

    public Integer uid = 0;
    public String uname = "";

    public String token = "";
    public String mono = "";
    public String telno = "";
    public int status = 0;
}
