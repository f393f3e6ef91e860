// Stand-in for the host's proxy selector: the stand-in has no proxy settings of its own, the JVM's stay in force.
package org.talend.commons.utils.network;

public class TalendProxySelector {

    public static void checkProxy() {
    }
}
