/*
 * setState and setTime only store their value and repaint; paintComponent draws the stretched
 * background, the state light at the inset, then one image per character of the time text, left to
 * right.
 */
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

// The record display: one component that paints the state light (idle, playing, recording) and
// the time as mm:ss:t with the digit images.
final class RecordDisplay extends JComponent
{
	private final ImageIcon background, separator;
	private final ImageIcon[] digits, states;
	private final int inset, lightGap, digitWidth, digitGap;
	private int state;
	private String time = "00:00:0";
	
	RecordDisplay(ImageIcon background, ImageIcon separator, ImageIcon[] digits, ImageIcon[] states, int inset, int lightGap, int digitWidth, int digitGap)
	{
		this.background = background;
		this.separator = separator;
		this.digits = digits;
		this.states = states;
		this.inset = inset;
		this.lightGap = lightGap;
		this.digitWidth = digitWidth;
		this.digitGap = digitGap;
	}
	
	public void setState(int state)
	{
		this.state = state;
		repaint();
	}
	
	public void setTime(double seconds)
	{
		// Rounded to tenths, then split: 75.36 s is 754 tenths, giving 754 / 600 = 1 minute, 75 %
		// 60 = 15 seconds and 4 tenths, so "01:15:4".
		int tenths = (int)Math.round(seconds * 10.0);
		time = String.format("%02d:%02d:%d", tenths / 600, tenths / 10 % 60, tenths % 10);
		repaint();
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(background.getIconWidth(), background.getIconHeight());
	}
	
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}
	
	protected void paintComponent(Graphics g)
	{
		int h = getHeight();
		g.drawImage(background.getImage(), 0, 0, getWidth(), h, null);
		ImageIcon light = states[state];
		light.paintIcon(this, g, inset, (h - light.getIconHeight()) / 2);
		int x = inset + light.getIconWidth() + lightGap;
		for(int i = 0; i < time.length(); i++)
		{
			char c = time.charAt(i);
			// Digits are drawn at the fixed digit width and separators at their own width, each
			// centred in height; x moves on by that width plus the gap.
			ImageIcon icon = c == ':' ? separator : digits[c - '0'];
			int w = c == ':' ? icon.getIconWidth() : digitWidth;
			g.drawImage(icon.getImage(), x, (h - icon.getIconHeight()) / 2, w, icon.getIconHeight(), null);
			x += w + digitGap;
		}
	}
}
