import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

// One item of the scene: the movie's background (kind 0) or a shape (kind 1), a filled outline in
// a colour. Copies share the id, so the same item can be found in another frame.
class MovieItem
{
	private static int lastId;
	int id;
	int kind;
	Area area;
	Color color;
	
	MovieItem(int kind, Area area, Color color)
	{
		this.kind = kind;
		this.area = area;
		this.color = color;
		id = ++lastId;
	}
	
	// Ids read from a file must not be handed out again.
	static void useId(int id)
	{
		lastId = Math.max(lastId, id);
	}
	
	public int getKind()
	{
		return kind;
	}
	
	public Color getColor()
	{
		return color;
	}
	
	// The item drawn on a transparent image of its size.
	public Image getImage()
	{
		Rectangle r = getBounds().getBounds();
		BufferedImage image = new BufferedImage(Math.max(1, r.width), Math.max(1, r.height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.translate(-r.x, -r.y);
		paint(g);
		g.dispose();
		return image;
	}
	
	void paint(Graphics2D g)
	{
		g.setColor(color);
		g.fill(area);
	}
	
	Rectangle2D getBounds()
	{
		return area.getBounds2D();
	}
	
	boolean contains(double x, double y)
	{
		return area.contains(x, y);
	}
	
	void transform(AffineTransform t)
	{
		area.transform(t);
	}
	
	MovieItem copy()
	{
		MovieItem item = new MovieItem(kind, new Area(area), color);
		item.id = id;
		return item;
	}
	
	// A copy that is a new item, with ids of its own.
	MovieItem fresh()
	{
		MovieItem item = copy();
		item.id = ++lastId;
		return item;
	}
	
	boolean same(MovieItem other)
	{
		return other.id == id && other.kind == kind && other.color.equals(color) && other.area.equals(area);
	}
	
	// Adds the shapes of this item: itself, or a group's shapes.
	void shapes(ArrayList out)
	{
		out.add(this);
	}
	
	// The background keeps its alpha: it is never made transparent.
	void adjustColor(int dr, int dg, int db, int da)
	{
		color = new Color(clamp(color.getRed() + dr), clamp(color.getGreen() + dg), clamp(color.getBlue() + db),
				kind == 0 ? 255 : clamp(color.getAlpha() + da));
	}
	
	private static int clamp(int value)
	{
		return Math.max(0, Math.min(255, value));
	}
}
