import javax.swing.JDialog;

// Placeholder until the dialog issue fills it.
final class SaveDialog extends JDialog
{
	public void setMovie(Movie movie)
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isOk()
	{
		throw new UnsupportedOperationException();
	}
	
	public String getPath()
	{
		throw new UnsupportedOperationException();
	}
	
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
}
