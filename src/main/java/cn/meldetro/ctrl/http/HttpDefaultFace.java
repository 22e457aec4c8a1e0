/*
 * Holds the server address prefixes and the numeric request IDs, and builds one shared table from
 * each ID to its full address. The table is filled once, in the MySparseArray constructor, when
 * the interface's static field urls is initialised. Several IDs share an address, so the ID alone
 * does not tell requests apart at the server.
 */
package cn.meldetro.ctrl.http;

import android.util.SparseArray;

public interface HttpDefaultFace {

	// 地址前缀
	final String HEAD_URL = "http://mob4.cardapp.example/";
	final String HEAD_MAK = "http://www.cardapp.example/";
	final String HEAD_GET = "http://show.cardapp.example/";

	// 具体login结构体成员
	final int ID_REGISTER = 0;
	final int ID_LOGIN = 1;
	final int ID_PASSWORD = 2;
	final int ID_SYNC = 4;
	final int ID_COUNT = 5;

	final int ID_UPDATAINFO = 27;

	// 然后是首页结构体成员
	final int ID_ADVERTISEMENT = 8;
	final int ID_RSS = 9;

	// 然后是列表页结构体成员
	final int ID_HTTP = 10;

	// 然后是详细结构体成员
	final int ID_PARTNER_INFO = 11;
	final int ID_PARTNER_CARD = 12;
	final int ID_CARD_DETAILS = 15;
	final int ID_TIME_LINE = 18;
	final int ID_MAP_GETADD = 19;
	final int ID_CARD_LOG = 20;

	// 单个名片图片
	final int ID_GET_IMAGE = 21;
	final int ID_GET_QIMAGE = 22;
	final int ID_GET_IMAGE_BACK=32;
	final int ID_GET_IMAGE_BACK_CUT=38;// 反面裁切图
	// 服务器时间
	final int ID_SERVER_TIME = 23;
	// 公司结构图
	final int ID_COMPANY_STRUCTURE = 24;

	//关系网
	final int ID_RELATE_CARD = 26;

	// 地区字典
	final int ID_AREADICT = 33;
	// 根据经纬度获取地址列表
	final int ID_GETAREA_GPS = 28;
	//我的信息页 更新自己信息
	final int ID_MYINFO_EDIT = 29;//编辑个人信息
	final int ID_SAVE_AUTH_STATUS=30;//更新编辑个人名片授权状态
	final int ID_GET_AUTH_STATUS=31;//查看个人名片授权状态
	
	final int ID_CARDINFORMATION_EDIT=34;
	final int ID_MYCENTER=35;
	final int ID_MERGE_LABEL = 36;
	final int ID_MAK_TIPS = 37;

	// 上传前检验合作伙伴列表地址编号是否合法
	final int ID_PARTNER_CHECK = 50;
	final int ID_PARTNER_UPLOAD = 51;
    // 获取名片分享授權狀態(等待分享任務數)
    // 設置分享授權狀態
    // 获取名片列表
    final int ID_SETPHOTO_STATUS = 52;
    final int ID_GETSHARECARD = 53;
    final int ID_DOWNLOADSHARECARD = 54;
    final int ID_ADDSHARECARD = 55;
    
    final int ID_GET_ATTACHMENT_LIST = 56;
    final int ID_GET_IMAGE_ATTACHMENT = 57;
    final int ID_GET_LOGO_ATTACHMENT = 58;
    
    final int ID_ACCURATE_RECOGNITION = 59;
    // 推送消息
    final int ID_PUSH = 60;

	/**
	 * SparseArray.append still stores the keys correctly even though they are added out of order,
	 * because for a key lower than the last one it falls back to an ordinary insert. Looking up an
	 * ID that has no entry returns null.
	 */
	static class MySparseArray extends SparseArray<String>{

		public MySparseArray(){
			append(ID_REGISTER, HEAD_URL + "user/signup.php");
			append(ID_LOGIN, HEAD_URL + "user/login.php");
			append(ID_PASSWORD, HEAD_URL + "user/password.php");
			append(ID_SYNC, HEAD_URL + "card/list.php");
			append(ID_COUNT, HEAD_URL + "count/mob.php");

			append(ID_UPDATAINFO, HEAD_URL + "sys/pass.php");

			append(ID_ADVERTISEMENT, HEAD_URL + "ad/content.php");
			append(ID_RSS, HEAD_URL + "news/rss.php");

			// ID_SYNC, ID_HTTP, ID_MERGE_LABEL and the share and push IDs below all map to this
			// same list path, and the two auth-status IDs reuse the signup path.
			append(ID_HTTP, HEAD_URL + "card/list.php");

			append(ID_PARTNER_INFO, HEAD_URL + "partner/info.php");
			append(ID_PARTNER_CARD, HEAD_URL + "partner/card.php");

			append(ID_CARD_DETAILS, HEAD_URL + "card/details.php");
			append(ID_TIME_LINE, HEAD_URL + "timeline/behavior.php");
			append(ID_MAP_GETADD, HEAD_URL + "map/getadd.php");
			append(ID_CARD_LOG, HEAD_URL + "card/log.php");

			// The image addresses use the third prefix and contain two %s placeholders. These must
			// be filled, for example with String.format, before the string is a complete address.
			// Here c=1 and c=2 separate front and back, and cutpic=2 marks the cut variants.
			append(ID_GET_IMAGE, HEAD_GET + "?c=1&u=%s&v=%s&errpic=0");
			append(ID_GET_QIMAGE, HEAD_GET + "?c=1&u=%s&v=%s&errpic=0&cutpic=2");
			append(ID_GET_IMAGE_BACK,HEAD_GET+"?c=2&u=%s&v=%s&errpic=0");
			append(ID_GET_IMAGE_BACK_CUT,HEAD_GET+"?c=2&u=%s&v=%s&errpic=0&cutpic=2");//可下载裁切过的反面图
			append(ID_GET_IMAGE_ATTACHMENT,HEAD_GET+"?c=4&u=%s&v=%s&errpic=0&cutpic=1");
			

			append(ID_AREADICT, HEAD_URL + "dict/get_area_dict.php");
			append(ID_GETAREA_GPS, HEAD_URL + "dict/get_areacord_bygps.php");

			append(ID_CARDINFORMATION_EDIT,HEAD_URL+"user/mycard.php");
			
			append(ID_MYINFO_EDIT, HEAD_URL + "user/mycard.php");
			append(ID_MYCENTER,HEAD_URL+"user/mycard.php");

			// The partner check and upload entries map to the same directory-level path, ending in
			// a slash.
			append(ID_PARTNER_CHECK, HEAD_URL + "partner/");
			append(ID_PARTNER_UPLOAD, HEAD_URL + "partner/");

			append(ID_SERVER_TIME, HEAD_URL + "serverdate.php");
			append(ID_COMPANY_STRUCTURE, HEAD_URL + "company/rank.php");

			append(ID_RELATE_CARD, HEAD_URL + "card/relation.php");

			append(ID_SAVE_AUTH_STATUS,HEAD_URL+"user/signup.php");
			append(ID_GET_AUTH_STATUS,HEAD_URL+"user/signup.php");

			append(ID_MERGE_LABEL, HEAD_URL + "card/list.php");
			append(ID_MAK_TIPS, HEAD_MAK + "app_tips.php");

            append(ID_SETPHOTO_STATUS,HEAD_URL+"card/list.php");
            append(ID_GETSHARECARD,HEAD_URL+"card/list.php");
            append(ID_DOWNLOADSHARECARD,HEAD_URL+"card/list.php");
            append(ID_ADDSHARECARD,HEAD_URL+"card/list.php");
            append(ID_GET_ATTACHMENT_LIST,HEAD_URL+"card/attach.php");
            append(ID_GET_LOGO_ATTACHMENT,HEAD_GET+"?c=5&u=%s&v=%s&errpic=0&cutpic=1");
            
            append(ID_ACCURATE_RECOGNITION,HEAD_URL+"card/card.php");
            append(ID_PUSH,HEAD_URL+"card/list.php");
            
        }
	}

    /**
     * One table instance is shared by every user of this interface.
     */
    final static MySparseArray urls = new MySparseArray();
}
