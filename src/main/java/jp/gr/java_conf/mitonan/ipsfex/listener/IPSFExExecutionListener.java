package jp.gr.java_conf.mitonan.ipsfex.listener;

import jp.gr.java_conf.mitonan.ipsfex.IPSFExPlugin;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;

/**
 * IPSFExExecutionListener.
 */
public class IPSFExExecutionListener implements IExecutionListener {

    /**
     * @param commandId - command id.
     * @param exception - exception.
     */
    @Override
    public void notHandled(String commandId, NotHandledException exception) {

        /* none. */
    }

    /**
     * @param commandId - command id.
     * @param exception - exception.
     */
    @Override
    public void postExecuteFailure(String commandId, ExecutionException exception) {

        /* none. */
    }

    /**
     * @param commandId - command id.
     * @param returnValue - return value.
     */
    @Override
    public void postExecuteSuccess(String commandId, Object returnValue) {
        IPSFExPlugin.getDefault().displayInputPositionEx();
    }

    /**
     * @param commandId - command id.
     * @param event - event.
     */
    @Override
    public void preExecute(String commandId, ExecutionEvent event) {

        /* none. */
    }

}
