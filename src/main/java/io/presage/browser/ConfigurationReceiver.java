/*
 * Reacts to configuration-change broadcasts by reading the current orientation from the ad
 * layout's application resources. If it differs from the controller's stored value, the receiver
 * stores the new value and then tells the controller's orientation listener, if there is one.
 */
package io.presage.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConfigurationReceiver extends BroadcastReceiver {

	final AdController controller;

	ConfigurationReceiver(final AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
			int orientation = controller
					.adLayout
					.getContext()
					.getApplicationContext()
					.getResources()
					.getConfiguration()
					.orientation;
			// Repeated broadcasts with an unchanged orientation are ignored.
			if (this.controller.orientation != orientation) {
				this.controller.orientation = orientation;
				if (this.controller.orientationListener != null)
					this.controller.orientationListener
							.onOrientationChanged(this.controller.getOrientation());
			}
		}
	}
}
