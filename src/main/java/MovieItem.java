import java.awt.Color;
import java.awt.Image;

// Placeholder until the model issue fills it.
class MovieItem
{
	public int getKind()
	{
		throw new UnsupportedOperationException();
	}
	
	public Color getColor()
	{
		throw new UnsupportedOperationException();
	}
	
	public Image getImage()
	{
		throw new UnsupportedOperationException();
	}
}
