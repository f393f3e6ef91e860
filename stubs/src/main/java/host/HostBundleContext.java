// Stand-in for an OSGi bundle context (no framework): services registered in one in-memory registry
// shared by every bundle, filters through OSGi's own FrameworkUtil.createFilter.
package host;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.BundleListener;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceObjects;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class HostBundleContext implements BundleContext {

    private static final List<Registration<?>> REGISTRY = new CopyOnWriteArrayList<>();

    private static final List<Object[]> LISTENERS = new CopyOnWriteArrayList<>();

    private static long nextServiceId = 1;

    private final HostBundle bundle;

    HostBundleContext(HostBundle bundle) {
        this.bundle = bundle;
    }

    static ServiceReference<?>[] registeredBy(Bundle b) {
        List<ServiceReference<?>> refs = new ArrayList<>();
        for (Registration<?> r : REGISTRY) {
            if (r.bundle == b) {
                refs.add(r);
            }
        }
        return refs.isEmpty() ? null : refs.toArray(new ServiceReference<?>[0]);
    }

    @Override
    public String getProperty(String key) {
        return System.getProperty(key);
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public Bundle installBundle(String location, InputStream input) throws BundleException {
        throw new BundleException("install is not supported"); //$NON-NLS-1$
    }

    @Override
    public Bundle installBundle(String location) throws BundleException {
        throw new BundleException("install is not supported"); //$NON-NLS-1$
    }

    @Override
    public Bundle getBundle(long id) {
        return Bundles.get(id);
    }

    @Override
    public Bundle[] getBundles() {
        return Bundles.all().toArray(new Bundle[0]);
    }

    @Override
    public Bundle getBundle(String location) {
        if (Constants.SYSTEM_BUNDLE_LOCATION.equals(location)) {
            return HostPlatform.systemBundle();
        }
        for (HostBundle b : Bundles.all()) {
            if (b.getLocation().equals(location)) {
                return b;
            }
        }
        return null;
    }

    @Override
    public void addServiceListener(ServiceListener listener, String filter) throws InvalidSyntaxException {
        LISTENERS.add(new Object[] { listener, filter == null ? null : createFilter(filter) });
    }

    @Override
    public void addServiceListener(ServiceListener listener) {
        LISTENERS.add(new Object[] { listener, null });
    }

    @Override
    public void removeServiceListener(ServiceListener listener) {
        LISTENERS.removeIf(l -> l[0] == listener);
    }

    private static void fire(int type, Registration<?> reg) {
        for (Object[] l : LISTENERS) {
            if (l[1] == null || ((Filter) l[1]).match(reg)) {
                ((ServiceListener) l[0]).serviceChanged(new ServiceEvent(type, reg));
            }
        }
    }

    @Override
    public void addBundleListener(BundleListener listener) {
        // bundles never change here
    }

    @Override
    public void removeBundleListener(BundleListener listener) {
        // bundles never change here
    }

    @Override
    public void addFrameworkListener(FrameworkListener listener) {
        // the framework never changes here
    }

    @Override
    public void removeFrameworkListener(FrameworkListener listener) {
        // the framework never changes here
    }

    @Override
    public ServiceRegistration<?> registerService(String[] clazzes, Object service, Dictionary<String, ?> properties) {
        Hashtable<String, Object> props = new Hashtable<>();
        if (properties != null) {
            for (Enumeration<String> keys = properties.keys(); keys.hasMoreElements();) {
                String key = keys.nextElement();
                props.put(key, properties.get(key));
            }
        }
        Registration<Object> reg;
        synchronized (REGISTRY) {
            props.put(Constants.OBJECTCLASS, clazzes.clone());
            props.put(Constants.SERVICE_ID, Long.valueOf(nextServiceId++));
            reg = new Registration<>(bundle, service, props);
            REGISTRY.add(reg);
        }
        fire(ServiceEvent.REGISTERED, reg);
        return reg;
    }

    @Override
    public ServiceRegistration<?> registerService(String clazz, Object service, Dictionary<String, ?> properties) {
        return registerService(new String[] { clazz }, service, properties);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S> ServiceRegistration<S> registerService(Class<S> clazz, S service, Dictionary<String, ?> properties) {
        return (ServiceRegistration<S>) registerService(clazz.getName(), service, properties);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S> ServiceRegistration<S> registerService(Class<S> clazz, ServiceFactory<S> factory,
            Dictionary<String, ?> properties) {
        return (ServiceRegistration<S>) registerService(clazz.getName(), factory, properties);
    }

    @Override
    public ServiceReference<?>[] getServiceReferences(String clazz, String filter) throws InvalidSyntaxException {
        Filter f = filter == null ? null : createFilter(filter);
        List<Registration<?>> refs = new ArrayList<>();
        for (Registration<?> r : REGISTRY) {
            if ((clazz == null || r.hasClass(clazz)) && (f == null || f.match(r))) {
                refs.add(r);
            }
        }
        refs.sort(null);
        return refs.isEmpty() ? null : refs.toArray(new ServiceReference<?>[0]);
    }

    @Override
    public ServiceReference<?>[] getAllServiceReferences(String clazz, String filter) throws InvalidSyntaxException {
        return getServiceReferences(clazz, filter);
    }

    @Override
    public ServiceReference<?> getServiceReference(String clazz) {
        try {
            ServiceReference<?>[] refs = getServiceReferences(clazz, null);
            return refs == null ? null : refs[0];
        } catch (InvalidSyntaxException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S> ServiceReference<S> getServiceReference(Class<S> clazz) {
        return (ServiceReference<S>) getServiceReference(clazz.getName());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S> Collection<ServiceReference<S>> getServiceReferences(Class<S> clazz, String filter)
            throws InvalidSyntaxException {
        List<ServiceReference<S>> result = new ArrayList<>();
        ServiceReference<?>[] refs = getServiceReferences(clazz.getName(), filter);
        if (refs != null) {
            for (ServiceReference<?> r : refs) {
                result.add((ServiceReference<S>) r);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S> S getService(ServiceReference<S> reference) {
        if (!(reference instanceof Registration) || !REGISTRY.contains(reference)) {
            return null;
        }
        Registration<S> reg = (Registration<S>) reference;
        if (reg.service instanceof ServiceFactory) {
            synchronized (reg) {
                if (reg.made == null) {
                    reg.made = ((ServiceFactory<S>) reg.service).getService(bundle, reg);
                }
                return reg.made;
            }
        }
        return (S) reg.service;
    }

    @Override
    public boolean ungetService(ServiceReference<?> reference) {
        return REGISTRY.contains(reference);
    }

    @Override
    public <S> ServiceObjects<S> getServiceObjects(ServiceReference<S> reference) {
        return new ServiceObjects<S>() {

            @Override
            public S getService() {
                return HostBundleContext.this.getService(reference);
            }

            @Override
            public void ungetService(S service) {
                // nothing is counted
            }

            @Override
            public ServiceReference<S> getServiceReference() {
                return reference;
            }
        };
    }

    @Override
    public File getDataFile(String filename) {
        return bundle.getDataFile(filename);
    }

    @Override
    public Filter createFilter(String filter) throws InvalidSyntaxException {
        return FrameworkUtil.createFilter(filter);
    }

    /** One registered service: its own reference and registration. */
    static final class Registration<S> implements ServiceRegistration<S>, ServiceReference<S> {

        private final HostBundle bundle;

        private final Object service;

        private Hashtable<String, Object> props;

        private S made;

        Registration(HostBundle bundle, Object service, Hashtable<String, Object> props) {
            this.bundle = bundle;
            this.service = service;
            this.props = props;
        }

        boolean hasClass(String clazz) {
            for (String c : (String[]) props.get(Constants.OBJECTCLASS)) {
                if (c.equals(clazz)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public ServiceReference<S> getReference() {
            return this;
        }

        @Override
        public void setProperties(Dictionary<String, ?> properties) {
            Hashtable<String, Object> p = new Hashtable<>();
            for (Enumeration<String> keys = properties.keys(); keys.hasMoreElements();) {
                String key = keys.nextElement();
                p.put(key, properties.get(key));
            }
            p.put(Constants.OBJECTCLASS, props.get(Constants.OBJECTCLASS));
            p.put(Constants.SERVICE_ID, props.get(Constants.SERVICE_ID));
            props = p;
            fire(ServiceEvent.MODIFIED, this);
        }

        @Override
        public void unregister() {
            if (!REGISTRY.remove(this)) {
                throw new IllegalStateException("already unregistered"); //$NON-NLS-1$
            }
            fire(ServiceEvent.UNREGISTERING, this);
        }

        @Override
        public Object getProperty(String key) {
            return props.get(key);
        }

        @Override
        public String[] getPropertyKeys() {
            return props.keySet().toArray(new String[0]);
        }

        @Override
        public Bundle getBundle() {
            return REGISTRY.contains(this) ? bundle : null;
        }

        @Override
        public Bundle[] getUsingBundles() {
            return null;
        }

        @Override
        public boolean isAssignableTo(Bundle b, String className) {
            return true;
        }

        /** Higher ranking first, then the older registration first. */
        @Override
        public int compareTo(Object reference) {
            Registration<?> other = (Registration<?>) reference;
            int byRank = Integer.compare(rank(other), rank(this));
            return byRank != 0 ? byRank
                    : Long.compare((Long) props.get(Constants.SERVICE_ID), (Long) other.props.get(Constants.SERVICE_ID));
        }

        private static int rank(Registration<?> r) {
            Object rank = r.props.get(Constants.SERVICE_RANKING);
            return rank instanceof Integer ? (Integer) rank : 0;
        }

        @Override
        public Dictionary<String, Object> getProperties() {
            return new Hashtable<>(props);
        }

        @Override
        public <A> A adapt(Class<A> type) {
            return null;
        }
    }
}
