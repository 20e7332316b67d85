/*
 * setMessage and setCoordinates store text and repaint; paint draws the coordinates first, because
 * their left edge decides where the message is clipped.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;

// The status bar: one component that paints a message and the pointer's movie position.
final class StatusBar extends ImageBar
{
	private final String defaultMessage;
	private final int textInset, coordinateInset;
	private String message, coordinates = "";
	
	StatusBar(ImageIcon left, ImageIcon right, ImageIcon body, Font font, Color color, String defaultMessage, int textInset, int coordinateInset)
	{
		super(left, right, body);
		setFont(font);
		setForeground(color);
		this.defaultMessage = defaultMessage;
		this.textInset = textInset;
		this.coordinateInset = coordinateInset;
		message = defaultMessage;
	}
	
	public void setMessage(String message)
	{
		this.message = message == null ? defaultMessage : message;
		repaint();
	}
	
	public void setCoordinates(double x, double y)
	{
		// Each value is rounded to the nearest whole number: (12.5, -3.4) shows as "13, -3".
		coordinates = Math.round(x) + ", " + Math.round(y);
		repaint();
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(300, barHeight());
	}
	
	public Dimension getMaximumSize()
	{
		// Layouts may widen the bar without limit but never make it taller than its preferred
		// height.
		return new Dimension(Integer.MAX_VALUE, barHeight());
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		FontMetrics metrics = g.getFontMetrics();
		// This baseline centres the text's ascent and descent in the bar's height.
		int y = (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2;
		// The coordinates end coordinateInset pixels from the right edge.
		int x = getWidth() - coordinateInset - metrics.stringWidth(coordinates);
		g.drawString(coordinates, x, y);
		// A long message stops a space short of the coordinates.
		g.clipRect(0, 0, x - metrics.charWidth(' '), getHeight());
		g.drawString(message, textInset, y);
	}
}
