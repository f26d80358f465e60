/*
 * Exercises SWTCCSPreferencePage on a live display with a memory-backed PreferenceStore. One
 * static Properties object stays published under "jeex.swt.ccs" for the whole class. Each test
 * clears it, builds a plug-in on a new store, creates the page in a new shell and collects its
 * checkboxes and combos in widget order. Tests tick boxes and pick colors, then compare what
 * performOk publishes with what storedSettings reads back from the store.
 */
package jp.quadevex.jeextension.swt.ccs.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import jp.quadevex.jeextension.swt.ccs.SWTCCSExample;
import jp.quadevex.jeextension.swt.ccs.SWTCCSPlugin;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the real page, plug-in and resources on a display. The checkboxes and combos are, in
 * order, line break, tab, end of file and full-width space.
 */
public class SWTCCSPreferencePageTest {
	/** the settings the page edits: published before the page class is loaded */
	private	static	final	Properties	settings	= new Properties();
	private	PreferenceStore		store;
	private	Shell				shell;
	private	SWTCCSPreferencePage	page;
	/**
	 * Filled depth-first by collect, so indexes 0 to 3 follow the order in which the page creates
	 * its controls.
	 */
	private	final	List<Button>	boxes	= new ArrayList<Button>();
	private	final	List<Combo>		combos	= new ArrayList<Combo>();

	@BeforeClass
	public static void publishSettings() {
		System.getProperties().put("jeex.swt.ccs", settings);
	}

	@Before
	public void openPage() {
		// The settings object outlives each test, so leftovers from the previous test are removed
		// first.
		settings.clear();
		store	= new PreferenceStore();
		// Constructing the plug-in replaces the shared instance, so the store fallback reads this
		// test's store.
		SWTCCSExample.createPlugin(store);
		shell	= new Shell(Display.getDefault());
		page	= new SWTCCSPreferencePage();
		page.createControl(shell);
		collect(page.getControl());
	}

	@After
	public void closePage() {
		shell.dispose();
	}

	private void collect(final Control control) {
		// Only check-style buttons count, so other buttons on the page do not shift the indexes.
		if(control instanceof Button && (control.getStyle() & SWT.CHECK) != 0)	boxes.add((Button)control);
		if(control instanceof Combo)	combos.add((Combo)control);
		if(control instanceof Composite)
			for(Control child:((Composite)control).getChildren())	collect(child);
	}

	private void tick(final boolean lnb, final boolean tab, final boolean eof, final boolean fws) {
		final	boolean[]	ticks	= {lnb, tab, eof, fws};
		for(int i=0; i<ticks.length; ++i)	{
			boxes.get(i).setSelection(ticks[i]);
			// setSelection sends no Selection event in SWT, so the event is raised by hand for the
			// page to react as it would to a click.
			boxes.get(i).notifyListeners(SWT.Selection, new Event());
		}
	}

	private Properties storedSettings() {
		// Without the published object getProperties reads the preference store; the finally block
		// republishes it even if that read fails.
		System.getProperties().remove("jeex.swt.ccs");
		try	{
			return SWTCCSPlugin.getProperties();
		} finally	{
			System.getProperties().put("jeex.swt.ccs", settings);
		}
	}

	/** Dispatches events for at most millis, until paints[0] counts one. */
	private void dispatchWhile(final int[] paints, final long millis) throws InterruptedException {
		final	long	limit	= System.currentTimeMillis() + millis;
		while(paints[0] == 0 && System.currentTimeMillis() < limit)
			if(!shell.getDisplay().readAndDispatch())	Thread.sleep(10);
	}

	@Test
	public void labelsComeFromResources() {
		assertEquals("Line breaks", boxes.get(0).getText());
		assertTrue(page.getDescription().startsWith("Draws line breaks"));
	}

	@Test
	public void performOkPublishesAndStoresTheTickedItems() {
		page.setVisible(true);
		tick(true, true, true, true);
		for(Combo combo:combos)	combo.select(3);
		assertTrue(page.performOk());
		final	Properties	all	= new Properties();
		all.setProperty("jeex.all.enable", "true");
		all.setProperty("jeex.all.color", "COLOR_DARK_RED");
		// Four ticked items with the same color collapse into the two all keys; index 3 comes out
		// as COLOR_DARK_RED.
		assertEquals(all, settings);
		assertEquals(all, storedSettings());

		// Once end of file is unticked the all keys go away and each item gets its own enable and
		// color keys.
		tick(true, true, false, true);
		combos.get(1).select(5);
		page.performOk();
		assertEquals("true", settings.getProperty("jeex.lf.enable"));
		assertEquals("false", settings.getProperty("jeex.eof.enable"));
		assertEquals("COLOR_DARK_GREEN", settings.getProperty("jeex.tab.color"));
		assertEquals("COLOR_DARK_RED", settings.getProperty("jeex.fws.color"));
		assertFalse(settings.containsKey("jeex.all.enable"));
		assertFalse(settings.containsKey("jeex.all.color"));
		assertEquals(settings, storedSettings());

		tick(false, false, false, false);
		page.performOk();
		// With nothing ticked, no key is published and every key is removed from the store.
		assertTrue(settings.isEmpty());
		for(String key:SWTCCSPreferencePage.PROPERTY_KEYS)
			assertFalse(key, store.contains(key));
	}

	@Test
	public void setVisibleShowsTheSettings() {
		settings.setProperty("jeex.all.enable", "true");
		settings.setProperty("jeex.tab.enable", "false");
		settings.setProperty("jeex.all.color", "COLOR_BLUE");
		settings.setProperty("jeex.eof.color", "COLOR_RED");
		page.setVisible(true);
		final	boolean[]	ticked	= {true, false, true, true};
		// The all values apply where no item value is given: tab is unticked by its own key, and
		// only end of file takes its own color.
		final	int[]		colors	= {8, 8, 2, 8};
		for(int i=0; i<4; ++i)	{
			assertEquals(ticked[i], boxes.get(i).getSelection());
			assertEquals(ticked[i], combos.get(i).getEnabled());
			assertEquals(colors[i], combos.get(i).getSelectionIndex());
		}
		tick(true, true, true, true);
		assertTrue(combos.get(1).getEnabled());

		settings.clear();
		settings.setProperty("jeex.lf.color", "COLOR_RED");
		page.setVisible(true);
		assertEquals(2, combos.get(0).getSelectionIndex());
		// Items without any color fall back to index 14.
		for(int i=1; i<4; ++i)	assertEquals(14, combos.get(i).getSelectionIndex());
	}

	@Test
	public void performOkDropsDisposedTextsAndRedrawsTheRest() throws InterruptedException {
		final	StyledText	live	= new StyledText(shell, SWT.NONE);
		final	StyledText	gone	= new StyledText(shell, SWT.NONE);
		live.setBounds(0, 0, 100, 40);
		live.setCaret(null);	// a blinking caret paints too
		final	List<StyledText>	list	= new Vector<StyledText>();
		list.add(live);
		list.add(gone);
		System.getProperties().put("jeex.swt.ccs.list", list);
		gone.dispose();
		page.setVisible(true);
		shell.setSize(300, 300);
		shell.open();
		final	int[]	paints	= {0};
		// This first pass lets the opening paints run out before the listener is added, so any
		// paint counted later comes from performOk.
		dispatchWhile(paints, 500);
		live.addListener(SWT.Paint, e -> paints[0]++);
		page.performOk();
		dispatchWhile(paints, 5000);

		// performOk removed the disposed text from the shared list and kept the live one.
		assertEquals(1, list.size());
		assertTrue(list.contains(live));
		assertTrue(paints[0] > 0);
	}
}
