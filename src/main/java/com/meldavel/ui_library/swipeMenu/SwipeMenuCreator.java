/*
 * Single-method callback that receives a SwipeMenu to build or configure.
 */
package com.meldavel.ui_library.swipeMenu;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
