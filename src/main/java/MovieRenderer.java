/*
 * Each paint reads the movie's lists directly: stage items first, then preview items and the
 * pen-coloured preview shape, then outlines, selection boxes and the band on top, so later layers
 * cover earlier ones. Until place gives a canvas, repaint does nothing. The static timer and
 * active field are shared by all renderers, and constructing one takes the timer over.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.Timer;

// Draws the movie's stage on the canvas at the zoom, with the selection marked, the shapes
// outlined in shape mode, the rubber band and the previews. One timer serves the newest
// renderer: it keeps the canvas current and runs the selection marker's dashes.
final class MovieRenderer
{
	/**
	 * Only the renderer built last is ticked; older ones are no longer repainted by the timer.
	 */
	private static MovieRenderer active;
	private static final Timer timer = new Timer(100, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if(active != null)
			{
				// Phase runs 0 to 7, one step per 100 ms, matching the 8-pixel period of the 4-on
				// 4-off dash; pausing freezes the dashes while repaints go on.
				if(!active.paused)
					active.phase = (active.phase + 1) % 8;
				active.repaint();
			}
		}
	});
	
	private final Movie movie;
	private JPanel canvas;
	private float zoom = 1.0f;
	private int phase;
	private boolean paused, shapeMode, snap;
	private Rectangle2D band;
	
	MovieRenderer(Movie movie)
	{
		this.movie = movie;
		active = this;
		timer.start();
	}
	
	public void place(JPanel canvas, float zoom)
	{
		this.canvas = canvas;
		this.zoom = zoom;
	}
	
	public void paint(Graphics2D g)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.scale(zoom, zoom);
		for(int i = 0; i < movie.stage.size(); i++)
			((MovieItem)movie.stage.get(i)).paint(g);
		if(movie.previewItems != null)
			for(int i = 0; i < movie.previewItems.size(); i++)
				((MovieItem)movie.previewItems.get(i)).paint(g);
		if(movie.preview != null)
		{
			g.setColor(movie.pen);
			g.fill(movie.preview);
		}
		// Widths are divided by the zoom so they come out one pixel after scaling: at zoom 2 the
		// width is 0.5 movie units.
		float unit = 1.0f / zoom;
		BasicStroke dashes = new BasicStroke(unit, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
				new float[] {4.0f * unit, 4.0f * unit}, phase * unit);
		g.setStroke(new BasicStroke(unit));
		if(shapeMode)
		{
			ArrayList shapes = movie.shapes();
			for(int i = 0; i < shapes.size(); i++)
			{
				g.setColor(movie.picked.contains(shapes.get(i)) ? Color.red : Color.gray);
				g.draw(((MovieItem)shapes.get(i)).area);
			}
		}
		g.setStroke(dashes);
		g.setColor(Color.black);
		for(int i = 0; i < movie.selection.size(); i++)
			g.draw(((MovieItem)movie.selection.get(i)).getBounds());
		if(band != null)
			g.draw(band);
	}
	
	public void repaint()
	{
		if(canvas != null)
			canvas.repaint();
	}
	
	public void refreshAll()
	{
		repaint();
	}
	
	public void rebuild()
	{
		repaint();
	}
	
	public void reload()
	{
		// Snapping is read from the settings only here; isSnapping returns this copy until the
		// next reload.
		snap = Settings.getBoolean("Snap");
	}
	
	public boolean isSnapping()
	{
		return snap;
	}
	
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	public void setShapeMode(boolean shapeMode)
	{
		this.shapeMode = shapeMode;
		repaint();
	}
	
	public void selectArea(double x1, double y1, double x2, double y2)
	{
		// The band is normalised so any drag direction works: (10, 20) to (4, 5) gives x 4, y 5,
		// width 6, height 15.
		band = new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		repaint();
	}
	
	public void commit()
	{
		band = null;
		repaint();
	}
}
