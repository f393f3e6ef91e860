// Stand-in for the host's extension reader support: the safe runnable a reader runs each contribution in, so that a
// failing contribution is reported and the others are still read.
package org.talend.commons.runtime.extension;

import org.eclipse.core.runtime.ISafeRunnable;
import org.talend.commons.exception.ExceptionHandler;

public abstract class ExtensionRegistryReader {

    public abstract static class RegistrySafeRunnable implements ISafeRunnable {

        private final Object reader;

        /** reader: the reader whose contribution runs, named when it fails. */
        public RegistrySafeRunnable(Object reader) {
            this.reader = reader;
        }

        @Override
        public void handleException(Throwable exception) {
            System.err.println("A contribution read by " + reader.getClass().getName() + " failed: " + exception); //$NON-NLS-1$ //$NON-NLS-2$
            ExceptionHandler.process(exception);
        }
    }
}
