package com.alvazo.mgame.res;

import com.alvazo.android.atlas.AtlasManager;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Resources are grouped in packs. A resource id is the pack id shifted left by 8 bits, OR'd with
 * the index in the pack. For example, pack 3, index 5 gives 3<<8|5 = 773. Only the first 256
 * entries of a pack are addressable by id.
 */
public abstract class AbstractResourceManager extends AppObject {

	/**
	 * Time budget in milliseconds for one step of non-blocking loading.
	 */
	private final static int MIN_LOADING_BLOCK_TIME = 50;

	protected static AbstractResourceManager instance;

	private Object[][] resourceData = new Object[1][ ];
	private int[][] resourceTypes = new int[1][ ];

	private AppObject eventObject;
	private ResourceManagerEvent currentEvent;

	/**
	 * Only one manager may exist. It receives its own posted continuation events through
	 * eventObject.
	 */
	protected AbstractResourceManager( ) {
		assert instance == null;
		instance = this;
		eventObject = new AppObject( );
		eventObject.subscribe( this );
		currentEvent = null;
	}

	public void kill( ) {
		super.kill( );
		eventObject.kill( );
		eventObject = null;
		resourceData = null;
		resourceTypes = null;
	}

	public static AbstractResourceManager getInstance( ) {
		return instance;
	}

	public static void shutdown( ) {
		if ( instance != null ) {
			instance.unloadAll( );
			instance = null;
		}
	}

	public boolean handleEvent( Event event ) {
		if ( event instanceof ResourceManagerEvent ) {
			ResourceManagerEvent resEvent = (ResourceManagerEvent)event;
			assert resEvent == currentEvent;
			int packId = resEvent.getPackId( );
			int resId = resEvent.getResId( );
			String[] packFiles = resEvent.getPackFiles( );
			int count = resEvent.getResCount( );
			int numberOfLoadedResources = 0;
			try {
				long currentTime = System.currentTimeMillis( );
				// The first check always passes, so each step loads at least one remaining
				// resource. The last one in a step may run past the budget.
				while ( resId < count && System.currentTimeMillis( ) - currentTime < MIN_LOADING_BLOCK_TIME ) {
					String packFile = packFiles[resId];
					loadResource( packId, resId, packFile );
					resId++;
					numberOfLoadedResources ++;
				}
				// currentEvent is cleared before the event is sent, so listeners already see
				// isLoading as false.
				if ( resId >= count ) {
					// Pack loaded
					currentEvent = null;
					System.gc( );
					
					AtlasManager.getInstance( ).packAll( );
					sendEvent( new ResLoadedEvent(numberOfLoadedResources, true) );

				}
				else {
					
					// Reports only this step's count, then posts a new event that resumes at
					// resId.
					sendEvent( new ResLoadedEvent(numberOfLoadedResources, false));
					
					// Post self event
					currentEvent = new ResourceManagerEvent( packFiles, packId, resId, count );
					eventObject.postEvent( currentEvent );
				}
			}
			catch ( IOException e ) {
				e.printStackTrace( );
				// The load ends here, and the half loaded pack does not count as loaded.
				currentEvent = null;
				unloadPack( packId );
				assert ( false );
			}
			return true;
		}
		return super.handleEvent( event );
	}

	public boolean isLoading( ) {
		return currentEvent != null;
	}

	/**
	 * The old eventObject, which holds the posted continuation, is killed and replaced with a
	 * freshly subscribed one.
	 */
	public void cancelLoading( ) {
		assert currentEvent != null;
		unloadPack( currentEvent.getPackId( ) );
		AtlasManager.getInstance( ).packAll( );
		currentEvent = null;
		eventObject.kill( );
		eventObject = new AppObject( );
		eventObject.subscribe( this );
	}

	public final boolean isPackLoaded( int packId ) {
		assert packId >= 0;
		return packId < resourceData.length && resourceData[packId] != null;
	}

	public final boolean isResourceLoaded( int resId ) {
		// 773 >> 8 = 3 and 773 & 0xFF = 5.
		int packId = resId >> 8;
		return isPackLoaded( packId ) && resourceData[packId][resId & 0xFF] != null;
	}

	/**
	 * Load pack resources blocked, main thread is blocked while loading is in progress
	 * @param packId pack identifier
	 */
	public final void loadPack( int packId ) {
		loadPack( packId, true );
	}

	/**
	 * Load resource pack 
	 * @param packId - pack id
	 */
	public final void loadPack( int packId, boolean blocked ) {
		assert !isLoading( );
		try {
			// Resize resource array
			if ( resourceData.length <= packId ) {
				Object[][] newData = new Object[packId + 1][ ];
				int[][] newTypes = new int[packId + 1][ ];

				System.arraycopy( resourceData, 0, newData, 0, resourceData.length );
				System.arraycopy( resourceTypes, 0, newTypes, 0, resourceTypes.length );

				resourceData = newData;
				resourceTypes = newTypes;
			}

			// Load resources
			String[][] packsData = getPacks( );
			String[] packFiles = packsData[packId];
			int count = packFiles.length;
			assert ( count > 0 );

			// Create pack structure
			if ( !isPackLoaded( packId ) ) {
				resourceData[packId] = new Object[count];
				resourceTypes[packId] = new int[count];
			}

			// Non-blocking mode returns at once. Loading continues in handleEvent steps, each
			// reported by a ResLoadedEvent.
			if ( blocked ) {
				// Load resources one by one
				for ( int i = 0; i < count; ++i ) {
					loadResource( packId, i, packFiles[i] );
				}
				System.gc( );
			}
			else {
				currentEvent = new ResourceManagerEvent( packFiles, packId, 0, count );
				eventObject.postEvent( currentEvent );
			}
		}
		catch ( Exception e ) {
			e.printStackTrace( );
			unloadPack( packId );
		}
	};

	/**
	 * Open resource file
	 * @param resFile resource file name
	 * @return stream
	 */
	private DataInputStream openResStream( String resFile ) throws IOException {
		System.out.println( "Open resource: " + resFile );
		DataInputStream stream = null;
		try {
			stream = new DataInputStream( AssetManager.getInstance( ).openStream( resFile ) );
		}
		catch ( IOException e ) {
			System.err.println( "Unable to open res stream: " + resFile + " " + e.getMessage( ) );
			assert ( false ) : resFile;
			throw e;
		}
		return stream;
	}

	private void loadResource( int packId, int resId, String filename ) throws IOException {
		DataInputStream stream = openResStream( filename );
		try {
			int type = getResType( filename );
			int size = stream.available( );
			// Stored under the combined id, for example pack 2, index 1 gives 513.
			resourceData[packId][resId] = onResourceLoad( packId << 8 | resId, type, stream, size );
			resourceTypes[packId][resId] = type;
		}
		finally {
			stream.close( );
		}

	}

	public final void unloadPack( int packId ) {
		if ( isPackLoaded( packId ) ) {
			int sz = resourceData[packId].length;
			for ( int i = 0; i < sz; i++ ) {
				Object data = resourceData[packId][i];
				int type = resourceTypes[packId][i];
				onResourceUnload( packId << 8 | i, type, data );
				resourceData[packId][i] = null;
				// A type of -1 marks a cleared slot.
				resourceTypes[packId][i] = -1;
			}
			resourceData[packId] = null;
			resourceTypes[packId] = null;
			System.gc( );
		}
	}

	/**
	 * Packs that are not loaded are skipped by unloadPack.
	 */
	private void unloadAll( ) {
		int packsCount = resourceData.length;
		for ( int packIndex = 0; packIndex < packsCount; packIndex++ ) {
			unloadPack( packIndex );
		}
	}

	public final Object getResource( int resourceId ) {
		int pack = resourceId >> 8;
		int i = resourceId & 0xFF;
		// Out-of-range or unloaded ids return null instead of throwing.
		return resourceData.length > pack && resourceData[pack] != null && resourceData[pack].length > i ? resourceData[pack][i] : null;
	}

	/**
	 * Resource event on load
	 * @param resId resource index
	 * @param type resource type
	 * @param resStream resource stream
	 * @param resSize resource size
	 * @return loaded resource
	 */
	protected abstract Object onResourceLoad( int resId, int type, DataInputStream resStream, int resSize );

	/**
	 * Resource event on unload
	 * @param resId resource index
	 * @param type resource type
	 * @param data resource data or null
	 */
	protected abstract void onResourceUnload( int resId, int type, Object data );

	/**
	 * Resource getter
	 * @return file names of every pack, indexed by pack id
	 */
	protected abstract String[][ ] getPacks( );

	/**
	 * Return resource type by file name
	 * @param filename filename
	 * @return resource type
	 */
	protected abstract int getResType( String filename );

}
