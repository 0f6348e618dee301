/*
 * Loads and unloads game resources for the base resource manager, choosing the action by resource
 * type and id. onResourceLoad feeds binary data into the slot, level and tank managers. It also
 * builds the three scenes into the scenes array, loads ball animations, and returns string tables,
 * images and fonts as objects. onResourceUnload frees images, fonts, ball animations and scenes.
 * The getters fetch loaded resources from the base class and assert that they exist. getResType
 * picks a type from a pack name's extension.
 */
package app;

import animations.Scene;
import animations.SpinitAnimation;

import com.alvazo.j2me.Debug;
import com.alvazo.j2me.FontEx;
import com.alvazo.j2me.ImageEx;
import com.alvazo.mgame.res.AbstractResourceManager;
import com.alvazo.mgame.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;

import resources.PacksData;
import resources.Res;
import resources.ResTypes;

public class AppResourceManager extends AbstractResourceManager {

	public static final int SCENE_BACKGROUND = 0;
	public static final int SCENE_HUD = 1;
	public static final int SCENE_MENU = 2;
	public static final int OPTION_NO_CHANGE = 0;
	public static final int OPTION_LOWERCASE = 1;
    private static final String EXT_BIN = ".bin";
    private static final String EXT_IMG = ".png";
	private static final String EXT_FNT = ".fnt";
	
	/**
	 * Indexed by SCENE_BACKGROUND, SCENE_HUD and SCENE_MENU; a slot is set on load, cleared to
	 * null on unload, and getScene asserts it is set.
	 */
	private Scene[] scenes = new Scene[3]; 
	
	protected AppResourceManager() {
	}

	public static AppResourceManager getInstance() {
        return (AppResourceManager)instance;
    }

	//-------------------------------------------------------------------
	// Abstract methods
	//-------------------------------------------------------------------
	
	protected Object onResourceLoad(int resId, int resType, DataInputStream in, int dataLength) {
		try {
			switch (resType) {
	        case ResTypes.BINARY:
	            // Resources fed into managers or the scenes array break out of the switch and
	            // return null, so the base manager gets no object for them; only ball animations
	            // and other binaries return one.
	            if (resId == Res.SLOTS)                         
	                SlotManager.getInstance().loadSlots(in);              
	            else if (resId == Res.CAREER_LEVELS)  
	                LevelManager.getInstance().load(in,GameController.MODE_CAREER);
	            
	            else if (resId == Res.ENDLESS_LEVELS)  
	                LevelManager.getInstance().load(in,GameController.MODE_ENDLESS);
	            
	            else if (resId == Res.TANKS)  
	                TankLoader.getInstance().load(in);	            	
	            
	            else if (resId == Res.SCENE)  
	            	scenes[SCENE_BACKGROUND] = loadScene(in);	            	
	            
	            else if (resId == Res.HUD_SCENE)  
	            	scenes[SCENE_HUD] = loadScene(in);	            	
	            
	            else if (resId == Res.MENU_SCENE)  
	            	scenes[SCENE_MENU] = loadScene(in);	            	
	            
	            else if( resId > Res.BALLS_START && resId < Res.BALLS_END ) //Internal balls
	            	 return SpinitAnimation.load(in);            
	            
	            else {
	            	// Other binaries are read whole into a byte array; a zero length gives an
	            	// empty array without reading.
	            	byte[] raw = new byte [dataLength];
	                if (dataLength > 0) in.readFully(raw);
	                return raw; 
	            }
	    		break;

	    	case ResTypes.STRINGS:
	        	return loadStrings(in);
	    		
	    	case ResTypes.IMAGE:
	    		return new ImageEx(in,dataLength);
	    		
	    	case ResTypes.FONT:
	    		return new FontEx(in);	    		
	    	default:
	    		assert false : "Unmatched resource type: " + resType + " resId " + resId;
	    	}  
		} catch (Exception e) {
			e.printStackTrace();
			// The low 8 bits and the bits above them are printed separately, the same split that
			// getLoadedResource labels as resourceId and pack.
			assert false : "onResourceLoad " + (resId & 0xFF) + " " + (resId >> 8) + " " + e;
		} 
		return null;
	}

	protected String[][] getPacks() {
	    return PacksData.PACKS;
	}

	protected int getResType(String packname) {
        // The extension keeps its dot, so "level.bin" gives ".bin" and BINARY; a name with no dot
        // or with another extension gives -1.
        int type = -1, position = packname.lastIndexOf('.');
        String ext = position == -1 ? "" : packname.substring(position);
        if (ext.equals(EXT_BIN))
            type = ResTypes.BINARY;
        else if (ext.equals(EXT_IMG))
            type = ResTypes.IMAGE;
        else if (ext.equals(EXT_FNT))
            type = ResTypes.FONT;
        return type;
    }

    //-------------------------------------------------------------------
	// Public methods
	//-------------------------------------------------------------------

	public Object loadStrings(DataInputStream i) throws IOException {
	    return loadStrings(i, 0);
	}

	/**
	 * Layout: a short language count, a short string count, then one entry per language for each
	 * string. Only entry languageNum is read; the others are skipped. Example: with 2 languages
	 * and languageNum 1, each string's first entry is skipped and its second is read.
	 */
	public Object loadStrings(DataInputStream i, int languageNum)
        throws IOException {
	    int langsCount = i.readShort();
	    assert langsCount > 0;
	    int count = i.readShort();        
	    String[] strings = new String[count];                 
	    for( int k = 0; k < count; k++)
	        for(int lang = 0; lang < langsCount; ++lang){
	            if(lang == languageNum)
	                strings[k] = i.readUTF();
	            else{
	                // readUTF data starts with an unsigned short byte length, so reading that
	                // length and skipping that many bytes passes over exactly one entry.
	                int strSize = i.readUnsignedShort();
	                i.skipBytes(strSize);
	            }
	        }
	    return strings;
	}
	
	protected void onResourceUnload(int resId,int resType, Object res) {
		switch (resType) {
        case ResTypes.IMAGE:
			System.out.println("Unload image: resId=" + resId);        	        	         	
        	((ImageEx) res).unload();        	         	 	          	
        	break;
        case ResTypes.BINARY:
	       	// Scenes are freed through the scenes array rather than res, because their load
	       	// returned null.
	       	if (resId == Res.SCENE) {
				System.out.println("Unload scene: resId=" + resId);
				scenes[SCENE_BACKGROUND].unload();
				scenes[SCENE_BACKGROUND] = null;
			} else if (resId == Res.HUD_SCENE) {
				System.out.println("Unload scene: resId=" + resId);
				scenes[SCENE_HUD].unload();
				scenes[SCENE_HUD] = null;
			} else if (resId == Res.MENU_SCENE) {
				System.out.println("Unload scene: resId=" + resId);
				scenes[SCENE_MENU].unload();
				scenes[SCENE_MENU] = null;
			} else if (resId > Res.BALLS_START && resId < Res.BALLS_END ) {
	        	System.out.println("Unload ball: resId=" + resId);
	        	((SpinitAnimation) res).unload();
	        }
       break;
       case ResTypes.FONT:
			System.out.println("Unload font: resId=" + resId);        	        	
			((FontEx) res).unload();        	        	 	          	
       	break;
		}
	}	
	
	public SpinitAnimation getAnimation( int id ) {
		return (SpinitAnimation) getLoadedResource(id);
	}
	
	public FontEx getFont(int id){
		return (FontEx) getLoadedResource(id);
	}

	public String getString(int resourceId){
		return AssetManager.getInstance().getString(resourceId);
    }

    public String getString(int resourceId, int option) {
        String text = getString(resourceId);
        switch (option) {
        case OPTION_LOWERCASE:
            text = text.toLowerCase();
            break;
        default:
        }
        return text;
    }

    /**
     * Chooses resourceId1 when count ends in 1 and is not exactly 11: 1, 21 and 111 give
     * resourceId1, while 2, 11 and 12 give resourceId2.
     */
    public String getNumberedString(int count, int resourceId1,
        int resourceId2) {
        if (((count % 10) == 1) && (count != 11)) 
            return getString(resourceId1);
        else
            return getString(resourceId2);
    }

    public ImageEx getImage(int id) {
		return (ImageEx) getLoadedResource(id);
	}
	
	private Object getLoadedResource(int resourceId) {
		Object res = super.getResource(resourceId);
		// With assertions on, a missing resource fails and reports its pack (high bits) and index
		// (low 8 bits); otherwise null reaches the caller.
		assert res != null : "Try to get not loaded resource: pack=" + (resourceId >> 8) + ", resourceId=" + (resourceId & 0xFF);
		return res;
	}
	
	public Scene getScene(int index) {
		assert scenes[index] != null;
		return scenes[index];
	}
	
	//-------------------------------------------------------------------
	// Implementation
	//-------------------------------------------------------------------
	
	private Scene loadScene(DataInputStream in) {		
		Scene result = null;		
		try {
			result = new Scene(in);
			Debug.trace("Loaded scene: " + result.report());			 			
		} catch (IOException e) {
			// An IOException is only traced and leaves result null, which the assert below
			// catches.
			Debug.trace("Error in loading scene: " + e);		
		}
		assert result != null;
		// Runs after construction, so every stored scene has its movable objects tied to markers
		// with the same name.
		result.associateMovableObjectsToMarkersWithTheSameName();
		return result;
	}	
}
