import javax.swing.JDialog;

// Placeholder until the dialog issue fills it.
final class ShapeDialog extends JDialog
{
	public void setSource(String mode)
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean isOk()
	{
		throw new UnsupportedOperationException();
	}
	
	public Object getResult()
	{
		throw new UnsupportedOperationException();
	}
}
