/*
 * Checks recording, playback, seeking, trimming and the movie files, mostly by pushing the
 * editor's buttons with Harness answer steps queued first, since each dialog blocks its push.
 * record() turns AutoSave on only for its own run, so the stop it presses raises no dialog. The
 * texts list collects each answered message in order for comparison with Messages lookups. The
 * last three tests work a bare Movie directly through tick, saveRecording, setFrame, touch and
 * trim.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;

import org.junit.Test;

// Recording, playing, seeking, trimming and the movie files, worked through the editor's buttons.
public class TimeTest extends Harness
{
	/**
	 * option steps append each answered dialog's message here in the order answered.
	 */
	private final List<String> texts = new ArrayList<String>();

	private void timeClick() throws Exception
	{
		// While recording, each click adds a frame: record(2) after the opening frame leaves
		// three.
		mouse(get("timeButton"), MouseEvent.MOUSE_CLICKED, 1, 1, 0);
	}

	// Records frames through the buttons, kept by AutoSave.
	private void record(int frames) throws Exception
	{
		// The setting is reset after the stop, so a later stop with AutoSave off asks with a
		// dialog, as the first test answers with option 1.
		Settings.put("AutoSave", "true");
		push("recordButton");
		for(int i = 0; i < frames; i++)
			timeClick();
		push("stopButton");
		Settings.put("AutoSave", "false");
	}

	private int frames() throws Exception
	{
		return ((List<?>)get(movie(), "frames")).size();
	}

	private void seek(int percent) throws Exception
	{
		// The time slider runs in percent, from 0 at the first frame to 100 at the last.
		edt(() -> ((JSlider)get("timeSlider")).setValue(percent));
	}

	private <T> T display(String name) throws Exception
	{
		return get(get("recordDisplay"), name);
	}

	@Test
	public void recordAsksFpsRecordsByClickAndHoldAndStopKeepsOrDrops() throws Exception
	{
		Settings.put("AskFPS", "true");
		// Cancel on the first FPS dialog leaves state 0. The second push answers 10, which gives
		// state 2 and a frame delay of 1000 / 10 = 100 ms.
		Thread answers = answer(press("Cancel"), press("OK", "10"));
		push("recordButton");
		assertEquals(0, (int)display("state"));
		push("recordButton");
		answers.join();
		assertEquals(2, (int)display("state"));
		assertEquals(100.0, movie().getFrameDelay(), 0.0);
		timeClick();
		// Holding the button for 450 ms keeps adding frames, so together with the two clicks at
		// least three are recorded; the display shows that count as seconds.
		mouse(get("timeButton"), MouseEvent.MOUSE_PRESSED, 1, 1, 0);
		Thread.sleep(450);
		mouse(get("timeButton"), MouseEvent.MOUSE_RELEASED, 1, 1, 0);
		timeClick();
		int recorded = ((List<?>)get(movie(), "recorded")).size();
		assertTrue(recorded >= 3);
		assertEquals("00:00:" + recorded, display("time"));
		answers = answer(option(1, texts));
		push("stopButton");
		answers.join();
		assertEquals(Arrays.asList(Messages.get("M.m.82")), texts);
		// Option 1 on stop drops the recording, leaving the one frame and state 0.
		assertEquals(1, frames());
		assertEquals(0, (int)display("state"));
		answers = answer(press("OK", "30"));
		record(0);
		answers.join();
		// record(0) with 30 answered sets the delay to 1000 / 30 ms.
		assertEquals(1000.0 / 30, movie().getFrameDelay(), 1e-9);
		Settings.put("AskFPS", "false");
		record(2);
		assertEquals(3, frames());
	}

	@Test
	public void playLoopsWithTheSliderFollowingAndStopBringsEditingBack() throws Exception
	{
		// Play with nothing recorded raises a message instead of starting.
		Thread answers = answer(option(0, texts));
		push("playButton");
		answers.join();
		assertEquals(Arrays.asList(Messages.get("M.m.22")), texts);
		record(3);
		push("playButton");
		assertEquals(1, (int)display("state"));
		assertFalse(((JSlider)get("redSlider")).isEnabled());
		Thread.sleep(250);
		// Both values are read in one event-thread task, so the slider cannot move between the two
		// reads.
		edt(() -> {
			assertTrue(movie().getFrame() < 100);
			assertEquals(movie().getFrame(), ((JSlider)get("timeSlider")).getValue());
		});
		push("stopButton");
		assertEquals(0, (int)display("state"));
		assertTrue(((JSlider)get("redSlider")).isEnabled());
	}

	@Test
	public void seekingKeepsPendingEditsWhenAskedAndShowsThatFrame() throws Exception
	{
		record(2);
		shape(10, 10, 20, 20);
		Thread answers = answer(option(0, texts));
		// The unsaved shape makes the seek ask first. With option 0, frame 0 shows only the
		// background, and the last frame keeps the shape.
		seek(0);
		answers.join();
		assertEquals(Arrays.asList(Messages.get("M.m.81")), texts);
		assertEquals(0.0, movie().getTime(), 0.0);
		assertEquals(1, movie().stage.size());
		seek(100);
		assertEquals(2, movie().stage.size());
	}

	@Test
	public void trimCutsTheStartOrTheEndOrSaysWhyNot() throws Exception
	{
		Thread answers = answer(option(0, texts));
		push("trimButton");
		record(4);
		seek(60);
		// These steps answer, in turn, the dialogs raised by the trim pushes made while empty,
		// recording and playing, and OK in the final trim dialog.
		answers = answer(option(0, texts), option(0, texts), press("OK"));
		push("recordButton");
		push("trimButton");
		push("stopButton");
		push("playButton");
		push("trimButton");
		push("stopButton");
		push("trimButton");
		answers.join();
		assertEquals(Arrays.asList(Messages.get("M.m.14"), Messages.get("M.m.12"), Messages.get("M.m.13")), texts);
		// With its default choice, the trim at 60% leaves 3 of the 5 frames and moves the time to
		// 0.
		assertEquals(3, frames());
		assertEquals(0.0, movie().getTime(), 0.0);
		seek(50);
		answers = answer(d -> {
			// Choosing the second radio button before OK makes the trim at 50% leave 2 frames.
			find(d, javax.swing.JRadioButton.class).get(1).setSelected(true);
			return press("OK").test(d);
		});
		push("trimButton");
		answers.join();
		assertEquals(2, frames());
	}

	@Test
	public void filesReadBackAsWrittenAndTheLoaderRejectsBadBytes() throws Exception
	{
		shape(10, 10, 20, 20);
		record(2);
		byte[] data = movie().getSaveData(null);
		MovieIO.writeMovie(".", "round.mov", data);
		// The saved bytes read back through readBytes and a new Movie give the same bytes again.
		assertArrayEquals(data, new Movie(MovieIO.readBytes("round.mov", false)).getSaveData(null));
		MovieLoader loader = new MovieLoader();
		edt(() -> loader.load(data));
		assertTrue(loader.isAccepted());
		Thread answers = answer(option(0, texts), option(0, texts), option(0, texts));
		// A copy cut short by 5 bytes and plain text are both rejected, each with a dialog. The
		// third dialog comes from loadMovie after byte 7 is changed.
		for(byte[] bad : new byte[][] {Arrays.copyOf(data, data.length - 5), "not a movie".getBytes()})
		{
			MovieLoader rejecting = new MovieLoader();
			edt(() -> rejecting.load(bad));
			assertFalse(rejecting.isAccepted());
		}
		data[7] = 1;
		edt(() -> editor.loadMovie(new Movie(data)));
		answers.join();
		assertEquals(Arrays.asList(Messages.format("L.bad", Messages.get("L.cut")), Messages.format("L.bad", Messages.get("L.mark")),
				Messages.format("M.m.2", frame.getTitle().split(" - ")[0], UiUtils.version())), texts);
	}

	@Test
	public void startingWithAFileOpensItFittedOrSaysItCannot() throws Exception
	{
		// A failed start leaves no movie, and its controls off: Record and a tool do nothing.
		edt(() -> editor = new MainEditor(frame = new JFrame(), frame));
		Thread answers = answer(option(0, texts));
		edt(() -> editor.openFromPath("missing.mov"));
		answers.join();
		push("recordButton");
		tool("MouseZoom");
		assertFalse(((JSlider)get("redSlider")).isEnabled());
		assertFalse(((JButton)get("playButton")).isEnabled());
		MovieIO.writeMovie(".", "big.mov", new Movie(2000, 1500).getSaveData(null));
		edt(() -> editor.openFromPath("big.mov"));
		// After the wait, the 2000 x 1500 movie is open at a zoom other than 100%. A second
		// missing file gives the same message and keeps that movie.
		Thread.sleep(1400);
		assertEquals(2000, movie().getWidth());
		assertFalse(frame.getTitle(), frame.getTitle().endsWith(" 100%]"));
		answers = answer(option(0, texts));
		edt(() -> editor.openFromPath("missing.mov"));
		answers.join();
		assertEquals(Collections.nCopies(2, Messages.format("M.m.1", "missing.mov")), texts);
		assertEquals(2000, movie().getWidth());
	}

	@Test
	public void timeAndPercentageRunFromTheFirstToTheLastFrame() throws Exception
	{
		Movie m = new Movie(100, 100);
		assertEquals(0, m.getFrame());
		m.tick();
		m.tick();
		m.saveRecording();
		// Each tick adds 0.1 s here, so two ticks give 0.2 s, and the last frame reads 100 as a
		// percent.
		assertEquals(0.2, m.getTime(), 1e-9);
		assertEquals(100, m.getFrame());
		m.setFrame(0);
		assertEquals(0.0, m.getTime(), 0.0);
		assertEquals(0.2, m.getDuration(), 1e-9);
	}

	@Test
	public void recordedFramesGoAfterTheCurrentOneAndTrimKeepsIt() throws Exception
	{
		Movie m = new Movie(100, 100);
		m.tick();
		m.tick();
		m.saveRecording();
		m.setFrame(0);
		m.touch();
		m.drawStroke(0, 5, 40, 5, new java.awt.BasicStroke(10));
		m.finishStroke(null);
		// The stroke drawn at frame 0 is recorded into a new frame after it, so time 0.1 is that
		// frame.
		m.tick();
		m.saveRecording();
		assertEquals(0.1, m.getTime(), 1e-9);
		m.setFrame(0);
		m.touch();
		assertEquals(1, m.stage.size());
		m.setFrame(33);
		m.touch();
		assertEquals(2, m.stage.size());
		// Trimming from 0 to the current time keeps 0.2 s, and trimming from the current time to
		// the end leaves a movie that cannot play.
		m.trim(0.0, m.getTime());
		assertEquals(0.0, m.getTime(), 0.0);
		assertEquals(0.2, m.getDuration(), 1e-9);
		m.trim(m.getTime(), m.getDuration());
		assertFalse(m.isPlayable());
		m.touch();
		assertEquals(2, m.stage.size());
	}

	@Test
	public void pendingEditsEndWithSaveDiscardOrTouch() throws Exception
	{
		MovieItem s = shape(10, 10, 20, 20);
		Movie m = movie();
		assertTrue(m.hasUnsaved());
		m.discard();
		assertFalse(m.hasUnsaved());
		shape(10, 10, 20, 20);
		m.save();
		assertFalse(m.hasUnsaved());
		assertTrue(m.isDirty());
		m.beginColorEdit();
		m.adjustColor(10, 0, 0, 0);
		assertTrue(m.hasUnsaved());
		// touch ends the pending colour edit and leaves nothing to undo.
		m.touch();
		assertFalse(m.hasUnsaved());
		assertFalse(m.canUndo());
	}
}
