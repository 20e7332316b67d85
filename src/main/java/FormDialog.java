import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// A modal dialog of labelled fields with OK and Cancel. OK closes it only when accept() takes
// the values; otherwise the reason is shown and the dialog stays open.
class FormDialog extends JDialog implements ActionListener
{
	private final JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
	private final JButton okButton = new JButton(Messages.get("D.ok"));
	private boolean ok;
	
	FormDialog(String title)
	{
		super((Frame)null, title, true);
		JButton cancelButton = new JButton(Messages.get("D.cancel"));
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		getContentPane().add(fields, "Center");
		getContentPane().add(buttons, "South");
		getRootPane().setDefaultButton(okButton);
	}
	
	protected JComponent addRow(String labelKey, JComponent field)
	{
		fields.add(new JLabel(Messages.get(labelKey)));
		fields.add(field);
		return field;
	}
	
	protected JTextField addField(String labelKey, String value)
	{
		return (JTextField)addRow(labelKey, new JTextField(value, 10));
	}
	
	// Takes the fields' values, or throws with the message that says what is wrong.
	protected void accept() throws Exception
	{
	}
	
	protected static int number(JTextField field) throws Exception
	{
		try
		{
			int value = Integer.parseInt(field.getText().trim());
			if(value > 0)
				return value;
		}
		catch(NumberFormatException ex) { }
		throw new Exception(Messages.format("D.number", field.getText()));
	}
	
	public void actionPerformed(ActionEvent e)
	{
		ok = e.getSource() == okButton;
		try
		{
			if(ok)
				accept();
			setVisible(false);
		}
		catch(Exception ex)
		{
			ok = false;
			JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public boolean isOk()
	{
		return ok;
	}
}
