/*
 * Holds a movie's frames as lists of items and edits one frame at a time through the stage: load
 * installs copies of the current frame there, edits change the stage, save copies it back and
 * discard reloads it. Index 0 of the stage is handled as the background throughout. Undo keeps
 * whole stage copies, pushed before each edit. While the movie is not playing, tick records the
 * stage as extra frames, which saveRecording splices in after the current one. The byte
 * constructor reads the same field order that getSaveData writes.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

// A movie: frames of items, the current frame, and the stage, the editable copy of the current
// frame that every edit changes until it is saved into the frame or discarded.
final class Movie
{
	// The file starts with this mark and the format version; older versions read the same way.
	private static final int mark = 0x4D4F5649;
	/**
	 * Files above this version or below 1 are refused on load; older accepted ones make isLegacy
	 * true, and getSaveData always writes this version.
	 */
	private static final int version = 2;
	/**
	 * Step in canvas units that nudgeBy rounds the drag offset to while snapping.
	 */
	private static final double grid = 10.0;
	
	private int width, height, fileVersion = version;
	private String name, path;
	private double delay = 100.0;
	/**
	 * The exact bytes a loaded movie was read from, which toBytes returns; null for a movie made
	 * with the size constructor.
	 */
	private byte[] bytes;
	private final ArrayList frames = new ArrayList();
	/**
	 * Stage copies taken by tick while not playing; they count towards time and position but join
	 * the frames only in saveRecording.
	 */
	private final ArrayList recorded = new ArrayList();
	/**
	 * Stack of whole stage lists with the last pushed on top: store pushes a copy before an edit,
	 * and snapshot pops it back.
	 */
	private final ArrayList undo = new ArrayList();
	private int current;
	// Read by the renderer: what it draws.
	ArrayList stage;
	/**
	 * Items of the stage, held by identity; each load remaps them by id to the new stage's
	 * objects.
	 */
	ArrayList selection = new ArrayList();
	ArrayList picked = new ArrayList();
	Area preview;
	ArrayList previewItems;
	Color pen = Color.black;
	/**
	 * Copies of the selection taken when a transform begins, matched to the selection by index.
	 */
	private ArrayList originals;
	private Point2D pivot, centre;
	/**
	 * dragX and dragY sum the deltas of the current drag; doneX and doneY hold the nudge offset
	 * already applied to the picked shapes.
	 */
	private double dragX, dragY, doneX, doneY;
	private MovieItem hit;
	private boolean dirty, playing, shapeMode, snapping;
	private MovieListener listener;
	private SessionRecord session;
	
	Movie(int width, int height)
	{
		this.width = width;
		this.height = height;
		name = Messages.get("untitled");
		ArrayList frame = new ArrayList();
		// The frame's first item is a white kind 0 rectangle covering the canvas, the background
		// that the stage code keeps at index 0.
		frame.add(new MovieItem(0, new Area(new Rectangle2D.Double(0, 0, width, height)), Color.white));
		frames.add(frame);
		touch();
	}
	
	Movie(byte[] data) throws Exception
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// A wrong mark or an unsupported version stops the load with a message before any frame is
		// read.
		if(in.readInt() != mark)
			throw new Exception(Messages.get("L.mark"));
		fileVersion = in.readInt();
		if(fileVersion < 1 || fileVersion > version)
			throw new Exception(Messages.format("L.version", fileVersion));
		width = in.readInt();
		height = in.readInt();
		delay = in.readDouble();
		// After the header come the width, the height, the frame delay in milliseconds, the frame
		// count, then each frame's items as writeItems lays them out.
		for(int n = in.readInt(); n > 0; n--)
			frames.add(readItems(in));
		name = Messages.get("untitled");
		bytes = data;
		touch();
	}
	
	private static ArrayList readItems(DataInputStream in) throws Exception
	{
		ArrayList items = new ArrayList();
		for(int n = in.readInt(); n > 0; n--)
		{
			// Each item starts with its kind byte and id; kind 2 is a group whose members follow
			// as a nested item list.
			int kind = in.readByte();
			int id = in.readInt();
			MovieItem.useId(id);
			MovieItem item;
			if(kind == 2)
				item = new ItemGroup(readItems(in));
			else
			{
				// The outline's winding rule comes first; segments follow, each a type byte and
				// its coordinates, until a negative type byte ends the path.
				Path2D.Double outline = new Path2D.Double(in.readByte());
				float[] c = new float[6];
				for(int type = in.readByte(); type >= 0; type = in.readByte())
				{
					for(int i = 0; i < points(type) * 2; i++)
						c[i] = in.readFloat();
					if(type == PathIterator.SEG_MOVETO) outline.moveTo(c[0], c[1]);
					else if(type == PathIterator.SEG_LINETO) outline.lineTo(c[0], c[1]);
					else if(type == PathIterator.SEG_QUADTO) outline.quadTo(c[0], c[1], c[2], c[3]);
					else if(type == PathIterator.SEG_CUBICTO) outline.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
					else outline.closePath();
				}
				// The colour is one ARGB int, read with its alpha kept.
				item = new MovieItem(kind, new Area(outline), new Color(in.readInt(), true));
			}
			item.id = id;
			items.add(item);
		}
		return items;
	}
	
	private static int points(int segmentType)
	{
		// Coordinate pairs per PathIterator segment type, indexed by the type constant: one for
		// move and line, two for quad, three for cubic, none for close.
		return new int[] {1, 1, 2, 3, 0}[segmentType];
	}
	
	private static void writeItems(DataOutputStream out, ArrayList items) throws Exception
	{
		out.writeInt(items.size());
		for(int n = 0; n < items.size(); n++)
		{
			MovieItem item = (MovieItem)items.get(n);
			out.writeByte(item.kind);
			out.writeInt(item.id);
			if(item instanceof ItemGroup)
				writeItems(out, ((ItemGroup)item).items);
			else
			{
				float[] c = new float[6];
				PathIterator it = item.area.getPathIterator(null);
				out.writeByte(it.getWindingRule());
				for(; !it.isDone(); it.next())
				{
					int type = it.currentSegment(c);
					out.writeByte(type);
					for(int i = 0; i < points(type) * 2; i++)
						out.writeFloat(c[i]);
				}
				// Writes -1, the end-of-path byte that the segment loop in readItems stops on.
				out.writeByte(-1);
				out.writeInt(item.color.getRGB());
			}
		}
	}
	
	// The file's bytes for the frames given, or for all of the movie's frames when null.
	public byte[] getSaveData(ArrayList frameList) throws Exception
	{
		// Null saves the movie's own frames; whichever list is given, the header carries this
		// movie's size and delay.
		ArrayList list = frameList == null ? frames : frameList;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.writeInt(mark);
		out.writeInt(version);
		out.writeInt(width);
		out.writeInt(height);
		out.writeDouble(delay);
		out.writeInt(list.size());
		for(int i = 0; i < list.size(); i++)
			writeItems(out, (ArrayList)list.get(i));
		return data.toByteArray();
	}
	
	public byte[] toBytes()
	{
		return bytes;
	}
	
	public boolean isLegacy()
	{
		return fileVersion < version;
	}
	
	public void resetDefaults()
	{
		// Example: a DefFPS setting of 25 gives a delay of 1000 / 25 = 40 ms per frame.
		delay = 1000.0 / Integer.parseInt(Settings.getString("DefFPS"));
	}
	
	public void prepare()
	{
		// Returns to the first frame and reloads the stage from it with an empty undo stack.
		current = 0;
		touch();
	}
	
	public void setListener(MovieListener listener)
	{
		this.listener = listener;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	String getPath()
	{
		return path;
	}
	
	public boolean isDirty()
	{
		return dirty;
	}
	
	public void setModified(boolean modified)
	{
		dirty = modified;
	}
	
	// ---- frames, pending edits and undo ----
	
	private ArrayList frame()
	{
		return (ArrayList)frames.get(current);
	}
	
	private static ArrayList copies(List items)
	{
		ArrayList list = new ArrayList();
		for(int i = 0; i < items.size(); i++)
			list.add(((MovieItem)items.get(i)).copy());
		return list;
	}
	
	private static boolean same(ArrayList a, ArrayList b)
	{
		if(a.size() != b.size())
			return false;
		for(int i = 0; i < a.size(); i++)
			if(!((MovieItem)a.get(i)).same((MovieItem)b.get(i)))
				return false;
		return true;
	}
	
	private static MovieItem byId(ArrayList items, int id)
	{
		for(int i = 0; i < items.size(); i++)
			if(((MovieItem)items.get(i)).id == id)
				return (MovieItem)items.get(i);
		return null;
	}
	
	// A new stage keeps the selection of the items it still holds.
	private void load(ArrayList items)
	{
		// The list itself becomes the stage, not a copy, so callers pass copies; ids missing from
		// it drop out of the selection and the picked shapes.
		stage = items;
		ArrayList shapes = new ArrayList();
		for(int i = 0; i < stage.size(); i++)
			((MovieItem)stage.get(i)).shapes(shapes);
		selection = find(selection, stage);
		picked = find(picked, shapes);
	}
	
	private static ArrayList find(ArrayList old, ArrayList items)
	{
		ArrayList found = new ArrayList();
		for(int i = 0; i < old.size(); i++)
		{
			MovieItem item = byId(items, ((MovieItem)old.get(i)).id);
			if(item != null)
				found.add(item);
		}
		return found;
	}
	
	public boolean hasUnsaved()
	{
		// Recorded frames, or any difference between the stage and its stored frame, count as
		// unsaved work.
		return recorded.size() > 0 || !same(stage, frame());
	}
	
	public void save()
	{
		// Stores a copy, so later stage edits do not reach the frame until the next save.
		frames.set(current, copies(stage));
		dirty = true;
	}
	
	public void discard()
	{
		load(copies(frame()));
	}
	
	public void touch()
	{
		load(copies(frame()));
		// Unlike discard, this also empties the undo stack, so undo cannot bring back a stage
		// taken before this reload.
		undo.clear();
	}
	
	private void store()
	{
		undo.add(copies(stage));
	}
	
	public boolean canUndo()
	{
		return undo.size() > 0;
	}
	
	/**
	 * The popped copy becomes the stage, and the replaced stage is returned so that restore can
	 * put it back; null when nothing is stored.
	 */
	public ArrayList snapshot()
	{
		if(undo.isEmpty())
			return null;
		ArrayList left = stage;
		load((ArrayList)undo.remove(undo.size() - 1));
		return left;
	}
	
	public void restore(ArrayList items)
	{
		undo.add(stage);
		load(items);
	}
	
	// ---- time, recording and playing ----
	
	private double timeOf(int frame)
	{
		// Example: with a 40 ms delay, frame 30 starts at 30 * 40 / 1000 = 1.2 seconds.
		return frame * delay / 1000.0;
	}
	
	public double getTime()
	{
		// Recorded frames count as coming after the current one.
		return timeOf(current + recorded.size());
	}
	
	public double getDuration()
	{
		return timeOf(frames.size() - 1);
	}
	
	public void setStartTime(double time)
	{
		// Example: 1.2 s at 40 ms gives frame 30, which is then clamped to the range from 0 to the
		// last frame.
		current = Math.max(0, Math.min(frames.size() - 1, (int)Math.round(time * 1000.0 / delay)));
	}
	
	// The position as a percentage of the movie, recorded frames included.
	public int getFrame()
	{
		// Example: with 11 frames, none recorded and current 5, last is 10 and the result is 50.
		int last = frames.size() - 1 + recorded.size();
		return last == 0 ? 0 : (int)Math.round(100.0 * (current + recorded.size()) / last);
	}
	
	public void setFrame(int percent)
	{
		// Recorded frames are not counted here: 50 percent of 11 frames gives index round(0.5 *
		// 10) = 5.
		current = (int)Math.round(percent / 100.0 * (frames.size() - 1));
	}
	
	public boolean isPlayable()
	{
		return frames.size() > 1;
	}
	
	public void setFrameDelay(double delay)
	{
		this.delay = delay;
	}
	
	double getFrameDelay()
	{
		return delay;
	}
	
	public void setPlaying(boolean playing)
	{
		this.playing = playing;
	}
	
	public void setSession(SessionRecord session)
	{
		this.session = session;
	}
	
	// Playing shows the next frame, from the last back to the first when the session loops;
	// otherwise the stage is recorded as the next frame.
	public void tick()
	{
		if(playing)
		{
			// At the last frame with no looping session the position stays, but the stage is still
			// reloaded from that frame.
			if(current < frames.size() - 1)
				current++;
			else if(session != null && session.loop)
				current = 0;
			load(copies(frame()));
		}
		else
			recorded.add(copies(stage));
		if(listener != null)
			listener.refreshTimeSlider();
	}
	
	public void saveRecording()
	{
		// Recorded frames go right after the current one and the position moves to the last of
		// them: current 2 with 3 recorded gives frames 3 to 5 and current 5.
		frames.addAll(current + 1, recorded);
		current += recorded.size();
		recorded.clear();
		dirty = true;
	}
	
	public void discardRecording()
	{
		recorded.clear();
	}
	
	// Removes the frames from one time to the other, but the current one.
	public void trim(double from, double to)
	{
		// Walks from the end so that removals do not shift the indices still to be checked; each
		// removal before the current frame moves current down one to keep the same frame.
		for(int i = frames.size() - 1; i >= 0; i--)
			if(i != current && timeOf(i) >= from && timeOf(i) <= to)
			{
				frames.remove(i);
				if(i < current)
					current--;
			}
		dirty = true;
	}
	
	public boolean isFrozen()
	{
		// A movie of one frame counts as frozen; otherwise each frame must be the same as the
		// first.
		for(int i = 1; i < frames.size(); i++)
			if(!same((ArrayList)frames.get(i), (ArrayList)frames.get(0)))
				return false;
		return true;
	}
	
	public boolean isShapeFrozen(MovieItem item)
	{
		// The item must be found by id in every frame, in the same state as in the first frame;
		// missing from any frame means not frozen.
		MovieItem first = byId((ArrayList)frames.get(0), item.id);
		for(int i = 0; i < frames.size(); i++)
		{
			MovieItem other = byId((ArrayList)frames.get(i), item.id);
			if(first == null || other == null || !other.same(first))
				return false;
		}
		return true;
	}
	
	// ---- selection ----
	
	// The pen takes the colour of the current shape, so new shapes get the colour last shown.
	private void followPen()
	{
		// The background, kind 0, locks the pen, so selecting nothing leaves the pen colour as it
		// was.
		if(!isLocked())
			pen = getCurrent().getColor();
	}
	
	private void changed()
	{
		followPen();
		if(listener != null)
			listener.refreshColorSliders();
	}
	
	// The topmost item or shape of the list under the point; the background is never hit.
	private static MovieItem top(ArrayList items, double x, double y)
	{
		// Walks from the end because later items lie above earlier ones.
		for(int i = items.size() - 1; i >= 0; i--)
		{
			MovieItem item = (MovieItem)items.get(i);
			if(item.kind != 0 && item.contains(x, y))
				return item;
		}
		return null;
	}
	
	// The shapes inside the selected items, bottom first; the renderer outlines them.
	ArrayList shapes()
	{
		ArrayList shapes = new ArrayList();
		for(int i = 0; i < stage.size(); i++)
			if(selection.contains(stage.get(i)))
				((MovieItem)stage.get(i)).shapes(shapes);
		return shapes;
	}
	
	private static Rectangle2D bounds(ArrayList items)
	{
		// Null for an empty list, which callers test before using a centre or fitting.
		Rectangle2D bounds = null;
		for(int i = 0; i < items.size(); i++)
		{
			Rectangle2D r = ((MovieItem)items.get(i)).getBounds();
			if(bounds == null)
				bounds = r;
			else
				bounds.add(r);
		}
		return bounds;
	}
	
	private static void toggle(ArrayList list, Object item)
	{
		if(!list.remove(item))
			list.add(item);
	}
	
	// In shape mode the flag is snapping and the answer is whether a shape was hit; otherwise the
	// flag is shift, which toggles the item under the point.
	public boolean beginDrag(double x, double y, boolean flag)
	{
		// Each press pushes an undo copy, even one that turns out to be a plain click.
		store();
		if(shapeMode)
		{
			snapping = flag;
			dragX = dragY = doneX = doneY = 0.0;
			hit = top(shapes(), x, y);
			return hit != null;
		}
		// Without shift, pressing an item already selected keeps the whole selection so it can be
		// dragged together, and pressing empty canvas clears it.
		MovieItem item = top(stage, x, y);
		if(item == null)
		{
			if(!flag)
				selection.clear();
		}
		else if(flag)
			toggle(selection, item);
		else if(!selection.contains(item))
		{
			selection.clear();
			selection.add(item);
		}
		changed();
		return item != null;
	}
	
	// A click with no drag selects the item under it.
	public void endDrag(double x, double y)
	{
		// The selection becomes just the item under the point, or empty, and the picked shapes are
		// reset to all shapes of that selection.
		selection.clear();
		MovieItem item = top(stage, x, y);
		if(item != null)
			selection.add(item);
		picked = shapes();
		changed();
	}
	
	public void selectRect(double x1, double y1, double x2, double y2)
	{
		// Normalised so a drag in any direction works: from (50, 80) to (10, 20) gives x 10, y 20,
		// width 40 and height 60.
		Rectangle2D area = new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		selection.clear();
		// Starts at 1 to skip the background, and takes only items whose bounds lie wholly inside.
		for(int i = 1; i < stage.size(); i++)
			if(area.contains(((MovieItem)stage.get(i)).getBounds()))
				selection.add(stage.get(i));
		changed();
	}
	
	public ArrayList getSelection()
	{
		return selection;
	}
	
	public boolean hasSelection()
	{
		return selection.size() > 0;
	}
	
	public MovieItem getCurrent()
	{
		// Falls back from the first picked shape to the first selected item, then to the
		// background at index 0.
		if(shapeMode && picked.size() > 0)
			return (MovieItem)picked.get(0);
		return (MovieItem)(selection.isEmpty() ? stage.get(0) : selection.get(0));
	}
	
	public boolean isLocked()
	{
		return getCurrent().kind == 0;
	}
	
	// True when there is nothing to group: fewer than two items are selected.
	public boolean isGrouped()
	{
		return selection.size() < 2;
	}
	
	public boolean canUngroup()
	{
		for(int i = 0; i < selection.size(); i++)
			if(selection.get(i) instanceof ItemGroup)
				return true;
		return false;
	}
	
	// ---- transforms ----
	
	// A drag works from copies of the selection taken at its start, about the pivot or the
	// selection's centre.
	private void begin()
	{
		originals = copies(selection);
		dragX = dragY = 0.0;
		// A pivot left by endTransform is used in place of the selection's centre; the centre is
		// null when nothing is selected.
		centre = pivot != null ? pivot : centreOf(originals);
	}
	
	private static Point2D centreOf(ArrayList items)
	{
		Rectangle2D r = bounds(items);
		return r == null ? null : new Point2D.Double(r.getCenterX(), r.getCenterY());
	}
	
	private void apply(AffineTransform t)
	{
		for(int i = 0; i < selection.size(); i++)
		{
			// Each step transforms new copies of the originals by the total so far, so steps do
			// not compound; this needs the selection to keep its size and order since begin.
			MovieItem item = ((MovieItem)originals.get(i)).copy();
			item.transform(t);
			stage.set(stage.indexOf(selection.get(i)), item);
			selection.set(i, item);
		}
	}
	
	private void applyAbout(AffineTransform t)
	{
		if(centre == null)
			return;
		// Composes translate(centre), then t, then translate(-centre), so t acts with the centre
		// held fixed.
		AffineTransform about = AffineTransform.getTranslateInstance(centre.getX(), centre.getY());
		about.concatenate(t);
		about.translate(-centre.getX(), -centre.getY());
		apply(about);
	}
	
	public void beginMove()
	{
		begin();
	}
	
	public void moveBy(double dx, double dy)
	{
		dragX += dx;
		dragY += dy;
		// The translation is the whole drag so far, applied to the originals.
		apply(AffineTransform.getTranslateInstance(dragX, dragY));
	}
	
	public void beginScale(double x, double y)
	{
		begin();
	}
	
	// The scale that takes the press point, at x, y, to where the drag has brought it.
	public void scaleBy(double x, double y, double dx, double dy)
	{
		dragX += dx;
		dragY += dy;
		if(centre != null)
			applyAbout(AffineTransform.getScaleInstance(factor(x, dragX, centre.getX()), factor(y, dragY, centre.getY())));
	}
	
	private static double factor(double start, double drag, double centre)
	{
		// Example: a press at 110, a centre at 100 and a drag of +10 give (110 + 10 - 100) / (110
		// - 100) = 2; a press within one unit of the centre keeps scale 1 rather than dividing by
		// nearly zero.
		return Math.abs(start - centre) < 1.0 ? 1.0 : (start + drag - centre) / (start - centre);
	}
	
	public void beginRotate()
	{
		begin();
	}
	
	public void rotateBy(double x1, double y1, double x2, double y2)
	{
		// The angle is how far the direction from the centre turns between the press point and the
		// current point.
		if(centre != null)
			applyAbout(AffineTransform.getRotateInstance(Math.atan2(y2 - centre.getY(), x2 - centre.getX())
					- Math.atan2(y1 - centre.getY(), x1 - centre.getX())));
	}
	
	public void endTransform(double x, double y)
	{
		pivot = new Point2D.Double(x, y);
	}
	
	public void finishTransform()
	{
		originals = null;
		pivot = null;
	}
	
	// Mirrors about the selection's own centre, whatever the pivot.
	private void mirror(double sx, double sy)
	{
		begin();
		centre = centreOf(originals);
		applyAbout(AffineTransform.getScaleInstance(sx, sy));
	}
	
	public void mirrorX()
	{
		mirror(-1.0, 1.0);
	}
	
	public void mirrorY()
	{
		mirror(1.0, -1.0);
	}
	
	// Moves each selected item one step past an unselected neighbour; the background stays first.
	private void restack(int step)
	{
		int n = stage.size();
		for(int k = 0; k < n; k++)
		{
			// Example going down with items 2 and 3 selected: 2 swaps with 1, then 3 swaps with
			// the item now at 2, so both move down one place together.
			int i = step < 0 ? k : n - 1 - k, j = i + step;
			// Requiring i > 0 and j > 0 keeps the background at index 0.
			if(i > 0 && j > 0 && j < n && selection.contains(stage.get(i)) && !selection.contains(stage.get(j)))
				stage.set(i, stage.set(j, stage.get(i)));
		}
	}
	
	public void moveZDown()
	{
		restack(-1);
	}
	
	public void moveZUp()
	{
		restack(1);
	}
	
	// ---- colour ----
	
	public void beginColorEdit()
	{
		store();
	}
	
	public void adjustColor(int dr, int dg, int db, int da)
	{
		// Targets the picked shapes in shape mode, else the selection, else the background alone;
		// the undo copy comes from beginColorEdit, not from here.
		List items = shapeMode && picked.size() > 0 ? picked : selection.isEmpty() ? stage.subList(0, 1) : selection;
		for(int i = 0; i < items.size(); i++)
			((MovieItem)items.get(i)).adjustColor(dr, dg, db, da);
		followPen();
	}
	
	// ---- clipboard and groups ----
	
	public ArrayList copySelection()
	{
		return copies(selection);
	}
	
	public ArrayList cutSelection()
	{
		store();
		ArrayList cut = copySelection();
		// The returned list holds copies, so later stage edits leave the clipboard as it was.
		stage.removeAll(selection);
		selection.clear();
		picked.clear();
		changed();
		return cut;
	}
	
	public void paste(ArrayList items)
	{
		store();
		selection.clear();
		for(int i = 0; i < items.size(); i++)
		{
			// Pasted items are fresh copies, added on top, and become the selection.
			MovieItem item = ((MovieItem)items.get(i)).fresh();
			stage.add(item);
			selection.add(item);
		}
		changed();
	}
	
	// The group takes the place of the topmost selected item.
	public void group()
	{
		if(selection.size() < 2)
			return;
		store();
		ArrayList items = new ArrayList();
		int top = 0;
		// Collects selected items in stage order from index 1, so the background cannot join and
		// the group keeps bottom-first order; top ends as the highest selected index.
		for(int i = 1; i < stage.size(); i++)
			if(selection.contains(stage.get(i)))
			{
				items.add(stage.get(i));
				top = i;
			}
		ItemGroup group = new ItemGroup(items);
		// The group replaces the topmost member in place before removeAll takes out the other
		// members, so it sits where that member was.
		stage.set(top, group);
		stage.removeAll(items);
		selection.clear();
		selection.add(group);
		changed();
	}
	
	public void ungroup()
	{
		// Each call splits only the first group found in the selection, as one undo step.
		for(int i = 0; i < selection.size(); i++)
			if(selection.get(i) instanceof ItemGroup)
			{
				store();
				ItemGroup group = (ItemGroup)selection.remove(i);
				int at = stage.indexOf(group);
				stage.remove(at);
				// Members return at the group's index, in their order, and join the selection.
				stage.addAll(at, group.items);
				selection.addAll(group.items);
				changed();
				return;
			}
	}
	
	// ---- shapes ----
	
	public void enableShapeSelect()
	{
		// Entering shape mode picks every shape of the selected items; a repeat call keeps the
		// current picks.
		if(!shapeMode)
			picked = shapes();
		shapeMode = true;
	}
	
	public void disableShapeSelect()
	{
		shapeMode = false;
		picked.clear();
	}
	
	public void pickShape(double x, double y)
	{
		picked.clear();
		MovieItem shape = top(shapes(), x, y);
		if(shape != null)
			picked.add(shape);
		changed();
	}
	
	public void toggleShape()
	{
		if(hit != null)
			toggle(picked, hit);
		changed();
	}
	
	public void clearShapeSelection()
	{
		picked.clear();
		changed();
	}
	
	public void nudgeBy(double dx, double dy)
	{
		dragX += dx;
		dragY += dy;
		// Example: a total drag of 14 snaps to 10, and one of 16 snaps to 20.
		double x = snapping ? Math.round(dragX / grid) * grid : dragX;
		double y = snapping ? Math.round(dragY / grid) * grid : dragY;
		// Only the change since the last step is applied, because the picked shapes are moved in
		// place rather than from originals.
		AffineTransform t = AffineTransform.getTranslateInstance(x - doneX, y - doneY);
		for(int i = 0; i < picked.size(); i++)
			((MovieItem)picked.get(i)).transform(t);
		doneX = x;
		doneY = y;
	}
	
	// The shape file's items, fitted into the box.
	private static ArrayList fit(Movie shape, double x1, double y1, double x2, double y2)
	{
		ArrayList items = copies(shape.stage.subList(1, shape.stage.size()));
		Rectangle2D r = bounds(items);
		if(r == null)
			return items;
		AffineTransform t = AffineTransform.getTranslateInstance(Math.min(x1, x2), Math.min(y1, y2));
		// Maps the items' bounds onto the box by translating to the box corner, scaling, then
		// moving the bounds corner to the origin; bounds of 20 by 10 fitted into a 40 by 40 box
		// scale by 2 and 4.
		t.scale(Math.abs(x2 - x1) / r.getWidth(), Math.abs(y2 - y1) / r.getHeight());
		t.translate(-r.getX(), -r.getY());
		for(int i = 0; i < items.size(); i++)
			((MovieItem)items.get(i)).transform(t);
		return items;
	}
	
	public void drawStroke(double x1, double y1, double x2, double y2, BasicStroke stroke)
	{
		preview = new Area(stroke.createStrokedShape(new Line2D.Double(x1, y1, x2, y2)));
	}
	
	public void fillStroke(double x1, double y1, double x2, double y2, BasicStroke stroke)
	{
		drawStroke(x1, y1, x2, y2, stroke);
	}
	
	public void drawMovie(double x1, double y1, double x2, double y2, Movie shape)
	{
		previewItems = fit(shape, x1, y1, x2, y2);
	}
	
	public void fillMovie(double x1, double y1, double x2, double y2, Movie shape)
	{
		// The shapes of the fitted items are merged into one preview area.
		ArrayList shapes = new ArrayList(), items = fit(shape, x1, y1, x2, y2);
		preview = new Area();
		for(int i = 0; i < items.size(); i++)
			((MovieItem)items.get(i)).shapes(shapes);
		for(int i = 0; i < shapes.size(); i++)
			preview.add(((MovieItem)shapes.get(i)).area);
	}
	
	private void add(MovieItem item)
	{
		stage.add(item);
		selection.clear();
		selection.add(item);
		changed();
	}
	
	public void finishStroke(BasicStroke stroke)
	{
		// Adds the preview on top of the stage as a new kind 1 item in the pen colour, and selects
		// it.
		if(preview != null)
			add(new MovieItem(1, preview, pen));
		preview = null;
	}
	
	public void finishImage()
	{
		if(previewItems != null && previewItems.size() > 0)
			add((previewItems.size() == 1 ? (MovieItem)previewItems.get(0) : new ItemGroup(previewItems)).fresh());
		previewItems = null;
	}
	
	public void combineShapes(boolean add)
	{
		if(preview == null)
			return;
		// The undo copy is taken first, then each picked shape's area gains or loses the preview
		// in place.
		store();
		for(int i = 0; i < picked.size(); i++)
		{
			MovieItem shape = (MovieItem)picked.get(i);
			if(add)
				shape.area.add(preview);
			else
				shape.area.subtract(preview);
		}
		preview = null;
	}
}
