package com.telvinix.sf.gestures;

import android.view.GestureDetector;

/**
 * Taps go to TapGestureRecognizer, so this listener adds nothing of its own.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
}
