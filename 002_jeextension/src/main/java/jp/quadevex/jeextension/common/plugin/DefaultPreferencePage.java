/*
 * Gives preference pages a message lookup: the constructor loads the "resources" bundle once, and
 * getMessage reads keys from it, or returns the key itself when no bundle was found.
 */
package jp.quadevex.jeextension.common.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * <p>Base class for preference pages that read their messages from the
 * "resources" bundle.
 * </p>
 */
public abstract class DefaultPreferencePage extends PreferencePage implements
        Listener, IWorkbenchPreferencePage {
    
    /** メッセージリソース */
    private ResourceBundle fResourceBundle;

    /**
     * コンストラクタ
     */
    public DefaultPreferencePage() {
    
        super();
        try {
            fResourceBundle = ResourceBundle.getBundle("resources");
        } catch (MissingResourceException x) {
            // A null bundle marks the missing resource, so the page still builds and getMessage
            // falls back to keys.
            fResourceBundle = null;
        }
    }

    /**
     * リソースバンドルからkeyのものを取り出す
     * @param key
     * @return
     */
    protected String getMessage(String key) {
        
        if (fResourceBundle != null) {
            // getString throws MissingResourceException for a key missing from a loaded bundle.
            return fResourceBundle.getString(key);
        } else {
            return key;
        }
    }
}
