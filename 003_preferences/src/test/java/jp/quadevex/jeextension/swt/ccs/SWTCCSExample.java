package jp.quadevex.jeextension.swt.ccs;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Does the workbench's part for the SWT CCS page, and no more: creates the plug-in on a
 * file-backed preference store in place of the workbench's instance preferences, opens the
 * page in a preference dialog, saves the store when the dialog closes and prints the settings
 * published under "jeex.swt.ccs".
 * <p>
 * Usage: SWTCCSExample PREFERENCE-FILE
 * </p>
 */
public class SWTCCSExample {
	/**
	 * Creates the plug-in as the platform would, with the given store as its preference store.
	 * @param store	preference store
	 * @return	plug-in
	 */
	public static SWTCCSPlugin createPlugin(final IPreferenceStore store) {
		return new SWTCCSPlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
	}

	public static void main(final String[] args) throws IOException {
		final	Display	display	= new Display();
		final	PreferenceStore	store	= new PreferenceStore(args[0]);
		if(new File(args[0]).exists())	store.load();
		createPlugin(store);

		final	PreferenceManager	manager	= new PreferenceManager();
		manager.addToRoot(new PreferenceNode("jp.quadevex.jeextension.swt.ccs.preferences.SWTCCSPreferencePage",
				"SWT CCS", null, "jp.quadevex.jeextension.swt.ccs.preferences.SWTCCSPreferencePage"));
		final	PreferenceDialog	dialog	= new PreferenceDialog(null, manager);
		dialog.setBlockOnOpen(true);
		dialog.open();

		store.save();
		System.out.println("jeex.swt.ccs=" + System.getProperties().get("jeex.swt.ccs"));
		display.dispose();
	}
}
