// Stand-in for the AndEngine GLES2 engine: a swipe detector (the game only declares fields of it).
package org.andengine.input.touch.detector;

/**
 * Has no members and detects no swipes, unlike AndEngine's detector.
 */
public class SurfaceGestureDetector {
}
