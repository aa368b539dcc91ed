package jp.gr.java_conf.mitonan.ipsfex;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        editor.close(false);
    }
}
