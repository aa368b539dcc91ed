/*
 * Checks the extended field's text: columns across tabs, the widget and model offsets when only
 * part of the document is shown, and that the plugin's log reaches the platform log with the
 * expected severities and plugin id.
 */
package jp.gr.java_conf.mitonan.ipsfex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.mitonan.ipsfex.logging.Log;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StatusFieldTextTest {

    @AfterEach
    void closeEditors() {
        Workbench.page().closeAllEditors(false);
    }

    /**
     * Sets the caret and calls the display method directly, so the field is refreshed without
     * going through any key or mouse listener.
     */
    private static String display(ITextEditor editor, int widgetOffset) {
        Workbench.widget(editor).setCaretOffset(widgetOffset);
        IPSFExPlugin.getDefault().displayInputPositionEx(editor);
        return Workbench.field(editor);
    }

    @Test
    void tabsAdvanceToTheWidgetsTabStopsAndLaterLinesCountOn() throws Exception {
        ITextEditor editor = Workbench.open("a\tb\tc\nxy\tz\n");
        StyledText widget = Workbench.widget(editor);
        widget.setTabs(3);

        display(editor, 4);
        assertEquals("P(1:7) O[4/4]", Workbench.position(editor));
        String field = display(editor, 9);
        Point caret = widget.getCaret().getLocation();
        assertEquals("P(2:4) O[9/9] C{" + caret.x + "," + caret.y + "}", field);
    }

    @Test
    void partlyShownDocumentGivesDifferentWidgetAndModelOffsets() throws Exception {
        ITextEditor editor = Workbench.open("one\ntwo\nthree\n");
        editor.showHighlightRangeOnly(true);
        // The shown part starts at model offset 4, so widget offset 2 is model offset 6, column 3
        // of "two".
        editor.setHighlightRange(4, 10, true);

        display(editor, 2);
        assertEquals("P(2:3) O[2/6]", Workbench.position(editor));
    }

    @Test
    void logMethodsReachThePlatformLogWithTheirSeverity() {
        List<IStatus> logged = new ArrayList<>();
        ILogListener listener = (status, plugin) -> logged.add(status);
        Platform.addLogListener(listener);
        try {
            Log log = Log.getLog();
            log.error("e1", new IllegalStateException());
            log.error("e2");
            log.warn("w1", new IllegalStateException());
            log.warn("w2");
            log.info("i");
            log.debug("d");
        } finally {
            // Removed in finally so later tests do not collect statuses.
            Platform.removeLogListener(listener);
        }
        // A debug message is expected at OK severity; index 2 is the warning that was given an
        // exception.
        int[] severities = {IStatus.ERROR, IStatus.ERROR, IStatus.WARNING, IStatus.WARNING, IStatus.INFO, IStatus.OK};
        assertEquals(severities.length, logged.size());
        for (int i = 0; i < severities.length; i++) {
            assertEquals(severities[i], logged.get(i).getSeverity());
            assertEquals(IPSFExPlugin.PLUGIN_ID, logged.get(i).getPlugin());
        }
        assertEquals(IllegalStateException.class, logged.get(2).getException().getClass());
    }
}
