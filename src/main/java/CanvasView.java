import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

// The movie's canvas: the editor's renderer paints it.
final class CanvasView extends JPanel
{
	private final MainEditor editor;
	
	CanvasView(MainEditor editor)
	{
		this.editor = editor;
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(editor.timeline != null)
			editor.timeline.paint((Graphics2D)g);
	}
}
