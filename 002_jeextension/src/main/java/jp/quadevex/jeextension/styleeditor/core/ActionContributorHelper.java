/*
 * Restyles the source viewer of the editor tracked for this helper and hands it to an activator.
 * The source viewer is obtained through reflection on AbstractTextEditor. Restyling sets the font
 * for the file extension and installs a new document partitioner in place of the old one. The
 * viewer, its document and a proxy class of the editor's configuration then go to the activator.
 * setActiveEditorPart either registers the helper with the core and the preference store, or
 * unregisters both when given null. A first activation is skipped if the core already holds a
 * configuration for the viewer, while any preference change forces reactivation; for text editors
 * the ruler double-click action is replaced by a breakpoint action chosen by runtime version.
 */
package jp.quadevex.jeextension.styleeditor.core;

import jp.quadevex.jeextension.styleeditor.StyleEditorPlugin;
import jp.quadevex.jeextension.styleeditor.util.ProxyFactory;
import jp.quadevex.jeextension.styleeditor.util.ReflectFactory;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

class ActionContributorHelper implements IPropertyChangeListener {

	/**
	 * Receives each restyled viewer; set once by the constructor.
	 */
	private ISourceViewerActivator fActivator;

	ActionContributorHelper(ISourceViewerActivator activator) {
		this.fActivator = activator;
	}

	/**
	 * Reactivates regardless of the event's property, but only for an editor the core records for
	 * this helper and only when it has an input, since getFileExtension reads the input's name.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		StyleEditorCore core = StyleEditorPlugin.getDefault().getCore();
		IEditorPart part = core.getActiveEditorPart(this);
		if (part != null && part.getEditorInput() != null) {
			this.activateSourceViewer(part, true);
		}
	}

	/**
	 * A null part means no active editor: the core mapping and the preference listener are both
	 * dropped.
	 */
	void setActiveEditorPart(IEditorPart part) {
		StyleEditorCore core = StyleEditorPlugin.getDefault().getCore();
		if (part == null) {
			core.removeActiveEditorPart(this);
			StyleEditorPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		} else {
			core.setActiveEditorPart(this, part);
			IPreferenceStore prefStore = StyleEditorPlugin.getDefault().getPreferenceStore();
			prefStore.addPropertyChangeListener(this);
			// Passing false leaves a viewer untouched if the core already holds a configuration
			// for it.
			this.activateSourceViewer(part, false);
			if (part instanceof ITextEditor) {
				this.setupRulerDoubleClickAction((ITextEditor) part);
			}
		}
	}

	private void setupRulerDoubleClickAction(ITextEditor editor) {
		IVerticalRulerInfo rulerInfo = (IVerticalRulerInfo) editor.getAdapter(IVerticalRulerInfo.class);
		IAction action;
		String version = StyleEditorPlugin.getRuntimeVersion();
		// runtimes newer than 3.0.2 use the debug UI toggle action, older ones the JDT ruler action
		if (version.compareTo("3.0.2") > 0) {
			ReflectFactory factory = new ReflectFactory();
			factory.setClass("org.eclipse.debug.ui.actions.ToggleBreakpointAction");
			Class[] paramTypes = new Class[3];
			paramTypes[0] = IWorkbenchPart.class;
			paramTypes[1] = IDocument.class;
			paramTypes[2] = IVerticalRulerInfo.class;
			factory.setType(paramTypes);
			Object[] params = new Object[3];
			params[0] = editor;
			params[2] = rulerInfo;
			factory.setParam(params);
			action = (IAction) factory.newInstance();
		} else {
			ReflectFactory factory = new ReflectFactory();
			factory.setClass("org.eclipse.jdt.internal.debug.ui.actions.ManageBreakpointRulerAction");
			Class[] paramTypes = new Class[2];
			paramTypes[0] = IVerticalRulerInfo.class;
			paramTypes[1] = ITextEditor.class;
			factory.setType(paramTypes);
			factory.setParam(new Object[] {rulerInfo, editor});
			action = (IAction) factory.newInstance();
		}
		editor.setAction(ITextEditorActionConstants.RULER_DOUBLE_CLICK, action);
	}

	/**
	 * Returns early when the part is null or yields no source viewer; otherwise font, partitioner
	 * and activation are applied in that order.
	 */
	private void activateSourceViewer(IEditorPart part, boolean forceActivate) {
		if (part == null) {
			return;
		}
		ReflectFactory factory = new ReflectFactory();
		factory.setTarget(part);
		factory.setClass("org.eclipse.ui.texteditor.AbstractTextEditor");
		factory.setName("getSourceViewer");
		ISourceViewer viewer = (ISourceViewer) factory.invoke();
		if (viewer == null) {
			return;
		}
		StyleEditorCore core = StyleEditorPlugin.getDefault().getCore();
		Object config = core.getActiveViewerConfig(viewer);
		// Only a forced call restyles a viewer the core already has a configuration for.
		if (config != null && !forceActivate)
			return;
		String fileExtension = this.getFileExtension(part);
		StyledText text = viewer.getTextWidget();
		text.setFont(StyleEditorTools.getFont(fileExtension));
		StyleEditorTools tools = StyleEditorPlugin.getDefault().getEditorTools();
		IDocument document = viewer.getDocument();
		IDocumentPartitioner partitioner = tools.createDocumentPartitioner(fileExtension);
		// The new partitioner is connected to the document before it is installed.
		partitioner.connect(document);
		IDocumentPartitioner replaced;
		if (document instanceof AbstractDocument) {
			AbstractDocument doc = (AbstractDocument) document;
			// A partitioner registered under this partitioning key is replaced in preference to
			// the default partitioning.
			IDocumentPartitioner javaPartitioner = doc.getDocumentPartitioner("___java_partitioning");
			if (javaPartitioner != null) {
				replaced = javaPartitioner;
				doc.setDocumentPartitioner("___java_partitioning", partitioner);
			} else {
				replaced = doc.getDocumentPartitioner();
				doc.setDocumentPartitioner(partitioner);
			}
		} else {
			replaced = document.getDocumentPartitioner();
			document.setDocumentPartitioner(partitioner);
		}
		// The document does not disconnect a partitioner it no longer uses.
		if (replaced != null) {
			replaced.disconnect();
		}
		// May be null if proxy creation failed; it is passed on unchanged.
		Class proxyClass = this.getSourceViewerConfiguration(part);
		fActivator.activate(viewer, document, proxyClass, part);
	}

	/**
	 * Builds a proxy class whose superclass is the editor's runtime configuration class, with a
	 * handler that keeps the original configuration and the file extension. If reflection returns
	 * null, getClass throws inside the try, which is logged and yields null.
	 */
	private Class getSourceViewerConfiguration(IEditorPart part) {
		ReflectFactory factory = new ReflectFactory();
		factory.setTarget(part);
		factory.setClass("org.eclipse.ui.texteditor.AbstractTextEditor");
		factory.setName("getSourceViewerConfiguration");
		Object config = factory.invoke();
		String fileExtension = this.getFileExtension(part);
		SourceViewerConfigurationProxyHandler handler = new SourceViewerConfigurationProxyHandler(config);
		handler.setFileExtension(fileExtension);
		ClassLoader loader = this.getClass().getClassLoader();
		Class proxyClass;
		try {
			ProxyFactory proxyFactory = new ProxyFactory(loader);
			proxyFactory.setSuperclass(config.getClass());
			proxyFactory.setHandler(handler);
			proxyClass = proxyFactory.createClass();
		} catch (Exception e) {
			StyleEditorPlugin.log(e);
			proxyClass = null;
		}
		return proxyClass;
	}

	/**
	 * Takes the text after the last dot: "Foo.java" gives "java", "a.b.c" gives "c", "name." gives
	 * "", and "Makefile", having no dot, gives "*".
	 */
	private String getFileExtension(IEditorPart part) {
		IEditorInput input = part.getEditorInput();
		String filename = input.getName();
		String fileExtension;
		if (filename.lastIndexOf(".") != -1) {
			fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
		} else {
			fileExtension = "*";
		}
		return fileExtension;
	}

}
