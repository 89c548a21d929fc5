/*
 * Runs a drag-and-drop puzzle in which ten key sprites, laid out in a row at the bottom, are
 * dropped into a 2-column by 4-row grid. Each key handles its own drag: a press frees the cell it
 * held, and a release calls checkOK(int, float, float) to snap it into a free cell or send it
 * home. checkFinito() then compares the grid state stato with soluzione row by row. On success the
 * keys spin, shrink and fade and can no longer be dragged, and the two door halves become
 * touchable. Tapping either half slides both apart and enables door2, whose tap calls nextLevel().
 */
package destiny.game100.scene;

import destiny.game100.BitmapTexture;
import destiny.game100.IInputStreamOpener;
import destiny.game100.common.SaccaListener;
import destiny.game100.common.SaccaSingleton;
import destiny.game100.common.SceneManager;
import destiny.game100.common.SuoniSingleton;
import destiny.game100.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.modifier.IModifier;

public class Scene36 implements SaccaListener, Scene.IOnAreaTouchListener {
	
	private static int NUM_SCENA = 36;
	Scene scene; 
	
    private ITextureRegion mBackgroundTextureRegion;
    private BitmapTexture backgroundTexture;
    
    private ITextureRegion mDoor1TextureRegion;
  	private BitmapTextureAtlas mDoor1TextureAtlas;
    private Sprite door1s;
    private Sprite door1d;
  	private ITextureRegion door1dTR;
  	private BitmapTextureAtlas door1dTA;
    
    
    //porta da cui far uscire il giocatore
  	private Sprite door2;
  	private BitmapTextureAtlas door2TA;
  	private ITextureRegion door2TR;
    
  	
  	/**
  	 * Grid rectangle in scene coordinates runs from x 220 to 420 and from y 155 to 530.
  	 */
  	int altezzaGriglia = 375;
  	int larghezzaGriglia = 200;
  	int xGriglia = 220;
  	int yGriglia = 155;
  	int numeroColonne = 2;
  	int numeroRighe = 4;

  	/**
  	 * Home position of each key, indexed by key number; a key returns here when it is dropped
  	 * outside the grid or on an occupied cell.
  	 */
  	int[] xElementi = {10,50,90,160,200,250,290,330,370,410};
  	int[] yElementi ={550,550,550,550,550,550,550,550,550,550};
  	
  	Sprite[] keys = new Sprite[10];
  	BitmapTextureAtlas [] keyTA = new BitmapTextureAtlas[10];
  	ITextureRegion [] keyTR = new ITextureRegion[10];
  	

  	
  	/**
  	 * Expected key per cell, two cells per row, left column first, rows top to bottom. -1 marks
  	 * the empty cell of a row that holds a single key, and the row check lets that key sit in
  	 * either column.
  	 */
  	int[] soluzione = {2,0,6,-1,4,3,7,5};
  	/**
  	 * Key number held by each cell, in the same layout as soluzione, with -1 for empty. init()
  	 * must fill it with -1, because the default 0 would mean key 0 in every cell.
  	 */
  	int[] stato = new int[8];
  	
  	/**
  	 * Cell size in pixels, set in load(): 200/2 = 100 wide and, by integer division, 375/4 = 93
  	 * tall.
  	 */
  	int stepX = 0;
  	int stepY = 0;
  	
  	boolean finito = false; 
  	
	public Scene36()   {		
		super(); 
	}
	
	/**
	 * Called only from load(), so each load clears the grid and the solved flag.
	 */
	private void init() {
		finito = false;
		
		for (int i = 0; i < stato.length; i++)
			stato[i] = -1;
	}
	
    @Override
    public void load()      {
    	
    	init();	
    	
    	scene = new Scene();
    	
    	SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

    	stepX = larghezzaGriglia / numeroColonne;  
    	stepY = altezzaGriglia/ numeroRighe; 

    	
        // This base path applies to the createFromAsset calls until it is switched to gfx/ before
        // door2.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene36/");
    	try {		
    		
			/** Sfondo **/
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene36/bg.png");
				}
			});
	        backgroundTexture.load();
	        mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
	        Sprite backgroundSprite = new Sprite(0,0,mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
	        scene.attachChild(backgroundSprite);
	        backgroundSprite.setZIndex(1);
    		
		} catch (IOException e1) {
			e1.printStackTrace();
		}
   
        /** Porta 1 **/
        mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "doors.jpg", 0, 0);
		mDoor1TextureAtlas.load();
		
        door1dTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,512, TextureOptions.BILINEAR);
		door1dTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door1dTA, SceneManager.core, "doord.jpg", 0, 0);
		door1dTA.load();

		door1s = new Sprite(210, 145 , mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(door1s);
		door1s.setZIndex(3);
		
		// The right half sits at x 325. Both halves become touch areas only in checkFinito(),
		// after the puzzle is solved.
		door1d = new Sprite(325, 145 , door1dTR, SceneManager.core.getVertexBufferObjectManager());
		door1d.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(door1d);
		door1d.setZIndex(3);
		
		/** Chiavi **/
		for (int i = 0; i < keys.length; i++){
	        keyTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),128, 256, TextureOptions.BILINEAR);
	        // Each key loads its own image, named by its index: 0.png to 9.png.
	        keyTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA[i], SceneManager.core, i + ".png", 0, 0);
	        keyTA[i].load(); 
	        
	        keys[i] = new Sprite(xElementi[i],yElementi[i], keyTR[i], SceneManager.core.getVertexBufferObjectManager()){
	        	// Set only by a press on this key, so move and release events from a drag that
	        	// started elsewhere are ignored.
	        	boolean mGrabbed;

				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					
					
					switch (pSceneTouchEvent.getAction()){
						
		            case TouchEvent.ACTION_DOWN:
		            	mGrabbed = true;
		            	
		            	//prendo in carico questa chiave quindi devo ripulire la propria posizione
		            	int indiceElemento = (Integer)getUserData();
		            	// Clearing every cell that holds this key means a picked-up key never
		            	// counts toward the solution while it is being moved.
		            	for (int i = 0; i < stato.length; i++)
		            		if (stato[i] == indiceElemento)
		            			stato[i] = -1;
		            	
						return true;
						
		            case TouchEvent.ACTION_MOVE:
		            	if (mGrabbed) {
		            		// Keeps the sprite centred under the finger.
		            		setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
		            		return true;
		            	}
		    
						
						break; 
						
		            case TouchEvent.ACTION_UP:
		            	if (mGrabbed) {
		            		mGrabbed = false;
		            		
		            		// Placement uses the finger position; because the sprite is kept
		            		// centred on the finger, this is also the sprite's centre.
		            		checkOK((Integer)getUserData(), pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		            		
		            		checkFinito();
		            		return true;
		            	}
		            	break;
		            }
					return false;
					
				}
	        	
	        }; 
			// The user data is the key's index, read back by the drag handler to find the key's
			// entry in keys, xElementi and stato.
			keys[i].setUserData(i);
			keys[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Drawn above the doors and background, so dragged keys stay visible.
			keys[i].setZIndex(9);
			scene.attachChild(keys[i]);

			scene.registerTouchArea(keys[i]);
		}

		/** Porta 2 **/
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256,512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "portanera2.png", 0, 0);
		door2TA.load();
		
		door2 = new Sprite(215, 150 , door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		scene.attachChild(door2);
		
		scene.sortChildren();
		
		scene.setOnAreaTouchListener(this);
		
    } 
    
    @Override
    public Scene run() {       
        return scene;
    }
    
    @Override
    public void unload() {
    	backgroundTexture.unload();
    	mDoor1TextureAtlas.unload();
    	door1dTA.unload();
    	for (BitmapTextureAtlas ta : keyTA)
    		ta.unload();
    	door2TA.unload();
    }
    
    private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
      
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    	  
       
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){

        	// door1s is registered together with door1d only after the solve, so both halves open
        	// only once finito is set.
        	if (pTouchArea == door1s ||  (pTouchArea == door1d && finito))  {
        		
        		door1s.registerEntityModifier( new ParallelEntityModifier( new FadeOutModifier(2f),  
    					new MoveXModifier(2f,210,210 - mDoor1TextureRegion.getWidth()))
    			);

        		// Both halves move by the width of the left texture, in opposite directions, while
        		// fading over 2 seconds.
        		door1d.registerEntityModifier( new ParallelEntityModifier( new FadeOutModifier(2f),  
    					new MoveXModifier(2f,325,325 + mDoor1TextureRegion.getWidth()))
    			);
    			SuoniSingleton.getInstance().playAperturaPorta();
    			// door2 becomes touchable only here, so the exit needs the doors opened first.
    			scene.registerTouchArea(door2);
    			
    			return true;
    		}
            
            if (pTouchArea == door2 && finito  && pSceneTouchEvent.isActionUp()) {
            	SuoniSingleton.getInstance().playPassi();
            	
            	door1d.setVisible(false);
    			
    			nextLevel();
    			return true;
    		}

        }
        return false;
    }
     
    /**
     * Snaps a released key into the grid or sends it home. Trace for a drop at (330, 300): posX =
     * (330-220)/100 = 1 and posY = (300-155)/93 = 1, so the cell is 2*1+1 = 3. If that cell is
     * empty, the key is centred at x 220+100+50 minus half its width.
     */
    private void checkOK(int keyID, float keyX, float keyY){
    	//controlla se l'elemento é stato rilasciato in una casella valida della griglia
    	
    	Sprite key = keys[keyID];  
 

    	// The comparisons are strict, so a drop exactly on the grid border counts as outside.
    	if (keyX <= xGriglia || 
    	    	keyX >= xGriglia + larghezzaGriglia || 
    			keyY <= yGriglia || 
    			keyY >= yGriglia + altezzaGriglia)

    	{
    		key.registerEntityModifier(new MoveModifier(.5f, 
					key.getX(),
					xElementi[keyID], 
					key.getY(), 
					yElementi[keyID]));
    		SuoniSingleton.getInstance().playFreccia();
    	} else {
    		
    		int posX = (int) ((keyX - xGriglia) / stepX);
    		int posY = (int) ((keyY - yGriglia) / stepY);
    		// l'altezza della griglia non è multipla del numero di righe: il bordo inferiore appartiene all'ultima riga
    		if (posY >= numeroRighe)
    			posY = numeroRighe - 1;
    		// Row-major index from 0 to 7. With the clamp above, a drop at y 529 gives
    		// (529-155)/93 = 4, which becomes row 3.
    		int indice = numeroColonne * posY + posX;
    		
    		//controlla se il posto nella matrice é libero oppure occupato  		
    		if (stato[indice] == -1){
    			// larghezzaGriglia / numeroColonne equals stepX, so the key ends centred in its
    			// cell.
    			key.setPosition(xGriglia + (larghezzaGriglia / numeroColonne) * posX + stepX / 2 - key.getWidth() / 2, 
    							yGriglia + (altezzaGriglia/ numeroRighe) * posY + stepY / 2 - key.getHeight() / 2);
    			stato[indice] = keyID;
    			SuoniSingleton.getInstance().playAggancio(false);
    		}
    		else
    		{
    			key.registerEntityModifier(new MoveModifier(.5f, 
    					key.getX(),
    					xElementi[keyID], 
    					key.getY(), 
    					yElementi[keyID]));
    			SuoniSingleton.getInstance().playFreccia();
    			
    		}
    		
    	}
    	    	
		
    }

    
    /**
     * Checks one row: s1 and s2 are the expected keys, and c1 and c2 are the placed ones. It fails
     * when both cells are empty, or when both are full but differ from the solution in content or
     * order. With one key placed, it passes only if that key is the row's single expected key, in
     * either column: for soluzione (6, -1), the placement (-1, 6) passes in the first inner
     * branch. Both cells full and matching passes through the final else.
     */
    private boolean checkOK( int s1, int s2, int c1, int c2) { 
    	boolean trovato = false; 
    	
    	if (!(c1 == -1 && c2 == -1) && !(c1 != -1 && c2 != -1 && !(c1 ==s1 && c2 == s2))){

    		
    		if (c1 == -1 && c2 != -1){
        		if (c2 == s1 && s2== -1)
        			trovato= true;
        		else if (c2 == s2 && s1== -1)
        			trovato= true;

    		} else {
    			if (c1 != -1 && c2 == -1 ){
    	    		if (c1 == s1 && s2== -1)
    	    			trovato= true;
    	    		else if (c1 == s2 && s1== -1)
    	    			trovato= true;
    	    		
    			} else trovato = true;  
    		}
    		
    	}
    	
    	return trovato; 
    }
    
    private void checkFinito() {
    	
    	boolean corretto = true; 
    	  	
    	// Each pass checks one row, one pair of cells.
    	for (int i = 0; i < numeroRighe; i++){
    		// Every row is checked with no early stop. Row 0 needs keys 2 and 0 in that exact
    		// order, since (0, 2) fails the both-full test.
    		if (!checkOK(soluzione[i * 2], soluzione[i * 2 + 1], stato[i * 2], stato[i * 2 + 1] ))
    			corretto = false; 
    	}
    	
    	if (corretto){
    		SuoniSingleton.getInstance().playCampanelle();

    		finito = true; 

    		// Each key runs a 2-second full turn, then a shrink to half size, then a fade, about 6
    		// seconds in all, and is hidden when the sequence ends.
    		for (int i = 0; i < keys.length; i++){
    			final int indice = i;
  	            keys[i].registerEntityModifier( 
  	            		new SequenceEntityModifier( new IEntityModifier.IEntityModifierListener() {
				
    							@Override
    							public void onModifierStarted(IModifier<IEntity> pModifier,  IEntity pItem) {	}
    							
    							@Override
    							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
    								keys[indice].setVisible(false);
    							}
} ,
    								
    								new RotationModifier(2.0f, 0.0f, 360.0f), 
    								new ScaleModifier(2f, 1f, .5f),
      							    new AlphaModifier(2f,1,0) 
  	            						)); 

  	            // Unregistering at once, before the animation ends, stops further drags that could
  	            // change stato after the solve.
  	            scene.unregisterTouchArea(keys[i]);
    		}
  	  		scene.registerTouchArea(door1s);
  	  		scene.registerTouchArea(door1d);
    	}
    }
    
}
