/*
 * A callback that returns a newly opened stream; BitmapTexture closes each stream it gets.
 */
package destiny.game100;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the stream of an image, read by BitmapTexture.
 */
public interface IInputStreamOpener {
    InputStream open() throws IOException;
}
