// Stand-in: a small replacement for the SlidingMenu library (ActionBarSherlock form); see below.
package com.slidingmenu.lib.app;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Stands in for SlidingMenu's SlidingActivityBase (com.slidingmenu.lib.app): the members the app
 * calls on its sliding activities.
 */
public interface SlidingActivityBase {

	void setBehindContentView(int layoutResID);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
