/*
 * Wraps a list of items as one item of kind 2, passing painting, hit tests, transforms, colour
 * changes and shape listing to each member in list order. Bounds are the union of the members'
 * bounds. Copies keep the group's id and hold member copies, while fresh groups hold fresh
 * members.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

// Items joined into one; they keep their order, bottom first.
final class ItemGroup extends MovieItem
{
	final ArrayList items;
	
	ItemGroup(ArrayList items)
	{
		super(2, null, null);
		this.items = items;
	}
	
	private MovieItem item(int i)
	{
		return (MovieItem)items.get(i);
	}
	
	/**
	 * Needs at least one member; the bottom one stands for the group's colour, which the movie's
	 * pen follows.
	 */
	public Color getColor()
	{
		return item(0).getColor();
	}
	
	void paint(Graphics2D g)
	{
		for(int i = 0; i < items.size(); i++)
			item(i).paint(g);
	}
	
	Rectangle2D getBounds()
	{
		Rectangle2D bounds = item(0).getBounds();
		for(int i = 1; i < items.size(); i++)
			bounds.add(item(i).getBounds());
		return bounds;
	}
	
	boolean contains(double x, double y)
	{
		for(int i = 0; i < items.size(); i++)
			if(item(i).contains(x, y))
				return true;
		return false;
	}
	
	void transform(AffineTransform t)
	{
		for(int i = 0; i < items.size(); i++)
			item(i).transform(t);
	}
	
	MovieItem copy()
	{
		ItemGroup group = new ItemGroup(copies(false));
		group.id = id;
		return group;
	}
	
	MovieItem fresh()
	{
		return new ItemGroup(copies(true));
	}
	
	private ArrayList copies(boolean fresh)
	{
		ArrayList list = new ArrayList();
		for(int i = 0; i < items.size(); i++)
			list.add(fresh ? item(i).fresh() : item(i).copy());
		return list;
	}
	
	boolean same(MovieItem other)
	{
		// Equal only when the ids match and each member, taken pairwise in order, is the same.
		if(other.id != id || !(other instanceof ItemGroup) || ((ItemGroup)other).items.size() != items.size())
			return false;
		for(int i = 0; i < items.size(); i++)
			if(!item(i).same(((ItemGroup)other).item(i)))
				return false;
		return true;
	}
	
	void shapes(ArrayList out)
	{
		for(int i = 0; i < items.size(); i++)
			item(i).shapes(out);
	}
	
	void adjustColor(int dr, int dg, int db, int da)
	{
		for(int i = 0; i < items.size(); i++)
			item(i).adjustColor(dr, dg, db, da);
	}
}
