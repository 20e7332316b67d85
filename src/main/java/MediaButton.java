import javax.swing.ImageIcon;
import javax.swing.JButton;

// A button drawn only by its images. It takes no focus, so the frame keeps the keys (F1).
class MediaButton extends JButton
{
	MediaButton(ImageIcon icon, ImageIcon rollover)
	{
		super(icon);
		setRolloverIcon(rollover);
		setRolloverEnabled(true);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
		setMargin(new java.awt.Insets(0, 0, 0, 0));
	}
}
