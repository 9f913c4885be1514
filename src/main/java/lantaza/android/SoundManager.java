/*
 * One SoundPool is made once and kept. addSound loads a resource and maps the game's id to the
 * pool's id. playSound looks that id up and plays the sound once, at full volume and normal rate.
 * The methods are synchronized because they are called from more than one thread.
 */
package lantaza.android;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds over one SoundPool, keyed by the game's own ids. m_Mute 1 = silent. Kept in a
 * static, so it may outlive an activity: a later initSounds keeps the pool and its sounds.
 */
class SoundManager
{
	int							m_Mute;
	SoundPool					m_Pool;
	Context						m_Context;
	HashMap<Integer, Integer>	m_Sounds = new HashMap<Integer, Integer>();	// game id -> pool id

	synchronized void initSounds(Context ctx)
	{
		// The application context, so the stored context does not tie the manager to one activity.
		m_Context = ctx.getApplicationContext();
		if (m_Pool == null)
		{
			m_Pool = new SoundPool.Builder().setMaxStreams(4).build();
		}
	}

	synchronized void addSound(int id, int resId)
	{
		// initSounds must run first, since the pool is null before that. Adding an id again
		// replaces its mapping.
		m_Sounds.put(id, m_Pool.load(m_Context, resId, 1));
	}

	/**
	 * Called on the game thread. Nothing plays while muted or for an id never added.
	 */
	synchronized void playSound(int id)
	{
		Integer sound = m_Sounds.get(id);
		if (m_Mute != 1 && sound != null)
		{
			m_Pool.play(sound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}
