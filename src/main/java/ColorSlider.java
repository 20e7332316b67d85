/*
 * Builds a vertical slider over 0 to 255 with no focus, whose thumb takes the icon's size and is
 * painted by that icon.
 */
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

// A vertical 0..255 slider whose thumb is an image.
final class ColorSlider extends JSlider
{
	ColorSlider(final ImageIcon thumb)
	{
		super(VERTICAL, 0, 255, 0);
		setFocusable(false);
		setUI(new BasicSliderUI(this)
		{
			protected Dimension getThumbSize()
			{
				// The thumb rectangle takes the icon's size, so the track leaves room for the
				// whole image.
				return new Dimension(thumb.getIconWidth(), thumb.getIconHeight());
			}
			
			public void paintThumb(Graphics g)
			{
				thumb.paintIcon(slider, g, thumbRect.x, thumbRect.y);
			}
		});
	}
}
