/*
 * When a soft key is pressed, fires "close_system_dialog" on the ad parameters first, then
 * dispatches the same name to the controller as an "android" event.
 */
package io.presage.browser;

final class SoftKeyHandler implements AdController.SoftKeyListener {

	final AdController controller;

	SoftKeyHandler(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void onSoftKeyPressed() {
		AdController.log.info("Soft key pressed (home or recent apps).");
		controller.params.fireEvent("close_system_dialog");
		this.controller.dispatchEvent("android", "close_system_dialog");
	}
}
