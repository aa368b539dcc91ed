package jp.gr.java_conf.mitonan.ipsfex.listener;

import jp.gr.java_conf.mitonan.ipsfex.IPSFExPlugin;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * IPSFExCursorListener.
 */
public class IPSFExCursorListener implements KeyListener, MouseListener {

    /** The editor whose field this listener refreshes. */
    private final ITextEditor textEditor;

    /**
     * @param textEditor - text editor.
     */
    public IPSFExCursorListener(ITextEditor textEditor) {
        this.textEditor = textEditor;
    }

    /**
     * @param e - event.
     */
    @Override
    public void keyPressed(KeyEvent e) {

        /* none. */
    }

    /**
     * @param e - event.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        IPSFExPlugin.getDefault().displayInputPositionEx(this.textEditor);
    }

    /**
     * @param e - event.
     */
    @Override
    public void mouseDoubleClick(MouseEvent e) {

        /* none. */
    }

    /**
     * @param e - event.
     */
    @Override
    public void mouseDown(MouseEvent e) {

        /* none. */
    }

    /**
     * @param e - event.
     */
    @Override
    public void mouseUp(MouseEvent e) {
        IPSFExPlugin.getDefault().displayInputPositionEx(this.textEditor);
    }

}
