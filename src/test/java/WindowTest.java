/*
 * Checks the window's help through its controls: the status texts, the help button, F1,
 * what's-this and the status bar's layout, plus the window's starting place from the
 * WindowPosition setting. Status text is read from the status bar's private message field. The
 * help page and text come from Harness, which reads the first JEditorPane in a shown window.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.junit.Test;

// The window's help: status texts, the help button, F1, what's-this, and the window's place.
public class WindowTest extends Harness
{
	private String status() throws Exception
	{
		return get(get("statusBar"), "message");
	}

	@Test
	public void statusBarShowsTheTextOfTheControlUnderTheMouse() throws Exception
	{
		// A MOUSE_ENTERED event on a control is enough to put its text in the status bar.
		mouse(get("playButton"), MouseEvent.MOUSE_ENTERED, 1, 1, 0);
		assertEquals(Messages.get("TT.MoviePlay"), status());
		mouse(get("timeSlider"), MouseEvent.MOUSE_ENTERED, 1, 1, 0);
		assertEquals(Messages.get("TT.Rulerbar"), status());
		EditToolBar bar = get("toolBar");
		Point cut = toolPoint("EditCut");
		mouse(bar, MouseEvent.MOUSE_ENTERED, cut.x, cut.y, 0);
		mouse(bar, MouseEvent.MOUSE_MOVED, cut.x, cut.y, 0);
		assertEquals(Messages.get("TT.EditCut"), status());
		// Point 1, 1 on the toolbar is over no item, so the default text returns.
		mouse(bar, MouseEvent.MOUSE_MOVED, 1, 1, 0);
		assertEquals(Messages.get("TT.DefaultOff"), status());
	}

	@Test
	public void helpButtonAndF1OpenTheContents() throws Exception
	{
		// The user brings the window to the front (Xvfb has no window manager to do it) and
		// presses the time slider of a playable movie before F1.
		edt(() -> {
			movie().tick();
			movie().saveRecording();
			call(editor, "updateMenus");
			frame.toFront();
			frame.requestFocus();
		});
		// Waits at most 40 x 50 ms = 2 s for focus. The test goes on without it, and the F1 check
		// then shows the result.
		for(int i = 0; i < 40 && !frame.isFocused(); i++)
			Thread.sleep(50);
		mouse(get("timeSlider"), MouseEvent.MOUSE_PRESSED, 5, 5, 0);
		mouse(get("timeSlider"), MouseEvent.MOUSE_RELEASED, 5, 5, 0);
		Robot robot = new Robot();
		robot.keyPress(KeyEvent.VK_F1);
		robot.keyRelease(KeyEvent.VK_F1);
		robot.waitForIdle();
		// The empty task returns only after the events queued before it have run, including those
		// from the key press.
		edt(() -> { });
		assertEquals("content.htm", helpPage());
		// Another page is opened first, so the help button's check shows that it goes back to the
		// contents page.
		edt(() -> UiUtils.openHelp("canvas.htm"));
		edt(() -> ((JButton)get("helpButton")).doClick());
		assertEquals("content.htm", helpPage());
	}

	@Test
	public void whatsThisOpensThePageOfTheClickedPart() throws Exception
	{
		edt(() -> ((JButton)get("whatIsButton")).doClick());
		assertEquals(Messages.get("M.l.1"), status());
		Component glass = frame.getGlassPane();
		Point p = javax.swing.SwingUtilities.convertPoint(get("toolBar"), toolPoint("EditCut"), glass);
		// The page shows its text as soon as the click is handled, even while every background
		// worker is busy (as one on a loaded machine may be), which holds up a page read there.
		String[] shown = new String[1];
		CountDownLatch busy = new CountDownLatch(1);
		// Ten workers each block for up to 5 s on the latch. The click and the text read share one
		// event-thread task, so the page's text must be present when that task ends.
		for(int i = 0; i < 10; i++)
			new SwingWorker<Object, Object>()
			{
				protected Object doInBackground() throws Exception
				{
					return busy.await(5, TimeUnit.SECONDS);
				}
			}.execute();
		edt(() -> {
			glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			shown[0] = helpText();
		});
		busy.countDown();
		assertTrue(shown[0], shown[0].matches("Cut, copy and paste\\s+Cut removes .* never cut\\."));
		assertEquals("EditCutCopyPaste.htm", helpPage());
		assertEquals(Messages.get("TT.DefaultOff"), status());
	}

	// The right end of the status bar, from a space before its coordinates, as painted.
	private int[] statusEnd(String message) throws Exception
	{
		StatusBar bar = get("statusBar");
		// The checked strip is as wide as the coordinate text plus the bar's coordinate inset,
		// measured from the right edge.
		int w = bar.getFontMetrics(bar.getFont()).stringWidth(" 360, 167") + (Integer)get(bar, "coordinateInset");
		BufferedImage image = new BufferedImage(bar.getWidth(), bar.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> {
			bar.setMessage(message);
			bar.setCoordinates(360, 167);
			bar.paint(image.getGraphics());
		});
		return image.getRGB(bar.getWidth() - w, 0, w, bar.getHeight(), null, 0, w);
	}

	@Test
	public void aLongStatusMessageStopsBeforeTheCoordinates() throws Exception
	{
		String hint = Messages.get("TT.ColorSlider");
		// The pixels of that strip for a message four hints long must equal those for an empty
		// message.
		assertArrayEquals(statusEnd(""), statusEnd(hint + hint + hint + hint));
	}

	private Rectangle boundsWith(String position) throws Exception
	{
		Settings.put("WindowPosition", position);
		Rectangle[] r = new Rectangle[1];
		edt(() -> {
			JFrame f = new JFrame();
			new MainEditor(f, f);
			r[0] = f.getBounds();
			f.dispose();
		});
		return r[0];
	}

	@Test
	public void windowPositionIsUsedOrFallsBackToCentred() throws Exception
	{
		assertEquals(new Rectangle(10, 20, 640, 480), boundsWith("10 20 640 480"));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// A position that is not four numbers, or is empty, gives an 800 x 600 window centred on
		// the screen.
		Rectangle centred = new Rectangle((screen.width - 800) / 2, (screen.height - 600) / 2, 800, 600);
		assertEquals(centred, boundsWith("10 20 wide"));
		assertEquals(centred, boundsWith(""));
	}
}
