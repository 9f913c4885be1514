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
		
		// m_Count advances only after a successful prepare, so a failed file's slot is reused by
		// the next load.
		m_Count++;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	void PlaySound(int Index)
	{
		
	}
}
