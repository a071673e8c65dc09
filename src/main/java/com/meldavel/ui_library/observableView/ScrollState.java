package com.meldavel.ui_library.observableView;

/**
 *  Defines the scroll state of an object which has the Scrollable interface.
 *
 */
public enum ScrollState {
    /**
     * The value passed to onUpOrCancelMotionEvent when a touch ends.
     */
    STOP, UP, DOWN
}
