// Loads from game.xml and takes the lifecycle calls; the service this tool would reach is not part of this code.
package com.telvinix.pushwoosh;

import com.telvinix.tools.IGameActivity;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

/**
 * Inherits everything from TelvinixWrapper, so each call it receives returns immediately and back
 * presses are not consumed.
 */
public class PushWooshWrapper extends TelvinixWrapper {

	public PushWooshWrapper(IGameActivity gameActivity, TelvinixTools marketingTools) {
		super(gameActivity, marketingTools);
	}
}
