import javax.swing.JDialog;

// Placeholder until the dialog issue fills it.
final class PermissionDialog extends JDialog
{
	public void request(int flag)
	{
		throw new UnsupportedOperationException();
	}
}
