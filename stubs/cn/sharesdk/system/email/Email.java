/*
 * Turns share parameters into an ACTION_SEND mail intent, started from the stored context.
 */
package cn.sharesdk.system.email;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.AbstractWeibo;

/**
 * Stand-in for ShareSDK's mail platform: hands the mail to the device's mail apps.
 */
public class Email extends AbstractWeibo {
	public static class ShareParams extends AbstractWeibo.ShareParams {
		public String imagePath, title, text, address;
	}

	public void share(AbstractWeibo.ShareParams params){
		ShareParams sp = (ShareParams) params;
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{ sp.address });
		i.putExtra(Intent.EXTRA_SUBJECT, sp.title);
		i.putExtra(Intent.EXTRA_TEXT, sp.text);
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sp.imagePath));
		mContext.startActivity(i);
	}
}
