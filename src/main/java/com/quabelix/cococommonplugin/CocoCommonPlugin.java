/*
 * Gives Unity code a lazily created singleton with device helpers, each working through
 * UnityPlayer.currentActivity. Weibo and Facebook shares both pass through one private method that
 * starts a SharePage activity; the intent carries the launcher icon, the app name, the text, the
 * image path and the platform name. Mail sharing instead fills Email share params and shares
 * straight away through the "Email" platform object. The other methods read default locale
 * strings, start or end Flurry sessions, and ask the PackageManager whether a package is installed
 * or a URL can be opened.
 */
package com.quabelix.cococommonplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.onekeyshare.SharePage;
import cn.sharesdk.system.email.Email;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Locale;

public class CocoCommonPlugin {
	private static CocoCommonPlugin mInst;
	public static CocoCommonPlugin instance(){
		if(mInst == null){
			mInst = new CocoCommonPlugin();
		}
		
		return mInst;
	}
	
	public void initApp(){
		AbstractWeibo.initSDK(UnityPlayer.currentActivity);
	}
	
	public void shareContentBySinaWeibo(String imagePath, String text){
		shareImageTextContentByPlatform("SinaWeibo", imagePath, text);
	}
	
	public void shareContentByFacebook(String imagePath, String text){
		shareImageTextContentByPlatform("Facebook", imagePath, text);
	}
	
	public void shareContentByMail(String imagePath, String title, String text, String address){
		Email.ShareParams sp = new Email.ShareParams();
		sp.imagePath = imagePath;
		sp.title = title;
		sp.text = text;
		sp.address = address;
		
		AbstractWeibo weibo = AbstractWeibo.getWeibo(UnityPlayer.currentActivity, "Email");
		// With the listener set to null, no callback is installed here for the share outcome.
		weibo.setWeiboActionListener(null);
		weibo.share(sp);
	}
	
	private void shareImageTextContentByPlatform(String platformName, String imagePath, String text){
		Activity currActivity = UnityPlayer.currentActivity;
		Resources r = currActivity.getResources();
		String strPkgName = currActivity.getPackageName();
		Intent i = new Intent(currActivity, SharePage.class);
		// Resources are looked up by name at run time, and getIdentifier returns 0 when the name
		// is missing. A missing "app_name" string makes getString below throw
		// Resources.NotFoundException.
		int iconId = r.getIdentifier("ic_launcher", "drawable", strPkgName);
		i.putExtra("notif_icon", iconId);
		
		int stringId = r.getIdentifier("app_name", "string", strPkgName);
		i.putExtra("notif_title", r.getString(stringId));

		i.putExtra("text", text);
		i.putExtra("imagePath", imagePath);
		i.putExtra("platform", platformName);
		currActivity.startActivity(i);
	}
	
	public String getCurrentLanguage(){
		// Gives language plus country, for example "en_US".
		return Locale.getDefault().toString();
	}
	
	public String getCurrentCountryCode(){
		// Gives only the country part, for example "US", or an empty string when the default
		// locale has no country.
		return Locale.getDefault().getCountry();
	}
	
	public void flurryStartSession(String apiKey){
		FlurryAgent.onStartSession(UnityPlayer.currentActivity, apiKey);
	}
	
	public void flurryEndSession(){
		FlurryAgent.onEndSession(UnityPlayer.currentActivity);
	}
	
	public boolean isAppInstalled(String appPackageName){
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		boolean app_installed = false;
	
		try {
			// Flag 0 asks for no extra package details; the call is made only to see whether it
			// throws NameNotFoundException for packages that are not installed.
			pm.getPackageInfo(appPackageName, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
	  	  	app_installed = false;
		}
		return app_installed;
	}
	
	public boolean canOpenUrl(String url){
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
		// ones startActivity could reach with this intent.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0){
			 return true;  
		}
		
		return false;
	}
	
}
