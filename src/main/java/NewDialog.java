import javax.swing.JDialog;

// Placeholder until the dialog issue fills it.
final class NewDialog extends JDialog
{
	public boolean isOk()
	{
		throw new UnsupportedOperationException();
	}
	
	public Movie getMovie()
	{
		throw new UnsupportedOperationException();
	}
}
