/*
 * Lays out images left to right as they are added: each button or toggle takes the next x
 * position, then x moves on by its width plus the gap. Separators only advance x, and the final x
 * plus the right inset gives the preferred width. Items sit vertically centred on the bar's body
 * height. Mouse motion tracks a hover item and a press tracks a pressed item; a release over the
 * same enabled item sends the listener an action whose command is that item's key. Painting picks
 * each item's image from its enabled, selected, pressed and hover state.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.event.MouseInputAdapter;

// The edit toolbar: one component that paints its buttons, toggles and separators and takes the
// mouse itself, so the help handlers can ask it for the item under a point.
final class EditToolBar extends ImageBar
{
	private final int rightInset, gap, separatorWidth;
	private final ArrayList items = new ArrayList();
	private ActionListener listener;
	private Item hover, pressed;
	/**
	 * Left edge for the next added item; it only grows, since no code here removes items.
	 */
	private int nextX;
	
	private static final class Item
	{
		String key;
		int group;
		ImageIcon icon, disabled, rollover, down;
		Rectangle bounds;
		boolean enabled = true, selected;
	}
	
	EditToolBar(ImageIcon left, ImageIcon right, ImageIcon body, int leftInset, int rightInset, int gap, int separatorWidth)
	{
		super(left, right, body);
		this.rightInset = rightInset;
		this.gap = gap;
		this.separatorWidth = separatorWidth;
		nextX = leftInset;
		MouseInputAdapter mouse = new MouseInputAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				hover = itemAt(e.getX(), e.getY());
				repaint();
			}
			
			public void mouseExited(MouseEvent e)
			{
				hover = null;
				repaint();
			}
			
			public void mousePressed(MouseEvent e)
			{
				pressed = itemAt(e.getX(), e.getY());
				repaint();
			}
			
			// Fires only when press and release land on the same item, so sliding off a button
			// before release cancels it.
			public void mouseReleased(MouseEvent e)
			{
				Item item = pressed;
				pressed = null;
				repaint();
				if(item != null && item == itemAt(e.getX(), e.getY()) && item.enabled && listener != null)
					listener.actionPerformed(new ActionEvent(EditToolBar.this, ActionEvent.ACTION_PERFORMED, item.key));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}
	
	public void addButton(String key, ImageIcon icon, ImageIcon disabled, ImageIcon rollover, ImageIcon down)
	{
		addToggle(key, 0, icon, disabled, rollover, down);
	}
	
	// Group 0 holds plain buttons; the items of any other group are toggles, one selected at a time.
	public void addToggle(String key, int group, ImageIcon icon, ImageIcon disabled, ImageIcon rollover, ImageIcon down)
	{
		Item item = new Item();
		item.key = key;
		item.group = group;
		item.icon = icon;
		item.disabled = disabled;
		item.rollover = rollover;
		item.down = down;
		// Example: a body 24 high and an icon 16 high give y = (24 - 16) / 2 = 4.
		item.bounds = new Rectangle(nextX, (barHeight() - icon.getIconHeight()) / 2, icon.getIconWidth(), icon.getIconHeight());
		items.add(item);
		nextX += icon.getIconWidth() + gap;
	}
	
	public void addSeparator()
	{
		nextX += separatorWidth;
	}
	
	public void setActionListener(ActionListener listener)
	{
		this.listener = listener;
	}
	
	public void setItemEnabled(String key, boolean enabled)
	{
		// The key must belong to an added item, because find returns null for an unknown key.
		find(key).enabled = enabled;
		repaint();
	}
	
	public void selectItem(String key, int group)
	{
		for(int i = 0; i < items.size(); i++)
		{
			Item item = (Item)items.get(i);
			// Items of other groups are left alone; within the group the matching key is selected
			// and all others cleared, and a key not in the group clears every one.
			if(item.group == group)
				item.selected = item.key.equals(key);
		}
		repaint();
	}
	
	public String nameAt(int x, int y)
	{
		Item item = itemAt(x, y);
		return item == null ? null : item.key;
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(nextX + rightInset, barHeight());
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		for(int i = 0; i < items.size(); i++)
		{
			Item item = (Item)items.get(i);
			// Disabled wins over everything; otherwise a selected toggle or the pressed item shows
			// its down image, then hover shows the rollover image.
			ImageIcon icon = !item.enabled ? item.disabled : item.selected || item == pressed ? item.down : item == hover ? item.rollover : item.icon;
			icon.paintIcon(this, g, item.bounds.x, item.bounds.y);
		}
	}
	
	private Item find(String key)
	{
		for(int i = 0; i < items.size(); i++)
			if(((Item)items.get(i)).key.equals(key))
				return (Item)items.get(i);
		return null;
	}
	
	private Item itemAt(int x, int y)
	{
		for(int i = 0; i < items.size(); i++)
			if(((Item)items.get(i)).bounds.contains(x, y))
				return (Item)items.get(i);
		return null;
	}
}
