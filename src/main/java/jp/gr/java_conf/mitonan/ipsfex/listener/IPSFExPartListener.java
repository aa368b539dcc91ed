/*
 * Forwards workbench part lifecycle events to the plugin singleton. Opening a part enables the
 * feature for it, and closing disables it. Activation and deactivation switch the part's status
 * field, and bringing a part to top does nothing.
 */
package jp.gr.java_conf.mitonan.ipsfex.listener;

import jp.gr.java_conf.mitonan.ipsfex.IPSFExPlugin;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * IPSFExPartListener.
 */
public class IPSFExPartListener implements IPartListener {

    /**
     * @param part - part.
     */
    @Override
    public void partActivated(IWorkbenchPart part) {
        // A null part is dropped so the plugin never receives one; the opened and closed callbacks
        // apply the same guard.
        if (part == null) {
            return;
        }
        IPSFExPlugin.getDefault().activateIPSFExStatusField(part);
    }

    /**
     * @param part - part.
     */
    @Override
    public void partBroughtToTop(IWorkbenchPart part) {

        /* none. */
    }

    /**
     * @param part - part.
     */
    @Override
    public void partClosed(IWorkbenchPart part) {
        if (part == null) {
            return;
        }
        IPSFExPlugin.getDefault().disableIPSFEx(part);
    }

    /**
     * @param part - part.
     */
    @Override
    public void partDeactivated(IWorkbenchPart part) {
        IPSFExPlugin.getDefault().deactivateIPSFExStatusField(part);
    }

    /**
     * @param part - part.
     */
    @Override
    public void partOpened(IWorkbenchPart part) {
        if (part == null) {
            return;
        }
        IPSFExPlugin.getDefault().enableIPSFEx(part);
    }

}
