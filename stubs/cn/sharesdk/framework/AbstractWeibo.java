package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.email.Email;

/**
 * Stand-in for ShareSDK's platform base class: of its platforms only mail is rebuilt.
 */
public abstract class AbstractWeibo {
	static boolean sReady;
	protected Context mContext;

	public static void initSDK(Context context){
		sReady = true;
	}

	// Null before initSDK, or for a platform the stand-in lacks.
	public static AbstractWeibo getWeibo(Context context, String name){
		if(!sReady || !"Email".equals(name))
			return null;
		AbstractWeibo weibo = new Email();
		weibo.mContext = context;
		return weibo;
	}

	public void setWeiboActionListener(Object listener){
	}

	public abstract void share(ShareParams sp);

	public static class ShareParams {
	}
}
