package com.quabelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.*;

import com.android.vending.billing.InAppBillingService;
import com.quabelix.cococommonplugin.CocoCommonPlugin;
import com.quabelix.googleiabcustomplugin.*;
import com.unity3d.player.UnityPlayer;

import java.security.*;
import java.security.Signature;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
	/**
	 * Serves as both the purchase and the product details, and getSkuDetails swaps gold for each
	 * SKU asked for.
	 */
	static final String JSON = "{\"orderId\":\"o\",\"packageName\":\"p\",\"productId\":\"gold\",\"purchaseTime\":5,\"purchaseState\":0,\"developerPayload\":\"d\",\"purchaseToken\":\"t\",\"price\":\"$1\",\"title\":\"T\",\"description\":\"D\"}";
	/**
	 * Expected purchase text: the item type, then the JSON's fields in Purchase getter order, each
	 * ending in [|||]; the tests append the signature.
	 */
	static final String PURCHASE = "inapp[|||]o[|||]p[|||]gold[|||]5[|||]0[|||]d[|||]t[|||]";

	// Paid Google Play: owns JSON, signed by its own key, and sells every SKU
	static class PaidService extends InAppBillingService {
		/**
		 * Each service gets a new key pair, so each init signs under a fresh key.
		 */
		KeyPair keys;
		String signature;

		PaidService() throws Exception {
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(JSON.getBytes());
			signature = Base64.getEncoder().encodeToString(signer.sign());
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken){
			// The parent's lists are appended to, and no RESPONSE_CODE is added, so it reads as 0.
			Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
			b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(JSON);
			b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(signature);
			return b;
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle){
			Bundle b = super.getSkuDetails(apiVersion, packageName, type, skusBundle);
			for(String sku: skusBundle.getStringArrayList("ITEM_ID_LIST"))
				b.getStringArrayList("DETAILS_LIST").add(JSON.replace("gold", sku));
			return b;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload){
			Bundle b = new Bundle();
			// No RESPONSE_CODE here either, so the buy counts as successful and this PendingIntent
			// is started.
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}
	}

	Activity game = UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	CocoCommonPlugin coco = CocoCommonPlugin.instance();
	GoogleIABCustomPlugin iab = GoogleIABCustomPlugin.instance();
	PaidService paid;

	// Unity's n-th message
	String unity(int n) throws Exception {
		// Polls up to 500 times at 10 ms each, idling the main looper so posted replies run; if
		// message n never arrives, get throws.
		for(int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").size() < n; i++){
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Dropping the object name leaves the method and message, for example PurchaseFailed:
		// 4|....
		return ShadowLog.getLogsForTag("Unity").get(n - 1).msg.replace("GoogleIABCustomAndroid.", "");
	}

	GoogleIABPassActivity purchase(){
		iab.purchaseProduct("gold", "d");
		// Builds the activity that purchaseProduct asked game to start, from that same intent, and
		// takes it through setup, stop and start.
		return Robolectric.buildActivity(GoogleIABPassActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().stop().start().get();
	}

	// Google Play, paid or not, and billing set up
	void init(boolean paidPlay) throws Exception {
		// Built even for unpaid Play, since its public key is what init hands over.
		paid = new PaidService();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), paidPlay ? paid : new InAppBillingService());
		iab.init(Base64.getEncoder().encodeToString(paid.keys.getPublic().getEncoded()));
		// Waits for one Unity message beyond those already logged, which is the setup reply.
		unity(ShadowLog.getLogsForTag("Unity").size() + 1);
	}

	@Test
	public void initAppReadiesMailShareWithAllFour(){
		coco.initApp();
		coco.shareContentByMail("/a", "T", "B", "to");
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals("to", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("T", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("B", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///a"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void socialSharesStartSharePage(){
		coco.shareContentBySinaWeibo("/a", "Hi");
		coco.shareContentByFacebook("/a", "Hi");
		// Robolectric gives back the latest start first, so Facebook comes before SinaWeibo.
		assertEquals("Facebook", shadowOf(game).getNextStartedActivity().getStringExtra("platform"));
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals("SinaWeibo", page.getStringExtra("platform"));
		assertEquals("Host Game", page.getStringExtra("notif_title"));
		assertNotEquals(0, page.getIntExtra("notif_icon", 0));
	}

	@Test
	public void localeGivesLanguageAndCountry(){
		Locale.setDefault(Locale.US);
		assertEquals("en_US", coco.getCurrentLanguage());
		assertEquals("US", coco.getCurrentCountryCode());
		Locale.setDefault(Locale.FRENCH);
		// Locale.FRENCH has a language but no country.
		assertEquals("", coco.getCurrentCountryCode());
	}

	@Test
	public void flurrySessionStartsAndEnds(){
		coco.flurryStartSession("K");
		coco.flurryEndSession();
		assertEquals("start K", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		assertEquals("end", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
	}

	@Test
	public void isAppInstalledChecksPackage(){
		assertTrue(coco.isAppInstalled(game.getPackageName()));
		assertFalse(coco.isAppInstalled("a.c"));
	}

	@Test
	public void canOpenUrlNeedsViewHandler(){
		assertFalse(coco.canOpenUrl("a:b"));
		// Until an activity is registered for a:b, no viewer resolves it.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("a:b")), new ResolveInfo());
		assertTrue(coco.canOpenUrl("a:b"));
	}

	@Test
	public void initReportsBillingSupport() throws Exception {
		init(false);
		assertEquals("BillingSupported: ", unity(1));
		// bindService now returns false, so setup reports code 3 right away.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		iab.init("");
		assertTrue(unity(2).startsWith("BillingNotSupported: 3|"));
	}

	@Test
	public void enableLoggingSwitchesHelperLog() throws Exception {
		init(true);
		for(boolean enable: new boolean[]{ true, false }){
			// Clearing the log each round makes unity(1) wait for this round's reply and counts
			// only this round's IabHelper lines.
			ShadowLog.clear();
			iab.enableLogging(enable);
			iab.queryInventory(null);
			unity(1);
			assertEquals(enable, ShadowLog.getLogsForTag("IabHelper").size() > 0);
		}
	}

	@Test
	public void queryInventoryChecksSignatures() throws Exception {
		init(true);
		iab.queryInventory(new String[]{ "gem" });
		String sku = "[|||]inapp[|||]$1[|||]T[|||]D";
		// Owned purchases come first, then [|||||], then detail records split by [||||]: the owned
		// gold, then the requested gem.
		assertEquals("QueryInventorySucceeded: " + PURCHASE + paid.signature + "[|||||]gold" + sku + "[||||]gem" + sku, unity(2));
		// A corrupted signature fails verification, so the next query reports -1003.
		paid.signature = "x" + paid.signature;
		iab.queryInventory(null);
		assertTrue(unity(3).startsWith("QueryInventoryFailed: -1003|"));
	}

	String buy(int resultCode, Intent data) throws Exception {
		GoogleIABPassActivity pass = purchase();
		shadowOf(pass).receiveResult(shadowOf(pass).getNextStartedActivityForResult().intent, resultCode, data);
		assertNull(shadowOf(pass).getNextStartedActivityForResult());
		assertTrue(pass.isFinishing());
		// The reply is already logged when the activity finishes, so this reads the latest message
		// without waiting.
		return unity(ShadowLog.getLogsForTag("Unity").size());
	}

	@Test
	public void purchaseSucceedsOnlyWhenPaidAndSigned() throws Exception {
		init(false);
		// Unpaid Play answers the buy with 4, so the pass activity finishes and Unity hears
		// PurchaseFailed: 4.
		assertTrue(purchase().isFinishing());
		assertTrue(unity(2).startsWith("PurchaseFailed: 4|"));
		init(true);
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", JSON);
		// There is no INAPP_DATA_SIGNATURE extra, so verification fails with -1003.
		assertTrue(buy(Activity.RESULT_OK, data).startsWith("PurchaseFailed: -1003|"));
		assertEquals("PurchaseSucceeded: " + PURCHASE + paid.signature, buy(Activity.RESULT_OK, data.putExtra("INAPP_DATA_SIGNATURE", paid.signature)));
		assertEquals("PurchaseFailed: 1|User canceled.", buy(Activity.RESULT_CANCELED, null));
	}
}
