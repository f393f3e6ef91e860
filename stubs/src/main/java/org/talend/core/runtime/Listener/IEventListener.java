// Stand-in for the host's event listener: told when a long UI operation starts and stops.
package org.talend.core.runtime.Listener;

public interface IEventListener {

    void eventStart(Object source);

    void eventStop(Object source);
}
