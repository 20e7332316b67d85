import javax.swing.JDialog;

// Placeholder until the dialog issue fills it.
final class FpsDialog extends JDialog
{
	public boolean isOk()
	{
		throw new UnsupportedOperationException();
	}
	
	public double getFps()
	{
		throw new UnsupportedOperationException();
	}
}
