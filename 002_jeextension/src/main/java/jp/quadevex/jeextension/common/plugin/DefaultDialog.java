package jp.quadevex.jeextension.common.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for dialogs that read their messages from the "resources" bundle.
 */
public abstract class DefaultDialog extends Dialog implements Listener {
    
    /** メッセージリソース */
    private ResourceBundle fResourceBundle;

    /**
     * コンストラクタ
     * @param parent
     */
    public DefaultDialog(Shell parent) {
        
        super(parent);
        try {
            // Loaded once per instance. A missing bundle is not an error: it switches getMessage
            // to returning keys unchanged.
            fResourceBundle = ResourceBundle.getBundle("resources");
        } catch (MissingResourceException x) {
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
            // A key absent from a loaded bundle still throws MissingResourceException.
            return fResourceBundle.getString(key);
        } else {
            return key;
        }
    }
}
