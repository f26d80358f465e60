/*
 * Receives a restyled viewer, its document, proxy configuration class and editor.
 */
package jp.quadevex.jeextension.styleeditor.core;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorPart;

public interface ISourceViewerActivator {

	void activate(ISourceViewer viewer, IDocument document, Class proxyConfig, IEditorPart part);

}
