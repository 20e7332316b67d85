import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.View;

import org.junit.After;
import org.junit.Before;

// Builds the window as Main does, works it on the event thread, and answers its modal dialogs.
public abstract class Harness
{
	protected JFrame frame;
	protected MainEditor editor;

	@Before
	public void start() throws Exception
	{
		// The real pointer stays off the window, so only the test's own mouse events count.
		new java.awt.Robot().mouseMove(0, 0);
		watchdog.setDaemon(true);
		watchdog.start();
		open(press("OK"));
	}

	// A dialog still shown five seconds later waits for an answer that will not come: it is
	// closed and the test fails, where it would hang.
	private final Thread watchdog = new Thread(() -> {
		List<Window> last = new ArrayList<Window>();
		try
		{
			while(true)
			{
				Thread.sleep(5000);
				List<Window> shown = new ArrayList<Window>();
				for(Window w : Window.getWindows())
					if(w instanceof Dialog && w.isShowing())
						shown.add(w);
				for(Window w : shown)
					if(last.contains(w))
					{
						failure = new AssertionError("unanswered dialog " + ((Dialog)w).getTitle());
						SwingUtilities.invokeLater(w::dispose);
					}
				last = shown;
			}
		}
		catch(InterruptedException ex) { }
	});

	// Starts as Main does, answering the New dialog with the step given.
	protected void open(Predicate<Dialog> answerToNew) throws Exception
	{
		edt(() -> {
			License.loadLicense();
			frame = new JFrame();
			editor = new MainEditor(frame, frame);
		});
		Thread answers = answer(answerToNew);
		edt(() -> editor.openFromPath(null));
		answers.join();
	}

	@After
	public void stop() throws Exception
	{
		for(String key : new String[] {"AskFPS", "AutoSave", "Snap"})
			Settings.put(key, "false");
		edt(() -> {
			for(Window w : Window.getWindows())
				w.dispose();
		});
		watchdog.interrupt();
		Throwable f = failure;
		failure = null;
		if(f != null)
			throw new AssertionError(f);
	}

	protected interface Task
	{
		void run() throws Exception;
	}

	protected static void edt(Task task) throws Exception
	{
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				task.run();
			}
			catch(Exception ex)
			{
				thrown[0] = ex;
			}
		});
		if(thrown[0] != null)
			throw thrown[0];
	}

	private static Field field(Object owner, String name) throws Exception
	{
		for(Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			for(Field f : c.getDeclaredFields())
				if(f.getName().equals(name))
				{
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object owner, String name) throws Exception
	{
		return (T)field(owner, name).get(owner);
	}

	protected static void set(Object owner, String name, Object value) throws Exception
	{
		field(owner, name).set(owner, value);
	}

	protected <T> T get(String name) throws Exception
	{
		return get(editor, name);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T call(Object owner, String name, Object... args) throws Exception
	{
		for(java.lang.reflect.Method m : owner.getClass().getDeclaredMethods())
			if(m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				return (T)m.invoke(owner, args);
			}
		throw new NoSuchMethodException(name);
	}

	protected Movie movie() throws Exception
	{
		return get("movie");
	}

	// A w x h rectangle at x, y, drawn as a thick pen stroke and left selected.
	protected MovieItem shape(double x, double y, double w, double h) throws Exception
	{
		edt(() -> {
			movie().drawStroke(x, y + h / 2, x + w, y + h / 2, new BasicStroke((float)h, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
			movie().finishStroke(null);
		});
		return movie().getCurrent();
	}

	// A press, a drag when the points differ, and a release on the canvas.
	protected void drag(int x1, int y1, int x2, int y2, int modifiers) throws Exception
	{
		Component canvas = get("canvas");
		mouse(canvas, MouseEvent.MOUSE_PRESSED, x1, y1, modifiers);
		if(x1 != x2 || y1 != y2)
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, x2, y2, modifiers);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, x2, y2, modifiers);
	}

	protected void click(int x, int y, int modifiers) throws Exception
	{
		drag(x, y, x, y, modifiers);
	}

	protected static void mouse(Component c, int id, int x, int y, int modifiers) throws Exception
	{
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
				(modifiers & MouseEvent.META_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
	}

	// The point of a toolbar item, found by asking the toolbar.
	protected java.awt.Point toolPoint(String key) throws Exception
	{
		EditToolBar bar = get("toolBar");
		for(int x = 0; x < bar.getWidth(); x++)
			if(key.equals(bar.nameAt(x, bar.getHeight() / 2)))
				return new java.awt.Point(x + 4, bar.getHeight() / 2);
		throw new AssertionError(key);
	}

	protected void push(String button) throws Exception
	{
		edt(() -> ((JButton)get(button)).doClick());
	}

	protected void tool(String key) throws Exception
	{
		EditToolBar bar = get("toolBar");
		java.awt.Point p = toolPoint(key);
		mouse(bar, MouseEvent.MOUSE_PRESSED, p.x, p.y, 0);
		mouse(bar, MouseEvent.MOUSE_RELEASED, p.x, p.y, 0);
	}

	// The help window's pane, or null.
	private static JEditorPane helpPane()
	{
		for(Window w : Window.getWindows())
			if(w.isShowing())
				for(JEditorPane pane : find(w, JEditorPane.class))
					return pane;
		return null;
	}

	// The page shown in the help window, or null.
	protected static String helpPage() throws Exception
	{
		JEditorPane pane = helpPane();
		return pane == null ? null : pane.getPage().getPath().replaceAll(".*/", "");
	}

	// The help window's text, or "" while its view has no more height than one line: a page
	// that is still loading, or laid out empty, shows nothing.
	protected static String helpText() throws Exception
	{
		JEditorPane pane = helpPane();
		if(pane == null || pane.getUI().getRootView(pane).getPreferredSpan(View.Y_AXIS) <= pane.getFontMetrics(pane.getFont()).getHeight())
			return "";
		return pane.getDocument().getText(0, pane.getDocument().getLength()).trim();
	}

	@SuppressWarnings("unchecked")
	protected static <T> List<T> find(Component c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if(type.isInstance(c))
			found.add((T)c);
		if(c instanceof Container)
			for(Component child : ((Container)c).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	// Each step works the newest shown dialog it fits (returning true), in order; a dialog that
	// waits too long is closed and the test fails.
	protected static Thread answer(Predicate<Dialog>... steps)
	{
		Thread thread = new Thread(() -> {
			try
			{
				for(Predicate<Dialog> step : steps)
				{
					boolean[] done = new boolean[1];
					for(int i = 0; i < 200 && !done[0]; i++)
					{
						Thread.sleep(50);
						SwingUtilities.invokeAndWait(() -> {
							for(Window w : Window.getWindows())
								if(!done[0] && w instanceof Dialog && w.isShowing() && ((Dialog)w).isModal() && !hasShownChild(w))
									done[0] = step.test((Dialog)w);
						});
					}
					assertTrue("no dialog answered", done[0]);
				}
			}
			catch(Throwable ex)
			{
				failure = ex;
				SwingUtilities.invokeLater(() -> {
					for(Window w : Window.getWindows())
						if(w instanceof Dialog)
							w.dispose();
				});
			}
		});
		thread.start();
		return thread;
	}

	protected static Throwable failure;

	// A step that answers a message or question with the option given and keeps its text.
	protected static Predicate<Dialog> option(int value, List<String> texts)
	{
		return d -> {
			List<JOptionPane> panes = find(d, JOptionPane.class);
			if(panes.isEmpty())
				return false;
			texts.add(String.valueOf(panes.get(0).getMessage()));
			SwingUtilities.invokeLater(() -> panes.get(0).setValue(value));
			return true;
		};
	}

	// A step that types the texts into the dialog's text fields in order, then presses a button.
	protected static Predicate<Dialog> press(String button, String... texts)
	{
		return d -> {
			for(JButton b : find(d, JButton.class))
				if(button.equals(b.getText()))
				{
					List<JTextField> fields = find(d, JTextField.class);
					for(int i = 0; i < texts.length; i++)
						fields.get(i).setText(texts[i]);
					SwingUtilities.invokeLater(b::doClick);
					return true;
				}
			return false;
		};
	}

	private static boolean hasShownChild(Window w)
	{
		for(Window child : w.getOwnedWindows())
			if(child.isShowing())
				return true;
		return false;
	}
}
