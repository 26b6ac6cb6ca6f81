package com.quabelix;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part: each plugin entry point called once; what they return and log is printed.
 */
public class UnityHostExample extends UnityPluginsTest {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		coco.initApp();
		coco.shareContentBySinaWeibo("score.png", "My score");
		coco.shareContentByFacebook("score.png", "My score");
		coco.shareContentByMail("score.png", "My score", "Beat it!", "friend@example.com");
		coco.flurryStartSession("FLURRY_API_KEY");
		coco.flurryEndSession();
		System.out.println("locale " + coco.getCurrentLanguage() + " " + coco.getCurrentCountryCode() + ", installed " + coco.isAppInstalled("com.quabelix") + ", canOpenUrl " + coco.canOpenUrl("http://example.com"));
		init(false);
		iab.enableLogging(true);
		iab.queryInventory(new String[]{ "gold" });
		// Waits until two Unity messages exist, which gives the background query time to reply.
		unity(2);
		purchase();
	}
}
