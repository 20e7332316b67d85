import javax.swing.JLabel;
import javax.swing.JTextField;

// Asks for a licence before a licensed feature (0 settings, 1 saving): the holder's name, the
// licence code and its key. Only a key that License matches is stored.
final class PermissionDialog extends FormDialog
{
	private final JTextField name = addField("P.name", "");
	private final JTextField code = addField("P.code", "");
	private final JTextField key = addField("P.key", "");
	
	PermissionDialog()
	{
		super(Messages.get("P.title"));
	}
	
	public void request(int flag)
	{
		getContentPane().add(new JLabel(Messages.get("P.need" + flag), JLabel.CENTER), "North");
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	protected void accept() throws Exception
	{
		if(name.getText().trim().length() == 0 || !License.matches(code.getText(), key.getText()))
			throw new Exception(Messages.get("P.wrong"));
		License.saveLicense(name.getText().trim(), code.getText());
	}
}
