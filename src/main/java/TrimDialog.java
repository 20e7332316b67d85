import javax.swing.JDialog;

// Placeholder until the dialog issue fills it.
final class TrimDialog extends JDialog
{
	public boolean isOk()
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isTrimStart()
	{
		throw new UnsupportedOperationException();
	}
}
