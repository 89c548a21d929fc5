/*
 * Measures an image once, from its header alone, and gives the texture exactly that width and
 * height. The caller passes in an opener. The constructor opens one stream through it, reads only
 * the bounds and closes it, so a level can build a full-screen sprite whose region spans the whole
 * image.
 */
package destiny.game100;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/**
 * A texture holding one whole image, as big as the image itself: the full-screen backgrounds of
 * the levels and of the level map.
 */
public class BitmapTexture extends Texture {
    private final int mWidth;
    private final int mHeight;

    public BitmapTexture(final TextureManager pTextureManager, final IInputStreamOpener pInputStreamOpener) throws IOException {
        super(pTextureManager, TextureOptions.DEFAULT);
        // Only the bounds are decoded here: the size of the texture is the size of the image.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final InputStream in = pInputStreamOpener.open();
        try {
            // With inJustDecodeBounds set, no pixels are allocated; the call only fills outWidth
            // and outHeight.
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        mWidth = options.outWidth;
        mHeight = options.outHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
}
