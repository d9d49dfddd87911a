// Loads from game.xml and takes the lifecycle calls; the service this tool would reach is not part of this code.
package com.telvinix.facebook;

import com.telvinix.tools.IGameActivity;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

/**
 * Adds nothing to TelvinixWrapper, so each lifecycle call is ignored and a back press falls
 * through to the activity.
 */
public class ShareToFacebook extends TelvinixWrapper {

	public ShareToFacebook(IGameActivity gameActivity, TelvinixTools marketingTools) {
		super(gameActivity, marketingTools);
	}
}
