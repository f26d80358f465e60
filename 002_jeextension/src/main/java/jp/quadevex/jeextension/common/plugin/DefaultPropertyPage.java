package jp.quadevex.jeextension.common.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Base class for property pages that read their messages from the
 * "resources" bundle.
 */
public abstract class DefaultPropertyPage extends PropertyPage implements
        Listener {

    /** メッセージリソース */
    private ResourceBundle fResourceBundle;

    /**
     * コンストラクタ
     */
    protected DefaultPropertyPage() {

        super();
        try {
            // Failure to find the bundle is swallowed so the page can still be built; labels then
            // fall back to their keys.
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

        // With no bundle, the key text itself is shown.
        if (fResourceBundle == null)
            return key;
        else
            return fResourceBundle.getString(key);
    }
}
