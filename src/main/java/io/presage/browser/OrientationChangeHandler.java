/*
 * Logs each orientation change reported by the controller and passes it back to the controller as
 * an "android" event named after the orientation.
 */
package io.presage.browser;

final class OrientationChangeHandler implements AdController.OrientationListener {

	final AdController controller;

	OrientationChangeHandler(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void onOrientationChanged(String orientation) {
		AdController.log.info(String.format("onOrientationChanged %s", orientation));
		this.controller.dispatchEvent("android", orientation);
	}
}
