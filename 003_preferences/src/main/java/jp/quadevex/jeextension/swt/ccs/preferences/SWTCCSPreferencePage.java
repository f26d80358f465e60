/*
 * Builds a preference page with four rows, each a checkbox plus a read-only color combo, and keeps
 * them in sync with a shared Properties object. Each time the page is shown, setVisible copies
 * that object's enable and color keys into the widgets. On OK, performEnable and performColor
 * write the widgets back, using one shared "all" key whenever all four rows agree. The object is
 * then published as a system property, copied into the preference store, and every live registered
 * StyledText is redrawn. createContents must run before setVisible or performOk, since both use
 * the widget fields.
 */
package jp.quadevex.jeextension.swt.ccs.preferences;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import jp.quadevex.jeextension.common.plugin.DefaultPreferencePage;
import jp.quadevex.jeextension.swt.ccs.SWTCCSPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

public class SWTCCSPreferencePage extends DefaultPreferencePage {
	/**
	 * Combo indices follow this order, and the stored color value is the item string itself;
	 * getComboIndex falls back to a fixed index, so inserting or reordering entries changes which
	 * color that fallback picks.
	 */
	private final	static	String[]	COLOR_ITEMS		= new String[] {
			"COLOR_WHITE"			,
			"COLOR_BLACK"			,
			"COLOR_RED"				,
			"COLOR_DARK_RED"		,
			"COLOR_GREEN"			,
			"COLOR_DARK_GREEN"		,
			"COLOR_YELLOW"			,
			"COLOR_DARK_YELLOW"		,
			"COLOR_BLUE"			,
			"COLOR_DARK_BLUE"		,
			"COLOR_MAGENTA"			,
			"COLOR_DARK_MAGENTA"	,
			"COLOR_CYAN"			,
			"COLOR_DARK_CYAN"		,
			"COLOR_GRAY"			,
			"COLOR_DARK_GRAY"		,
		};
	/**
	 * Each per-row key pairs with an "all" key, which is written only when all four rows share one
	 * value and then stands in for the four per-row keys.
	 */
	private	final	static	String			COLOR_ALL		= "jeex.all.color";
	private	final	static	String			COLOR_LNB		= "jeex.lf.color";
	private	final	static	String			COLOR_EOF		= "jeex.eof.color";
	private	final	static	String			COLOR_TAB		= "jeex.tab.color";
	private	final	static	String			COLOR_FWS		= "jeex.fws.color";
	private	final	static	String			ENABLE_ALL		= "jeex.all.enable";
	private	final	static	String			ENABLE_LNB		= "jeex.lf.enable";
	private	final	static	String			ENABLE_EOF		= "jeex.eof.enable";
	private	final	static	String			ENABLE_TAB		= "jeex.tab.enable";
	private	final	static	String			ENABLE_FWS		= "jeex.fws.enable";
	/**
	 * performOk resets to default, in the preference store, every key listed here that is absent
	 * from the plugin properties.
	 */
	public	final	static	String[]		PROPERTY_KEYS	= new String[] {
		COLOR_ALL, COLOR_EOF, COLOR_FWS, COLOR_LNB, COLOR_TAB,
		ENABLE_ALL, ENABLE_EOF, ENABLE_FWS, ENABLE_LNB, ENABLE_TAB,
		};
	private	Button	fBtnEOF	;
	private	Button	fBtnFWS	;
	private	Button	fBtnLNB	;
	private	Button	fBtnTAB	;
	private Combo	fCmbEOF	;	/* colors that are used to draw end-of-file		*/
	private Combo	fCmbFWS	;	/* colors that are used to draw full-width-spaces	*/
	private Combo	fCmbLNB	;	/* colors that are used to draw line-feed			*/
	private Combo	fCmbTAB	;	/* colors that are used to draw tabulation			*/
	/**
	 * Static, so it is fetched once when the class loads and every instance of the page reads and
	 * writes the same object.
	 */
	private	static	Properties fSetting = SWTCCSPlugin.getProperties();
	/**
	 * Create the preference page.
	 */
	public SWTCCSPreferencePage() {
		// performOk copies the properties into this store.
		setPreferenceStore(SWTCCSPlugin.getDefault().getPreferenceStore());
		setDescription(getMessage("pref.desc"));
	}
	/**
	 * Create contents of the preference page.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		// Three columns give one row per item: checkbox, "color" label, combo, repeated for four
		// rows.
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);

		fBtnLNB	= new Button(container, SWT.CHECK);
		fBtnLNB.setText(getMessage("pref.linebreak"));
		// Selection events go to handleEvent, which enables or disables the combo in the same row.
		fBtnLNB.addListener(SWT.Selection, this);

		Label labelLB	= new Label(container, SWT.NONE);
		labelLB.setText(getMessage("pref.color"));

		fCmbLNB	= new Combo(container, SWT.READ_ONLY);
		// The combo starts with no selection; setVisible selects an item before the page can be
		// confirmed.
		fCmbLNB.setItems(COLOR_ITEMS);

		fBtnTAB	= new Button(container, SWT.CHECK);
		fBtnTAB.setText(getMessage("pref.tab"));
		fBtnTAB.addListener(SWT.Selection, this);

		Label labelTAB	= new Label(container, SWT.NONE);
		labelTAB.setText(getMessage("pref.color"));

		fCmbTAB	= new Combo(container, SWT.READ_ONLY);
		fCmbTAB.setItems(COLOR_ITEMS);

		fBtnEOF	= new Button(container, SWT.CHECK);
		fBtnEOF.setText(getMessage("pref.eof"));
		fBtnEOF.addListener(SWT.Selection, this);

		Label labelEOF	= new Label(container, SWT.NONE);
		labelEOF.setText(getMessage("pref.color"));

		fCmbEOF	= new Combo(container, SWT.READ_ONLY);
		fCmbEOF.setItems(COLOR_ITEMS);

		fBtnFWS	= new Button(container, SWT.CHECK);
		fBtnFWS.setText(getMessage("pref.fws"));
		fBtnFWS.addListener(SWT.Selection, this);

		Label labelFWS	= new Label(container, SWT.NONE);
		labelFWS.setText(getMessage("pref.color"));

		fCmbFWS	= new Combo(container, SWT.READ_ONLY);
		fCmbFWS.setItems(COLOR_ITEMS);
		return container;
	}
	/**
	 * 指定された色名 colorName に対応するコンボボックスのインデクスを取得します。
	 * <P>
	 * colorName に指定された色名が COLOR_ITEMS の中にない場合は 14 (COLOR_DARK_GRAY) を
	 * 返します。
	 * </P>
	 * @param colorName	色名
	 * @return	コンボボックスのインデクス
	 */
	private	int	getComboIndex(final String colorName) {
		// For example, "COLOR_RED" returns 2, while null or an unlisted name keeps the fallback
		// 14.
		int index	= 14 /* 引数 colorName が COLOR_ITEMS にないときはデフォルト値 14 (COLOR_DARK_GRAY) */;
		for(int i=0; i<COLOR_ITEMS.length; ++i)
			if(COLOR_ITEMS[i].equals(colorName))	{
				index	= i;
				break;
			}
		return index;
	}
	@Override
	public void handleEvent(final Event e) {
		// The widget is compared by identity, so at most one line acts per event.
		if(e.widget == fBtnFWS)	fCmbFWS.setEnabled(fBtnFWS.getSelection());
		if(e.widget == fBtnTAB)	fCmbTAB.setEnabled(fBtnTAB.getSelection());
		if(e.widget == fBtnEOF)	fCmbEOF.setEnabled(fBtnEOF.getSelection());
		if(e.widget == fBtnLNB)	fCmbLNB.setEnabled(fBtnLNB.getSelection());
	}
	/**
	 * Initialize the preference page.
	 */
	@Override
	public void init(IWorkbench workbench) {
		// Initialize the preference page
	}
	private	void	performColor()	{
		/*****************************************************/
		/*	色プロパティの設定								*/
		/*****************************************************/
		String fwsItem	= fCmbFWS.getItem(fCmbFWS.getSelectionIndex());
		// getItem needs a selected index, which holds because setVisible selects an item in all
		// four combos.
		String tabItem	= fCmbTAB.getItem(fCmbTAB.getSelectionIndex());
		String eofItem	= fCmbEOF.getItem(fCmbEOF.getSelectionIndex());
		String lnbItem	= fCmbLNB.getItem(fCmbLNB.getSelectionIndex());
		// If all four combos show "COLOR_RED", only COLOR_ALL=COLOR_RED is stored; if any one
		// differs, the four per-row keys are stored and COLOR_ALL is removed.
		if(tabItem.equals(fwsItem)	&&	eofItem.equals(fwsItem)	&&
				lnbItem.equals(fwsItem))	{
			fSetting.setProperty(COLOR_ALL, fwsItem);
			fSetting.remove(COLOR_FWS);
			fSetting.remove(COLOR_TAB);
			fSetting.remove(COLOR_EOF);
			fSetting.remove(COLOR_LNB);
		} else	{
			fSetting.remove(COLOR_ALL);
			fSetting.setProperty(COLOR_FWS, fwsItem);
			fSetting.setProperty(COLOR_TAB, tabItem);
			fSetting.setProperty(COLOR_EOF, eofItem);
			fSetting.setProperty(COLOR_LNB, lnbItem);
		}
		/*****************************************************/
		/* すべて false のときは色プロパティを削除する	    */
		/*****************************************************/
		boolean	fwsBoolean	= fBtnFWS.getSelection();
		boolean	tabBoolean	= fBtnTAB.getSelection();
		boolean	eofBoolean	= fBtnEOF.getSelection();
		boolean	lnbBoolean	= fBtnLNB.getSelection();
		// With every checkbox cleared, all color keys are dropped, undoing whatever the branch
		// above wrote.
		if(!fwsBoolean	&&	!tabBoolean	&&	!eofBoolean	&&
				!lnbBoolean)	{
			fSetting.remove(COLOR_ALL);
			fSetting.remove(COLOR_FWS);
			fSetting.remove(COLOR_TAB);
			fSetting.remove(COLOR_EOF);
			fSetting.remove(COLOR_LNB);
		}
	}

	private	void	performEnable()	{
		/*****************************************************/
		/*	表示可否プロパティの設定						*/
		/*****************************************************/
		boolean	fwsBoolean	= fBtnFWS.getSelection();
		boolean	tabBoolean	= fBtnTAB.getSelection();
		boolean	eofBoolean	= fBtnEOF.getSelection();
		boolean	lnbBoolean	= fBtnLNB.getSelection();
		// Encodes three states: all on as ENABLE_ALL, none on as no keys at all, and a mix as four
		// explicit per-row values.
		if(fwsBoolean	&&	tabBoolean	&&	eofBoolean	&&
				lnbBoolean)	{
			fSetting.setProperty(ENABLE_ALL, "true");
			fSetting.remove(ENABLE_FWS);
			fSetting.remove(ENABLE_TAB);
			fSetting.remove(ENABLE_EOF);
			fSetting.remove(ENABLE_LNB);
		} else	if(!fwsBoolean	&&	!tabBoolean	&&	!eofBoolean	&&
				!lnbBoolean)	{
			// Because no enable keys remain, setVisible will leave the checkboxes in whatever
			// state they already had.
			fSetting.remove(ENABLE_ALL);
			fSetting.remove(ENABLE_FWS);
			fSetting.remove(ENABLE_TAB);
			fSetting.remove(ENABLE_EOF);
			fSetting.remove(ENABLE_LNB);
		} else	{
			fSetting.remove(ENABLE_ALL);
			// In the mixed case, false values are written explicitly so that a stale ENABLE_ALL
			// cannot switch a row back on.
			fSetting.setProperty(ENABLE_FWS, String.valueOf(fwsBoolean));
			fSetting.setProperty(ENABLE_TAB, String.valueOf(tabBoolean));
			fSetting.setProperty(ENABLE_EOF, String.valueOf(eofBoolean));
			fSetting.setProperty(ENABLE_LNB, String.valueOf(lnbBoolean));
		}
	}

	@Override
	public boolean performOk() {
		/* カラーの設定 */
		performEnable();
		// The order of these two calls does not matter: both only read the widgets, and each
		// writes a separate set of keys.
		performColor();
		/*****************************************************/
		/*	プロパティ設定 									*/
		/*****************************************************/
		System.getProperties().put("jeex.swt.ccs", fSetting);
		/*****************************************************/
		/*	プリファレンス設定								*/
		/*****************************************************/
		Properties setting = SWTCCSPlugin.getProperties();
		// Keys are copied from the properties that SWTCCSPlugin returns now, not from the fSetting
		// field.
		final	IPreferenceStore	store	= getPreferenceStore();
		// Every key currently in the plugin properties is copied into the preference store, and a
		// key removed above is reset there.
		for(Iterator<Object> i=setting.keySet().iterator(); i.hasNext();)	{
			final	String	key	= (String)i.next();
			final	String	val	= setting.getProperty(key);
			store.setValue(key, val);
		}
		// setToDefault clears any value that an earlier OK stored for a key since removed from the
		// properties.
		for(String key:PROPERTY_KEYS)
			if(!setting.containsKey(key))	store.setToDefault(key);
		// The StyledText registry is shared through system properties; an empty Vector is created
		// and published if none exists yet, so later lookups find it.
		List<StyledText> list = (List<StyledText>)System.getProperties().get("jeex.swt.ccs.list");
		if(list == null)	{
			list	= new Vector<StyledText>();
			System.getProperties().put("jeex.swt.ccs.list", list);
		}
		Object[] texts;
		// Iterating a snapshot taken under the list's lock lets disposed entries be removed
		// without disturbing the loop.
		synchronized(list)	{
			texts	= list.toArray();
		}
		for(Object o:texts)	{
			StyledText text	= (StyledText)o;
			if(text.isDisposed())	list.remove(text);
		}
		synchronized(list)	{
			// A fresh snapshot after pruning means only undisposed texts are redrawn.
			texts	= list.toArray();
		}
		for(Object o:texts)	{
			StyledText text = (StyledText) o;
			text.redraw();
		}
		// The result comes from the superclass, after the properties, the store and the redraws
		// have all been updated.
		return super.performOk();
	}

	@Override
	public void setVisible(final boolean visible)	{
		// Runs every time the page is shown, so the widgets reflect the current properties;
		// ENABLE_ALL is applied first and the per-row keys then override it.
		String s = fSetting.getProperty(ENABLE_ALL);
		if(s != null)	{
			// Boolean.valueOf yields true only for "true" in any letter case; any other value
			// yields false.
			boolean all			= Boolean.valueOf(s);
			fBtnFWS.setSelection(all);
			fBtnTAB.setSelection(all);
			fBtnEOF.setSelection(all);
			fBtnLNB.setSelection(all);
		}
		s				= fSetting.getProperty(ENABLE_LNB);
		if(s != null)	{
			fBtnLNB.setSelection(Boolean.valueOf(s));
		}
		s				= fSetting.getProperty(ENABLE_FWS);
		if(s != null)	{
			fBtnFWS.setSelection(Boolean.valueOf(s));
		}
		s				= fSetting.getProperty(ENABLE_TAB);
		if(s != null)	{
			fBtnTAB.setSelection(Boolean.valueOf(s));
		}
		s				= fSetting.getProperty(ENABLE_EOF);
		if(s != null)	{
			fBtnEOF.setSelection(Boolean.valueOf(s));
		}
		s				= fSetting.getProperty(COLOR_ALL);
		final boolean hasAllColor	= s != null;
		if(hasAllColor)	{
			int index = getComboIndex(s);
			fCmbFWS.select(index);
			fCmbTAB.select(index);
			fCmbEOF.select(index);
			fCmbLNB.select(index);
		}
		/* 共通色があるときは個別の色が設定されている場合のみ上書きする */
		s	= fSetting.getProperty(COLOR_LNB);
		// With no shared color, a missing per-row key still selects an item, since
		// getComboIndex(null) returns the fallback index.
		if(s != null || !hasAllColor)	fCmbLNB.select(getComboIndex(s));
		s	= fSetting.getProperty(COLOR_FWS);
		if(s != null || !hasAllColor)	fCmbFWS.select(getComboIndex(s));
		s	= fSetting.getProperty(COLOR_TAB);
		if(s != null || !hasAllColor)	fCmbTAB.select(getComboIndex(s));
		s	= fSetting.getProperty(COLOR_EOF);
		if(s != null || !hasAllColor)	fCmbEOF.select(getComboIndex(s));
		// Setting the checkboxes in code fires no Selection event, so the combos' enabled state is
		// synchronized here explicitly.
		fCmbFWS.setEnabled(fBtnFWS.getSelection());
		fCmbTAB.setEnabled(fBtnTAB.getSelection());
		fCmbEOF.setEnabled(fBtnEOF.getSelection());
		fCmbLNB.setEnabled(fBtnLNB.getSelection());
		super.setVisible(visible);
	}
}
