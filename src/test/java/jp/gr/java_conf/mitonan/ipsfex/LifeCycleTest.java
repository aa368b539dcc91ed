/*
 * Checks the plugin's handling of editors over their life: the field follows whichever editor is
 * activated, closing an editor drops it from the plugin's listener maps, and disabling brings the
 * standard input position item back until the plugin is enabled and activated again.
 */
package jp.gr.java_conf.mitonan.ipsfex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LifeCycleTest {

    @AfterEach
    void closeEditors() {
        Workbench.page().closeAllEditors(false);
    }

    /**
     * Reads one of the plugin's private maps by reflection, so these tests depend on those field
     * names.
     */
    private static Map<?, ?> listeners(String name) throws Exception {
        Field map = IPSFExPlugin.class.getDeclaredField(name);
        map.setAccessible(true);
        return (Map<?, ?>) map.get(IPSFExPlugin.getDefault());
    }

    @Test
    void fieldGoesWithTheActiveEditorAndAClosedEditorKeepsNoListener() throws Exception {
        ITextEditor first = Workbench.open("first\nfile\n");
        Workbench.widget(first).setCaretOffset(6);
        ITextEditor second = Workbench.open("second\n");
        assertEquals("P(1:1) O[0/0]", Workbench.position(second));

        Workbench.page().activate(first);
        assertEquals("P(2:1) O[6/6]", Workbench.position(first));
        Workbench.page().activate(second);
        Workbench.page().closeEditor(second, false);

        // The down key that follows shows the remaining editor's listener still works, moving from
        // 6 to 11, past "file\n".
        assertFalse(listeners("cursorListenerMap").containsKey(second));
        assertFalse(listeners("executionListenerMap").containsKey(second));
        Workbench.key(first, SWT.ARROW_DOWN);
        assertEquals("P(3:1) O[11/11]", Workbench.position(first));
    }

    @Test
    void disableRemovesTheFieldAndEnableBringsItBack() throws Exception {
        ITextEditor editor = Workbench.open("abc\ndef\n");
        IPSFExPlugin plugin = IPSFExPlugin.getDefault();

        plugin.disableIPSFEx();
        Workbench.key(editor, SWT.ARROW_DOWN);
        assertNull(Workbench.field(editor));
        assertNotNull(Workbench.item(editor, ITextEditorActionConstants.STATUS_CATEGORY_INPUT_POSITION));

        // The caret moved to offset 4 while the plugin was disabled, so the re-activated field
        // reports that position at once.
        plugin.enableIPSFEx();
        plugin.activateIPSFExStatusField(editor);
        assertEquals("P(2:1) O[4/4]", Workbench.position(editor));
    }
}
