/*
 * Answers a request that arrives as a URI whose query is callback=<prefix>: it appends the
 * signed-in user's token and id to the prefix, returns that as a VIEW intent and closes at once.
 */
package cn.meldetro.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.module.logutil.LogUtil;

public class ActivityAccountAuth extends MCBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取传递的uri
		Uri data = getIntent().getData();
		String query = data == null ? null : data.getEncodedQuery();
		if (query == null) {
			finish();
			return;
		}
		LogUtil.print("Test","callback是:"+query);
		
		//若成功解析的话
		String[] param = query.split("=");
		if (param.length == 2 && "callback".equals(param[0])) {  
		        LogUtil.print("test" , "callback=" + param[1]);  
			//重新添加参数，拼接可用的URI，通过Intent返回
			String uriString  = param[1] + "token=" + mcApp.user.user_token + "&uid=" + mcApp.user.user_id; 
			Uri uri = Uri.parse(uriString);
			Intent intent = new Intent (Intent.ACTION_VIEW,uri);
			
			setResult(RESULT_OK,intent);
			
		}
		finish();
	}
	@Override
	public void initViews() {
		
	}
	@Override
	public void initData() {
		
	}
}
