import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

// A bar drawn from a left end, a stretched body and a right end; the toolbar and status bar.
class ImageBar extends JComponent
{
	private final ImageIcon left, right, body;
	
	ImageBar(ImageIcon left, ImageIcon right, ImageIcon body)
	{
		this.left = left;
		this.right = right;
		this.body = body;
	}
	
	protected void paintComponent(Graphics g)
	{
		int w = getWidth(), h = getHeight(), lw = left.getIconWidth(), rw = right.getIconWidth();
		g.drawImage(left.getImage(), 0, 0, lw, h, null);
		g.drawImage(body.getImage(), lw, 0, w - lw - rw, h, null);
		g.drawImage(right.getImage(), w - rw, 0, rw, h, null);
	}
	
	protected int barHeight()
	{
		return body.getIconHeight();
	}
}
