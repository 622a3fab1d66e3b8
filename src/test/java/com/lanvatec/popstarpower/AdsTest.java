/*
 * Runs the ad code inside Robolectric activities and checks its effects through the view tree and
 * the log. Most tests build a bare activity, call one AdsUtil method, then look for the view it
 * added or the line it logged. The first test plays the whole game through GameHost so that the
 * banner can be followed across state changes. The last two tests check the small helpers beside
 * the ads.
 */
package com.lanvatec.popstarpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.zalnevex.util.AdsDecryptUtil;
import com.zalnevex.util.AdsDemo;
import com.zalnevex.util.AdsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's banners, AdsUtil's calls, AdsDemo, and the small helpers beside them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Idles the main looper before reading, so lines logged by posted tasks are present. A line
	 * matches only when its whole message is equal, not a substring.
	 */
	static boolean logged(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(text));
	}

	/**
	 * Depth-first search. It returns the view itself when it is of the type, a subclass included,
	 * otherwise the first match among its children in order, and null when there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void legacyBannerShowsOnlyWhileTheGameIsAskedFor() throws Exception {
		GameHost host = GameHost.atMenu();
		// The legacy banner is found from the window's decor view. It must share a parent with the
		// game's view and be aligned to that parent's bottom.
		View banner = find(host.activity.getWindow().getDecorView(), com.google.ads.AdView.class);
		assertSame(host.view.getParent(), banner.getParent());
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(View.GONE, banner.getVisibility());
		// This taps the menu's BEGIN spot. The banner shows only once the game is Ready, and both
		// the menu and the rank screen hide it again.
		host.tap(360, 929);
		host.waitFor("the game", () -> host.is("StateGame", "Ready"));
		assertEquals(View.VISIBLE, banner.getVisibility());
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		assertEquals(View.GONE, banner.getVisibility());
		host.tap(600, 1170);
		host.waitFor("rank", () -> host.is("StateRank", "Active"));
		assertEquals(View.GONE, banner.getVisibility());

		// The banner added from code sits in a frame whose own layout gravity keeps it at the
		// bottom centre.
		AdView codeBanner = find(host.activity.getWindow().getDecorView(), AdView.class);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) ((View) codeBanner.getParent()).getLayoutParams()).gravity);
		// Closing destroys the activity, which must destroy the legacy banner and log that it did.
		host.close();
		assertTrue(logged("legacy banner ca-app-pub-123456789123456789 destroyed"));
	}

	@Test
	public void codeBannerIsAddedAndLoaded() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AdsUtil().ShowCodeLayoutADS(activity);
		assertTrue(find(activity.getWindow().getDecorView(), AdView.class) != null);
		assertTrue(logged("banner loaded"));
	}

	@Test
	public void xmlBannerIsFoundByIdAndLoaded() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView ad = new AdView(activity);
		ad.setId(42);
		ad.setAdUnitId("test-unit");
		activity.setContentView(ad);
		new AdsUtil().ShowXMLLayoutADS(42, activity);
		assertTrue(logged("banner loaded"));
	}

	@Test
	public void interstitialShowsOnceLoadedOrLogsWhyNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AdsUtil().ShowInsertScreenADS(activity);
		assertTrue(logged("interstitial shown"));

		// The log is cleared so that the earlier shown line cannot satisfy the negative check
		// below.
		ShadowLog.clear();
		String id = AdsUtil.ADMobInterstitial_AD_UNIT_ID;
		// The unit id is a static field, so it is put back in finally even when an assertion
		// fails.
		AdsUtil.ADMobInterstitial_AD_UNIT_ID = null;
		try {
			new AdsUtil().ShowInsertScreenADS(activity);
			assertTrue(logged("Admob interstitial onAdFailedToLoad (Invalid request)"));
			assertTrue(!logged("interstitial shown"));
		} finally {
			AdsUtil.ADMobInterstitial_AD_UNIT_ID = id;
		}
	}

	@Test
	public void showBannerAddsTheIcon() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AdsUtil().ShowBanner(activity);
		ImageView icon = find(activity.getWindow().getDecorView(), ImageView.class);
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void decryptTurnsCodesIntoTextOrNull() {
		// A well-formed code gives text, a part that is not a number gives null, and null input
		// gives null.
		assertEquals("Hi!", AdsDecryptUtil.decrypt("99%132%60%"));
		assertNull(AdsDecryptUtil.decrypt("99%x%"));
		assertNull(AdsDecryptUtil.decrypt(null));
	}

	@Test
	public void adsDemoOpensWithBannerAndInterstitial() {
		AdsDemo demo = Robolectric.buildActivity(AdsDemo.class).setup().get();
		assertTrue(find(demo.getWindow().getDecorView(), AdView.class) != null);
		assertTrue(logged("banner loaded"));
		assertTrue(logged("interstitial shown"));
	}

	@Test
	public void matchesFindTheSameCoordOnly() {
		Coord a = new Coord(1, 2, 0, 0, 1, 0, 0);
		Coord b = new Coord(3, 4, 0, 0, 1, 0, 0);
		Coord c = new Coord(5, 6, 0, 0, 1, 0, 0);
		Match match = new Match();
		assertNull(match.getMidSquare());
		match.add(a);
		match.add(b);
		match.add(c);
		MultipleMatch matches = new MultipleMatch();
		matches.add(new Match());
		matches.add(match);
		// isMatched looks past the empty Match and compares coords by identity. A new Coord with
		// the same numbers as b is therefore not matched.
		assertTrue(matches.isMatched(b));
		assertTrue(!matches.isMatched(new Coord(3, 4, 0, 0, 1, 0, 0)));
		// With three coords, the middle one, b, is the mid square; the empty match above had none.
		assertSame(b, match.getMidSquare());
		assertEquals("Matches: (1, 2)(3, 4)(5, 6)", match.toString());
	}
}
