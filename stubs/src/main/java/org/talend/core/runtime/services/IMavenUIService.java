// Stand-in for the host's Maven settings service: an interface only, none is registered by the stand-in.
package org.talend.core.runtime.services;

import java.util.Dictionary;

import org.talend.core.IService;

public interface IMavenUIService extends IService {

    Dictionary<String, String> getTalendMavenSetting();
}
