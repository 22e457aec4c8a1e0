/*
 * Response model holding two arrays, meet and position, both starting empty. TmLiMeet takes cid
 * from TmLiBase, while TmLiPosition declares its own cid and does not extend TmLiBase, so code
 * that handles TmLiBase covers only meet entries.
 */
package cn.meldetro.ctrl.models;

public class RtTimeline extends RtBase {

    private static final long serialVersionUID = 1L;

    public TmLiMeet[] meet = new TmLiMeet[] {};
    public static class TmLiBase {
        public String cid = "";
    }
    public static class TmLiMeet extends TmLiBase {
        public String meetuuid = "";
        public Long meetdt = 0l;
        public String content = "";
        public Double longitude = 0d;
        public Double latitude = 0d;
        public String getaddress = "";
        public String address = "";
        public Long mdt = 0l;
    }

    public TmLiPosition[] position = new TmLiPosition[] {};

    public static class TmLiPosition {
        public String cid = "";
        public String mid = "";
        public Long uid = 0l;
        public Double lat = 0d;
        public Double lnt = 0d;
        public Long time = 0l;
    }
}
