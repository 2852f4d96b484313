package com.dravania.ultraburstcamera.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Wraps one SoundPool whose sample ids are looked up by caller-chosen index; initSounds must run
 * before any other method.
 */
public class SoundManager {  
	public static int USED_SOUND_STREAM = AudioManager.STREAM_SYSTEM;

	private SoundPool mSoundPool;     
	private HashMap<Integer, Integer> mSoundPoolMap;  
	private AudioManager mAudioManager;   
	private Context mContext; 

	public SoundManager() { 
	} 

	public void initSounds(Context theContext) { 
		mContext = theContext;    
		// At most four sounds play at once on USED_SOUND_STREAM.
		mSoundPool = new SoundPool(4, USED_SOUND_STREAM, 0);     
		mSoundPoolMap = new HashMap<Integer, Integer>();      
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
	} 

	public void addSound(int Index, int SoundID) {   
		// Reusing an index replaces the mapping; the earlier sample stays loaded in the pool.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));

	}  

	public void playSound(int index) {
		// SoundPool takes a volume from 0 to 1, so the stream's index is scaled by its maximum.
		float streamVolume = mAudioManager.getStreamVolume(USED_SOUND_STREAM) / (float) mAudioManager.getStreamMaxVolume(USED_SOUND_STREAM);
		// Unboxing throws NullPointerException if index was never added.
		int id = mSoundPoolMap.get(index);
		mSoundPool.play(id, streamVolume, streamVolume, 1, 0, 1f);
	} 

	/** 
	 * This does not take account of the users prefs
	 */
	public void playSoundAlways(int index) {   
		int volume = 100; 
		mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);  
	}  

	public void playLoopedSound(int index) {   
		float streamVolume = mAudioManager.getStreamVolume(USED_SOUND_STREAM) / (float) mAudioManager.getStreamMaxVolume(USED_SOUND_STREAM);
		// A loop count of -1 repeats until the pool stops the stream.
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);

	} 

	/**
	 * Frees the pool and its loaded sounds; the owner calls this when it is destroyed.
	 */
	public void release() {
		mSoundPool.release();
	}
}
