/*
 * Gives callers one type for reading a touch event's action and coordinates: wrap first tries the
 * MotionEventEclair subtype and, if the VM rejects that class with a VerifyError, falls back to
 * this base class, which knows only a single pointer.
 */
package com.neusoft.snap.views;

import android.view.MotionEvent;

public class MotionEventWrapper {

  protected MotionEvent event;

  protected MotionEventWrapper(MotionEvent event) {
    this.event = event;
  }

  public static MotionEventWrapper wrap(MotionEvent event) {
    try {
      return new MotionEventEclair(event);
    } catch (VerifyError e) {
      // in case VM failed to verify MotionEventEclair
      return new MotionEventWrapper(event);
    }
  }

  public int getAction() {
    return event.getAction();
  }

  public float getX() {
    return event.getX();
  }

  public float getX(int pointerIndex) {
    checkPointerIndex(pointerIndex);
    return getX();
  }

  public float getY() {
    return event.getY();
  }

  public float getY(int pointerIndex) {
    checkPointerIndex(pointerIndex);
    return getY();
  }

  /**
   * Any positive index throws; every other value falls through to the single-pointer getters, so
   * index 0 is the only meaningful input here.
   */
  private void checkPointerIndex(int pointerIndex) {
    if (pointerIndex > 0) {
      throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
    }
  }
}
