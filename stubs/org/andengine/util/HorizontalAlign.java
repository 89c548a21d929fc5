// Stand-in for the AndEngine GLES2 engine: horizontal text alignment.
package org.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
