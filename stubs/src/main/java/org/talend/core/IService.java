// Stand-in for the host's service marker interface: services are looked up by their interface.
package org.talend.core;

public interface IService {
}
