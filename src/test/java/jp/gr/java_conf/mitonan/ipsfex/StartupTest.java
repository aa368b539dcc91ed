/*
 * Checks that opening a text editor installs the extended field, with caret coordinates, in place
 * of the standard input position item, and that activating it again adds no second copy.
 */
package jp.gr.java_conf.mitonan.ipsfex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.action.SubContributionManager;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.junit.jupiter.api.Test;

class StartupTest {

    @Test
    void openedTextEditorShowsTheExtendedFieldInPlaceOfTheStandardOne() throws Exception {
        ITextEditor editor = Workbench.open("first line\nsecond\n");

        assertTrue(String.valueOf(Workbench.field(editor)).matches("P\\(1:1\\) O\\[0/0\\] C\\{\\d+,\\d+\\}"),
                "field: " + Workbench.field(editor));
        assertNull(Workbench.item(editor, ITextEditorActionConstants.STATUS_CATEGORY_INPUT_POSITION));

        // Activating again reuses the field the status line already holds.
        IPSFExPlugin.getDefault().activateIPSFExStatusField(editor);
        // The site's status line manager wraps a parent that holds the real items, so a duplicate
        // field would show up in the parent's list.
        SubContributionManager statusLine = (SubContributionManager) editor.getEditorSite().getActionBars()
                .getStatusLineManager();
        assertEquals(1, Arrays.stream(statusLine.getParent().getItems())
                .filter(item -> InputPositionStatusFieldEx.CATEGORY_NM.equals(item.getId())).count());
        // Closed here because this class has no after-each cleanup.
        editor.close(false);
    }
}
