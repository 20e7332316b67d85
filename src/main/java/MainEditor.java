/*
 * Builds the main editing window around a single current Movie and routes every user action to it.
 * The constructor assembles cursors, listener objects and panels in a fixed order, and
 * openFromPath or loadMovie then installs a movie through initMovie. Shared fields hold the
 * current tool, the clipboard, the redo stack and an updatingControls flag that mutes slider
 * listeners while code moves the sliders. PlaybackState tracks idle, playing or recording, and
 * updateMenus turns buttons on or off from it. Inner listener classes turn toolbar, slider,
 * canvas-mouse, window and help-cursor events into calls on these editor methods.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

// handles all event handling, layout, and editor operations
final class MainEditor implements MovieListener, CanvasController, SwingConstants
{
	/**
	 * Prefix added to the numbered message keys before they go to Messages; it is static so the
	 * static nested handlers can use it too.
	 */
	private static final String messageKeyPrefix = "M.";
	
	/**
	 * Each key below is used in several ways at once: as a toolbar item name and action command,
	 * as an icon or cursor resource name for IconLoader, and for some keys as a Messages key.
	 * Renaming one changes all of these uses together.
	 */
	private final String fileNewKey = "FileNew";
	private final String fileOpenKey = "FileOpen";
	private final String fileSaveKey = "FileSave";
	private final String editCutKey = "EditCut";
	private final String editCopyKey = "EditCopy";
	private final String editPasteKey = "EditPaste";
	private final String editUndoKey = "EditUndo";
	private final String editRedoKey = "EditRedo";
	private final String objectGroupKey = "ObjectGroup";
	private final String objectUngroupKey = "ObjectUngroup";
	private final String movieRecordKey = "MovieRecord";
	private final String moviePlayKey = "MoviePlay";
	private final String movieStopKey = "MovieStop";
	private final String movieTimeKey = "MovieTime";
	private final String movieTrimKey = "MovieTrim";
	private final String helpContentKey = "HelpContent";
	private final String helpWhatisKey = "HelpWhatis";
	private final String settingsKey = "Settings";
	private final String mouseNewShapeKey = "MouseNewShape";
	private final String mousePointerKey = "MousePointer";
	private final String mouseZoomKey = "MouseZoom";
	private final String mouseMoveKey = "MouseMove";
	private final String mouseScaleKey = "MouseScale";
	private final String mouseRotateKey = "MouseRotate";
	private final String mouseMirrorKey = "MouseMirror";
	private final String mouseZOrderKey = "MouseZOrder";
	private final String mouseShapeEditKey = "MouseShapeEdit";
	private final String mouseShapeAddKey = "MouseShapeAdd";
	private final String mouseShapeSubKey = "MouseShapeSub";
	private final String thumbRedKey = "thumbR";
	private final String thumbGreenKey = "thumbG";
	private final String thumbBlueKey = "thumbB";
	private final String thumbAlphaKey = "thumbA";
	private final String trackLeftKey = "tbleft";
	private final String trackRightKey = "tbright";
	private final String trackBodyKey = "tbbody";
	private final String scrollLeftKey = "sbleft";
	private final String scrollRightKey = "sbright";
	private final String scrollBodyKey = "sbbody";
	private final String stateKey = "state";
	private final String digitSepKey = "digsep";
	private final String digitKey = "dig";
	private final String statusKey = "sta";
	
	/**
	 * Zoom bounds applied by zoomIn and zoomOut; zoomToFit does not clamp to them.
	 */
	private final float maxZoom = 100.0f;
	private final float minZoom = 0.01f;
	
	/**
	 * Tool ids are indexes into both toolNames and cursors, and CanvasMouseHandler switches on the
	 * same numbers as literals, so all four must stay in the same order.
	 */
	private final int pointerTool = 0;
	private final int zoomTool = 1;
	private final int moveTool = 2;
	private final int scaleTool = 3;
	private final int rotateTool = 4;
	private final int mirrorTool = 5;
	private final int zOrderTool = 6;
	private final int shapeEditTool = 7;
	private final int shapeAddTool = 8;
	private final int shapeSubTool = 9;
	private final int newShapeTool = 10;
	
	/**
	 * Index i holds the toolbar key for tool id i; setTool looks up the toggle to select by this
	 * index.
	 */
	private final String[] toolNames = {
		mousePointerKey, mouseZoomKey, mouseMoveKey, mouseScaleKey, mouseRotateKey, mouseMirrorKey,
		mouseZOrderKey, mouseShapeEditKey, mouseShapeAddKey, mouseShapeSubKey, mouseNewShapeKey
	};
	
	private Container container;
	private JFrame frame;
	private EditToolBar toolBar;
	private JPanel fileBar, colorPanel, timeBar;
	private JPanel canvasPanel, canvasHolder;
	private JPanel canvas;
	/**
	 * Screen pixels per movie unit; mouse positions are divided by it to get movie coordinates,
	 * and the canvas size is the movie size times it.
	 */
	private float zoom;
	private JSlider timeSlider;
	private RecordDisplay recordDisplay;
	private RecordButton playButton, recordButton;
	private MediaButton stopButton;
	private ToggleButton timeButton, trimButton;
	private StatusBar statusBar;
	private ToggleButton newButton, openButton, saveButton, settingsButton, whatIsButton, helpButton;
	private ColorSlider redSlider, greenSlider, blueSlider, alphaSlider;
	
	/**
	 * Slider readings of the current colour. The alpha entry is inverted (255 minus alpha), so a
	 * slider at 0 means fully opaque.
	 */
	private int redValue, greenValue, blueValue, alphaValue;
	/**
	 * Last slider values seen, so ColorSliderHandler can turn each change event into a delta
	 * rather than an absolute value.
	 */
	private int prevRed, prevGreen, prevBlue, prevAlpha;
	private int redDelta, greenDelta, blueDelta, alphaDelta;
	/**
	 * Shape or stroke chosen by loadShapeFile; the new-shape and shape add/subtract drags draw
	 * with it, as either a Movie or a BasicStroke.
	 */
	private Object toolPayload;
	
	private WindowLifecycleHandler windowHandler;
	private CanvasMouseHandler canvasMouse;
	private TimeSliderHandler timeSliderHandler;
	private EditCommandHandler editHandler;
	private MoviePlaybackHandler movieHandler;
	private ColorSliderHandler colorHandler;
	private HelpCursorHandler helpHandler;
	private ToolbarActionHandler actionHandler;
	private TooltipMouseHandler mouseHandler;
	private KeyHelpHandler keyHandler;
	
	/**
	 * cursors holds one Cursor per tool id; redoStack is a LIFO of data pushed by undo and popped
	 * by redo.
	 */
	private ArrayList cursors, clipboard, redoStack;
	private int tool;
	/**
	 * Set around programmatic setValue calls so the change listeners ignore the events those calls
	 * fire and do not treat them as user edits.
	 */
	private boolean updatingControls;
	private PlaybackState playState;
	
	private Movie movie;
	MovieRenderer timeline;
	private SessionRecord sessionRecord;
	
	/**
	 * Order matters: handlers must exist before the build methods attach them, and the panels must
	 * exist before buildLayout nests them. No movie is created here; openFromPath or loadMovie has
	 * to run before the editing methods touch movie.
	 */
	public MainEditor(Container container, JFrame frame) throws Exception
	{
		this.container = container;
		this.frame = frame;
		buildCursors();
		createHandlers();
		buildCanvas();
		buildTimeBar();
		buildToolBar();
		buildFileBar();
		buildColorPanel();
		buildLayout();
		clipboard = new ArrayList();
		redoStack = new ArrayList();
		playState = new PlaybackState();
	}
	
	/**
	 * A null path starts the new-movie flow; otherwise the file is read and handed to loadMovie.
	 * If reading fails an error is shown and logged, and updateMenus runs only when no movie was
	 * ever loaded, so the controls end up disabled.
	 */
	public void openFromPath(String path)
	{
		((JFrame)container).setVisible(true);
		
		// --new movie--
		if(path == null)
		{
			onNew();
			return;
		}
		
		// --load movie with zoom reset--
		try
		{
			// loadMovie already fitted the zoom; the timer below runs the fit once more, 1000 ms
			// later and with no repeat, so it uses the panel size at that time rather than at load
			// time.
			loadMovie(new Movie(MovieIO.readBytes(UiUtils.resolvePath(path), false)));
			Timer timer = new Timer(100, new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					resetZoom(true);
				}
			});
			timer.setInitialDelay(1000);
			timer.setRepeats(false);
			timer.start();
		}
		catch(Exception ex)
		{
			String msg = Messages.format(messageKeyPrefix + "m.1", path);
			JOptionPane.showMessageDialog(frame, msg, "FluxTime Studio", JOptionPane.ERROR_MESSAGE);
			ErrorLogger.log(ex);
			if(movie == null) updateMenus();
		}
	}
	
	/**
	 * Accepts a non-null movie after the loader dialog approves its bytes. A movie whose toBytes
	 * returns null skips the dialog and is accepted as is. When nothing is accepted the current
	 * movie is kept, and if there is none a default one is built from the DX and DY settings.
	 */
	public void loadMovie(Movie loadedMovie)
	{
		// --validate if provided--
		if(loadedMovie != null)
		{
			byte bytes[] = loadedMovie.toBytes();
			if(bytes != null)
			{
				// --show loader dialog--
				MovieLoader dialog = DialogFactory.loader();
				UiUtils.placeOver(dialog, canvasPanel);
				dialog.load(bytes);
				if(!dialog.isAccepted()) loadedMovie = null;
			}
		}
		
		// --accept if valid--
		if(loadedMovie != null)
		{
			movie = loadedMovie;
			initMovie();
			if(movie.isLegacy())
			{
				String msg = Messages.format(messageKeyPrefix + "m.2", "FluxTime Studio", UiUtils.version());
				JOptionPane.showMessageDialog(frame, msg, "FluxTime Studio", JOptionPane.INFORMATION_MESSAGE);
			}
			return;
		}
		
		// --create default if none exists--
		if(movie == null)
		{
			// Integer.parseInt throws if either setting is missing or not a number; nothing here
			// catches that.
			createMovie(Integer.parseInt(Settings.getString("DX")), Integer.parseInt(Settings.getString("DY")));
			return;
		}
	}
	
	public void createMovie(int width, int height)
	{
		movie = new Movie(width, height);
		initMovie();
	}
	
	/**
	 * Attaches a movie to the editor and resets the view and the controls. The renderer must be
	 * created before resetZoom, setTool and the other calls here, because each of them uses
	 * timeline.
	 */
	private void initMovie()
	{
		movie.setListener(this);
		movie.setStartTime(0.0);
		movie.touch();
		timeline = new MovieRenderer(movie);
		resetZoom(true);
		timeline.reload();
		playState.reset();
		recordDisplay.setState(playState.getState());
		recordDisplay.setTime(movie.getTime());
		setTool(pointerTool);
		resetTimeSlider();
		resetHistory();
		updateMenus();
	}
	
	/**
	 * Enables controls from the movie and the play state. With no movie everything is disabled and
	 * the display shows state 0 at time 0. The time slider needs a playable movie and an idle
	 * state, while editing stays enabled while recording and only playback disables it.
	 */
	private void updateMenus()
	{
		if(movie == null)
		{
			recordButton.setEnabled(false);
			playButton.setEnabled(false);
			stopButton.setEnabled(false);
			timeButton.setEnabled(false);
			trimButton.setEnabled(false);
			timeSlider.setEnabled(false);
			setEditingEnabled(false);
			recordDisplay.setState(0);
			recordDisplay.setTime(0.0);
			return;
		}
		
		// --enable all controls--
		recordButton.setEnabled(true);
		playButton.setEnabled(true);
		stopButton.setEnabled(true);
		timeButton.setEnabled(true);
		trimButton.setEnabled(true);
		
		// --time slider--
		boolean playable = movie.isPlayable() && playState.canStart();
		timeSlider.setEnabled(playable);
		
		// --editing menus--
		setEditingEnabled(playState.isNotPlaying());
		
		// --time display--
		recordDisplay.setState(playState.getState());
		recordDisplay.setTime(movie.getTime());
	}
	
	/**
	 * When disabled, the undo and redo expressions short-circuit before movie is read, and
	 * refreshColorSliders is skipped, so this also works while movie is null. The renderer is
	 * paused whenever editing is disabled.
	 */
	private void setEditingEnabled(boolean enabled)
	{
		if(!enabled)
		{
			toolBar.setItemEnabled(editCutKey, false);
			toolBar.setItemEnabled(editCopyKey, false);
			toolBar.setItemEnabled(editPasteKey, false);
			toolBar.setItemEnabled(objectGroupKey, false);
			toolBar.setItemEnabled(objectUngroupKey, false);
			alphaSlider.setEnabled(false);
		}
		
		toolBar.setItemEnabled(editUndoKey, enabled && movie.canUndo());
		toolBar.setItemEnabled(editRedoKey, enabled && redoStack.size() > 0);
		redSlider.setEnabled(enabled);
		greenSlider.setEnabled(enabled);
		blueSlider.setEnabled(enabled);
		
		// --tools--
		toolBar.setItemEnabled(mousePointerKey, enabled);
		toolBar.setItemEnabled(mouseZoomKey, enabled);
		toolBar.setItemEnabled(mouseMoveKey, enabled);
		toolBar.setItemEnabled(mouseScaleKey, enabled);
		toolBar.setItemEnabled(mouseRotateKey, enabled);
		toolBar.setItemEnabled(mouseMirrorKey, enabled);
		toolBar.setItemEnabled(mouseZOrderKey, enabled);
		toolBar.setItemEnabled(mouseNewShapeKey, enabled);
		toolBar.setItemEnabled(mouseShapeEditKey, enabled);
		toolBar.setItemEnabled(mouseShapeAddKey, enabled);
		toolBar.setItemEnabled(mouseShapeSubKey, enabled);
		
		if(enabled) refreshColorSliders();
		if(timeline != null) timeline.setPaused(!enabled);
	}
	
	/**
	 * Copies the current item's colour into the sliders and recomputes the selection-dependent
	 * toolbar items. Resetting the prev values makes the next user change produce a delta from
	 * this colour. Example: alpha 200 gives an alpha slider value of 255 - 200 = 55.
	 */
	public void refreshColorSliders()
	{
		updatingControls = true;
		// In the shape tools, shape selection is re-enabled before the current item is read.
		if(tool == shapeEditTool || tool == shapeAddTool || tool == shapeSubTool)
			movie.enableShapeSelect();
		Color c = movie.getCurrent().getColor();
		redValue = c.getRed();
		greenValue = c.getGreen();
		blueValue = c.getBlue();
		alphaValue = 255 - c.getAlpha();
		prevRed = redValue;
		prevGreen = greenValue;
		prevBlue = blueValue;
		prevAlpha = alphaValue;
		redSlider.setValue(redValue);
		greenSlider.setValue(greenValue);
		blueSlider.setValue(blueValue);
		alphaSlider.setValue(alphaValue);
		
		boolean locked = movie.isLocked();
		toolBar.setItemEnabled(editCutKey, !locked);
		toolBar.setItemEnabled(editCopyKey, !locked);
		// Paste depends only on whether the clipboard has content, not on the lock state of the
		// current item.
		toolBar.setItemEnabled(editPasteKey, clipboard.size() > 0);
		toolBar.setItemEnabled(objectGroupKey, !movie.isGrouped());
		toolBar.setItemEnabled(objectUngroupKey, movie.canUngroup());
		alphaSlider.setEnabled(!locked);
		updatingControls = false;
	}
	
	/**
	 * Moves the slider to the movie's current frame without firing TimeSliderHandler's save,
	 * discard and seek logic.
	 */
	public void refreshTimeSlider()
	{
		updatingControls = true;
		timeSlider.setValue(movie.getFrame());
		recordDisplay.setTime(movie.getTime());
		updatingControls = false;
	}
	
	/**
	 * Stops playback, asks about unsaved changes, and loads the dialog's movie with zoom reset to
	 * 1. A movie the loader rejects leaves the previous one in place.
	 */
	private void onNew()
	{
		if(playState.isPlaying()) onStop();
		if(!confirmDiscard(true)) return;
		NewDialog dialog = DialogFactory.newDialog();
		UiUtils.placeOver(dialog, canvasPanel);
		dialog.show();
		
		if(dialog.isOk())
		{
			Movie newMovie = dialog.getMovie();
			zoom = 1.0f;
			newMovie.resetDefaults();
			newMovie.prepare();
			loadMovie(newMovie);
		}
		dialog.dispose();
		
		// --reset menu if no movie--
		if(movie == null) updateMenus();
	}
	
	/**
	 * Same flow as onNew, without the resetDefaults and prepare calls on the chosen movie.
	 */
	private void onOpen()
	{
		if(playState.isPlaying()) onStop();
		if(!confirmDiscard(true)) return;
		OpenDialog dialog = DialogFactory.openDialog();
		UiUtils.placeOver(dialog, canvasPanel);
		dialog.show();
		
		if(dialog.isOk())
		{
			Movie newMovie = dialog.getMovie();
			zoom = 1.0f;
			loadMovie(newMovie);
		}
		dialog.dispose();
		
		// --reset menu if no movie--
		if(movie == null) updateMenus();
	}
	
	/**
	 * Needs a movie and a permission check. Pending unsaved changes are saved into the movie
	 * first, which also clears undo and redo. The path, name and modified flag are updated only
	 * after writeMovie returns, so a failed write reports the error and leaves them unchanged.
	 */
	private void onSave()
	{
		if(movie == null)
		{
			String msg = Messages.get(messageKeyPrefix + "m.25");
			JOptionPane.showMessageDialog(frame, msg, "FluxTime Studio", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if(!checkPermission(1)) return;
		if(playState.isPlaying()) onStop();
		SaveDialog dialog = DialogFactory.saveDialog();
		UiUtils.placeOver(dialog, canvasPanel);
		dialog.setMovie(movie);
		
		if(dialog.isOk())
		{
			if(movie.hasUnsaved())
			{
				movie.save();
				movie.touch();
				resetHistory();
			}
			
			// --save blob--
			try
			{
				String path = dialog.getPath();
				String name = dialog.getName();
				MovieIO.writeMovie(path, name, movie.getSaveData(null));
				movie.setPath(path);
				movie.setName(name);
				movie.setModified(false);
				updateTitle();
			}
			catch(Exception ex)
			{
				ErrorLogger.report(ex);
			}
		}
	}
	
	private void onSettings()
	{
		if(playState.isPlaying()) onStop();
		if(!checkPermission(0)) return;
		SettingsDialog dialog = DialogFactory.settingsDialog();
		UiUtils.placeOver(dialog, canvasPanel);
		dialog.show();
		if(dialog.isOk())
		{
			try
			{
				Settings.save();
				if(timeline != null)
				{
					timeline.reload();
					timeline.rebuild();
				}
			}
			catch(Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}
	}
	
	/**
	 * Returns true at once when flag 1 is already allowed. Otherwise it shows the permission
	 * request for allowFlag and then checks flag 1 again, so the result reflects whatever the
	 * request changed.
	 */
	private boolean checkPermission(int allowFlag)
	{
		if(Flags.isAllowed(1)) return true;
		DialogFactory.permission().request(allowFlag);
		return Flags.isAllowed(1);
	}
	
	/**
	 * A null result from movie.snapshot means nothing is left to undo, so only the undo button is
	 * disabled. Otherwise the returned data is pushed onto the redo stack and redo is enabled.
	 */
	private void undo()
	{
		ArrayList restoreData = movie.snapshot();
		if(restoreData == null) toolBar.setItemEnabled(editUndoKey, false);
		else
		{
			refreshColorSliders();
			redoStack.add(restoreData);
			toolBar.setItemEnabled(editRedoKey, true);
		}
	}
	
	/**
	 * Pops the newest redo entry, so redo replays undos in reverse order. Redo is disabled once
	 * the stack is empty.
	 */
	private void redo()
	{
		if(redoStack.size() > 0)
		{
			movie.restore((ArrayList)redoStack.remove(redoStack.size() - 1));
			refreshColorSliders();
			toolBar.setItemEnabled(editUndoKey, true);
			if(redoStack.size() == 0)
				toolBar.setItemEnabled(editRedoKey, false);
		}
	}
	
	/**
	 * Does nothing with no selection or when the first selected item has kind 0. A preview icon is
	 * shown only for a single-item selection. The clipboard is replaced by the cut items, and
	 * since cutting is a new edit the redo stack is cleared.
	 */
	private void cut()
	{
		if(movie == null || movie.getSelection().size() <= 0) return;
		MovieItem shape = (MovieItem)movie.getSelection().get(0);
		if(shape.getKind() == 0) return;
		String msg = Messages.get(messageKeyPrefix + "m.5");
		ImageIcon icon = null;
		if(movie.getSelection().size() == 1)
			icon = UiUtils.scaledIcon(shape.getImage(), 175, 175);
		String title = "FluxTime Studio - " + Messages.get(editCutKey);
		// Any answer other than Yes cancels.
		if(JOptionPane.showConfirmDialog(frame, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon) != JOptionPane.YES_OPTION) return;
		clipboard = movie.cutSelection();
		toolBar.setItemEnabled(editPasteKey, true);
		toolBar.setItemEnabled(editUndoKey, true);
		refreshColorSliders();
		clearRedo();
	}
	
	/**
	 * The previous clipboard content is replaced; undo and redo are not affected because the movie
	 * does not change.
	 */
	private void copy()
	{
		clipboard = movie.copySelection();
		toolBar.setItemEnabled(editPasteKey, true);
	}
	
	/**
	 * The clipboard keeps its content, so the same items can be pasted again.
	 */
	private void paste()
	{
		movie.paste(clipboard);
		toolBar.setItemEnabled(editUndoKey, true);
		refreshColorSliders();
		clearRedo();
	}
	
	private void group()
	{
		movie.group();
		toolBar.setItemEnabled(editUndoKey, true);
		refreshColorSliders();
		clearRedo();
	}
	
	/**
	 * Acts only on the first ItemGroup found in the selection and returns after it. Confirmation
	 * is asked only when the movie is playable and neither the movie nor that shape is frozen.
	 */
	private void ungroup()
	{
		for(ListIterator iterator = movie.getSelection().listIterator(); iterator.hasNext();)
		{
			MovieItem shape = (MovieItem)iterator.next();
			if(!(shape instanceof ItemGroup)) continue;
			if(movie.isPlayable() && !movie.isFrozen() && !movie.isShapeFrozen(shape))
			{
				String msg = Messages.get(messageKeyPrefix + "m.7");
				ImageIcon icon = UiUtils.scaledIcon(shape.getImage(), 175, 175);
				String title = "FluxTime Studio - " + Messages.get(objectUngroupKey);
				// Only an explicit No stops the ungroup here; closing the dialog goes ahead with
				// it.
				if(JOptionPane.showConfirmDialog(frame, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon) == JOptionPane.NO_OPTION) return;
			}
			movie.ungroup();
			toolBar.setItemEnabled(editUndoKey, true);
			refreshColorSliders();
			clearRedo();
			return;
		}
	}
	
	/**
	 * Pans by the given pixel offset without clamping; the next layoutCanvas clamps the position
	 * again.
	 */
	private void moveView(int dx, int dy)
	{
		canvas.setLocation(canvas.getX() + dx, canvas.getY() + dy);
		timeline.place(canvas, zoom);
		timeline.repaint();
	}
	
	/**
	 * Each step multiplies by 1.25 and zoomOut multiplies by 0.8, which is its inverse. Example:
	 * 1.0, then 1.25, then 1.5625, and one zoom out returns to 1.25. The point (cx, cy) is in
	 * canvas pixels and stays fixed on screen.
	 */
	private void zoomIn(float cx, float cy)
	{
		zoom *= 1.25f;
		if(zoom > maxZoom) zoom = maxZoom;
		applyZoom(cx, cy);
	}
	
	private void zoomOut(float cx, float cy)
	{
		zoom *= 0.8f;
		if(zoom < minZoom) zoom = minZoom;
		applyZoom(cx, cy);
	}
	
	/**
	 * With fit true and the movie larger than the panel in either dimension, the zoom is fitted.
	 * Otherwise zoom goes back to 1 and the canvas is laid out again.
	 */
	private void resetZoom(boolean fit)
	{
		if(fit && (movie.getWidth() > canvasPanel.getWidth() || movie.getHeight() > canvasPanel.getHeight()))
			zoomToFit();
		else
		{
			zoom = 1.0f;
			applyZoom(-1.0f, -1.0f);
		}
	}
	
	/**
	 * Uses the smaller of the two panel-to-movie ratios so the whole movie is visible. Example: a
	 * 1600x1200 movie in an 800x500 panel gives min(0.5, 0.4167), so 0.4167. The result is not
	 * clamped to minZoom or maxZoom.
	 */
	private void zoomToFit()
	{
		zoom = Math.min((float)canvasPanel.getWidth() / movie.getWidth(), (float)canvasPanel.getHeight() / movie.getHeight());
		applyZoom(-1.0f, -1.0f);
	}
	
	/**
	 * Callers that pass -1, -1 give no anchor. When the scaled movie fits the panel the anchor is
	 * unused anyway, because layoutCanvas centres it.
	 */
	private void applyZoom(float cx, float cy)
	{
		layoutCanvas(cx, cy);
		timeline.place(canvas, zoom);
		timeline.repaint();
		updateTitle();
	}
	
	/**
	 * Sizes the canvas to the movie times zoom and positions it in the panel. If the canvas fits
	 * in both directions it is centred. Otherwise the old top-left is scaled about the anchor so
	 * that point stays put. Each oversized axis is then clamped so no gap shows at its edges, and
	 * each axis that fits is centred.
	 */
	public void layoutCanvas(float cx, float cy)
	{
		int ox = canvas.getX();
		int oy = canvas.getY();
		int dw = Math.round(movie.getWidth() * zoom);
		int dh = Math.round(movie.getHeight() * zoom);
		int cw = canvasPanel.getWidth();
		int ch = canvasPanel.getHeight();
		int tx, ty;
		
		if(dw <= cw && dh <= ch)
		{
			// Example: dw 400 in cw 800 gives tx = 200.
			tx = Math.round((cw - dw) / 2.0f);
			ty = Math.round((ch - dh) / 2.0f);
		}
		else
		{
			// Scale from the canvas's current size to the new size. The anchor arrives in canvas
			// coordinates and is moved into panel coordinates by adding the old origin.
			float sx = (float)dw / canvas.getWidth();
			float sy = (float)dh / canvas.getHeight();
			
			cx += ox;
			cy += oy;
			// Maps p to c + s(p - c). Example: origin 0, canvas width 1000, new width 1250 and
			// anchor 500 give sx 1.25 and tx = 500 + 1.25 * (0 - 500) = -125.
			AffineTransform xform = new AffineTransform();
			xform.setToTranslation(cx, cy);
			xform.scale(sx, sy);
			xform.translate(-cx, -cy);
			Point2D pt = new Point2D.Float(ox, oy);
			xform.transform(pt, pt);
			tx = (int)Math.round(pt.getX());
			ty = (int)Math.round(pt.getY());
			
			// clamp horizontal
			if(dw > cw)
			{
				// A left edge at or past 0 would leave a gap, so it snaps to 0; a right edge left
				// of the panel's edge snaps to cw - dw. Continuing the example with cw 800: -125 +
				// 1250 = 1125 covers 800, so -125 is kept.
				if(tx >= 0) tx = 0;
				else if(tx + dw < cw) tx = cw - dw;
			}
			else
				tx = Math.round((cw - dw) / 2.0f);
			
			// clamp vertical
			if(dh > ch)
			{
				if(ty >= 0) ty = 0;
				else if(ty + dh < ch) ty = ch - dh;
			}
			else
				ty = Math.round((ch - dh) / 2.0f);
		}
		
		canvas.setBounds(tx, ty, dw, dh);
	}
	
	/**
	 * Does nothing while already playing. Stopping an active recording first lets the recording be
	 * saved or discarded; otherwise pending unsaved edits are saved or discarded. While playing,
	 * the canvas mouse handler is detached so the canvas ignores edits, and onStop attaches it
	 * again.
	 */
	private void onPlay()
	{
		if(playState.isPlaying()) return;
		if(playState.isRecording())
			onStop();
		else if(movie.hasUnsaved())
		{
			if(confirmWithAutoSave("m.81")) movie.save();
			else movie.discard();
		}
		if(movie.isPlayable())
		{
			recordDisplay.setTime(movie.getTime());
			setTool(pointerTool);
			canvas.removeMouseListener(canvasMouse);
			canvas.removeMouseMotionListener(canvasMouse);
			playButton.setSelected(true);
			sessionRecord = new SessionRecord(movie, true);
			playState.startPlaying();
			sessionRecord.resume();
			updateMenus();
			return;
		}
		// An unplayable movie gets a message, the slider is moved back to 0 without triggering its
		// listener, and the controls are refreshed.
		String msg = Messages.get(messageKeyPrefix + "m.22");
		JOptionPane.showMessageDialog(frame, msg, "FluxTime Studio", JOptionPane.INFORMATION_MESSAGE);
		updatingControls = true;
		timeSlider.setValue(0);
		updatingControls = false;
		updateMenus();
	}
	
	/**
	 * Asks about unsaved edits and the frame rate before recording starts. Unsaved edits on a
	 * movie that is not playable are always saved. Saving or discarding happens only after the fps
	 * dialog, so cancelling that dialog returns with the edits still pending.
	 */
	private void onRecord()
	{
		if(!playState.canRecord()) return;
		boolean hasUnsaved = movie.hasUnsaved();
		boolean save = false;
		if(hasUnsaved)
		{
			if(movie.isPlayable())
			{
				save = Settings.getBoolean("AutoSave");
				if(!save)
				{
					String msg = Messages.get(messageKeyPrefix + "m.81");
					if(JOptionPane.showConfirmDialog(frame, msg, "FluxTime Studio", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
						save = true;
				}
			}
			else
				save = true;
		}
		int fps;
		if(Settings.getBoolean("AskFPS"))
		{
			FpsDialog dialog = DialogFactory.fpsDialog();
			UiUtils.placeOver(dialog, canvasPanel);
			dialog.show();
			if(!dialog.isOk()) return;
			fps = (int)Math.round(1000.0D / dialog.getFps());
		}
		else
			fps = Integer.parseInt(Settings.getString("DefFPS"));
		if(hasUnsaved)
		{
			if(save)
				movie.save();
			else
				movie.discard();
			resetHistory();
		}
		// Frame delay in milliseconds is 1000 / fps; a DefFPS of 25 gives 40 ms. The same value
		// drives the movie and the time button's repeat timer.
		double frameDelay = 1000D / fps;
		movieHandler.setFps(frameDelay);
		movie.setFrameDelay(frameDelay);
		recordButton.setSelected(true);
		playState.startRecording();
		updateMenus();
	}
	
	/**
	 * Undoes whichever mode is active. Playback pauses the session, attaches the canvas mouse
	 * handler again and clears the session. A recording is saved or discarded, and the slider is
	 * refreshed after a save. Both branches reset the history, since undo data from before the
	 * stop no longer applies.
	 */
	private void onStop()
	{
		if(playState.isPlaying())
		{
			sessionRecord.pause();
			canvas.addMouseListener(canvasMouse);
			canvas.addMouseMotionListener(canvasMouse);
			movie.setPlaying(false);
			movie.setSession(null);
			sessionRecord = null;
			playButton.setSelected(false);
			playState.stopAll();
			movie.touch();
			resetHistory();
			updateMenus();
		}
		else if(playState.isRecording())
		{
			if(movie.hasUnsaved())
			{
				if(confirmWithAutoSave("m.82"))
				{
					movie.saveRecording();
					refreshTimeSlider();
				}
				else
					movie.discardRecording();
			}
			else
				movie.discardRecording();
			recordButton.setSelected(false);
			playState.stopAll();
			movie.touch();
			resetHistory();
			updateMenus();
		}
	}
	
	/**
	 * Refuses with a message while recording, while playing, or when the movie is not playable.
	 * Otherwise it cuts the movie at the current time: the trim-start choice passes 0 to now, the
	 * other choice passes now to the full duration.
	 */
	private void onTrim()
	{
		// --check conditions--
		String msg = null;
		if(playState.isRecording()) msg = Messages.get(messageKeyPrefix + "m.12");
		else if(playState.isPlaying()) msg = Messages.get(messageKeyPrefix + "m.13");
		else if(!movie.isPlayable()) msg = Messages.get(messageKeyPrefix + "m.14");
		if(msg != null)
		{
			JOptionPane.showMessageDialog(frame, msg, "FluxTime Studio", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// --show trim dialog--
		TrimDialog dialog = DialogFactory.trimDialog();
		UiUtils.placeOver(dialog, canvasPanel);
		dialog.show();
		
		if(dialog.isOk())
		{
			double t = movie.getTime();
			if(dialog.isTrimStart())
				movie.trim(0.0D, t);
			else
				movie.trim(t, movie.getDuration());
			movie.touch();
			timeline.refreshAll();
			resetHistory();
			updateMenus();
		}
	}
	
	/**
	 * Shows the shape source dialog for the given mode and stores its result in toolPayload. A
	 * Movie result must also pass the loader check. On cancel or rejection the pointer tool is
	 * selected and false is returned, so the caller does not switch tools.
	 */
	private boolean loadShapeFile(String mode)
	{
		Object result = null;
		ShapeDialog dialog = DialogFactory.shapeDialog();
		UiUtils.placeOver(dialog, canvasPanel);
		dialog.setSource(mode);
		if(dialog.isOk()) result = dialog.getResult();
		dialog.dispose();
		
		if(result != null)
		{
			if(result instanceof Movie)
			{
				byte bytes[] = ((Movie)result).toBytes();
				if(bytes != null)
				{
					MovieLoader loader = DialogFactory.loader();
					loader.load(bytes);
					if(!loader.isAccepted())
					{
						setTool(pointerTool);
						return false;
					}
				}
			}
			toolPayload = result;
			return true;
		}
		else
		{
			setTool(pointerTool);
			return false;
		}
	}
	
	/**
	 * Title shows the movie name, its size and the zoom as a truncated percentage. Example: zoom
	 * 0.4167 shows as 41%.
	 */
	private void updateTitle()
	{
		StringBuffer title = new StringBuffer(80);
		title.append("FluxTime Studio");
		title.append(" - ");
		title.append(movie.getName());
		title.append(" - [");
		title.append(movie.getWidth());
		title.append("x");
		title.append(movie.getHeight());
		title.append(" " + Messages.get("at") + " ");
		title.append((int)(zoom * 100.0f));
		title.append("%]");
		((JFrame)container).setTitle(title.toString());
	}
	
	/**
	 * Called after every new edit, because once the history branches the undone steps can no
	 * longer be redone.
	 */
	private void clearRedo()
	{
		if(redoStack.size() > 0)
			redoStack.clear();
		toolBar.setItemEnabled(editRedoKey, false);
	}
	
	private void resetHistory()
	{
		clearRedo();
		toolBar.setItemEnabled(editUndoKey, false);
	}
	
	private void resetTimeSlider()
	{
		updatingControls = true;
		timeSlider.setValue(0);
		updatingControls = false;
	}
	
	/**
	 * Selects the matching toggle in toolbar group 1 and sets the canvas cursor for the tool. Only
	 * the three shape tools turn on shape selection and the renderer's shape mode; every other
	 * tool turns them off.
	 */
	private void setTool(int toolId)
	{
		tool = toolId;
		toolBar.selectItem(toolNames[toolId], 1);
		canvas.setCursor((Cursor)cursors.get(toolId));
		if(tool == shapeEditTool || tool == shapeAddTool || tool == shapeSubTool)
		{
			movie.enableShapeSelect();
			timeline.setShapeMode(true);
		}
		else
		{
			movie.disableShapeSelect();
			timeline.setShapeMode(false);
		}
	}
	
	/**
	 * Returns true without asking when there is no movie, it is not dirty, or flag 1 is not
	 * allowed. Yes saves and continues, No continues, and Cancel or closing the dialog returns
	 * false. With hasCancel false only Yes and No are offered, though closing still returns false.
	 */
	private boolean confirmDiscard(boolean hasCancel)
	{
		if(movie == null) return true;
		if(!movie.isDirty()) return true;
		if(!Flags.isAllowed(1)) return true;
		// Yes saves then continues, No continues, and Cancel or closing the dialog returns false.
		int mode = hasCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
		String msg = Messages.get(messageKeyPrefix + "m.9");
		int result = JOptionPane.showConfirmDialog(frame, msg, "FluxTime Studio", mode, JOptionPane.QUESTION_MESSAGE);
		if(result == JOptionPane.YES_OPTION)
		{
			onSave();
			return true;
		}
		if(result == JOptionPane.NO_OPTION) return true;
		else return false;
	}
	
	/**
	 * With the AutoSave setting on, returns true without asking; otherwise returns whether the
	 * user answered Yes to the given message.
	 */
	private boolean confirmWithAutoSave(String key)
	{
		boolean autoSave = Settings.getBoolean("AutoSave");
		if(!autoSave)
		{
			String msg = Messages.get(messageKeyPrefix + key);
			int result = JOptionPane.showConfirmDialog(frame, msg, "FluxTime Studio", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			autoSave = result == JOptionPane.YES_OPTION;
		}
		return autoSave;
	}
	
	/**
	 * These three helpers cast container to JFrame, so the editor needs a JFrame as its container.
	 */
	private Component getGlassPane()
	{
		return ((JFrame)container).getGlassPane();
	}
	
	private Container getContentPane()
	{
		return ((JFrame)container).getContentPane();
	}
	
	private void setContentPane(Container contentPane)
	{
		((JFrame)container).setContentPane(contentPane);
	}
	
	/**
	 * Cursors are added in tool-id order: the default cursor for the pointer, then one custom
	 * cursor per tool from the zoom tool to the new-shape tool, all with hotspot (8, 8).
	 * Reordering breaks setTool's lookup by id.
	 */
	private void buildCursors()
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Point hotspot = new Point(8, 8);
		cursors = new ArrayList(11);
		cursors.add(new Cursor(Cursor.DEFAULT_CURSOR));
		
		ImageIcon icon = IconLoader.loadCursor(mouseZoomKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseZoomKey));
		icon = IconLoader.loadCursor(mouseMoveKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseMoveKey));
		icon = IconLoader.loadCursor(mouseScaleKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseScaleKey));
		icon = IconLoader.loadCursor(mouseRotateKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseRotateKey));
		icon = IconLoader.loadCursor(mouseMirrorKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseMirrorKey));
		icon = IconLoader.loadCursor(mouseZOrderKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseZOrderKey));
		icon = IconLoader.loadCursor(mouseShapeEditKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseShapeEditKey));
		icon = IconLoader.loadCursor(mouseShapeAddKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseShapeAddKey));
		icon = IconLoader.loadCursor(mouseShapeSubKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseShapeSubKey));
		icon = IconLoader.loadCursor(mouseNewShapeKey);
		cursors.add(toolkit.createCustomCursor(icon.getImage(), hotspot, mouseNewShapeKey));
	}
	
	/**
	 * Handlers that need the editor's fields take the editor as owner; inner classes reach it
	 * directly. MoviePlaybackHandler reads the DefFPS setting here, so that setting must already
	 * be available.
	 */
	private void createHandlers()
	{
		windowHandler = new WindowLifecycleHandler(this);
		canvasMouse = new CanvasMouseHandler(this);
		timeSliderHandler = new TimeSliderHandler();
		editHandler = new EditCommandHandler();
		colorHandler = new ColorSliderHandler();
		movieHandler = new MoviePlaybackHandler(this);
		helpHandler = new HelpCursorHandler(this);
		actionHandler = new ToolbarActionHandler();
		mouseHandler = new TooltipMouseHandler(this);
		keyHandler = new KeyHelpHandler();
	}
	
	/**
	 * The panel uses no layout manager, so the canvas keeps exactly the bounds layoutCanvas gives
	 * it and can extend past the panel's edges.
	 */
	private void buildCanvas()
	{
		canvas = new CanvasView(this);
		canvas.setOpaque(true);
		canvas.addMouseListener(canvasMouse);
		canvas.addMouseMotionListener(canvasMouse);
		
		canvasPanel = new JPanel();
		canvasPanel.setLayout(null);
		canvasPanel.setOpaque(true);
		canvasPanel.addMouseListener(mouseHandler);
		canvasPanel.setBackground(Color.gray);
		canvasPanel.add(canvas);
		
		canvasHolder = new JPanel();
		canvasHolder.setOpaque(true);
		canvasHolder.setBorder(BorderFactory.createLoweredBevelBorder());
		canvasHolder.setLayout(new BorderLayout());
		canvasHolder.add(canvasPanel, "Center");
	}
	
	private void buildTimeBar()
	{
		GridBagLayout layout = new GridBagLayout();
		// The initial range of 0 to 100 is set only here.
		timeSlider = new JSlider(HORIZONTAL, 0, 100, 0);
		timeSlider.setFocusable(false);
		timeSlider.addMouseListener(mouseHandler);
		timeSlider.addChangeListener(timeSliderHandler);
		// The time button reacts to press, release and click through movieHandler's mouse methods
		// rather than an action listener, so holding it down can step frames repeatedly.
		timeButton = new ToggleButton(
				IconLoader.loadIcon(movieTimeKey),
				IconLoader.loadRollover(movieTimeKey),
				IconLoader.loadDisabled(movieTimeKey));
		timeButton.addMouseListener(movieHandler);
		timeButton.addMouseListener(mouseHandler);
		trimButton = new ToggleButton(
				IconLoader.loadIcon(movieTrimKey),
				IconLoader.loadRollover(movieTrimKey),
				IconLoader.loadDisabled(movieTrimKey));
		trimButton.addActionListener(movieHandler);
		trimButton.addMouseListener(mouseHandler);
		timeBar = new JPanel();
		timeBar.setOpaque(true);
		timeBar.setLayout(layout);
		timeBar.setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 0));
		// The slider gets all the horizontal weight, so the two buttons keep their preferred
		// width.
		GridBagConstraints constraints = UiUtils.gridConstraints(0, 0, 1, 1, 100, 0);
		layout.setConstraints(timeSlider, constraints);
		timeBar.add(timeSlider);
		constraints = UiUtils.gridConstraints(1, 0, 1, 1, 0, 0);
		layout.setConstraints(timeButton, constraints);
		timeBar.add(timeButton);
		constraints = UiUtils.gridConstraints(2, 0, 1, 1, 0, 0);
		layout.setConstraints(trimButton, constraints);
		timeBar.add(trimButton);
	}
	
	/**
	 * Tool toggles join group 1, the same group setTool selects in, so only one tool shows as
	 * pressed. The toolbar order here does not follow the tool ids; nameAt maps a position back to
	 * a key.
	 */
	private void buildToolBar()
	{
		toolBar = new EditToolBar(
				IconLoader.loadIcon(trackLeftKey),
				IconLoader.loadIcon(trackRightKey),
				IconLoader.loadIcon(trackBodyKey), 14, 12, 5, 12);
		toolBar.addMouseListener(mouseHandler);
		toolBar.addMouseMotionListener(mouseHandler);
		toolBar.setActionListener(editHandler);
		toolBar.addToggle(mouseNewShapeKey, 1,
				IconLoader.loadIcon(mouseNewShapeKey),
				IconLoader.loadDisabled(mouseNewShapeKey),
				IconLoader.loadRollover(mouseNewShapeKey),
				IconLoader.loadPressed(mouseNewShapeKey));
		toolBar.addSeparator();
		toolBar.addButton(editCutKey,
				IconLoader.loadIcon(editCutKey),
				IconLoader.loadDisabled(editCutKey),
				IconLoader.loadRollover(editCutKey),
				IconLoader.loadPressed(editCutKey));
		toolBar.addButton(editCopyKey,
				IconLoader.loadIcon(editCopyKey),
				IconLoader.loadDisabled(editCopyKey),
				IconLoader.loadRollover(editCopyKey),
				IconLoader.loadPressed(editCopyKey));
		toolBar.addButton(editPasteKey,
				IconLoader.loadIcon(editPasteKey),
				IconLoader.loadDisabled(editPasteKey),
				IconLoader.loadRollover(editPasteKey),
				IconLoader.loadPressed(editPasteKey));
		toolBar.addSeparator();
		toolBar.addButton(objectGroupKey,
				IconLoader.loadIcon(objectGroupKey),
				IconLoader.loadDisabled(objectGroupKey),
				IconLoader.loadRollover(objectGroupKey),
				IconLoader.loadPressed(objectGroupKey));
		toolBar.addButton(objectUngroupKey,
				IconLoader.loadIcon(objectUngroupKey),
				IconLoader.loadDisabled(objectUngroupKey),
				IconLoader.loadRollover(objectUngroupKey),
				IconLoader.loadPressed(objectUngroupKey));
		toolBar.addSeparator();
		toolBar.addButton(editUndoKey,
				IconLoader.loadIcon(editUndoKey),
				IconLoader.loadDisabled(editUndoKey),
				IconLoader.loadRollover(editUndoKey),
				IconLoader.loadPressed(editUndoKey));
		toolBar.addButton(editRedoKey,
				IconLoader.loadIcon(editRedoKey),
				IconLoader.loadDisabled(editRedoKey),
				IconLoader.loadRollover(editRedoKey),
				IconLoader.loadPressed(editRedoKey));
		toolBar.addSeparator();
		toolBar.addToggle(mouseZoomKey, 1,
				IconLoader.loadIcon(mouseZoomKey),
				IconLoader.loadDisabled(mouseZoomKey),
				IconLoader.loadRollover(mouseZoomKey),
				IconLoader.loadPressed(mouseZoomKey));
		toolBar.addToggle(mousePointerKey, 1,
				IconLoader.loadIcon(mousePointerKey),
				IconLoader.loadDisabled(mousePointerKey),
				IconLoader.loadRollover(mousePointerKey),
				IconLoader.loadPressed(mousePointerKey));
		toolBar.addSeparator();
		toolBar.addToggle(mouseMoveKey, 1,
				IconLoader.loadIcon(mouseMoveKey),
				IconLoader.loadDisabled(mouseMoveKey),
				IconLoader.loadRollover(mouseMoveKey),
				IconLoader.loadPressed(mouseMoveKey));
		toolBar.addToggle(mouseScaleKey, 1,
				IconLoader.loadIcon(mouseScaleKey),
				IconLoader.loadDisabled(mouseScaleKey),
				IconLoader.loadRollover(mouseScaleKey),
				IconLoader.loadPressed(mouseScaleKey));
		toolBar.addToggle(mouseRotateKey, 1,
				IconLoader.loadIcon(mouseRotateKey),
				IconLoader.loadDisabled(mouseRotateKey),
				IconLoader.loadRollover(mouseRotateKey),
				IconLoader.loadPressed(mouseRotateKey));
		toolBar.addSeparator();
		toolBar.addToggle(mouseMirrorKey, 1,
				IconLoader.loadIcon(mouseMirrorKey),
				IconLoader.loadDisabled(mouseMirrorKey),
				IconLoader.loadRollover(mouseMirrorKey),
				IconLoader.loadPressed(mouseMirrorKey));
		toolBar.addToggle(mouseZOrderKey, 1,
				IconLoader.loadIcon(mouseZOrderKey),
				IconLoader.loadDisabled(mouseZOrderKey),
				IconLoader.loadRollover(mouseZOrderKey),
				IconLoader.loadPressed(mouseZOrderKey));
		toolBar.addSeparator();
		toolBar.addToggle(mouseShapeEditKey, 1,
				IconLoader.loadIcon(mouseShapeEditKey),
				IconLoader.loadDisabled(mouseShapeEditKey),
				IconLoader.loadRollover(mouseShapeEditKey),
				IconLoader.loadPressed(mouseShapeEditKey));
		toolBar.addToggle(mouseShapeAddKey, 1,
				IconLoader.loadIcon(mouseShapeAddKey),
				IconLoader.loadDisabled(mouseShapeAddKey),
				IconLoader.loadRollover(mouseShapeAddKey),
				IconLoader.loadPressed(mouseShapeAddKey));
		toolBar.addToggle(mouseShapeSubKey, 1,
				IconLoader.loadIcon(mouseShapeSubKey),
				IconLoader.loadDisabled(mouseShapeSubKey),
				IconLoader.loadRollover(mouseShapeSubKey),
				IconLoader.loadPressed(mouseShapeSubKey));
	}
	
	private void buildFileBar()
	{
		// Derives a bold 14-point font scaled to 90 percent width for the status text.
		Font font = new Font("SansSerif", Font.BOLD, 14);
		AffineTransform fontTransform = font.getTransform();
		fontTransform.scale(0.90D, 1.0D);
		font = font.deriveFont(fontTransform);
		// Status text shown when no specific tip applies depends on Flags.isFull.
		String key = Flags.isFull() ? "TT.DefaultOn" : "TT.DefaultOff";
		statusBar = new StatusBar(
				IconLoader.loadIcon(scrollLeftKey),
				IconLoader.loadIcon(scrollRightKey),
				IconLoader.loadIcon(scrollBodyKey), font, new Color(160, 160, 160),
				Messages.get(key), 14, 6);
		statusBar.addMouseListener(mouseHandler);
		newButton = new ToggleButton(
				IconLoader.loadIcon(fileNewKey),
				IconLoader.loadRollover(fileNewKey),
				IconLoader.loadDisabled(fileNewKey));
		newButton.addActionListener(actionHandler);
		newButton.addMouseListener(mouseHandler);
		openButton = new ToggleButton(
				IconLoader.loadIcon(fileOpenKey),
				IconLoader.loadRollover(fileOpenKey),
				IconLoader.loadDisabled(fileOpenKey));
		openButton.addActionListener(actionHandler);
		openButton.addMouseListener(mouseHandler);
		saveButton = new ToggleButton(
				IconLoader.loadIcon(fileSaveKey),
				IconLoader.loadRollover(fileSaveKey),
				IconLoader.loadDisabled(fileSaveKey));
		saveButton.addActionListener(actionHandler);
		saveButton.addMouseListener(mouseHandler);
		settingsButton = new ToggleButton(
				IconLoader.loadIcon(settingsKey),
				IconLoader.loadRollover(settingsKey),
				IconLoader.loadDisabled(settingsKey));
		settingsButton.addActionListener(actionHandler);
		settingsButton.addMouseListener(mouseHandler);
		whatIsButton = new ToggleButton(
				IconLoader.loadIcon(helpWhatisKey),
				IconLoader.loadRollover(helpWhatisKey),
				IconLoader.loadDisabled(helpWhatisKey));
		whatIsButton.addActionListener(helpHandler);
		whatIsButton.addMouseListener(mouseHandler);
		helpButton = new ToggleButton(
				IconLoader.loadIcon(helpContentKey),
				IconLoader.loadRollover(helpContentKey),
				IconLoader.loadDisabled(helpContentKey));
		helpButton.addActionListener(helpHandler);
		helpButton.addMouseListener(mouseHandler);
		fileBar = new JPanel();
		fileBar.setOpaque(true);
		fileBar.setLayout(new BoxLayout(fileBar, BoxLayout.X_AXIS));
		fileBar.add(Box.createRigidArea(new Dimension(2, 1)));
		fileBar.add(newButton);
		fileBar.add(Box.createRigidArea(new Dimension(6, 1)));
		fileBar.add(openButton);
		fileBar.add(Box.createRigidArea(new Dimension(6, 1)));
		fileBar.add(saveButton);
		fileBar.add(Box.createRigidArea(new Dimension(6, 1)));
		fileBar.add(settingsButton);
		fileBar.add(Box.createRigidArea(new Dimension(6, 1)));
		fileBar.add(whatIsButton);
		fileBar.add(Box.createRigidArea(new Dimension(6, 1)));
		fileBar.add(helpButton);
		fileBar.add(Box.createRigidArea(new Dimension(6, 1)));
		fileBar.add(statusBar);
		fileBar.add(Box.createHorizontalGlue());
	}
	
	/**
	 * Assembles the time display, the record, play and stop buttons, and the four colour sliders
	 * in one grid. The ten digit icons are loaded by appending 0 to 9 to the digit key, and the
	 * three state icons match the three values PlaybackState.getState returns.
	 */
	private void buildColorPanel()
	{
		ImageIcon stateIcon = IconLoader.loadIcon(stateKey);
		ImageIcon digitSep = IconLoader.loadIcon(digitSepKey);
		ImageIcon digits[] = new ImageIcon[10];
		for(int i = 0; i < 10; i++)
			digits[i] = IconLoader.loadIcon(digitKey + i);
		ImageIcon stateIcons[] = new ImageIcon[3];
		for(int i = 0; i < 3; i++)
			stateIcons[i] = IconLoader.loadIcon(statusKey + i);
		recordDisplay = new RecordDisplay(stateIcon, digitSep, digits, stateIcons, 14, 15, 12, 3);
		recordDisplay.addMouseListener(mouseHandler);
		JPanel timePanel = new JPanel();
		timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
		timePanel.add(Box.createRigidArea(new Dimension(1, 1)));
		timePanel.add(recordDisplay);
		recordButton = new RecordButton(
				IconLoader.loadIcon(movieRecordKey),
				IconLoader.loadRollover(movieRecordKey));
		recordButton.addActionListener(movieHandler);
		recordButton.addMouseListener(mouseHandler);
		playButton = new RecordButton(
				IconLoader.loadIcon(moviePlayKey),
				IconLoader.loadRollover(moviePlayKey));
		playButton.addActionListener(movieHandler);
		playButton.addMouseListener(mouseHandler);
		stopButton = new MediaButton(
				IconLoader.loadIcon(movieStopKey),
				IconLoader.loadRollover(movieStopKey));
		stopButton.addActionListener(movieHandler);
		stopButton.addMouseListener(mouseHandler);
		JPanel controlCol = new JPanel();
		controlCol.setLayout(new BoxLayout(controlCol, BoxLayout.Y_AXIS));
		controlCol.add(Box.createRigidArea(new Dimension(1, 5)));
		controlCol.add(recordButton);
		controlCol.add(Box.createRigidArea(new Dimension(1, 3)));
		controlCol.add(playButton);
		controlCol.add(Box.createRigidArea(new Dimension(1, 3)));
		controlCol.add(stopButton);
		controlCol.add(Box.createRigidArea(new Dimension(1, 1)));
		JPanel controlRow = new JPanel();
		controlRow.setLayout(new BoxLayout(controlRow, BoxLayout.X_AXIS));
		controlRow.add(Box.createRigidArea(new Dimension(2, 1)));
		controlRow.add(controlCol);
		controlRow.add(Box.createRigidArea(new Dimension(2, 1)));
		redSlider = new ColorSlider(IconLoader.loadIcon(thumbRedKey));
		redSlider.addChangeListener(colorHandler);
		redSlider.addMouseListener(mouseHandler);
		greenSlider = new ColorSlider(IconLoader.loadIcon(thumbGreenKey));
		greenSlider.addChangeListener(colorHandler);
		greenSlider.addMouseListener(mouseHandler);
		blueSlider = new ColorSlider(IconLoader.loadIcon(thumbBlueKey));
		blueSlider.addChangeListener(colorHandler);
		blueSlider.addMouseListener(mouseHandler);
		alphaSlider = new ColorSlider(IconLoader.loadIcon(thumbAlphaKey));
		alphaSlider.addChangeListener(colorHandler);
		alphaSlider.addMouseListener(mouseHandler);
		colorPanel = new JPanel();
		colorPanel.setOpaque(true);
		GridBagLayout layout = new GridBagLayout();
		colorPanel.setLayout(layout);
		int y = 1;
		GridBagConstraints constraints = UiUtils.gridConstraints(0, y, 4, 1, 0, 0);
		layout.setConstraints(timePanel, constraints);
		colorPanel.add(timePanel);
		y++;
		constraints = UiUtils.gridConstraints(0, y, 4, 1, 0, 0);
		layout.setConstraints(controlRow, constraints);
		colorPanel.add(controlRow);
		// Rows 3 and 4 are skipped, so the sliders sit on row 5; their vertical weight lets them
		// take the remaining height.
		y++;
		y++;
		y++;
		constraints = UiUtils.gridConstraints(0, y, 1, 1, 0, 100);
		layout.setConstraints(redSlider, constraints);
		colorPanel.add(redSlider);
		constraints = UiUtils.gridConstraints(1, y, 1, 1, 0, 100);
		layout.setConstraints(greenSlider, constraints);
		colorPanel.add(greenSlider);
		constraints = UiUtils.gridConstraints(2, y, 1, 1, 0, 100);
		layout.setConstraints(blueSlider, constraints);
		colorPanel.add(blueSlider);
		constraints = UiUtils.gridConstraints(3, y, 1, 1, 0, 100);
		layout.setConstraints(alphaSlider, constraints);
		colorPanel.add(alphaSlider);
	}
	
	/**
	 * Nests the bars around the canvas and installs the result as the content pane. The window and
	 * key listeners and the restored bounds apply only when Flags.isFull is false, so only then
	 * does closing the window save its position.
	 */
	private void buildLayout()
	{
		JPanel centerSection = new JPanel();
		centerSection.setLayout(new BorderLayout());
		centerSection.add("North", timeBar);
		centerSection.add("Center", canvasHolder);
		JPanel southSection = new JPanel();
		southSection.setLayout(new BorderLayout());
		southSection.add("North", Box.createRigidArea(new Dimension(1, 4)));
		southSection.add("Center", fileBar);
		southSection.add("South", Box.createRigidArea(new Dimension(1, 1)));
		JPanel contentWrap = new JPanel();
		contentWrap.setLayout(new BorderLayout());
		contentWrap.add("North", toolBar);
		contentWrap.add("Center", centerSection);
		contentWrap.add("South", southSection);
		JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new BorderLayout());
		rootPanel.add("North", Box.createRigidArea(new Dimension(2, 2)));
		rootPanel.add("Center", contentWrap);
		rootPanel.add("East", colorPanel);
		rootPanel.add("West", Box.createRigidArea(new Dimension(3, 2)));
		setContentPane(rootPanel);
		container.addComponentListener(windowHandler);
		if(!Flags.isFull())
		{
			JFrame frame = (JFrame)container;
			frame.addWindowListener(windowHandler);
			frame.addKeyListener(keyHandler);
			
			// --restore position or default--
			boolean defaultSize = true;
			int y = 0, x = 0, h = 0, w = 0;
			// Expects four space-separated integers, x y width height, as written by
			// windowClosing. Any missing or bad token is caught and leaves defaultSize true, which
			// overrides values already parsed.
			String position = Settings.getString("WindowPosition");
			if(position != null)
				try
				{
					StringTokenizer tokenizer = new StringTokenizer(position, " ");
					x = Integer.parseInt(tokenizer.nextToken());
					y = Integer.parseInt(tokenizer.nextToken());
					w = Integer.parseInt(tokenizer.nextToken());
					h = Integer.parseInt(tokenizer.nextToken());
					defaultSize = false;
				}
				catch(Exception ex) { }
			if(defaultSize)
			{
				// Centres an 800x600 window. Example: a 1920x1080 screen gives x 560, y 240.
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				w = 800;
				h = 600;
				x = (screenSize.width - w) / 2;
				y = (screenSize.height - h) / 2;
			}
			frame.setBounds(x, y, w, h);
		}
	}
	
	// event handlers
	private class KeyHelpHandler implements KeyListener
	{
		public void keyReleased(KeyEvent e)
		{
		}
		
		public void keyTyped(KeyEvent e)
		{
		}
		
		/**
		 * F1 opens the main help page; this listener is attached to the frame only when
		 * Flags.isFull is false.
		 */
		public void keyPressed(KeyEvent e)
		{
			if(e.getKeyCode() == KeyEvent.VK_F1)
				UiUtils.openHelp("content.htm");
		}
	}
	
	private class ToolbarActionHandler implements ActionListener
	{
		/**
		 * Dispatches on the clicked button by identity; any other source is ignored.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() == newButton) onNew();
			else if(e.getSource() == openButton) onOpen();
			else if(e.getSource() == saveButton) onSave();
			else if(e.getSource() == settingsButton) onSettings();
		}
	}
	
	/**
	 * Writes a tip into the status bar. Most components set a fixed tip when the mouse enters
	 * them, while the toolbar tracks the item under the pointer on every move. The hovering flag
	 * limits that move handling to the toolbar.
	 */
	private static class TooltipMouseHandler extends MouseInputAdapter
	{
		private boolean hovering;
		private final MainEditor owner;
		
		private TooltipMouseHandler(MainEditor owner)
		{
			this.owner = owner;
			hovering = false;
		}
		
		public void mouseExited(MouseEvent e)
		{
			hovering = false;
		}
		
		/**
		 * Unknown sources fall back to the default tip. Tip keys are the name found here with TT.
		 * in front.
		 */
		public void mouseEntered(MouseEvent e)
		{
			String key = null;
			Component source = e.getComponent();
			if(source == owner.toolBar)
			{
				hovering = true;
				return;
			}
			if(source == owner.recordDisplay)
				key = "RecDisplay";
			else if(source == owner.recordButton)
				key = "MovieRecord";
			else if(source == owner.playButton)
				key = "MoviePlay";
			else if(source == owner.stopButton)
				key = "MovieStop";
			else if(source == owner.timeButton)
				key = "MovieTime";
			else if(source == owner.trimButton)
				key = "MovieTrim";
			else if(source == owner.redSlider)
				key = "ColorSlider";
			else if(source == owner.greenSlider)
				key = "ColorSlider";
			else if(source == owner.blueSlider)
				key = "ColorSlider";
			else if(source == owner.alphaSlider)
				key = "ColorSlider";
			else if(source == owner.timeSlider)
				key = "Rulerbar";
			else if(source == owner.newButton)
				key = "FileNew";
			else if(source == owner.openButton)
				key = "FileOpen";
			else if(source == owner.saveButton)
				key = "FileSave";
			else if(source == owner.settingsButton)
				key = "Settings";
			else if(source == owner.whatIsButton)
				key = "HelpWhatis";
			else if(source == owner.helpButton)
				key = "HelpContent";
			else
				key = Flags.isFull() ? "DefaultOn" : "DefaultOff";
			owner.statusBar.setMessage(Messages.get("TT." + key));
		}
		
		public void mouseMoved(MouseEvent e)
		{
			if(hovering)
			{
				// nameAt returns null between items, which shows the default tip.
				String key = owner.toolBar.nameAt(e.getX(), e.getY());
				if(key == null)
					key = Flags.isFull() ? "DefaultOn" : "DefaultOff";
				owner.statusBar.setMessage(Messages.get("TT." + key));
			}
		}
	}
	
	/**
	 * Runs the what-is help mode. The what-is button shows the glass pane with a help cursor and
	 * listens for one click on it. That click is mapped to the component underneath and then to a
	 * help page, and the mode ends. The help button opens the contents page directly.
	 */
	private static class HelpCursorHandler extends MouseInputAdapter implements ActionListener
	{
		private Cursor helpCursor;
		private final MainEditor owner;
		
		protected HelpCursorHandler(MainEditor owner)
		{
			this.owner = owner;
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Point hotspot = new Point(4, 8);
			helpCursor = toolkit.createCustomCursor(
					IconLoader.loadCursor(owner.helpWhatisKey).getImage(),
					hotspot, owner.helpWhatisKey);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// The cast assumes both help buttons are MediaButton instances.
			MediaButton source = (MediaButton)e.getSource();
			if(source == owner.helpButton)
				UiUtils.openHelp("content.htm");
			else if(source == owner.whatIsButton)
				showHelpCursor();
		}
		
		public void mouseClicked(MouseEvent e)
		{
			Component glassPane = owner.getGlassPane();
			Container contentPane = owner.getContentPane();
			// Clicks land on the glass pane, so the point is converted into content-pane
			// coordinates to find the deepest real component there.
			Point point = SwingUtilities.convertPoint(glassPane, e.getPoint(), contentPane);
			Component component = SwingUtilities.getDeepestComponentAt(contentPane, point.x, point.y);
			String page = "content";
			if(component == owner.toolBar)
			{
				// For the toolbar, the point is converted again into toolbar coordinates so nameAt
				// can name the item; a gap or an unlisted item maps to the toolbar page.
				point = SwingUtilities.convertPoint(glassPane, e.getPoint(), owner.toolBar);
				String buttonName = owner.toolBar.nameAt(point.x, point.y);
				if(buttonName == null) page = "toolbar";
				else if(buttonName.equals(owner.editCutKey)) page = "EditCutCopyPaste";
				else if(buttonName.equals(owner.editCopyKey)) page = "EditCutCopyPaste";
				else if(buttonName.equals(owner.editPasteKey)) page = "EditCutCopyPaste";
				else if(buttonName.equals(owner.editUndoKey)) page = "EditUndoRedo";
				else if(buttonName.equals(owner.editRedoKey)) page = "EditUndoRedo";
				else if(buttonName.equals(owner.objectGroupKey)) page = "ObjectGroupUngroup";
				else if(buttonName.equals(owner.objectUngroupKey)) page = "ObjectGroupUngroup";
				else if(buttonName.equals(owner.mousePointerKey)) page = "tPointer";
				else if(buttonName.equals(owner.mouseZoomKey)) page = "tZoom";
				else if(buttonName.equals(owner.mouseMoveKey)) page = "tMove";
				else if(buttonName.equals(owner.mouseScaleKey)) page = "tScale";
				else if(buttonName.equals(owner.mouseRotateKey)) page = "tRotate";
				else if(buttonName.equals(owner.mouseMirrorKey)) page = "tMirror";
				else if(buttonName.equals(owner.mouseZOrderKey)) page = "tZOrder";
				else if(buttonName.equals(owner.mouseNewShapeKey)) page = "dShapeNew";
				else if(buttonName.equals(owner.mouseShapeEditKey)) page = "tShapeEdit";
				else if(buttonName.equals(owner.mouseShapeAddKey)) page = "tShapeAdd";
				else if(buttonName.equals(owner.mouseShapeSubKey)) page = "tShapeSub";
				else page = "toolbar";
			}
			else if(component == owner.recordDisplay) page = "RecDisplay";
			else if(component == owner.recordButton) page = "recorder";
			else if(component == owner.playButton) page = "recorder";
			else if(component == owner.stopButton) page = "recorder";
			else if(component == owner.timeButton) page = "MovieTime";
			else if(component == owner.trimButton) page = "MovieTrim";
			else if(component == owner.timeBar) page = "TimeSlider";
			else if(component == owner.timeSlider) page = "TimeSlider";
			else if(component == owner.redSlider) page = "ColorSliders";
			else if(component == owner.greenSlider) page = "ColorSliders";
			else if(component == owner.blueSlider) page = "ColorSliders";
			else if(component == owner.alphaSlider) page = "ColorSliders";
			else if(component == owner.canvasPanel) page = "canvas";
			else if(component == owner.canvas) page = "canvas";
			else if(component == owner.fileBar) page = "status";
			else if(component == owner.statusBar) page = "status";
			else if(component == owner.newButton) page = "dFileNew";
			else if(component == owner.openButton) page = "dFileOpen";
			else if(component == owner.saveButton) page = "dFileSave";
			else if(component == owner.settingsButton) page = "dSettings";
			else if(component == owner.whatIsButton) page = "gethelp";
			else if(component == owner.helpButton) page = "content";
			UiUtils.openHelp(page + ".htm");
			hideHelpCursor();
		}
		
		/**
		 * Playback is stopped first so the frame is not changing while the user picks a component.
		 */
		private void showHelpCursor()
		{
			if(owner.playState.isPlaying()) owner.onStop();
			Component component = owner.getGlassPane();
			component.setVisible(true);
			component.setCursor(helpCursor);
			component.addMouseListener(this);
			owner.statusBar.setMessage(Messages.get(messageKeyPrefix + "l.1"));
		}
		
		/**
		 * Removing this listener and hiding the pane ends the mode, and the status bar goes back
		 * to no message.
		 */
		private void hideHelpCursor()
		{
			Component component = owner.getGlassPane();
			component.removeMouseListener(this);
			component.setVisible(false);
			owner.statusBar.setMessage(null);
		}
	}
	
	/**
	 * Listens to the record, play, stop and trim buttons and to its own frame timer. While
	 * recording, pressing the time button starts the timer and each tick advances the movie one
	 * frame; releasing it stops the timer. A short click with no tick advances exactly one frame.
	 */
	private static class MoviePlaybackHandler extends MouseInputAdapter implements ActionListener
	{
		private Timer fpsTimer;
		private boolean suppressClick;
		private final MainEditor owner;
		
		protected MoviePlaybackHandler(MainEditor owner)
		{
			this.owner = owner;
			// Integer division, so a DefFPS of 24 gives 41 ms rather than 41.67.
			int delay = 1000 / Integer.parseInt(Settings.getString("DefFPS"));
			fpsTimer = new Timer(delay, this);
			fpsTimer.setInitialDelay(delay);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() instanceof MediaButton)
			{
				MediaButton source = (MediaButton)e.getSource();
				if(source == owner.recordButton) owner.onRecord();
				else if(source == owner.playButton) owner.onPlay();
				else if(source == owner.stopButton) owner.onStop();
				else if(source == owner.trimButton) owner.onTrim();
			}
			else
			{
				// Any source that is not a MediaButton is the timer. suppressClick makes the click
				// that follows a held press skip its own extra tick.
				owner.movie.tick();
				owner.refreshTimeSlider();
				suppressClick = true;
			}
		}
		
		/**
		 * The fractional part of the delay is dropped; 41.67 ms becomes 41.
		 */
		public void setFps(double delay)
		{
			fpsTimer.setDelay((int)delay);
			fpsTimer.setInitialDelay((int)delay);
		}
		
		public void mousePressed(MouseEvent e)
		{
			// Gated on the time button being enabled, since these mouse events still arrive while
			// it is disabled.
			if(!owner.timeButton.isEnabled()) return;
			if(owner.playState.isRecording())
			{
				owner.timeline.setPaused(true);
				fpsTimer.start();
			}
		}
		
		public void mouseReleased(MouseEvent e)
		{
			if(!owner.timeButton.isEnabled()) return;
			if(owner.playState.isRecording())
			{
				fpsTimer.stop();
				owner.timeline.setPaused(false);
			}
		}
		
		public void mouseClicked(MouseEvent e)
		{
			// Outside recording, a click on the time button only shows a message.
			if(!owner.timeButton.isEnabled()) return;
			if(owner.playState.isRecording())
			{
				if(suppressClick)
					suppressClick = false;
				else
					owner.movie.tick();
			}
			else
			{
				String msg = Messages.get(messageKeyPrefix + "m.15");
				JOptionPane.showMessageDialog(owner.frame, msg, "FluxTime Studio", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	private class EditCommandHandler implements ActionListener
	{
		protected EditCommandHandler()
		{
		}
		
		/**
		 * Edit commands run directly. Any other command selects a tool, and a scale or rotate in
		 * progress is finished first. The three shape-creating tools are selected only if
		 * loadShapeFile succeeds; otherwise it has already selected the pointer tool.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String cmd = e.getActionCommand();
			if(cmd.equals(editCutKey)) cut();
			else if(cmd.equals(editCopyKey)) copy();
			else if(cmd.equals(editPasteKey)) paste();
			else if(cmd.equals(editUndoKey)) undo();
			else if(cmd.equals(editRedoKey)) redo();
			else if(cmd.equals(objectGroupKey)) group();
			else if(cmd.equals(objectUngroupKey)) ungroup();
			else
			{
				if(tool == scaleTool || tool == rotateTool)
					movie.finishTransform();
				if(cmd.equals(mousePointerKey)) setTool(pointerTool);
				else if(cmd.equals(mouseZoomKey)) setTool(zoomTool);
				else if(cmd.equals(mouseMoveKey)) setTool(moveTool);
				else if(cmd.equals(mouseScaleKey)) setTool(scaleTool);
				else if(cmd.equals(mouseRotateKey)) setTool(rotateTool);
				else if(cmd.equals(mouseMirrorKey)) setTool(mirrorTool);
				else if(cmd.equals(mouseZOrderKey)) setTool(zOrderTool);
				else if(cmd.equals(mouseShapeEditKey)) setTool(shapeEditTool);
				else if(cmd.equals(mouseNewShapeKey))
				{
					// The mode strings 0, 1 and 2 go to the shape dialog unchanged.
					if(loadShapeFile("0"))
						setTool(newShapeTool);
				}
				else if(cmd.equals(mouseShapeAddKey))
				{
					if(loadShapeFile("1"))
						setTool(shapeAddTool);
				}
				else if(cmd.equals(mouseShapeSubKey))
				{
					if(loadShapeFile("2"))
						setTool(shapeSubTool);
				}
			}
		}
	}
	
	private class ColorSliderHandler implements ChangeListener
	{
		private boolean adjusting;
		
		protected ColorSliderHandler()
		{
		}
		
		/**
		 * Turns each user move of a slider into a delta on one channel and passes it to the movie.
		 * The alpha delta is negated because that slider is inverted. Events fired by
		 * refreshColorSliders are ignored.
		 */
		public void stateChanged(ChangeEvent e)
		{
			JSlider slider = (JSlider)e.getSource();
			if(!updatingControls)
			{
				redDelta = greenDelta = blueDelta = alphaDelta = 0;
				if(slider == redSlider)
				{
					redValue = redSlider.getValue();
					redDelta = redValue - prevRed;
					prevRed = redValue;
				}
				else if(slider == greenSlider)
				{
					greenValue = greenSlider.getValue();
					greenDelta = greenValue - prevGreen;
					prevGreen = greenValue;
				}
				else if(slider == blueSlider)
				{
					blueValue = blueSlider.getValue();
					blueDelta = blueValue - prevBlue;
					prevBlue = blueValue;
				}
				else if(slider == alphaSlider)
				{
					alphaValue = alphaSlider.getValue();
					alphaDelta = alphaValue - prevAlpha;
					prevAlpha = alphaValue;
				}
				boolean changing = slider.getValueIsAdjusting();
				// An event that changes the adjusting state does only bookkeeping: the start of a
				// drag pauses the renderer and opens a colour edit, and the end resumes it and
				// records an undo step. adjustColor runs on the events in between.
				if(changing != adjusting)
				{
					adjusting = changing;
					if(adjusting)
					{
						timeline.setPaused(true);
						movie.beginColorEdit();
					}
					else
					{
						timeline.setPaused(false);
						toolBar.setItemEnabled(editUndoKey, true);
						clearRedo();
					}
				}
				else
					movie.adjustColor(redDelta, greenDelta, blueDelta, -alphaDelta);
			}
		}
	}
	
	private class TimeSliderHandler implements ChangeListener
	{
		protected TimeSliderHandler()
		{
		}
		
		/**
		 * Acts only once the user releases the slider, not while it is dragged. Unsaved edits are
		 * saved or discarded before the seek. If that leaves the movie unplayable, the slider is
		 * set back to 0, so the seek below goes to frame 0.
		 */
		public void stateChanged(ChangeEvent e)
		{
			if(updatingControls) return;
			if(!timeSlider.getValueIsAdjusting())
			{
				if(movie.hasUnsaved())
				{
					if(confirmWithAutoSave("m.81"))
						movie.save();
					else
						movie.discard();
					if(!movie.isPlayable())
					{
						updatingControls = true;
						timeSlider.setValue(0);
						updatingControls = false;
						updateMenus();
					}
				}
				movie.setFrame(timeSlider.getValue());
				recordDisplay.setTime(movie.getTime());
				movie.touch();
				timeline.refreshAll();
				// A seek clears undo and redo, so undo never crosses a frame change.
				resetHistory();
			}
		}
	}
	
	/**
	 * Turns canvas mouse input into movie edits for the current tool. Pixel positions are divided
	 * by zoom to get movie coordinates; at zoom 2, pixel 300 is 150. lastX and lastY carry the
	 * previous position between drag events, so moves and nudges receive small steps, while start
	 * is kept for tools that work from the press point.
	 */
	private static class CanvasMouseHandler extends MouseInputAdapter
	{
		private double lastX, lastY, dragX, dragY, startX, startY;
		private int anchorX, anchorY, newX, newY;
		private boolean shiftHeld, unmoved, selecting, combining;
		private final MainEditor owner;
		
		protected CanvasMouseHandler(MainEditor owner)
		{
			this.owner = owner;
		}
		
		public void mousePressed(MouseEvent e)
		{
			lastX = (double)e.getX() / owner.zoom;
			lastY = (double)e.getY() / owner.zoom;
			startX = lastX;
			startY = lastY;
			shiftHeld = e.isShiftDown();
			// Every press pauses the renderer, enables undo and clears redo, whatever the tool;
			// mouseReleased resumes the renderer.
			owner.timeline.setPaused(true);
			owner.toolBar.setItemEnabled(owner.editUndoKey, true);
			owner.clearRedo();
			// A generic drag starts for every tool except zoom and the three shape tools, which
			// start their own kind of drag below.
			if(owner.tool != owner.zoomTool && owner.tool != owner.shapeEditTool && owner.tool != owner.shapeAddTool && owner.tool != owner.shapeSubTool)
				owner.movie.beginDrag(lastX, lastY, e.isShiftDown());
			switch(owner.tool)
			{
			case 1:
				// Anchor in panel coordinates, so the pan delta stays right while the canvas
				// itself moves under the mouse.
				anchorX = owner.canvas.getX() + e.getX();
				anchorY = owner.canvas.getY() + e.getY();
				// unmoved stays true only while the press has no drag. A drag pans the view and
				// clears it, so releasing after a pan does not also zoom.
				unmoved = true;
				break;
			
			case 2:
				owner.movie.beginMove();
				break;
			
			case 3:
				owner.movie.beginScale(lastX, lastY);
				break;
			
			case 4:
				owner.movie.beginRotate();
				break;
			
			case 7:
				// The shape-edit drag counts as selecting only if there is a selection and
				// beginDrag, given the renderer's snapping flag, accepts it.
				selecting = owner.movie.hasSelection() && owner.movie.beginDrag(lastX, lastY, owner.timeline.isSnapping());
				break;
			
			case 8:
			case 9:
				// Add and subtract draw only over an existing selection whose current item is not
				// locked.
				combining = owner.movie.hasSelection() && !owner.movie.isLocked();
				break;
			
			default:
				break;
			}
		}
		
		public void mouseDragged(MouseEvent e)
		{
			dragX = (double)e.getX() / owner.zoom;
			dragY = (double)e.getY() / owner.zoom;
			switch(owner.tool)
			{
			case 0:
				// The pointer tool rubber-bands from the press point to the current point; the
				// selection itself is made on release.
				owner.timeline.selectArea(startX, startY, dragX, dragY);
				break;
			
			case 1:
				newX = owner.canvas.getX() + e.getX();
				newY = owner.canvas.getY() + e.getY();
				// Panning the canvas moves it under the cursor, so the anchor is moved to the new
				// position to keep the next delta relative.
				owner.moveView(newX - anchorX, newY - anchorY);
				anchorX = newX;
				anchorY = newY;
				unmoved = false;
				break;
			
			case 2:
				owner.movie.moveBy(dragX - lastX, dragY - lastY);
				break;
			
			case 3:
				// Scale and rotate are given the press point as their reference; scale also gets
				// the step since the last event, rotate the absolute current point.
				owner.movie.scaleBy(startX, startY, dragX - lastX, dragY - lastY);
				break;
			
			case 4:
				owner.movie.rotateBy(startX, startY, dragX, dragY);
				break;
			
			case 7:
				if(selecting)
					owner.movie.nudgeBy(dragX - lastX, dragY - lastY);
				break;
			
			case 8:
			case 9:
				if(combining)
				{
					// Both kinds of payload draw from the press point to the current point; any
					// other payload type draws nothing.
					if(owner.toolPayload instanceof Movie)
						owner.movie.fillMovie(startX, startY, dragX, dragY, (Movie)owner.toolPayload);
					else if(owner.toolPayload instanceof BasicStroke)
						owner.movie.fillStroke(startX, startY, dragX, dragY, (BasicStroke)owner.toolPayload);
				}
				break;
			
			case 10:
				if(owner.toolPayload instanceof Movie)
					owner.movie.drawMovie(startX, startY, dragX, dragY, (Movie)owner.toolPayload);
				else if(owner.toolPayload instanceof BasicStroke)
					owner.movie.drawStroke(startX, startY, dragX, dragY, (BasicStroke)owner.toolPayload);
				break;
			
			default:
				break;
			}
			// Reports movie coordinates during a drag; the last position is updated after the tool
			// has used it.
			owner.statusBar.setCoordinates(dragX, dragY);
			lastX = dragX;
			lastY = dragY;
		}
		
		public void mouseReleased(MouseEvent e)
		{
			dragX = (double)e.getX() / owner.zoom;
			dragY = (double)e.getY() / owner.zoom;
			// A click means the release maps to exactly the press position in movie coordinates,
			// so any movement at all turns it into a drag.
			boolean click = dragX == startX && dragY == startY;
			// Shift at press or release, or the right button, selects the alternate action: zoom
			// out, mirror on Y, move up in Z order, or toggle a shape.
			boolean alternate = shiftHeld || e.isShiftDown() || SwingUtilities.isRightMouseButton(e);
			switch(owner.tool)
			{
			case 0:
				if(!click)
				{
					owner.timeline.commit();
					owner.movie.selectRect(startX, startY, dragX, dragY);
				}
				break;
			
			case 1:
				if(unmoved)
				{
					// The anchor for zooming is the release point in canvas pixels; layoutCanvas
					// adds the canvas origin.
					if(!alternate)
						owner.zoomIn(e.getX(), e.getY());
					else
						owner.zoomOut(e.getX(), e.getY());
					unmoved = false;
				}
				break;
			
			case 3:
			case 4:
				// A double click or a ctrl-click without moving ends the scale or rotate
				// transform.
				if(click && isDoubleOrCtrl(e))
					owner.movie.endTransform(dragX, dragY);
				break;
			
			case 5:
				if(click)
					if(!alternate)
						owner.movie.mirrorX();
					else
						owner.movie.mirrorY();
				break;
			
			case 6:
				if(click)
					if(!alternate)
						owner.movie.moveZDown();
					else
						owner.movie.moveZUp();
				break;
			
			case 7:
				// With an active selection drag, a click clears the shape selection (double or
				// ctrl), toggles a shape (alternate) or picks the shape at the press point.
				// Without one, the generic drag is ended.
				if(click)
					if(selecting)
						if(isDoubleOrCtrl(e))
							owner.movie.clearShapeSelection();
						else if(alternate)
							owner.movie.toggleShape();
						else
							owner.movie.pickShape(startX, startY);
					else
						owner.movie.endDrag(dragX, dragY);
				selecting = false;
				break;
			
			case 8:
			case 9:
				// Combines only when the press allowed it; the boolean selects add for the add
				// tool and subtract for the subtract tool.
				if(combining)
					owner.movie.combineShapes(owner.tool == owner.shapeAddTool);
				if(click)
					owner.movie.endDrag(dragX, dragY);
				combining = false;
				break;
			
			case 10:
				if(owner.toolPayload instanceof Movie)
					owner.movie.finishImage();
				else if(owner.toolPayload instanceof BasicStroke)
					owner.movie.finishStroke((BasicStroke)owner.toolPayload);
				owner.updateMenus();
				// After placing a movie-based shape, the ResetShapeNew setting switches to the
				// move tool; stroke drawing keeps the new-shape tool for the next stroke.
				if(!(owner.toolPayload instanceof BasicStroke) && Settings.getBoolean("ResetShapeNew"))
					owner.setTool(owner.moveTool);
				break;
			
			default:
				break;
			}
			owner.timeline.setPaused(false);
		}
		
		public void mouseMoved(MouseEvent e)
		{
			owner.statusBar.setCoordinates((double)e.getX() / owner.zoom, (double)e.getY() / owner.zoom);
		}
		
		// double click or control held
		private boolean isDoubleOrCtrl(MouseEvent e)
		{
			// Uses the older getModifiers mask test for the ctrl key.
			return e.getClickCount() > 1 || (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
		}
	}
	
	private static class WindowLifecycleHandler extends WindowAdapter implements ComponentListener
	{
		private final MainEditor owner;
		
		private WindowLifecycleHandler(MainEditor owner)
		{
			this.owner = owner;
		}
		
		/**
		 * Pauses any session, asks about unsaved changes with no cancel choice, saves the window
		 * bounds as x y width height, and exits whatever the answer. A failure saving the settings
		 * is ignored so the exit still happens.
		 */
		public void windowClosing(WindowEvent e)
		{
			if(owner.sessionRecord != null)
				owner.sessionRecord.pause();
			owner.confirmDiscard(false);
			Rectangle r = ((JFrame)owner.container).getBounds();
			Settings.put("WindowPosition", r.x + " " + r.y + " " + r.width + " " + r.height);
			try
			{
				Settings.save();
			}
			catch(Exception ex) { }
			System.exit(0);
		}
		
		public void componentShown(ComponentEvent e)
		{
		}
		
		public void componentHidden(ComponentEvent e)
		{
		}
		
		public void componentMoved(ComponentEvent e)
		{
		}
		
		/**
		 * Resizing lays out the canvas again at the same zoom; a running session is paused around
		 * the relayout and resumed after it.
		 */
		public void componentResized(ComponentEvent e)
		{
			if(owner.movie != null && owner.timeline != null)
			{
				if(owner.sessionRecord != null) owner.sessionRecord.pause();
				owner.applyZoom(-1.0f, -1.0f);
				if(owner.sessionRecord != null) owner.sessionRecord.resume();
			}
		}
	}
	
	/**
	 * Holds the play and record flags; the start methods refuse while either is set, so the two
	 * never both become true. getState returns 2 when recording, 1 when playing and 0 when idle,
	 * the value sent to the record display.
	 */
	private class PlaybackState
	{
		private boolean playing;
		private boolean recording;
		
		protected void reset()
		{
			recording = false;
			playing = false;
		}
		
		protected boolean isNotPlaying()
		{
			return !playing;
		}
		
		/**
		 * canStart, canPlay and canRecord give the same answer: true only when idle.
		 */
		protected boolean canStart()
		{
			return !playing && !recording;
		}
		
		protected boolean canPlay()
		{
			return !playing && !recording;
		}
		
		protected int getState()
		{
			return recording ? 2 : playing ? 1 : 0;
		}
		
		protected boolean canRecord()
		{
			return !playing && !recording;
		}
		
		protected boolean isPlaying()
		{
			return playing;
		}
		
		protected boolean isRecording()
		{
			return recording;
		}
		
		protected void startPlaying()
		{
			if(playing || recording) return;
			playing = true;
		}
		
		protected void startRecording()
		{
			if(playing || recording) return;
			recording = true;
		}
		
		/**
		 * Stopping clears both flags, whichever mode was active.
		 */
		protected void stopAll()
		{
			reset();
		}
		
		PlaybackState()
		{
		}
	}
}
