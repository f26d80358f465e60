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
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Tracks the active editor for one contributor and re-applies the style editor's font, partitioner
 * and viewer configuration to it, both on activation and whenever a plugin preference changes.
 */
class ActionContributorHelper implements IPropertyChangeListener {

	private ISourceViewerActivator fActivator;

	ActionContributorHelper(ISourceViewerActivator activator) {
		this.fActivator = activator;
	}

	/**
	 * Any preference change forces reactivation, bypassing the check that skips viewers which
	 * already have a configuration.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		StyleEditorCore core = StyleEditorPlugin.getDefault().getCore();
		IEditorPart part = core.getActiveEditorPart(this);
		if (part != null && part.getEditorInput() != null) {
			this.activateSourceViewer(part, true);
		}
	}

	void setActiveEditorPart(IEditorPart part) {
		StyleEditorCore core = StyleEditorPlugin.getDefault().getCore();
		if (part == null) {
			core.removeActiveEditorPart(this);
			StyleEditorPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		} else {
			// Recorded before activation so that later preference events can find this part again.
			core.setActiveEditorPart(this, part);
			IPreferenceStore prefStore = StyleEditorPlugin.getDefault().getPreferenceStore();
			prefStore.addPropertyChangeListener(this);
			this.activateSourceViewer(part, false);
			if (part instanceof ITextEditor) {
				this.setupRulerDoubleClickAction((ITextEditor) part);
			}
		}
	}

	// lazily resolved classes used for the reflective constructor lookup
	static Class rulerInfoClass;
	static Class workbenchPartClass;
	static Class documentClass;
	static Class textEditorClass;
	/**
	 * Replaces the editor's ruler double-click action with a breakpoint toggle built by
	 * reflection.
	 */
	private void setupRulerDoubleClickAction(ITextEditor editor) {
		Class rifClass;
		IVerticalRulerInfo rulerInfo;
		IAction action;
		rifClass = rulerInfoClass;
		if (rifClass == null) {
			try {
				rifClass = Class.forName("org.eclipse.jface.text.source.IVerticalRulerInfo");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			rulerInfoClass = rifClass;
		}
		rulerInfo = (IVerticalRulerInfo) editor.getAdapter(rifClass);
		String version = StyleEditorPlugin.getRuntimeVersion();
		// runtimes newer than 3.0.2 use the debug UI toggle action, older ones the JDT ruler action
		if (version.compareTo("3.0.2") > 0) {
			ReflectFactory factory = new ReflectFactory();
			factory.setClass("org.eclipse.debug.ui.actions.ToggleBreakpointAction");
			// The order of the types must match the constructor: (IWorkbenchPart, IDocument,
			// IVerticalRulerInfo).
			Class[] cs = new Class[3];
			Class wbpClass = workbenchPartClass;
			if (wbpClass == null) {
				try {
					wbpClass = Class.forName("org.eclipse.ui.IWorkbenchPart");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				workbenchPartClass = wbpClass;
			}
			cs[0] = wbpClass;
			Class dcClass = documentClass;
			if (dcClass == null) {
				try {
					dcClass = Class.forName("org.eclipse.jface.text.IDocument");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				documentClass = dcClass;
			}
			cs[1] = dcClass;
			Class rifClass2 = rulerInfoClass;
			if (rifClass2 == null) {
				try {
					rifClass2 = Class.forName("org.eclipse.jface.text.source.IVerticalRulerInfo");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				rulerInfoClass = rifClass2;
			}
			cs[2] = rifClass2;
			factory.setType(cs);
			Object[] os = new Object[3];
			os[0] = editor;
			os[2] = rulerInfo;
			factory.setParam(os);
			action = (IAction) factory.newInstance();
		} else {
			ReflectFactory factory = new ReflectFactory();
			factory.setClass("org.eclipse.jdt.internal.debug.ui.actions.ManageBreakpointRulerAction");
			// Constructor signature is (IVerticalRulerInfo, ITextEditor); the parameters on the
			// next lines follow the same order.
			Class[] cs = new Class[2];
			Class rifClass2 = rulerInfoClass;
			if (rifClass2 == null) {
				try {
					rifClass2 = Class.forName("org.eclipse.jface.text.source.IVerticalRulerInfo");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				rulerInfoClass = rifClass2;
			}
			cs[0] = rifClass2;
			Class teClass = textEditorClass;
			if (teClass == null) {
				try {
					teClass = Class.forName("org.eclipse.ui.texteditor.ITextEditor");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				textEditorClass = teClass;
			}
			cs[1] = teClass;
			factory.setType(cs);
			factory.setParam(new Object[] {rulerInfo, editor});
			action = (IAction) factory.newInstance();
		}
		editor.setAction(ITextEditorActionConstants.RULER_DOUBLE_CLICK, action);
	}

	/**
	 * AbstractTextEditor's getSourceViewer is not public, so it is called by reflection; parts
	 * without a viewer are ignored.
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
		// A cached configuration means the viewer is already styled, so it is only redone when
		// forced.
		if (config != null && !forceActivate)
			return;
		String fileExtension = this.getFileExtension(part);
		StyledText text = viewer.getTextWidget();
		text.setFont(StyleEditorTools.getFont(fileExtension));
		StyleEditorTools tools = StyleEditorPlugin.getDefault().getEditorTools();
		IDocument document = viewer.getDocument();
		IDocumentPartitioner partitioner = tools.createDocumentPartitioner(fileExtension);
		// Connected to the document before it is installed on it.
		partitioner.connect(document);
		IDocumentPartitioner replaced;
		if (document instanceof AbstractDocument) {
			AbstractDocument doc = (AbstractDocument) document;
			IDocumentPartitioner repherial = doc.getDocumentPartitioner("___java_partitioning");
			// If the document already has a partitioner under "___java_partitioning", that one is
			// replaced; otherwise the default partitioning is set.
			if (repherial != null) {
				replaced = repherial;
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
		Class proxyClass = this.getSourceViewerConfiguration(part);
		fActivator.activate(viewer, document, proxyClass, part);
	}

	/**
	 * Builds a proxy subclass of the editor's current configuration class. Any failure, including
	 * a null configuration, is logged and null is returned.
	 */
	private Class getSourceViewerConfiguration(IEditorPart part) {
		ReflectFactory factory = new ReflectFactory();
		factory.setTarget(part);
		factory.setClass("org.eclipse.ui.texteditor.AbstractTextEditor");
		factory.setName("getSourceViewerConfiguration");
		Object config = factory.invoke();
		String fileExtension = this.getFileExtension(part);
		SourceViewerConfigurationProxyHandler handler;
		handler = new SourceViewerConfigurationProxyHandler(config);
		handler.setFileExtension(fileExtension);
		// Uses this plugin's loader so that the generated class can reach the handler's classes.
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
	 * Examples: "Foo.java" gives "java", "a.tar.gz" gives "gz", "a." gives "", and "Makefile"
	 * gives "*".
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
