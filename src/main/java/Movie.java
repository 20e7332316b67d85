import java.awt.BasicStroke;
import java.util.ArrayList;

// Placeholder until the model issues fill it.
final class Movie
{
	Movie(int width, int height)
	{
		throw new UnsupportedOperationException();
	}
	
	Movie(byte[] bytes) throws Exception
	{
		throw new UnsupportedOperationException();
	}
	
	public void setListener(MovieListener listener)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setStartTime(double time)
	{
		throw new UnsupportedOperationException();
	}
	
	public void touch()
	{
		throw new UnsupportedOperationException();
	}
	
	public int getWidth()
	{
		throw new UnsupportedOperationException();
	}
	
	public int getHeight()
	{
		throw new UnsupportedOperationException();
	}
	
	public double getTime()
	{
		throw new UnsupportedOperationException();
	}
	
	public double getDuration()
	{
		throw new UnsupportedOperationException();
	}
	
	public int getFrame()
	{
		throw new UnsupportedOperationException();
	}
	
	public void setFrame(int percent)
	{
		throw new UnsupportedOperationException();
	}
	
	public void enableShapeSelect()
	{
		throw new UnsupportedOperationException();
	}
	
	public void disableShapeSelect()
	{
		throw new UnsupportedOperationException();
	}
	
	public MovieItem getCurrent()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isLocked()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isGrouped()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean canUngroup()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean hasUnsaved()
	{
		throw new UnsupportedOperationException();
	}
	
	public void save()
	{
		throw new UnsupportedOperationException();
	}
	
	public void discard()
	{
		throw new UnsupportedOperationException();
	}
	
	public byte[] getSaveData(ArrayList frames) throws Exception
	{
		throw new UnsupportedOperationException();
	}
	
	public void setPath(String path)
	{
		throw new UnsupportedOperationException();
	}
	
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	
	public void setName(String name)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setModified(boolean modified)
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isDirty()
	{
		throw new UnsupportedOperationException();
	}
	
	public ArrayList snapshot()
	{
		throw new UnsupportedOperationException();
	}
	
	public void restore(ArrayList stage)
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean canUndo()
	{
		throw new UnsupportedOperationException();
	}
	
	public ArrayList getSelection()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean hasSelection()
	{
		throw new UnsupportedOperationException();
	}
	
	public ArrayList cutSelection()
	{
		throw new UnsupportedOperationException();
	}
	
	public ArrayList copySelection()
	{
		throw new UnsupportedOperationException();
	}
	
	public void paste(ArrayList items)
	{
		throw new UnsupportedOperationException();
	}
	
	public void group()
	{
		throw new UnsupportedOperationException();
	}
	
	public void ungroup()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isPlayable()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isFrozen()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isShapeFrozen(MovieItem item)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setFrameDelay(double delay)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setPlaying(boolean playing)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setSession(SessionRecord session)
	{
		throw new UnsupportedOperationException();
	}
	
	public void tick()
	{
		throw new UnsupportedOperationException();
	}
	
	public void saveRecording()
	{
		throw new UnsupportedOperationException();
	}
	
	public void discardRecording()
	{
		throw new UnsupportedOperationException();
	}
	
	public void trim(double from, double to)
	{
		throw new UnsupportedOperationException();
	}
	
	public byte[] toBytes()
	{
		throw new UnsupportedOperationException();
	}
	
	public void resetDefaults()
	{
		throw new UnsupportedOperationException();
	}
	
	public void prepare()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isLegacy()
	{
		throw new UnsupportedOperationException();
	}
	
	public void beginColorEdit()
	{
		throw new UnsupportedOperationException();
	}
	
	public void adjustColor(int dr, int dg, int db, int da)
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean beginDrag(double x, double y, boolean flag)
	{
		throw new UnsupportedOperationException();
	}
	
	public void endDrag(double x, double y)
	{
		throw new UnsupportedOperationException();
	}
	
	public void selectRect(double x1, double y1, double x2, double y2)
	{
		throw new UnsupportedOperationException();
	}
	
	public void beginMove()
	{
		throw new UnsupportedOperationException();
	}
	
	public void moveBy(double dx, double dy)
	{
		throw new UnsupportedOperationException();
	}
	
	public void beginScale(double x, double y)
	{
		throw new UnsupportedOperationException();
	}
	
	public void scaleBy(double x, double y, double dx, double dy)
	{
		throw new UnsupportedOperationException();
	}
	
	public void beginRotate()
	{
		throw new UnsupportedOperationException();
	}
	
	public void rotateBy(double x1, double y1, double x2, double y2)
	{
		throw new UnsupportedOperationException();
	}
	
	public void endTransform(double x, double y)
	{
		throw new UnsupportedOperationException();
	}
	
	public void finishTransform()
	{
		throw new UnsupportedOperationException();
	}
	
	public void mirrorX()
	{
		throw new UnsupportedOperationException();
	}
	
	public void mirrorY()
	{
		throw new UnsupportedOperationException();
	}
	
	public void moveZDown()
	{
		throw new UnsupportedOperationException();
	}
	
	public void moveZUp()
	{
		throw new UnsupportedOperationException();
	}
	
	public void pickShape(double x, double y)
	{
		throw new UnsupportedOperationException();
	}
	
	public void toggleShape()
	{
		throw new UnsupportedOperationException();
	}
	
	public void clearShapeSelection()
	{
		throw new UnsupportedOperationException();
	}
	
	public void nudgeBy(double dx, double dy)
	{
		throw new UnsupportedOperationException();
	}
	
	public void drawStroke(double x1, double y1, double x2, double y2, BasicStroke stroke)
	{
		throw new UnsupportedOperationException();
	}
	
	public void drawMovie(double x1, double y1, double x2, double y2, Movie shape)
	{
		throw new UnsupportedOperationException();
	}
	
	public void fillStroke(double x1, double y1, double x2, double y2, BasicStroke stroke)
	{
		throw new UnsupportedOperationException();
	}
	
	public void fillMovie(double x1, double y1, double x2, double y2, Movie shape)
	{
		throw new UnsupportedOperationException();
	}
	
	public void finishStroke(BasicStroke stroke)
	{
		throw new UnsupportedOperationException();
	}
	
	public void finishImage()
	{
		throw new UnsupportedOperationException();
	}
	
	public void combineShapes(boolean add)
	{
		throw new UnsupportedOperationException();
	}
}
