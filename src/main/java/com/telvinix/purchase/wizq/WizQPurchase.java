// Stand-in: the WizQ store is not part of this code; it takes the lifecycle calls and does nothing else.
package com.telvinix.purchase.wizq;

public class WizQPurchase {

	/**
	 * Created eagerly, and the private constructor keeps it the only instance; both of its hooks
	 * have empty bodies.
	 */
	public static final WizQPurchase instance = new WizQPurchase();

	private WizQPurchase() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}
}
