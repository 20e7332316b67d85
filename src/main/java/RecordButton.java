import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

// A record or play button: while selected it shows a pressed-in frame.
final class RecordButton extends MediaButton
{
	RecordButton(ImageIcon icon, ImageIcon rollover)
	{
		super(icon, rollover);
		setBorder(BorderFactory.createLoweredBevelBorder());
	}
	
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		setBorderPainted(selected);
	}
}
