import javax.swing.JDialog;

// Placeholder until the file issue fills it.
final class MovieLoader extends JDialog
{
	public void load(byte[] bytes)
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isAccepted()
	{
		throw new UnsupportedOperationException();
	}
}
