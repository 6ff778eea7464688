/*
 * Logs each back-button press from the ad layout and passes it to the controller as an "android"
 * event named "back".
 */
package io.presage.browser;

import io.presage.view.AdLayout;

final class BackKeyHandler implements AdLayout.BackPressListener {

	final AdController controller;

	BackKeyHandler(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void onBackPressed() {
		AdController.log.info("Back button pressed.");
		this.controller.dispatchEvent("android", "back");
	}
}
