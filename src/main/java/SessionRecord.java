import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

// A playing session: a timer at the movie's frame delay ticks the movie to its next frame.
final class SessionRecord implements ActionListener
{
	final boolean loop;
	private final Movie movie;
	private final Timer timer;
	
	SessionRecord(Movie movie, boolean loop)
	{
		this.movie = movie;
		this.loop = loop;
		movie.setPlaying(true);
		movie.setSession(this);
		timer = new Timer((int)movie.getFrameDelay(), this);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		movie.tick();
	}
	
	public void resume()
	{
		timer.start();
	}
	
	public void pause()
	{
		timer.stop();
	}
}
