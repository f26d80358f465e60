/*
 * Plug-in activator whose getProperties serves settings from a Properties object published in the
 * system properties, or else builds them from the shared instance's preference store.
 */
package jp.quadevex.jeextension.swt.ccs;

import java.util.Properties;

import jp.quadevex.jeextension.swt.ccs.preferences.SWTCCSPreferencePage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * SWT CCS プラグインのアクティベータです。
 */
public class SWTCCSPlugin extends AbstractUIPlugin {
	/** プラットフォームが生成した共有インスタンス */
	private	static	SWTCCSPlugin	plugin;
	/**
	 * コンストラクタ
	 */
	public SWTCCSPlugin() {
		// The static field keeps the most recently constructed instance; the store fallback in
		// getProperties needs one to exist.
		plugin	= this;
	}
	/**
	 * 共有インスタンスを返します。
	 * @return	共有インスタンス
	 */
	public static SWTCCSPlugin getDefault() {
		return plugin;
	}
	/**
	 * 設定を返します。
	 * <P>
	 * システムプロパティ "jeex.swt.ccs" に公開された設定があればそれを返します。
	 * ないときは {@link SWTCCSPreferencePage#PROPERTY_KEYS} のキーをプリファレンスストアから
	 * 読み込んで返します。
	 * </P>
	 * @return	設定
	 */
	public static Properties getProperties() {
		Properties	setting	= (Properties)System.getProperties().get("jeex.swt.ccs");
		if(setting == null)	{
			setting	= new Properties();
			final	IPreferenceStore	store	= getDefault().getPreferenceStore();
			// Only keys present in the store are copied; the result is a new object on each call
			// and is not published.
			for(String key:SWTCCSPreferencePage.PROPERTY_KEYS)
				if(store.contains(key))	setting.setProperty(key, store.getString(key));
		}
		return setting;
	}
}
