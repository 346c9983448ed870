/*
 * Computes the phone id on Apricot's handler and wakes the StatSender thread that waits on its
 * lock.
 */
package net.norvetro;

import android.os.Build;
import android.provider.Settings;

final class PhoneIdTask implements Runnable {
	private StatSender owner;

	PhoneIdTask(StatSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		String androidId = Settings.Secure.getString(owner.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The hash input is the Android ID (or an empty string), a colon, then one digit per build
		// field: that field's length modulo 10. A six-letter BRAND, for example, adds the digit 6.
		owner.phoneId = BannerController.md5((androidId == null ? "" : androidId) + ":"
					+ Build.BOARD.length() % 10 + "" + Build.BRAND.length() % 10
					+ "" + Build.DEVICE.length() % 10 + "" + Build.DISPLAY.length() % 10
					+ "" + Build.HOST.length() % 10 + "" + Build.ID.length() % 10
					+ "" + Build.MODEL.length() % 10 + "" + Build.PRODUCT.length() % 10
					+ "" + Build.TAGS.length() % 10 + "" + Build.TYPE.length() % 10
					+ "" + Build.USER.length() % 10);
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
	}
}
