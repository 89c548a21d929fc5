// Stand-in for the AndEngine GLES2 engine: the render view fills its parent (the camera is stretched).
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
