/*
 * Holds pixel layout values computed once when the class loads, two fixed package-name lists, and
 * a helper that sizes two views from an available height. The spacing constants, the width padding
 * and the status bar height all come from ScreenUtil at class initialization, so later screen
 * changes are not reflected.
 */
package com.security.antivirus.scan.util;

import android.view.View;

import java.util.Arrays;
import java.util.List;

public class ScreenLayout {
	//common spaces
	public static final int SPACE_XS	= ScreenUtil.dpToPx(8);
	public static final int SPACE_S	=	ScreenUtil.dpToPx(12);
	public static final int SPACE_M		= ScreenUtil.dpToPx(16);
	public static final int SPACE_L		= ScreenUtil.dpToPx(32);

	/**
	 * Pixels by which the converted screen width falls short of 640, otherwise 0; a converted
	 * width of 600 gives 40.
	 */
	public static int widthPadding = 0;
	static {
		int width = ScreenUtil.dpToPx((float) ScreenUtil.getScreenWidth());
		if (width < 640) {
			widthPadding = (640 - width);
		}
	}

	public static final int statusBarHeight = ScreenUtil.getStatusBarHeight();
	
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. com.android.settings also appears in SYSTEM_APPS.
	 */
	public static final List<String> SOCIAL_APPS = Arrays.asList(
		"com.facebook.katana",
		"com.facebook.orca",
		"com.whatsapp",
		"jp.naver.line.android",
		"com.viber.voip",
		"com.tencent.mm",
		"com.skype.raider",
		"com.bbm",
		"com.sgiggle.production",
		"com.pinterest",
		"com.paypal.android.p2pmobile",
		"com.taobao.taobao",
		"com.groupon",
		"com.walmart.android",
		"com.ebay.mobile",
		"com.amazon.mShop.android.shopping",
		"com.snapchat.android",
		"kik.android",

		"com.bsb.hike",
		"org.telegram.messenger",
		"com.kakao.talk",
		"com.immomo.momo",
		"com.twitter.android",
		"com.tencent.mobileqq",
		"com.tencent.mobileqqi",
		"com.linkedin.android",
		"com.pof.android",
		"com.myyearbook.m",
		"com.zoosk.zoosk",
		"com.skout.android",
		"com.jnj.mocospace.android",
		"com.groupme.android",
		"com.tinder",
		"com.google.android.gm",
		"com.yahoo.mobile.client.android.mail",
		"com.google.android.keep",
		"com.evernote",
		"com.instagram.android",
		"com.kony.android",

		"com.citibanamex.banamexmobile",
		"com.bancomer.mbanking",
		"com.airtel.money",
		"com.snapwork.hdfc",
		"com.axis.mobile",
		"com.whizdm.moneyview",
		"com.sgs.sbi.mbanking",
		"com.sbi.SBIFreedomPlus",
		"de.schildbach.wallet",
		"com.netgate",
		"com.usaa.mobile.android.usaa",
		"com.geico.mobile",
		"com.intuit.turbotax.mobile",
		"com.konylabs.capitalone",
		"com.creditkarma.mobile",
		"com.wf.wellsfargomobile",
		"com.google.android.apps.walletnfcrel",
		"gov.irs",
		"com.chase.sig.android",
		"com.eg.android.AlipayGphone",

		"com.path",
		"com.beetalk",
		"com.google.android.talk",
		"com.sina.weibo",
		"sh.whisper",
		"com.badoo.mobile",
		"com.tumblr",
		"co.vine.android",
		"com.klinker.android.twitter",

		"com.vkontakte.android",
		"com.android.settings",
		"com.android.chrome",
		"com.UCMobile.intl",
		"com.google.android.youtube",
		"com.verizon.messaging.vzmsgs",
		"com.google.android.apps.messaging",
		"com.google.android.apps.photos",
		"com.samsung.android.contacts",
		"com.zing.zalo", 
		"com.samsung.android.messaging",
		"com.imo.android.imoim",
		"com.android.gallery3d",
		"com.android.contacts",
		"com.android.mms");

	public static final List<String> SYSTEM_APPS = Arrays.asList(
		"com.android.systemui",
		"com.android.dialer",
		"com.android.settings",
		"com.android.packageinstaller");

	/**
	 * Sets the heights of both views from the given available height.
	 * @return the resulting offset, or -1 if nothing was computed
	 */
	public static final int adjustLayoutHeights(int coefficient, View imageView, View viewParent) {
		int result = -1;
		if (viewParent == null || imageView == null) {
			return result;
		}

		int threshold = ScreenUtil.dpToPx(48);
		// The space left after 408dp; below 48dp the two views shrink, and at or above it the
		// image grows. The examples below assume one pixel per dp.
		int heightCenter = coefficient - ScreenUtil.dpToPx(408);

		if (heightCenter < threshold) {
			// A coefficient of 440 gives heightCenter 32 and shortage 16, so the parent becomes 40
			// and the image 200 - 8 = 192; this whole branch returns -1.
			int shortage = threshold - heightCenter;
			if (shortage <= ScreenUtil.dpToPx(8)) {
				// A shortage of up to 8 shrinks only the parent; for example, a shortage of 5
				// gives 43.
				viewParent.getLayoutParams().height = ScreenUtil.dpToPx(48) - shortage;
			} else if (shortage <= ScreenUtil.dpToPx(48)) {
				viewParent.getLayoutParams().height = ScreenUtil.dpToPx(40);
				imageView.getLayoutParams().height = ScreenUtil.dpToPx(200) - (shortage - ScreenUtil.dpToPx(8));
			} else {
				viewParent.getLayoutParams().height = ScreenUtil.dpToPx(40);
				// Shortages above 48 stop shrinking, at parent 40 and image 160.
				imageView.getLayoutParams().height = ScreenUtil.dpToPx(160);
			}
		}

		if (heightCenter >= threshold) {
			int extra = Math.abs(heightCenter - threshold);
			// With extra up to 30, the image grows by extra and the result equals the 48dp
			// threshold; a coefficient of 470 gives heightCenter 62, extra 14, image 214 and
			// result 48.
			if (ScreenUtil.dpToPx(30) >= extra) {
				imageView.getLayoutParams().height = ScreenUtil.dpToPx(200) + extra;
				result = heightCenter - extra;
			} else {
				// More space caps the image at 230 and returns heightCenter minus 30; a
				// coefficient of 500 gives 92 - 30 = 62.
				imageView.getLayoutParams().height = ScreenUtil.dpToPx(230);
				result = heightCenter - ScreenUtil.dpToPx(30);
			}
		}

		return result;
	}
}
