// Stand-in for the host's recycle bin model (EMF package "recyclebin"): the recycle bin of a project, saved in its
// recycle_bin.index, with the date of its last update.
package org.talend.model.recyclebin.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.model.recyclebin.RecycleBin;
import org.talend.model.recyclebin.TalendItem;

import host.model.HostEPackageImpl;

public class RecycleBinPackageImpl extends HostEPackageImpl {

    public static final String eNS_URI = "http://www.talend.org/recyclebin"; //$NON-NLS-1$

    private static RecycleBinPackageImpl instance;

    private EClass recycleBinClass;

    private EClass talendItemClass;

    private RecycleBinPackageImpl() {
        super(eNS_URI, new EFactoryImpl() {

            @Override
            public EObject create(EClass eClass) {
                // Any EClass not named TalendItem gives a new RecycleBinImpl in this stub, unlike
                // a generated EMF factory, which throws IllegalArgumentException for a class that
                // is not in its package.
                return "TalendItem".equals(eClass.getName()) ? new TalendItemImpl() : new RecycleBinImpl(); //$NON-NLS-1$
            }
        });
    }

    public static synchronized RecycleBinPackageImpl init() {
        if (instance == null) {
            instance = new RecycleBinPackageImpl();
            instance.initialize("recyclebin", "recyclebin", eNS_URI, () -> { //$NON-NLS-1$ //$NON-NLS-2$
                instance.recycleBinClass = instance.createClass("RecycleBin", RecycleBin.class, false); //$NON-NLS-1$
                instance.addAttribute(instance.recycleBinClass, "lastUpdate", EcorePackage.Literals.EDATE, false, null); //$NON-NLS-1$
                instance.talendItemClass = instance.createClass("TalendItem", TalendItem.class, false); //$NON-NLS-1$
                instance.addAttribute(instance.talendItemClass, "id", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
                instance.addAttribute(instance.talendItemClass, "type", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
                instance.addAttribute(instance.talendItemClass, "path", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
                instance.addReference(instance.recycleBinClass, "deletedItems", instance.talendItemClass, true, true); //$NON-NLS-1$
            });
        }
        return instance;
    }

    public EClass getRecycleBin() {
        return recycleBinClass;
    }

    public EClass getTalendItem() {
        return talendItemClass;
    }

    public TalendItem createTalendItem() {
        return (TalendItem) getEFactoryInstance().create(talendItemClass);
    }

    public RecycleBin createRecycleBin() {
        return (RecycleBin) getEFactoryInstance().create(recycleBinClass);
    }
}
