/*
 * Builds AndEngine particle effects and attaches them to a scene or entity. Most methods follow
 * one path: set the shared asset base path, load a small texture atlas from gfx/particle/, build a
 * particle system from an emitter, an emission-rate range and a particle cap, add initializers and
 * modifiers, set its z-index and attach it to the parent. Some methods return the system or the
 * atlas so the caller can manage it. The others register a TimerHandler on the parent that
 * detaches the system after a fixed delay and unregisters itself, sometimes also unloading the
 * atlas. Textures and vertex buffers all come through SceneManager.core, which must be ready
 * before any effect is built.
 */
package destiny.game100.common;

import android.opengl.GLES20;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.ParticleSystem;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.AlphaParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.GravityParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;

public class ParticlesSingleton {

    // ====================================================
    // Singleton
    // ====================================================

    private static ParticlesSingleton instance = null;

    // ====================================================
    // Variables
    // ====================================================

    SpriteParticleSystem particleSystem;

    // ====================================================
    // Constructor
    // ====================================================

    protected ParticlesSingleton() {
        // Exists only to defeat instantiation.
    }

    // ====================================================
    // Getter/Setter
    // ====================================================

    public static ParticlesSingleton getInstance() {
        // The first call creates the instance. Later calls return that same object.
        if (instance == null) {
            instance = new ParticlesSingleton();
        }
        return instance;
    }

    // ====================================================
    // Methods
    // ====================================================

    /** @return the fire's atlas, for the caller to give back when its scene goes. */
    public BitmapTextureAtlas fuoco(int x, int y, Scene scene, int zIndex) {
        // The base path is static state on the factory, shared by every createFromAsset call. It
        // is set again here so that f4.png is looked up under gfx/particle/, whatever path other
        // code left behind.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // The 64x64 atlas must be large enough to hold f4.png placed at (0, 0).
        // Premultiplied-alpha bilinear filtering matches the additive blend set below.
        final BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion mParticle2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, SceneManager.core, "f4.png", 0, 0);
        // The region can only be drawn once its atlas has been loaded into the texture manager.
        bitmapTextureAtlas.load();

        // The emitter is the single point (x, y). The system emits between 8 and 12 particles per
        // second and keeps at most 70 alive. At 12 per second, reaching the cap of 70 would take
        // just under 6 seconds.
        SpriteParticleSystem particleSystem = new SpriteParticleSystem(new PointParticleEmitter(x, y), 8, 12, 70,
                    mParticle2TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        // GL_SRC_ALPHA with GL_ONE adds each particle's colour onto what is already drawn, so
        // overlapping particles brighten.
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0f, 0.31f, 0f));
        particleSystem.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.5f));
        // The x velocity is drawn from [0, 5] and the y velocity from [-50, 5]. Fifty of the 55
        // units in the y range are negative, so most particles drift toward smaller y.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 5, -50, 5));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1f, -10, 1));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2f));
        // During the first 0.5 s of a particle's life, red goes from 1 to 0.98, green from 1 to
        // 0.5 and blue from 0.8 to 0.2. At 0.25 s the colour is about (0.99, 0.75, 0.5).
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0f, 0.5f, 1f, 0.98f, 1f, 0.5f, 0.8f, 0.2f));
        // setZIndex changes draw order only once the parent's children are sorted. This method
        // does not call sortChildren, so the caller must.
        particleSystem.setZIndex(zIndex);
        scene.attachChild(particleSystem);
        // The system stays attached to scene. The caller receives the atlas, which it must unload
        // itself.
        return bitmapTextureAtlas;
    }

    public SpriteParticleSystem bigfire(int x, int y, int w, int h, Scene scene, int zIndex) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion mParticle2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, SceneManager.core, "flame1.png", 0, 0);
        bitmapTextureAtlas.load();

        // RectangleParticleEmitter spawns particles within a w-by-h area around (x, y). The rate
        // is 1 to 10 particles per second with a cap of 15.
        SpriteParticleSystem particleSystem = new SpriteParticleSystem(new RectangleParticleEmitter(x, y, w, h), 1, 10, 15,
                    mParticle2TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0f, 0.31f, 0f));
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0f, 0.5f, 1f, 0.98f, 1f, 0.5f, 0.8f, 0.2f));
        // Alpha falls from 1 to 0 over the first 2 s. At 1 s a flame is half transparent, and from
        // 2 s on it is invisible.
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0f, 2f, 1f, 0f));
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 1, -50, 1));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1f, -10, 1));
        // Scale grows from 0.8 to 1 over 5 s, reaching 0.9 at 2.5 s. After 2 s, though, the alpha
        // fade above has already made the particle invisible.
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 0.8f, 1f));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2f));
        particleSystem.setZIndex(zIndex);
        scene.attachChild(particleSystem);
        // Returned while still attached to scene, so the caller can detach it later.
        return particleSystem;
    }

    public SpriteParticleSystem fontanella(int x, int y, Scene scene, int zIndex) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // The 16x16 atlas must hold water2.png placed at (0, 0).
        final BitmapTextureAtlas fontanellaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 16, 16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion fontanellaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(fontanellaTA, SceneManager.core, "water2.png", 0, 0);
        fontanellaTA.load();

        // The rate is 20 to 40 particles per second with a cap of 100. At 40 per second the cap is
        // reached after 2.5 s.
        SpriteParticleSystem fontanella = new SpriteParticleSystem(new PointParticleEmitter(x, y), 20, 40, 100,
                    fontanellaTR, SceneManager.core.getVertexBufferObjectManager()
        );
        fontanella.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // The x velocity is drawn from [-5, 5] and the y velocity from [0, 50], so drops start
        // toward larger y with little sideways spread.
        fontanella.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-5, 5, 0, 50));
        fontanella.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.6f, 0.8f));
        fontanella.addParticleInitializer(new ScaleParticleInitializer<Sprite>(1));
        fontanella.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.8f));
        fontanella.addParticleInitializer(new RotationParticleInitializer<Sprite>(-20, 20));
        // The y acceleration is fixed at 60, and the x acceleration is drawn from [-25, 25]. This
        // widens the spread far beyond what the small x velocity gives.
        GravityParticleInitializer<Sprite> gravity = new GravityParticleInitializer<Sprite>();
        gravity.setAccelerationY(60);
        gravity.setAccelerationX(-25, 25);
        fontanella.addParticleInitializer(gravity);

        fontanella.addParticleInitializer(new ExpireParticleInitializer<Sprite>(4f));
        fontanella.addParticleInitializer(new ScaleParticleModifier<Sprite>(2f, 1f, 0, 6f));
        fontanella.addParticleInitializer(new AlphaParticleModifier<Sprite>(0.8f, 1f, 6f, 7f));
        fontanella.setZIndex(zIndex);
        scene.attachChild(fontanella);
        return fontanella;
    }

    public SpriteParticleSystem fuocoCamino(int x, int y, Scene scene, int zIndex) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, SceneManager.core, "f4.png", 0, 0);
        bitmapTextureAtlas.load();

        // This uses the same setup as fuoco with a wider rate range: 8 to 120 particles per
        // second, with a cap of 140. At 120 per second the cap is reached in under 1.2 s.
        SpriteParticleSystem particleSystem = new SpriteParticleSystem(new PointParticleEmitter(x, y), 8, 120, 140,
                    mParticleTextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0f, 0.31f, 0f));
        particleSystem.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.4f));
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 5, -50, 1));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1f, -10, 1));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(1f));
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0f, 0.5f, 1f, 0.98f, 1f, 0.5f, 0.8f, 0.2f));
        particleSystem.setZIndex(zIndex);
        scene.attachChild(particleSystem);
        // Sorting right after attaching makes the new z-index take effect at once, whereas fuoco
        // and bigfire leave the sorting to the caller.
        scene.sortChildren();
        return particleSystem;
    }

    /**
     * Colours the particles with the caller's colore and attaches them to target. After 2 s it
     * removes the system and unloads its atlas.
     */
    public void createExplosionPoint(float posX, float posY, Color colore, final IEntity target) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas mParticleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mParticleTextureAtlas, SceneManager.core, "particle_point.png", 0, 0);
        mParticleTextureAtlas.load();

        // The rate is 10 to 30 particles per second with a cap of 30. At 30 per second the cap is
        // reached after 1 s.
        particleSystem = new SpriteParticleSystem(new PointParticleEmitter(posX, posY), 10, 30, 30,
                    mParticleTextureRegion, SceneManager.core.getVertexBufferObjectManager());
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-50, 50, -50, 50));
        // Scale shrinks from 1 to 0.1 over 5 s, giving 0.64 at 2 s, when the timer removes the
        // system. Over those same 2 s, alpha falls from 0.5 to 0.
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 1f, 0.1f));
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0f, 2f, 0.5f, 0.0f));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(1.5f));
        particleSystem.addParticleModifier(new RotationParticleModifier<Sprite>(0f, 2f, 0, 360));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(colore));
        // The z-index is fixed at 5 whatever the caller wants. The target is re-sorted only inside
        // the timer callback.
        particleSystem.setZIndex(5);
        target.attachChild(particleSystem);
        // Keep this explosion's own system; the field may be replaced by a later call before the timer fires.
        final SpriteParticleSystem explosion = particleSystem;
        // The TimerHandler fires once, after 2 seconds, on target's update thread.
        target.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                explosion.detachSelf();
                // The atlas is unloaded after the system is detached, so none of its sprites are
                // drawn with a released texture.
                mParticleTextureAtlas.unload();
                target.sortChildren();
                // Without this unregister, the spent handler would stay in target's update list.
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
    }

    public void createBigExplosion(final float posX, final float posY, final IEntity target, int zIndex) {
        // Uses untextured 5x5 red rectangles, so no atlas is loaded. The factory places each
        // rectangle at the captured posX and posY.
        final ParticleSystem<Rectangle> particleSystem = new ParticleSystem<Rectangle>(new IEntityFactory<Rectangle>() {
            @Override
            public Rectangle create(float pX, float pY) {
                Rectangle rect = new Rectangle(posX, posY, 5f, 5f, SceneManager.core.getVertexBufferObjectManager());
                rect.setColor(Color.RED);
                return rect;
            }
        }, new PointParticleEmitter(posX, posY), 500f, 500f, 100);
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Rectangle>(-50, 50, -50, 50));
        // Alpha falls from 1 to 0 over 1.2 s, reaching 0.5 at 0.6 s. Rotation goes from 0 to 360
        // degrees over 2 s, which is 180 degrees per second.
        particleSystem.addParticleModifier(new AlphaParticleModifier<Rectangle>(0f, 1.2f, 1.0f, 0.0f));
        particleSystem.addParticleModifier(new RotationParticleModifier<Rectangle>(0f, 2f, 0, 360));
        particleSystem.setZIndex(zIndex);
        target.attachChild(particleSystem);
        // The system is removed after 2 s, by which time the alpha of any particle spawned in the
        // first 0.8 s has reached 0.
        target.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                target.sortChildren();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
    }

    public void createExplosion(final float posX, final float posY, final IEntity target, int zIndex) {
        final ParticleSystem<Rectangle> particleSystem = new ParticleSystem<Rectangle>(new IEntityFactory<Rectangle>() {
            @Override
            public Rectangle create(float pX, float pY) {
                Rectangle rect = new Rectangle(posX, posY, 5f, 5f, SceneManager.core.getVertexBufferObjectManager());
                rect.setColor(Color.RED);
                return rect;
            }
        }, new PointParticleEmitter(posX, posY), 500f, 500f, 15);
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Rectangle>(-50, 50, -50, 50));
        particleSystem.addParticleModifier(new AlphaParticleModifier<Rectangle>(0f, 1.2f, 1.0f, 0.0f));
        particleSystem.addParticleModifier(new RotationParticleModifier<Rectangle>(0f, 2f, 0, 360));
        // No z-index is set and nothing is sorted, so the system draws in its attach order among
        // target's children.
        target.attachChild(particleSystem);
        target.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
    }

    public SpriteParticleSystem stelle(int x, int y, Scene scene, int zIndex) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas mPart1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion mPart1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPart1TextureAtlas, SceneManager.core, "star.png", 0, 0);
        mPart1TextureAtlas.load();

        // The rate is 8 to 40 particles per second with a cap of 50. At 40 per second the cap is
        // reached after 1.25 s.
        SpriteParticleSystem particleSystem1 = new SpriteParticleSystem(new PointParticleEmitter(x, y), 8, 40, 50,
                    mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem1.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(1f, 1f, 1f));
        particleSystem1.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 20, 60, -100));
        particleSystem1.addParticleInitializer(new ExpireParticleInitializer<Sprite>(4f));
        particleSystem1.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.4f));
        particleSystem1.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1f, -10, 1));
        // Scale grows from 0.5 to 1 over 5 s, reaching 0.7 at 2 s.
        particleSystem1.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 0.5f, 1f));
        particleSystem1.setZIndex(zIndex);
        scene.attachChild(particleSystem1);
        // The scene is sorted right away, so the returned system already sits at zIndex.
        scene.sortChildren();
        return particleSystem1;
    }

    public void stars2(float posX, float posY, final IEntity target, Color colore, float min, float max, int pmax, Scene scene, int zIndex) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas mPart1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion mPart1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPart1TextureAtlas, SceneManager.core, "star.png", 0, 0);
        mPart1TextureAtlas.load();

        // The caller's min and max set the rate range, and pmax sets the cap. For example, min 5,
        // max 20 and pmax 30 reach the cap after 1.5 s at 20 per second.
        final SpriteParticleSystem particleSystem1 = new SpriteParticleSystem(new PointParticleEmitter(posX, posY), min, max, pmax,
                    mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem1.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(1f, 1f, 1f));
        // The caller's colour comes after the white one, so it is the one the particles keep.
        particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(colore));
        particleSystem1.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 20, 60, -100));
        particleSystem1.addParticleInitializer(new ExpireParticleInitializer<Sprite>(4f));
        particleSystem1.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1f, -10, 1));
        // Scale grows from 0.8 to 1.2 over 5 s, reaching 1.0 at 2.5 s.
        particleSystem1.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 0.8f, 1.2f));
        particleSystem1.setZIndex(zIndex);
        target.attachChild(particleSystem1);
        // Removes the system and unloads its atlas 2 s after attachment, in the same order as
        // createExplosionPoint.
        target.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem1.detachSelf();
                mPart1TextureAtlas.unload();
                target.sortChildren();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
        // This sorts the scene's children, while particleSystem1 is a child of target. Target
        // itself is sorted only inside the timer callback.
        scene.sortChildren();
    }

    public void fineScheletro(float pCenterX, float pCenterY, float pRadius, final Sprite target, int zIndex) {
        // The base path is not set here, so star.png is found only if an earlier call left the
        // path at gfx/particle/.
        final BitmapTextureAtlas mPart1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion mPart1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPart1TextureAtlas, SceneManager.core, "star.png", 0, 0);
        mPart1TextureAtlas.load();

        // Particles spawn on a circle of radius pRadius around (pCenterX, pCenterY). The rate is 1
        // to 50 per second with a cap of 160. At 50 per second about 100 exist when the 2 s timer
        // removes the system.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(new CircleOutlineParticleEmitter(pCenterX, pCenterY, pRadius), 1, 50, 160,
                    mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // The colour works out to about (0.804, 0.843, 0.882).
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(205f / 255f, 215f / 255f, 225f / 255f));
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 20, 60, -100));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5f, 4f));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5f, -11f));
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 0.5f, 1f));
        particleSystem.setZIndex(zIndex);
        target.attachChild(particleSystem);
        target.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                target.sortChildren();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
    }

    public void nexus(Scene scene, int zIndex) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // One 32x32 atlas and one region are shared by the four systems built below.
        final BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final ITextureRegion mPart1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, SceneManager.core, "particle_fire.png", 0, 0);
        bitmapTextureAtlas.load();

        // This is the first of four systems, emitting from (30, 460), (430, 460), (30, 30) and
        // (430, 30). Each has the same 8 to 12 per second rate and a cap of 200.
        SpriteParticleSystem particleSystem = new SpriteParticleSystem(new PointParticleEmitter(30, 460), 8, 12, 200,
                    mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // The x velocity is drawn from [35, 45] and the y velocity from [0, -10]. From (30, 460),
        // particles move toward larger x and smaller y, toward the space between the four
        // emitters.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(35, 45, 0, -10));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5f, -11f));
        particleSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(1f, 1f, 0));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 0.5f, 2f));
        // Between 2.5 and 5.5 s the colour goes from (1, 1, 0) to white, so at 4 s blue is 0.5.
        // Alpha falls from 1 to 0 between 2.5 and 6.5 s, reaching 0.5 at 4.5 s.
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f, 5.5f, 1f, 1f, 1f, 1f, 0f, 1f));
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f, 6.5f, 1f, 0f));
        scene.attachChild(particleSystem);
        // The system is detached at 7 s, half a second after its alpha fade ends.
        scene.registerUpdateHandler(new TimerHandler(7, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));

        SpriteParticleSystem particleSystem1 = new SpriteParticleSystem(new PointParticleEmitter(430, 460), 8, 12, 200,
                    mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem1.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // This mirrors the first system in x, so particles from (430, 460) move toward smaller x.
        // They start green, (0, 1, 0), and are also faded to white.
        particleSystem1.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-35, -45, 0, -10));
        particleSystem1.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5f, -11f));
        particleSystem1.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 1f, 0));
        particleSystem1.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
        particleSystem1.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 0.5f, 2f));
        particleSystem1.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f, 5.5f, 0f, 1f, 1f, 1f, 0f, 1f));
        particleSystem1.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f, 6.5f, 1f, 0f));
        scene.attachChild(particleSystem1);
        scene.registerUpdateHandler(new TimerHandler(7, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem1.detachSelf();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));

        SpriteParticleSystem particleSystem2 = new SpriteParticleSystem(new PointParticleEmitter(30, 30), 8, 12, 200,
                    mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem2.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // From (30, 30), the y velocity from [0, 10] and the y acceleration of 11 carry particles
        // toward larger y. They start blue, (0, 0, 1).
        particleSystem2.addParticleInitializer(new VelocityParticleInitializer<Sprite>(35, 45, 0, 10));
        particleSystem2.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5f, 11f));
        particleSystem2.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        particleSystem2.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0, 1f));
        particleSystem2.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
        particleSystem2.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 0.5f, 2f));
        particleSystem2.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f, 5.5f, 0f, 1f, 0f, 1f, 1f, 1f));
        particleSystem2.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f, 6.5f, 1f, 0f));
        scene.attachChild(particleSystem2);
        scene.registerUpdateHandler(new TimerHandler(7, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem2.detachSelf();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));

        SpriteParticleSystem particleSystem3 = new SpriteParticleSystem(new PointParticleEmitter(430, 30), 8, 12, 200,
                    mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager()
        );
        particleSystem3.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // From (430, 30), particles move toward smaller x and larger y. They start red, (1, 0, 0),
        // and the modifier below raises green and blue to 1.
        particleSystem3.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-35, -45, 0, 10));
        particleSystem3.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5f, 11f));
        particleSystem3.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        particleSystem3.addParticleInitializer(new ColorParticleInitializer<Sprite>(1f, 0, 0));
        particleSystem3.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
        particleSystem3.addParticleModifier(new ScaleParticleModifier<Sprite>(0f, 5f, 0.5f, 2f));
        particleSystem3.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f, 5.5f, 1f, 1f, 0f, 1f, 0f, 1f));
        particleSystem3.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f, 6.5f, 1f, 0f));
        scene.attachChild(particleSystem3);
        scene.registerUpdateHandler(new TimerHandler(7, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem3.detachSelf();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));
    }

    /**
     * Attaches the given system to scene, then after 4 s detaches it and re-sorts the scene's
     * remaining children.
     */
    public void detach(final Scene scene, final SpriteParticleSystem particleSystem) {
        // AndEngine rejects attaching an entity that already has a parent, so particleSystem must
        // not be attached anywhere when this is called.
        scene.attachChild(particleSystem);
        scene.registerUpdateHandler(new TimerHandler(4, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                scene.sortChildren();
                // Unregistering stops the spent handler from staying in the scene's update list.
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));
    }

} // END - Particles Class-
