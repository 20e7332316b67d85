import javax.swing.ImageIcon;

// An image button with its own look when disabled.
final class ToggleButton extends MediaButton
{
	ToggleButton(ImageIcon icon, ImageIcon rollover, ImageIcon disabled)
	{
		super(icon, rollover);
		setDisabledIcon(disabled);
	}
}
