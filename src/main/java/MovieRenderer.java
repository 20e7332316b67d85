import java.awt.Graphics2D;

import javax.swing.JPanel;

// Placeholder until the model issue fills it.
final class MovieRenderer
{
	MovieRenderer(Movie movie)
	{
		throw new UnsupportedOperationException();
	}
	
	public void place(JPanel canvas, float zoom)
	{
		throw new UnsupportedOperationException();
	}
	
	public void paint(Graphics2D g)
	{
		throw new UnsupportedOperationException();
	}
	
	public void repaint()
	{
		throw new UnsupportedOperationException();
	}
	
	public void refreshAll()
	{
		throw new UnsupportedOperationException();
	}
	
	public void reload()
	{
		throw new UnsupportedOperationException();
	}
	
	public void rebuild()
	{
		throw new UnsupportedOperationException();
	}
	
	public void setPaused(boolean paused)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setShapeMode(boolean shapeMode)
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isSnapping()
	{
		throw new UnsupportedOperationException();
	}
	
	public void selectArea(double x1, double y1, double x2, double y2)
	{
		throw new UnsupportedOperationException();
	}
	
	public void commit()
	{
		throw new UnsupportedOperationException();
	}
}
