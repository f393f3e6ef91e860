// Stand-in support for the host's EMF models: an EObject that keeps the value of each feature of its EClass
// in a slot, so a model is an EPackage built in code plus thin interfaces and impls whose getters and setters
// go through eGet/eSet with the feature ids of the package (XMI save/load, EcoreUtil and notifications work).
package host.model;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EObjectWithInverseResolvingEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public abstract class HostEObjectImpl extends MinimalEObjectImpl.Container {

    private Object[] slots;

    protected HostEObjectImpl() {
        super();
    }

    private Object[] slots() {
        if (slots == null) {
            slots = new Object[eClass().getFeatureCount()];
        }
        return slots;
    }

    private EStructuralFeature feature(int featureID) {
        EStructuralFeature f = eClass().getEStructuralFeature(featureID);
        if (f == null) {
            throw new IllegalArgumentException("The feature ID" + featureID + " is not a valid feature ID"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return f;
    }

    private EList<?> list(int featureID, EStructuralFeature f) {
        Object[] s = slots();
        if (s[featureID] == null) {
            if (f instanceof EReference && ((EReference) f).getEReferenceType() == EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY) {
                s[featureID] = new EcoreEMap<String, String>(EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY,
                        EStringToStringMapEntryImpl.class, this, featureID);
            } else if (f instanceof EAttribute) {
                s[featureID] = new EDataTypeEList<Object>(Object.class, this, featureID);
            } else if (((EReference) f).isContainment()) {
                s[featureID] = new EObjectContainmentEList<EObject>(EObject.class, this, featureID);
            } else if (((EReference) f).getEOpposite() != null) {
                s[featureID] = new EObjectWithInverseResolvingEList<EObject>(EObject.class, this, featureID,
                        ((EReference) f).getEOpposite().getFeatureID());
            } else {
                s[featureID] = new EObjectResolvingEList<EObject>(EObject.class, this, featureID);
            }
        }
        return (EList<?>) s[featureID];
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        EStructuralFeature f = feature(featureID);
        if (f.isMany()) {
            EList<?> l = list(featureID, f);
            if (!coreType && l instanceof EcoreEMap) {
                return ((EcoreEMap<?, ?>) l).map();
            }
            return l;
        }
        Object value = slots()[featureID];
        if (value == null && f instanceof EAttribute) {
            return f.getDefaultValue();
        }
        if (resolve && value instanceof InternalEObject && ((InternalEObject) value).eIsProxy()) {
            EObject resolved = eResolveProxy((InternalEObject) value);
            if (resolved != value) {
                slots()[featureID] = resolved;
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, featureID, value, resolved));
                }
            }
            return resolved;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        EStructuralFeature f = feature(featureID);
        if (f.isMany()) {
            EList<Object> l = (EList<Object>) list(featureID, f);
            l.clear();
            if (newValue != null) {
                l.addAll((Collection<Object>) newValue);
            }
            return;
        }
        Object old = slots()[featureID];
        if (f instanceof EReference && old != newValue) {
            EReference ref = (EReference) f;
            NotificationChain msgs = null;
            if (ref.isContainment()) {
                if (old != null) {
                    msgs = ((InternalEObject) old).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - featureID, null, msgs);
                }
                if (newValue != null) {
                    msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - featureID, null, msgs);
                }
            } else if (ref.getEOpposite() != null) {
                if (old != null) {
                    msgs = ((InternalEObject) old).eInverseRemove(this, oppositeID(old, ref), null, msgs);
                }
                if (newValue != null) {
                    msgs = ((InternalEObject) newValue).eInverseAdd(this, oppositeID(newValue, ref), null, msgs);
                }
            }
            msgs = basicSet(featureID, newValue, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
            return;
        }
        basicSet(featureID, newValue, null);
    }

    private static int oppositeID(Object other, EReference ref) {
        return ((EObject) other).eClass().getFeatureID(ref.getEOpposite());
    }

    private NotificationChain basicSet(int featureID, Object newValue, NotificationChain msgs) {
        Object old = slots()[featureID];
        slots()[featureID] = newValue;
        if (eNotificationRequired()) {
            ENotificationImpl n = new ENotificationImpl(this, Notification.SET, featureID, old, newValue);
            if (msgs == null) {
                eNotify(n);
            } else {
                msgs.add(n);
            }
        }
        return msgs;
    }

    @SuppressWarnings("unchecked")
    @Override
    public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        EStructuralFeature f = feature(featureID);
        if (f.isMany()) {
            return ((InternalEList<Object>) list(featureID, f)).basicAdd(otherEnd, msgs);
        }
        Object old = slots()[featureID];
        if (old != null && old != otherEnd && f instanceof EReference && ((EReference) f).getEOpposite() != null) {
            msgs = ((InternalEObject) old).eInverseRemove(this, oppositeID(old, (EReference) f), null, msgs);
        }
        return basicSet(featureID, otherEnd, msgs);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        EStructuralFeature f = feature(featureID);
        if (f.isMany()) {
            return ((InternalEList<?>) list(featureID, f)).basicRemove(otherEnd, msgs);
        }
        return slots()[featureID] == otherEnd ? basicSet(featureID, null, msgs) : msgs;
    }

    @Override
    public boolean eIsSet(int featureID) {
        EStructuralFeature f = feature(featureID);
        Object value = slots()[featureID];
        if (f.isMany()) {
            return value != null && !((EList<?>) value).isEmpty();
        }
        if (f instanceof EAttribute) {
            return value != null && !value.equals(f.getDefaultValue());
        }
        return value != null;
    }

    /** The value of the feature of that name (lists and maps as EList/EMap), whatever its id in the class. */
    protected Object getByName(String featureName) {
        return eGet(eClass().getFeatureID(eClass().getEStructuralFeature(featureName)), true, true);
    }

    protected void setByName(String featureName, Object value) {
        eSet(eClass().getFeatureID(eClass().getEStructuralFeature(featureName)), value);
    }

    @Override
    public void eUnset(int featureID) {
        EStructuralFeature f = feature(featureID);
        if (f.isMany()) {
            list(featureID, f).clear();
        } else {
            eSet(featureID, null);
        }
    }
}
