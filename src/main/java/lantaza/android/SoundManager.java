package lantaza.android;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds over one SoundPool, keyed by the game's own ids. m_Mute 1 = silent. Kept in a
 * static, so it may outlive an activity: initSounds keeps the pool and the loaded sounds.
 */
class SoundManager
{
	int							m_Mute;
	SoundPool					m_Pool;
	Context						m_Context;
	HashMap<Integer, Integer>	m_Sounds;			// game id -> SoundPool sound id
	
	SoundManager()
	{
		m_Mute = 0;
		m_Pool = null;
		m_Context = null;
		m_Sounds = new HashMap<Integer, Integer>();
	}
	
	synchronized void initSounds(Context ctx)
	{
		// The application context does not pin the activity that passed it.
		m_Context = ctx.getApplicationContext();
		if (m_Context == null)
		{
			m_Context = ctx;
		}
		
		if (m_Pool == null)
		{
			AudioAttributes attr = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
			m_Pool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attr).build();
		}
	}
	
	/**
	 * Ignored before initSounds. A resource that fails to load leaves the id unset.
	 */
	synchronized void addSound(int id, int resId)
	{
		if (m_Pool == null)
		{
			return;
		}
		
		Integer old = m_Sounds.remove(id);
		if (old != null)
		{
			m_Pool.unload(old);
		}
		
		try
		{
			m_Sounds.put(id, m_Pool.load(m_Context, resId, 1));
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}
	
	synchronized void playSound(int id)
	{
		if (m_Mute == 1 || m_Pool == null)
		{
			return;
		}
		
		Integer sound = m_Sounds.get(id);
		if (sound != null)
		{
			m_Pool.play(sound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}
