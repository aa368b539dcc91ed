/*
 * Eclipse plug-in activator that, once the workbench is up, attaches listeners to text editors and
 * drives an extended caret-position field on the status line. earlyStartup queues work on the UI
 * thread that calls enableIPSFEx and then activates the field for the active part. enableIPSFEx
 * registers the part listener with every open window and gives the active text editor its cursor
 * and command-execution listeners, recording each in a per-editor map so they are added once and
 * can be removed by disableIPSFEx. Field changes are delegated to the single
 * InputPositionStatusFieldEx that init creates during start, so start must have run before any of
 * these methods.
 */
package jp.gr.java_conf.mitonan.ipsfex;

import java.util.HashMap;
import java.util.Map;

import jp.gr.java_conf.mitonan.ipsfex.listener.IPSFExCursorListener;
import jp.gr.java_conf.mitonan.ipsfex.listener.IPSFExExecutionListener;
import jp.gr.java_conf.mitonan.ipsfex.listener.IPSFExPartListener;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class IPSFExPlugin extends AbstractUIPlugin implements IStartup {

	// The plug-in ID
	public static final String PLUGIN_ID = "jp.gr.java_conf.mitonan.ipsfex";

	// The shared instance
	private static IPSFExPlugin plugin;

	/**
	 * Added to every open window's part service by enableIPSFEx and removed by disableIPSFEx; it
	 * is created in init.
	 */
	private IPSFExPartListener   partListener;
	/**
	 * Membership in this map is what stops a second attach to the same editor's StyledText, and it
	 * lets disable find the exact instance to remove.
	 */
	private Map<IWorkbenchPart, IPSFExCursorListener> cursorListenerMap =
			new HashMap<IWorkbenchPart, IPSFExCursorListener>();

	/**
	 * Each editor adds its own listener to the one workbench command service, so with two editors
	 * enabled, two listeners are registered there.
	 */
	private Map<IWorkbenchPart, IPSFExExecutionListener> executionListenerMap =
			new HashMap<IWorkbenchPart, IPSFExExecutionListener>();

	/**
	 * One helper serves every editor, including the standard field it keeps for later restore.
	 */
	private InputPositionStatusFieldEx ipsfEx;

	/**
	 * The constructor
	 */
	public IPSFExPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before init so that getDefault already returns this instance when the startup
		// runnable calls back.
		plugin = this;
		// Creates the part listener and the field helper; without it, enableIPSFEx and the
		// activate and display calls would hit null fields.
		init();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static IPSFExPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	@Override
	public void earlyStartup() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// earlyStartup runs off the UI thread, and asyncExec moves the widget and status-line work
		// onto the display thread.
		workbench.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				getDefault().enableIPSFEx();
				// Only the active part of the active window gets the field here, after its
				// listeners are in place.
				getDefault().activateIPSFExStatusField(
						getWorkbench()
							.getActiveWorkbenchWindow()
							.getPartService().getActivePart());
			}
		});

	}

	/**
	 * 拡張IPSFを有効にします.
	 */
	public void enableIPSFEx() {
		// Covers only the windows open at call time.
		for (IWorkbenchWindow window : getWorkbench().getWorkbenchWindows()) {
			window.getPartService().addPartListener(this.partListener);
			// Only each window's currently active part gets listeners in this loop.
			enableIPSFEx(window.getPartService().getActivePart());
		}
	}

	/**
	 * 補完イベントをリッスンする為、カーソル移動リスナと実行リスナを追加します.
	 */
	public void enableIPSFEx(IWorkbenchPart part) {
		// Null and non-text-editor parts are ignored, so any workbench part may be passed.
		if (part == null) {
			return;
		}
		if (part instanceof ITextEditor) {
			enableIPSFEx((ITextEditor) part);
		}
	}

	private void enableIPSFEx(ITextEditor textEditor) {
		// カーソル移動リスナ
		if (!this.cursorListenerMap.containsKey(textEditor)) {
			IPSFExCursorListener cursorListener =
					new IPSFExCursorListener(textEditor);
			// The cast requires the editor's Control adapter to be a StyledText; any other control
			// type throws ClassCastException.
			StyledText styledText = (StyledText) textEditor
					.getAdapter(Control.class);
			styledText.addKeyListener(cursorListener);
			styledText.addMouseListener(cursorListener);
			this.cursorListenerMap.put(textEditor, cursorListener);
		}

		// 実行リスナ
		if (!this.executionListenerMap.containsKey(textEditor)) {
			IPSFExExecutionListener executionListener =
					new IPSFExExecutionListener();

			// The same command service is used in disable, so the listener is removed from where
			// it was added.
			ICommandService commandService = getCommandService();
			commandService.addExecutionListener(executionListener);

			this.executionListenerMap.put(textEditor, executionListener);
		}
	}

	/**
	 * アクティブなエディタに対して拡張IPSFをアクティブにします.
	 */
	public void activateIPSFExStatusField(IWorkbenchPart part) {
		if (part == null) {
			return;
		}
		if (part instanceof ITextEditor) {
			this.ipsfEx.activateInputPositionExStatusField((ITextEditor)part);
		}
	}

	/**
	 * 拡張IPSFを無効にします.
	 */
	public void disableIPSFEx() {
		for (IWorkbenchWindow window : getWorkbench().getWorkbenchWindows()) {
			window.getPartService().removePartListener(this.partListener);
			disableIPSFEx(window.getPartService().getActivePart());
		}
	}

	/**
	 * 不要となったリスナ類を解放します.
	 */
	public void disableIPSFEx(IWorkbenchPart part) {
		if (part == null) {
			return;
		}
		if (part instanceof ITextEditor) {
			disableIPSFEx((ITextEditor) part);
		}
	}

	private void disableIPSFEx(ITextEditor textEditor) {
		// カーソル移動リスナ
		if (this.cursorListenerMap.containsKey(textEditor)) {
			IPSFExCursorListener cursorListener = 
					this.cursorListenerMap.get(textEditor);
			StyledText styledText = (StyledText) textEditor
					.getAdapter(Control.class);
			styledText.removeKeyListener(cursorListener);
			styledText.removeMouseListener(cursorListener);
			// Dropping the entry lets a later enableIPSFEx attach fresh listeners to this editor.
			this.cursorListenerMap.remove(textEditor);
		}

		// 実行リスナ
		if (this.executionListenerMap.containsKey(textEditor)) {
			IPSFExExecutionListener executionListener = 
					this.executionListenerMap.get(textEditor);

			ICommandService commandService = getCommandService();
			commandService.removeExecutionListener(executionListener);
			this.executionListenerMap.remove(textEditor);
		}

		// 拡張IPSFを非表示化します.
		// Text editors share one status line, so only the active editor hides the field; closing
		// another editor must not take it from the active one.
		if (textEditor == textEditor.getSite().getPage().getActivePart()) {
			deactivateIPSFExStatusField(textEditor);
		}
	}

	/**
	 * アクティブなエディタに対する拡張IPSFを非表示化します.
	 */
	public void deactivateIPSFExStatusField(IWorkbenchPart part) {
		if (part == null) {
			return;
		}
		if (part instanceof ITextEditor) {
			this.ipsfEx.deactivateInputPositionExStatusField((ITextEditor)part);
		}
	}

	/**
	 * アクティブなエディタの内容で、拡張IPSFを更新します.
	 */
	public void displayInputPositionEx() {
		// The active part, rather than a given editor, decides which text is shown; non-editor
		// parts leave the field unchanged.
		IWorkbenchPart part =
				getWorkbench().getActiveWorkbenchWindow().getPartService()
						.getActivePart();
		if (part instanceof ITextEditor) {
			displayInputPositionEx((ITextEditor) part);
		}
	}

	/**
	 * IPSFを更新します.
	 */
	public void displayInputPositionEx(ITextEditor editor) {
		// A null editor leaves the status field untouched.
		if (editor == null) {
			return;
		}
		this.ipsfEx.displayInputPositionEx(editor);
	}

	private void init() {
		this.partListener       = new IPSFExPartListener();
		this.ipsfEx             = new InputPositionStatusFieldEx();
	}

	public ICommandService getCommandService() {
		// Resolves the command service through the workbench adapter, yielding a typed
		// ICommandService.
		return getWorkbench().getAdapter(ICommandService.class);
	}

}
