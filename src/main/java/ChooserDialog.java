import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

// A modal dialog around a file chooser: its approve button closes it with OK.
class ChooserDialog extends JDialog implements ActionListener
{
	protected final JFileChooser chooser = new JFileChooser(".");
	private boolean ok;
	
	ChooserDialog(String title, int type)
	{
		super((Frame)null, title, true);
		chooser.setDialogType(type);
		chooser.addActionListener(this);
		getContentPane().add(chooser);
		pack();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		ok = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand());
		setVisible(false);
	}
	
	public boolean isOk()
	{
		return ok;
	}
}
