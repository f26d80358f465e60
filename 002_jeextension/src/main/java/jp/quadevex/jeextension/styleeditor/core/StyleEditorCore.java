/*
 * Plugin-wide shared state: lazily created editor tools and color manager, plus maps from each
 * helper to its active editor and from each viewer to its active configuration.
 */
package jp.quadevex.jeextension.styleeditor.core;

import java.util.HashMap;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorPart;

public class StyleEditorCore {

	/**
	 * Keyed by ActionContributorHelper.
	 */
	private HashMap fActiveEditorCache = new HashMap();
	/**
	 * Keyed by source viewer; a present entry makes an unforced activation skip that viewer.
	 */
	private HashMap fActiveConfigCache = new HashMap();

	private StyleEditorTools fEditorTools;
	private IColorManager fColorManager;

	/**
	 * Synchronized so concurrent first calls create one instance.
	 */
	public synchronized StyleEditorTools getEditorTools() {
		if (fEditorTools == null) {
			fEditorTools = new StyleEditorTools();
		}
		return this.fEditorTools;
	}

	public synchronized IColorManager getColorManager() {
		if (fColorManager == null) {
			fColorManager = new StyleEditorColorManager();
		}
		return fColorManager;
	}

	public IEditorPart getActiveEditorPart(ActionContributorHelper helper) {
		return (IEditorPart) fActiveEditorCache.get(helper);
	}
	public void setActiveEditorPart(ActionContributorHelper helper, IEditorPart part) {
		fActiveEditorCache.put(helper, part);
	}
	public void removeActiveEditorPart(ActionContributorHelper helper) {
		fActiveEditorCache.remove(helper);
	}

	public SourceViewerConfiguration getActiveViewerConfig(ISourceViewer viewer) {
		return (SourceViewerConfiguration) fActiveConfigCache.get(viewer);
	}
	public void setActiveViewerConfig(ISourceViewer viewer, SourceViewerConfiguration sourceViewerConfiguration) {
		fActiveConfigCache.put(viewer, sourceViewerConfiguration);
	}
	public void removeActiveViewerConfig(ISourceViewer viewer) {
		fActiveConfigCache.remove(viewer);
	}

	/**
	 * Clears both maps and disposes the color manager only if it was ever created.
	 */
	public void dispose() {
		fActiveEditorCache.clear();
		fActiveConfigCache.clear();
		if (fColorManager != null) {
			fColorManager.dispose();
		}
	}

}
