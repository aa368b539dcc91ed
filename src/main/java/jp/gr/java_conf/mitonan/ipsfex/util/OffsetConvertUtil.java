/*
 * Converts offsets between an editor's text widget and its document model by calling non-public
 * methods of AbstractTextEditor through reflection. The Method handles are looked up once when the
 * class loads and kept in static fields. A conversion first fetches the editor's source viewer
 * through one handle, then passes that viewer with the offset to another. Editors of other types,
 * and failed invocations, get the offset back unchanged.
 */
package jp.gr.java_conf.mitonan.ipsfex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.gr.java_conf.mitonan.ipsfex.logging.Log;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Offset conversion between widget and model of a text editor.
 */
 public class OffsetConvertUtil {

    /** Method widgetOffset2ModelOffset. */
    private static Method methodWidgetOffset2ModelOffset;
    /** Method modelOffset2WidgetOffset. */
    private static Method methodModelOffset2WidgetOffset;
    /** Method getSourceViewer. */
    private static Method methodGetSourceViewer;

    /** Log delegator. */
    private static final Log LOG = Log.getLog();

    static {
        // Runs after LOG is assigned, because static initializers execute in textual order and the
        // two lookups that report failures log through LOG.
        createMethodOfWidgetOffset2ModelOffset();
        createMethodOfModelOffset2WidgetOffset();
        createMethodOfGetSourceViewer();
    }

    /** Private */
    private OffsetConvertUtil() {

        /* none */
    }

    /**
     * @param editor - ITextEditor.
     * @param widgetOffset - widget offset value.
     * @return model offset value.
     */
    public static int widgetOffset2modelOffset(ITextEditor editor, int widgetOffset) {
        // Starts as the input so every fallback path returns it as is; for example, widget offset
        // 42 on an editor that is not an AbstractTextEditor returns 42.
        int modelOffset = widgetOffset;

        if (!(editor instanceof AbstractTextEditor)) {
            return modelOffset;
        }

        /* Calls the non-public editor method through reflection. */
        try {
            ISourceViewer viewer = getSourceViewer(editor);
            // The int offset is autoboxed for invoke, and the Integer result is unboxed on
            // assignment.
            modelOffset = (Integer)methodWidgetOffset2ModelOffset.invoke(editor, viewer, widgetOffset);
        } catch (IllegalAccessException | InvocationTargetException ignore) {

            /* none. */
        }
        return modelOffset;
    }

    /**
     * Create method of widgetOffset2ModelOffset().
     */
    private static void createMethodOfWidgetOffset2ModelOffset() {
        try {
            // getDeclaredMethod finds non-public methods declared on AbstractTextEditor itself,
            // and setAccessible lets invoke call them from outside that class.
            methodWidgetOffset2ModelOffset =
                AbstractTextEditor.class.getDeclaredMethod("widgetOffset2ModelOffset", ISourceViewer.class, Integer.TYPE);
            methodWidgetOffset2ModelOffset.setAccessible(true);
        } catch (SecurityException e) {
            LOG.error("Create Method Error. widgetOffset2ModelOffset()", e);
        } catch (NoSuchMethodException e) {
            LOG.error("Create Method Error. widgetOffset2ModelOffset()", e);
        }
    }

    /**
     * Create method of modelOffset2WidgetOffset().
     */
    private static void createMethodOfModelOffset2WidgetOffset() {
        try {
            methodModelOffset2WidgetOffset =
                AbstractTextEditor.class.getDeclaredMethod("modelOffset2WidgetOffset", ISourceViewer.class, Integer.TYPE);
            methodModelOffset2WidgetOffset.setAccessible(true);
        } catch (SecurityException e) {
            LOG.error("Create Method Error. modelOffset2WidgetOffset()", e);
        } catch (NoSuchMethodException e) {
            LOG.error("Create Method Error. modelOffset2WidgetOffset()", e);
        }
    }

    /**
     * @return ISourceViewer
     */
    private static ISourceViewer getSourceViewer(ITextEditor editor) {
        // Stays null when the editor is not an AbstractTextEditor or the reflective call fails.
        ISourceViewer viewer = null;

        try {
            if (editor instanceof AbstractTextEditor) {
                viewer = (ISourceViewer)methodGetSourceViewer.invoke(editor);
            }
        } catch (IllegalAccessException | InvocationTargetException ignore) {

            /* none */
        }
        return viewer;
    }

    /**
     * Create method getSourceViewer().
     */
    private static void createMethodOfGetSourceViewer() {
        try {
            // Unlike the two other lookups, a failure here is not logged and leaves the field
            // null.
            methodGetSourceViewer = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
            methodGetSourceViewer.setAccessible(true);
        } catch (SecurityException | NoSuchMethodException ignore) {

            /* none */
        }
    }

}
