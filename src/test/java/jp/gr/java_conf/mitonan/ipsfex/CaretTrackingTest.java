/*
 * Checks that the extended field follows the caret after a key release, a mouse click, and a
 * command that moves the caret with no key or mouse event of its own.
 */
package jp.gr.java_conf.mitonan.ipsfex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CaretTrackingTest {

    @AfterEach
    void closeEditors() {
        Workbench.page().closeAllEditors(false);
    }

    @Test
    void fieldFollowsCaretMovedByKeyAndMouse() throws Exception {
        ITextEditor editor = Workbench.open("abc\ndef\nghi\n");

        Workbench.key(editor, SWT.ARROW_DOWN);
        assertEquals("P(2:1) O[4/4]", Workbench.position(editor));
        Workbench.click(editor, 9);
        assertEquals("P(3:2) O[9/9]", Workbench.position(editor));
    }

    @Test
    void fieldIsRefreshedAfterACommandMovesTheCaret() throws Exception {
        ITextEditor editor = Workbench.open("alphabet soup\nal");
        // Offset 16 is the end of "al"; completing it to "alphabet" adds 6 characters, giving
        // offset 22, column 9 of the line starting at 14.
        Workbench.widget(editor).setCaretOffset(16);

        PlatformUI.getWorkbench().getService(IHandlerService.class)
                .executeCommand("org.eclipse.ui.edit.text.hippieCompletion", null);
        assertEquals("P(2:9) O[22/22]", Workbench.position(editor));
    }
}
