package lantaza.android;

import android.media.MediaPlayer;
import android.os.Environment;

import java.io.IOException;

/**
 * Holds at most 100 prepared players, loaded from the armada folder on external storage.
 */
class Sound
{
	MediaPlayer	m_MP[];
	int m_Count;
	
	Sound()
	{
		m_MP = new MediaPlayer[100];
		m_Count = 0;
	}
	
	void LoadSound(String Filename)
	{
		m_MP[m_Count] = new MediaPlayer();
		String fullPath;
		fullPath = String.format("%s%s%s", Environment.getExternalStorageDirectory().getPath(), "/armada/", Filename);
		try
		{
		m_MP[m_Count].setDataSource(fullPath);
		m_MP[m_Count].prepare();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			m_MP[m_Count].release();
			m_MP[m_Count] = null;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			m_MP[m_Count].release();
			m_MP[m_Count] = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			m_MP[m_Count].release();
			m_MP[m_Count] = null;
		}
		// Every load takes the next slot, so a sound's index is its place in the load order. A
		// file that fails to load releases its player and leaves its slot empty.
		m_Count++;
	}
	
	void PlaySound(int Index)
	{
		
	}
}
