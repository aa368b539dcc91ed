package jp.gr.java_conf.mitonan.ipsfex;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Test helpers that drive the real workbench.
 */
final class Workbench {

    private Workbench() {
    }

    static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Opens a new text file holding the text, as File > Open File does. */
    static ITextEditor open(String text) throws Exception {
        Path file = Files.createTempFile("ipsfex", ".txt");
        Files.writeString(file, text);
        ITextEditor editor = (ITextEditor) IDE.openEditorOnFileStore(page(),
                EFS.getLocalFileSystem().getStore(file.toUri()));
        // The field comes once early start-up has run: wait ten seconds at most, the tests assert it.
        long end = System.currentTimeMillis() + 10000;
        while (field(editor) == null && System.currentTimeMillis() < end) {
            if (!Display.getCurrent().readAndDispatch()) {
                Display.getCurrent().sleep();
            }
        }
        return editor;
    }

    /** Presses and releases a key on the editor's widget. */
    static void key(ITextEditor editor, int keyCode) {
        Event event = new Event();
        event.keyCode = keyCode;
        widget(editor).notifyListeners(SWT.KeyDown, event);
        widget(editor).notifyListeners(SWT.KeyUp, event);
    }

    /** Clicks the editor's widget at the given widget offset. */
    static void click(ITextEditor editor, int offset) {
        Point point = widget(editor).getLocationAtOffset(offset);
        Event event = new Event();
        event.button = 1;
        event.count = 1;
        event.x = point.x + 1;
        event.y = point.y + 1;
        widget(editor).notifyListeners(SWT.MouseDown, event);
        widget(editor).notifyListeners(SWT.MouseUp, event);
    }

    static StyledText widget(ITextEditor editor) {
        return (StyledText) editor.getAdapter(Control.class);
    }

    static IContributionItem item(ITextEditor editor, String id) {
        return editor.getEditorSite().getActionBars().getStatusLineManager().find(id);
    }

    /** The text the extended field shows in the status line, or null without the field. */
    static String field(ITextEditor editor) {
        IContributionItem item = item(editor, InputPositionStatusFieldEx.CATEGORY_NM);
        if (item == null) {
            return null;
        }
        try {
            Field label = item.getClass().getDeclaredField("fLabel");
            label.setAccessible(true);
            CLabel cLabel = (CLabel) label.get(item);
            return cLabel == null || cLabel.isDisposed() ? null : cLabel.getText();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The field's text without the caret coordinates. */
    static String position(ITextEditor editor) {
        String field = String.valueOf(field(editor));
        return field.contains(" C{") ? field.substring(0, field.indexOf(" C{")) : field;
    }
}
