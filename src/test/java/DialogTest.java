/*
 * Each test starts an answering thread for the dialogs it expects, drives the frame's buttons and
 * tools, then joins that thread before checking the movie, the frame title and the collected
 * texts. The texts list gathers the messages recorded by option answers and values read from
 * fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

// New, Open, the licence gate of Save and Settings, the settings and shape dialogs, and closing.
public class DialogTest extends Harness
{
	private final List<String> texts = new ArrayList<String>();

	/**
	 * The predicate declines dialogs with no file chooser; for one that has it, it selects the
	 * absolute path and queues the approval on the event thread.
	 */
	private static Predicate<Dialog> choose(String path)
	{
		return d -> {
			List<JFileChooser> choosers = find(d, JFileChooser.class);
			if(choosers.isEmpty())
				return false;
			choosers.get(0).setSelectedFile(new File(path).getAbsoluteFile());
			SwingUtilities.invokeLater(choosers.get(0)::approveSelection);
			return true;
		};
	}

	private static Predicate<Dialog> refuseLicence(String... texts)
	{
		// Only the licence dialog is answered: given texts, they are entered and OK pressed; given
		// none, it is cancelled.
		return d -> d.getTitle().equals(Messages.get("P.title")) && press(texts.length > 0 ? "OK" : "Cancel", texts).test(d);
	}

	@Test
	public void newMakesAMovieOfTheSizeGivenAndRefusesWhatIsNotANumber() throws Exception
	{
		assertEquals(400, movie().getWidth());
		// The first New is refused with "wide" as width, its error is acknowledged, then 320 by
		// 240 is accepted; the second New is cancelled, so the movie stays 320 wide.
		Thread answers = answer(press("OK", "wide", "240"), option(0, texts), press("OK", "320", "240"), press("Cancel"));
		push("newButton");
		push("newButton");
		answers.join();
		assertEquals(Arrays.asList(Messages.format("D.number", "wide")), texts);
		assertTrue(frame.getTitle(), frame.getTitle().endsWith(" - Untitled - [320x240 at 100%]"));
		assertEquals(320, movie().getWidth());
	}

	@Test
	public void openLoadsTheChosenFileOrSaysItCannot() throws Exception
	{
		MovieIO.writeMovie(".", "small.mov", new Movie(200, 100).getSaveData(null));
		MovieIO.writeMovie(".", "bad.mov", "junk".getBytes());
		Thread answers = answer(choose("small.mov"), choose("bad.mov"), option(0, texts));
		push("openButton");
		assertEquals(200, movie().getWidth());
		assertTrue(frame.getTitle().contains(" - small.mov - "));
		push("openButton");
		answers.join();
		// The bad file's message names the absolute path the chooser was given, and the open movie
		// stays the small one.
		assertEquals(Arrays.asList(Messages.format("M.m.1", new File("bad.mov").getAbsolutePath())), texts);
		assertEquals(200, movie().getWidth());
	}

	@Test
	public void saveAndSettingsStayGatedWithADamagedLicenceOrAWrongKey() throws Exception
	{
		Files.write(new File("FT.lic").toPath(), "damaged".getBytes());
		License.loadLicense();
		assertFalse(License.isLicensed());
		// Save gets a wrong key, then an empty name, both refused with P.wrong, then a cancel;
		// Settings gets a cancel.
		Thread answers = answer(refuseLicence("me", "code", "key"), option(0, texts), refuseLicence("", "", ""), option(0, texts),
				refuseLicence(), refuseLicence());
		push("saveButton");
		push("settingsButton");
		answers.join();
		assertEquals(Arrays.asList(Messages.get("P.wrong"), Messages.get("P.wrong")), texts);
		assertFalse(License.isLicensed());
		// Refused licences leave the damaged file as it was, and no Untitled file is written.
		assertEquals("damaged", new String(Files.readAllBytes(new File("FT.lic").toPath())));
		assertFalse(new File("Untitled").exists());
		new File("FT.lic").delete();
		open(press("Cancel"));
		answers = answer(option(0, texts));
		push("saveButton");
		answers.join();
		assertEquals(Messages.get("M.m.25"), texts.get(2));
	}

	@Test
	public void settingsDialogShowsTheValuesAndPutsTheChangedOnes() throws Exception
	{
		SettingsDialog dialog = DialogFactory.settingsDialog();
		Thread answers = answer(d -> {
			// The third field is DefFPS, recorded before OK changes it to 12.
			texts.add(find(d, JTextField.class).get(2).getText());
			return press("OK", "400", "300", "12").test(d);
		});
		edt(() -> dialog.show());
		answers.join();
		// DefFPS is put back to the 10 the dialog showed.
		Settings.put("DefFPS", "10");
		assertEquals(Arrays.asList("10"), texts);
		assertTrue(dialog.isOk());
	}

	@Test
	public void shapeDialogGivesAPenOrAShapeFileAndCancelLeavesThePointer() throws Exception
	{
		Movie file = new Movie(50, 50);
		file.drawStroke(0, 5, 40, 5, new BasicStroke(10));
		file.finishStroke(null);
		file.save();
		MovieIO.writeMovie(".", "shape.mov", file.getSaveData(null));
		Thread answers = answer(press("OK", "6"), d -> {
			// The second radio button is the shape-file choice; its OK fills the width and path
			// fields with 4 and shape.mov.
			find(d, JRadioButton.class).get(1).setSelected(true);
			return press("OK", "4", "shape.mov").test(d);
		}, press("Cancel"));
		tool("MouseNewShape");
		assertEquals(6.0f, ((BasicStroke)get("toolPayload")).getLineWidth(), 0.0f);
		drag(50, 50, 150, 50, 0);
		// After the drag with the 6-wide pen the stage holds two items.
		assertEquals(2, movie().stage.size());
		tool("MouseShapeAdd");
		assertTrue(get("toolPayload") instanceof Movie);
		assertEquals(8, (int)(Integer)get("tool"));
		tool("MouseShapeSub");
		answers.join();
		assertEquals(0, (int)(Integer)get("tool"));
	}

	@Test
	public void closingSavesThePositionAndExitsAndTheNextStartUsesIt() throws Exception
	{
		boolean[] exited = {false};
		edt(() -> frame.setBounds(30, 40, 700, 500));
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission permission)
			{
				// Only exit permissions are refused, so the close handler's exit call throws
				// SecurityException instead of ending the test run.
				if(permission.getName().startsWith("exitVM"))
					throw new SecurityException();
			}
		});
		try
		{
			edt(() -> {
				for(WindowListener l : frame.getWindowListeners())
					try
					{
						l.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					}
					catch(SecurityException ex)
					{
						exited[0] = true;
					}
			});
		}
		finally
		{
			// The manager is removed even when a listener fails, so the later steps run without
			// it.
			System.setSecurityManager(null);
		}
		assertTrue(exited[0]);
		Properties saved = new Properties();
		saved.load(new FileInputStream("settings.properties"));
		assertEquals("30 40 700 500", saved.getProperty("WindowPosition"));
		open(press("OK"));
		// Clearing the stored position after the check keeps it from placing later starts.
		Settings.put("WindowPosition", "");
		Settings.save();
		assertEquals(new Rectangle(30, 40, 700, 500), frame.getBounds());
	}
}
