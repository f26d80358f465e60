/*
 * Checks that getMessage on the preference page, property page and dialog base classes falls back
 * to returning the key itself when no resource bundle is available.
 */
package jp.quadevex.jeextension.common.plugin;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;
import org.junit.Test;

public class DefaultPagesTest {

    @Test
    public void getMessageGivesTheKeyWhenThereIsNoResourcesBundle() {
        // The anonymous subclasses give createContents, init and handleEvent empty bodies, so only
        // the base classes' message lookup is exercised.
        DefaultPreferencePage preferencePage = new DefaultPreferencePage() {
            protected org.eclipse.swt.widgets.Control createContents(Composite parent) {
                return null;
            }
            public void init(IWorkbench workbench) {
            }
            public void handleEvent(Event event) {
            }
        };
        DefaultPropertyPage propertyPage = new DefaultPropertyPage() {
            protected org.eclipse.swt.widgets.Control createContents(Composite parent) {
                return null;
            }
            public void handleEvent(Event event) {
            }
        };
        DefaultDialog dialog = new DefaultDialog(null) {
            public void handleEvent(Event event) {
            }
        };

        assertEquals("pref.desc", preferencePage.getMessage("pref.desc"));
        assertEquals("prop.title", propertyPage.getMessage("prop.title"));
        assertEquals("dialog.title", dialog.getMessage("dialog.title"));
    }
}
