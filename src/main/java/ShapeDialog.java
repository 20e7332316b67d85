import java.awt.BasicStroke;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

// Chooses what the shape tools draw with: a pen of a width, or the shapes of a movie file.
final class ShapeDialog extends FormDialog
{
	private final JRadioButton pen = (JRadioButton)addRow("D.pen", new JRadioButton("", true));
	private final JTextField width = addField("D.penWidth", "4");
	private final JRadioButton file = (JRadioButton)addRow("D.shapeFile", new JRadioButton());
	private final JTextField path = addField("D.path", "");
	private Object result;
	
	ShapeDialog()
	{
		super("");
		ButtonGroup group = new ButtonGroup();
		group.add(pen);
		group.add(file);
		pack();
	}
	
	// Mode "0" is a new shape, "1" adding to shapes and "2" cutting from them.
	public void setSource(String mode)
	{
		setTitle(Messages.get("D.shape" + mode));
		setVisible(true);
	}
	
	protected void accept() throws Exception
	{
		if(pen.isSelected())
			result = new BasicStroke(number(width), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		else
			try
			{
				result = new Movie(MovieIO.readBytes(path.getText(), false));
			}
			catch(Exception ex)
			{
				throw new Exception(Messages.format("M.m.1", path.getText()));
			}
	}
	
	public Object getResult()
	{
		return result;
	}
}
