/*
 * Checks the scene's editing by sending mouse events to the canvas and toolbar, moving the colour
 * sliders and reading the editor's and movie's private fields through the Harness reflection
 * helpers. Each test starts from the window Harness opens, where the stage already holds one
 * background item, so the items a test draws sit at stage index 1 and up. shape() leaves each new
 * item selected, which several tests rely on before their first click. Expected bounds follow from
 * the drag distances and are compared after rounding.
 */
import static java.awt.event.InputEvent.CTRL_MASK;
import static java.awt.event.InputEvent.META_MASK;
import static java.awt.event.InputEvent.SHIFT_MASK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JSlider;

import org.junit.Test;

// The scene's editing jobs, worked through the editor's toolbar, canvas and sliders.
public class SceneTest extends Harness
{
	/**
	 * Each of the four values is rounded before the comparison, so an edge at 119.6 still matches
	 * an expected 120; comparing toString output puts both rectangles in full in a failure
	 * message.
	 */
	private static void assertBounds(double x, double y, double w, double h, MovieItem item)
	{
		Rectangle2D r = item.getBounds();
		assertEquals(new Rectangle2D.Double(x, y, w, h).toString(), new Rectangle2D.Double(Math.round(r.getX()), Math.round(r.getY()),
				Math.round(r.getWidth()), Math.round(r.getHeight())).toString());
	}

	/**
	 * The value is set inside an adjusting run, so change listeners see it once while adjusting
	 * and again when adjusting ends, as at the end of a user's drag.
	 */
	private void slide(String name, int value) throws Exception
	{
		JSlider slider = get(name);
		edt(() -> {
			slider.setValueIsAdjusting(true);
			slider.setValue(value);
			slider.setValueIsAdjusting(false);
		});
	}

	/**
	 * Copied into a new list, so the assertion compares the order at this moment, using List
	 * equality.
	 */
	private List<Object> selection() throws Exception
	{
		return new ArrayList<Object>(movie().getSelection());
	}

	private List<Object> stage() throws Exception
	{
		return new ArrayList<Object>(movie().stage);
	}

	/**
	 * The payload is written before setTool runs on the event thread, so the tool is switched with
	 * it already in place; tool numbers are passed as they stand.
	 */
	private void useTool(int tool, Object payload) throws Exception
	{
		set(editor, "toolPayload", payload);
		edt(() -> call(editor, "setTool", tool));
	}

	@Test
	public void canvasShowsTheItemsAtTheZoomWithTheSelectionMarked() throws Exception
	{
		shape(50, 50, 100, 60);
		// Setting red to 255 turns the selected shape red; the next test shows a new shape reads 0
		// on that slider.
		slide("redSlider", 255);
		tool("MouseZoom");
		// One zoom click gives 125%, so the 100 x 60 shape at 50, 50 covers canvas pixels 62.5 to
		// 187.5 across and 62.5 to 137.5 down; pixel 125, 100 maps back to 100, 80 inside it.
		click(10, 10, 0);
		Component canvas = get("canvas");
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> canvas.paint(image.getGraphics()));
		assertEquals(500, image.getWidth());
		assertEquals(Color.white.getRGB(), image.getRGB(20, 20));
		assertEquals(Color.red.getRGB(), image.getRGB(125, 100));
		boolean marked = false;
		// Row 62 lies on the shape's top edge at this zoom. The shape is pure red and the canvas
		// white, and both have a red value of 255, so a pixel with red below 200 can only be the
		// selection mark.
		for(int x = 63; x < 187; x++)
			marked |= new Color(image.getRGB(x, 62)).getRed() < 200;
		assertTrue(marked);
	}

	@Test
	public void pointerSelectsByClickShiftClickAndBandAndTheSlidersFollow() throws Exception
	{
		MovieItem a = shape(20, 20, 50, 50), b = shape(100, 20, 50, 50);
		slide("redSlider", 255);
		// Clicking a selects it alone and loads its colour into the sliders: red reads 0, although
		// it was 255 for b.
		click(40, 40, 0);
		assertEquals(Arrays.asList(a), selection());
		assertEquals(0, ((JSlider)get("redSlider")).getValue());
		click(120, 40, SHIFT_MASK);
		assertEquals(Arrays.asList(a, b), selection());
		click(40, 40, SHIFT_MASK);
		assertEquals(Arrays.asList(b), selection());
		assertEquals(255, ((JSlider)get("redSlider")).getValue());
		click(300, 250, 0);
		assertTrue(selection().isEmpty());
		// The band from 10, 10 to 160, 80 encloses both shapes (a spans 20 to 70, b 100 to 150).
		// The next band stops at 90, which takes in a only.
		drag(10, 10, 160, 80, 0);
		assertEquals(Arrays.asList(a, b), selection());
		drag(10, 10, 90, 80, 0);
		assertEquals(Arrays.asList(a), selection());
	}

	@Test
	public void zoomToolZoomsInOutAndPans() throws Exception
	{
		tool("MouseZoom");
		click(100, 100, 0);
		assertTrue(frame.getTitle(), frame.getTitle().endsWith(" 125%]"));
		// With the zoom tool, a plain click zooms in, a shift click zooms out, and META_MASK makes
		// Harness.mouse send button 3, so the title reads 125%, 100% and then 80%.
		click(100, 100, SHIFT_MASK);
		assertTrue(frame.getTitle().endsWith(" 100%]"));
		click(100, 100, META_MASK);
		assertTrue(frame.getTitle().endsWith(" 80%]"));
		Point before = ((Component)get("canvas")).getLocation();
		// A drag pans: the canvas moves by the drag's own offset of 30, 10 and the zoom stays at
		// 80%.
		drag(100, 100, 130, 110, 0);
		assertEquals(new Point(before.x + 30, before.y + 10), ((Component)get("canvas")).getLocation());
		assertTrue(frame.getTitle().endsWith(" 80%]"));
	}

	@Test
	public void moveScaleAndRotateActOnTheSelectionAboutItsPivot() throws Exception
	{
		shape(100, 100, 40, 20);
		tool("MouseMove");
		drag(110, 110, 130, 140, 0);
		assertBounds(120, 130, 40, 20, movie().getCurrent());
		tool("MouseScale");
		// Scaling is about the centre 140, 140 of the moved 40 x 20 shape, and this drag doubles
		// it to 80 x 40, so it spans 100 to 180 across and 120 to 160 down.
		drag(150, 145, 160, 150, 0);
		assertBounds(100, 120, 80, 40, movie().getCurrent());
		tool("MouseRotate");
		// Around the centre 140, 140 the drag turns the offset 30, 0 into 0, 30, a quarter turn,
		// so the 80 x 40 box becomes 40 x 80 with the same centre.
		drag(170, 140, 140, 170, 0);
		assertBounds(120, 100, 40, 80, movie().getCurrent());
		// The control click sets the pivot at 130, 110. The next drag turns 20, 0 into 0, 20 about
		// that point, so x 120 to 160 maps to y 100 to 140, and y 100 to 180 maps to x 140 down to
		// 60.
		click(130, 110, CTRL_MASK);
		drag(150, 110, 130, 130, 0);
		assertBounds(60, 100, 80, 40, movie().getCurrent());
		tool("MousePointer");
		assertNull(get(movie(), "pivot"));
	}

	@Test
	public void mirrorFlipsAndZOrderRestacksAboveTheBackground() throws Exception
	{
		MovieItem a = shape(20, 20, 20, 20), b = shape(100, 20, 40, 40);
		drag(10, 10, 150, 70, 0);
		tool("MouseMirror");
		// The band around both shapes spans x 20 to 140, with its centre at 80. Mirroring across
		// it sends a from 20 to 120 and b from 100 to 20; the items are read again from the stage
		// rather than through a and b.
		click(30, 30, 0);
		assertBounds(120, 20, 20, 20, (MovieItem)stage().get(1));
		assertBounds(20, 20, 40, 40, (MovieItem)stage().get(2));
		// A shift click mirrors top to bottom about y 40, the centre of 20 to 60, so a moves from
		// y 20 to y 40.
		click(300, 250, SHIFT_MASK);
		assertBounds(120, 40, 20, 20, (MovieItem)stage().get(1));
		MovieItem c = shape(200, 200, 20, 20), bg = (MovieItem)stage().get(0);
		a = (MovieItem)stage().get(1);
		b = (MovieItem)stage().get(2);
		tool("MouseZOrder");
		// Stage before the loop: bg, a, b, c. Each plain click on c moves it one place down, and
		// the third leaves it above the background, giving bg, c, a, b.
		for(int i = 0; i < 3; i++)
			click(210, 210, 0);
		assertEquals(Arrays.asList(bg, c, a, b), stage());
		// A shift click on empty canvas changes the order to show c one place higher.
		click(300, 100, SHIFT_MASK);
		assertEquals(Arrays.asList(bg, a, c, b), stage());
	}

	@Test
	public void colourSlidersColourTheSelectionOrTheOpaqueBackground() throws Exception
	{
		MovieItem s = shape(20, 20, 50, 50);
		slide("redSlider", 200);
		slide("greenSlider", 10);
		slide("blueSlider", 20);
		// As asserted here, an alpha slider value of 55 gives an alpha of 200, with red, green and
		// blue taken as set.
		slide("alphaSlider", 55);
		assertEquals(new Color(200, 10, 20, 200), movie().getCurrent().getColor());
		assertTrue(movie().canUndo());
		// Clicking empty canvas makes the background current: the alpha slider turns off and blue
		// shows the background's 255.
		click(300, 250, 0);
		assertFalse(((JSlider)get("alphaSlider")).isEnabled());
		assertEquals(255, ((JSlider)get("blueSlider")).getValue());
		slide("blueSlider", 100);
		assertEquals(new Color(255, 255, 100), ((MovieItem)stage().get(0)).getColor());
		assertEquals(new Color(200, 10, 20, 200), s.getColor());
	}

	@Test
	public void cutCopyAndPasteNeverTakeTheBackground() throws Exception
	{
		shape(20, 20, 50, 50);
		List<String> texts = new ArrayList<String>();
		Thread answers = answer(option(0, texts));
		tool("EditCut");
		answers.join();
		// Cutting the only shape raises one dialog, answered with option 0 and its text kept, and
		// it leaves only the background.
		assertEquals(Arrays.asList(Messages.get("M.m.5")), texts);
		assertEquals(1, stage().size());
		tool("EditPaste");
		// The first paste puts the cut shape back. Copy then takes the selected shape, and the
		// second paste adds one more and selects it.
		tool("EditCopy");
		tool("EditPaste");
		assertEquals(3, stage().size());
		assertEquals(Arrays.asList(stage().get(2)), selection());
		click(300, 250, 0);
		// With the background selected by the empty click, a cut leaves all three items on the
		// stage.
		tool("EditCut");
		assertEquals(3, stage().size());
	}

	@Test
	public void groupAndUngroupAskFirstWhenTheGroupMoves() throws Exception
	{
		shape(20, 20, 20, 20);
		shape(60, 20, 20, 20);
		drag(10, 10, 90, 50, 0);
		tool("ObjectGroup");
		// Grouping replaces the two shapes with one group, so the stage holds the background and
		// the group.
		assertEquals(2, stage().size());
		assertTrue(selection().get(0) instanceof ItemGroup);
		Movie m = movie();
		// A save and a tick, then a move, then another tick and saveRecording record the group in
		// two places across frames before the ungroups.
		edt(() -> {
			m.save();
			m.tick();
		});
		tool("MouseMove");
		drag(30, 30, 30, 60, 0);
		edt(() -> {
			m.tick();
			m.saveRecording();
			m.touch();
		});
		List<String> texts = new ArrayList<String>();
		// The first ungroup's dialog gets option 1 and the stage stays at two items. The second
		// gets option 0, which splits the group and selects both parts.
		Thread answers = answer(option(1, texts), option(0, texts));
		tool("ObjectUngroup");
		assertEquals(2, stage().size());
		tool("ObjectUngroup");
		answers.join();
		assertEquals(Arrays.asList(Messages.get("M.m.7"), Messages.get("M.m.7")), texts);
		assertEquals(3, stage().size());
		assertEquals(2, selection().size());
	}

	@Test
	public void undoAndRedoStepOverEditsAndANewEditDropsRedo() throws Exception
	{
		shape(100, 100, 40, 20);
		tool("MouseMove");
		// The move tool stays chosen, so the later drag at 571 moves the shape down 40 from the
		// undone place at 100, 100, and that new edit empties redoStack.
		drag(110, 110, 130, 110, 0);
		tool("EditUndo");
		assertBounds(100, 100, 40, 20, movie().getCurrent());
		tool("EditRedo");
		assertBounds(120, 100, 40, 20, movie().getCurrent());
		tool("EditUndo");
		assertEquals(1, ((List<?>)get("redoStack")).size());
		drag(110, 110, 110, 150, 0);
		assertTrue(((List<?>)get("redoStack")).isEmpty());
		assertBounds(100, 140, 40, 20, movie().getCurrent());
	}

	@Test
	public void newShapeDrawsAPenStrokeOrAFittedShapeFile() throws Exception
	{
		shape(20, 20, 20, 20);
		slide("redSlider", 255);
		useTool(10, new BasicStroke(10));
		// BasicStroke(10) has square caps, so the 100-pixel line grows 5 at each end and 5 above
		// and below the line: 45, 145, 110 x 10.
		drag(50, 150, 150, 150, 0);
		assertEquals(Color.red, movie().getCurrent().getColor());
		assertBounds(45, 145, 110, 10, movie().getCurrent());
		Movie file = new Movie(100, 100);
		edt(() -> {
			file.drawStroke(0, 5, 40, 5, new BasicStroke(10));
			file.finishStroke(null);
		});
		// The payload is a whole movie holding one stroke. The drag from 200, 200 to 260, 230 fits
		// it into a 60 x 30 box.
		useTool(10, file);
		drag(200, 200, 260, 230, 0);
		assertBounds(200, 200, 60, 30, movie().getCurrent());
		assertEquals(4, stage().size());
		// The stage holds the background, the first shape, the stroke and the fitted shape, and
		// afterwards the tool field reads 2.
		assertEquals(2, (int)(Integer)get("tool"));
	}

	@Test
	public void shapeToolsPickToggleClearDragSnapAddAndSubtract() throws Exception
	{
		MovieItem a = shape(20, 20, 40, 40), b = shape(100, 20, 40, 40);
		drag(10, 10, 150, 70, 0);
		tool("ObjectGroup");
		tool("MouseShapeEdit");
		click(30, 30, 0);
		// Within the group, a click picks a single part, a shift click adds b, and a control click
		// empties the picked list.
		assertEquals(Arrays.asList(a), movie().picked);
		click(110, 30, SHIFT_MASK);
		assertEquals(Arrays.asList(a, b), movie().picked);
		click(30, 30, CTRL_MASK);
		assertTrue(movie().picked.isEmpty());
		click(30, 30, 0);
		// Dragging the picked part 17 to the right moves it from x 20 to x 37.
		drag(30, 30, 47, 30, 0);
		assertBounds(37, 20, 40, 40, a);
		Settings.put("Snap", "true");
		((MovieRenderer)get("timeline")).reload();
		drag(50, 30, 57, 30, 0);
		Settings.put("Snap", "false");
		assertBounds(47, 20, 40, 40, a);
		useTool(8, new BasicStroke(20));
		// The 20-wide stroke along y 80 covers y 70 to 90, and its square caps cover x 47 to 87,
		// which is inside a's width. So a grows down to 90 and keeps its x bounds.
		drag(57, 80, 77, 80, 0);
		assertBounds(47, 20, 40, 70, a);
		useTool(9, new BasicStroke(20));
		// The 20-wide stroke along y 40 cuts the band from y 30 to 50 out of a, so a point at y 40
		// is gone and a point at y 25 stays.
		drag(40, 40, 100, 40, 0);
		assertFalse(a.contains(60, 40));
		assertTrue(a.contains(60, 25));
	}

	@Test
	public void hitTestingFindsTheTopmostItemAndNeverTheBackground() throws Exception
	{
		MovieItem a = shape(0, 0, 50, 50), b = shape(25, 25, 50, 50);
		Movie m = movie();
		// At 30, 30 both shapes overlap, and beginDrag selects b, the later one, and returns true.
		// At 200, 200 only the background lies there, so it returns false and selects nothing.
		assertTrue(m.beginDrag(30, 30, false));
		assertEquals(Arrays.asList(b), selection());
		m.beginDrag(10, 10, false);
		assertEquals(Arrays.asList(a), selection());
		assertFalse(m.beginDrag(200, 200, false));
		assertTrue(selection().isEmpty());
	}

	@Test
	public void colourValuesAreClampedAndTheBackgroundStaysOpaque() throws Exception
	{
		MovieItem s = shape(0, 0, 50, 50);
		Movie m = movie();
		// The deltas are added and then clamped to 0 to 255: red 0 + 300 gives 255 and the full
		// alpha - 300 gives 0; the next call brings them back to 0 and 255.
		m.adjustColor(300, 0, 0, -300);
		assertEquals(new Color(255, 0, 0, 0), s.getColor());
		m.adjustColor(-600, 0, 0, 600);
		assertEquals(new Color(0, 0, 0, 255), s.getColor());
		// Pressing on empty canvas makes the background current, and its alpha stays 255 even
		// after a -100 delta.
		m.beginDrag(300, 250, false);
		m.adjustColor(0, 0, 0, -100);
		assertEquals(255, m.getCurrent().getColor().getAlpha());
	}

	@Test
	public void zOrderStopsAtTheEndsOfTheStack() throws Exception
	{
		MovieItem a = shape(0, 0, 50, 50), b = shape(100, 0, 50, 50);
		Movie m = movie();
		// b is already at the top, so moveZUp changes nothing. a is just above the background, so
		// moveZDown leaves it there too.
		m.moveZUp();
		m.beginDrag(10, 10, false);
		m.moveZDown();
		assertEquals(Arrays.asList(stage().get(0), a, b), stage());
	}

	@Test
	public void undoWithNothingToUndoGivesNothing() throws Exception
	{
		assertFalse(movie().canUndo());
		assertNull(movie().snapshot());
		tool("EditUndo");
		assertEquals(1, stage().size());
	}
}
