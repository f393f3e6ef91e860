/*
 * Four integer rank constants, each set to 20000, so anything ranked by them ties with the others
 * unless another rank differs.
 */
package org.talend.repository.gitmerge.ui.compare.emf;

public class EmfCompareConsts {

	
	public static final int RANK_ATTRIBUTE_MERGER_ROOT = 20000;	
    public static final int RANK_REFERENCE_MERGER_ROOT = 20000;
    public static final int RANK_ATTR_CHANGE_ACCESSOR_FACTORY_ROOT = 20000;
    public static final int RANK_MATCH_ENGINE_FACTORY_ROOT = 20000;
}
