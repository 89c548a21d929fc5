// Stand-in for the AndEngine GLES2 engine: places images from asset files on an atlas and returns
// their regions, sized like the image.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	private BitmapTextureAtlasTextureRegionFactory() {
	}

	/** @param pAssetBasePath empty, or ending with '/'; read by each later create call. */
	public static void setAssetBasePath(final String pAssetBasePath) {
		if (!pAssetBasePath.isEmpty() && !pAssetBasePath.endsWith("/")) {
			// Throws IllegalArgumentException here, where AndEngine throws IllegalStateException
			// for the same path.
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be empty.");
		}
		sAssetBasePath = pAssetBasePath;
	}

	/** @throws IllegalArgumentException if the asset is missing or does not fit the atlas at (x, y). */
	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
			final String pAssetPath, final int pTextureX, final int pTextureY) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = placeImage(pBitmapTextureAtlas, pContext, path, pTextureX, pTextureY);
		return new TextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, size[0], size[1], path);
	}

	/** The image split into pTileColumns x pTileRows tiles. Exceptions as createFromAsset. */
	public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
			final String pAssetPath, final int pTextureX, final int pTextureY, final int pTileColumns, final int pTileRows) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = placeImage(pBitmapTextureAtlas, pContext, path, pTextureX, pTextureY);
		return new TiledTextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, size[0], size[1], pTileColumns, pTileRows, path);
	}

	/** Reads the image size from the file's header and checks that it fits the atlas at (x, y). */
	private static int[] placeImage(final BitmapTextureAtlas pAtlas, final Context pContext, final String pPath, final int pX,
			final int pY) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(pPath)) {
			// Only the header is decoded for width and height; no pixels are read, and nothing is
			// added to the atlas, unlike AndEngine, which places an asset source on it for
			// loading.
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Image asset not found: " + pPath, e);
		}
		final int width = options.outWidth, height = options.outHeight;
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Not a readable image: " + pPath);
		}
		if (pX < 0 || pY < 0 || pX + width > pAtlas.getWidth() || pY + height > pAtlas.getHeight()) {
			throw new IllegalArgumentException("Image " + pPath + " (" + width + "x" + height + " at " + pX + "," + pY
					+ ") does not fit its " + pAtlas.getWidth() + "x" + pAtlas.getHeight() + " atlas.");
		}
		return new int[] { width, height };
	}
}
