// Stand-in for the framework's declarative services runtime: for each part (org.talend.* bundle) whose manifest
// names component descriptions (Service-Component: OSGI-INF/x.xml, ...), registers each component's implementation class in
// that bundle's context under the interfaces it provides; the instance is made on first use (a delayed component).
package host;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Components {

    private static boolean registered;

    private Components() {
    }

    /** Registers the components of every bundle, once. */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        for (HostBundle bundle : Bundles.all()) {
            String header = bundle.getHeader("Service-Component"); //$NON-NLS-1$
            if (header == null || !bundle.getSymbolicName().startsWith("org.talend.")) { //$NON-NLS-1$
                continue;
            }
            for (String path : header.split(",")) { //$NON-NLS-1$
                URL url = bundle.getEntry(path.trim());
                if (url == null) {
                    System.err.println("No component description " + path + " in " + bundle.getSymbolicName()); //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                try (InputStream in = url.openStream()) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setNamespaceAware(true);
                    register(bundle, dbf.newDocumentBuilder().parse(in));
                } catch (Exception e) {
                    System.err.println("Cannot read the component " + path + " of " + bundle.getSymbolicName() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
        }
    }

    private static void register(HostBundle bundle, Document doc) {
        Element component = doc.getDocumentElement();
        String implementation = ((Element) component.getElementsByTagNameNS("*", "implementation").item(0)) //$NON-NLS-1$ //$NON-NLS-2$
                .getAttribute("class"); //$NON-NLS-1$
        List<String> interfaces = new ArrayList<>();
        NodeList provides = component.getElementsByTagNameNS("*", "provide"); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < provides.getLength(); i++) {
            interfaces.add(((Element) provides.item(i)).getAttribute("interface")); //$NON-NLS-1$
        }
        if (interfaces.isEmpty()) {
            return;
        }
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("component.name", component.getAttribute("name").isEmpty() ? implementation : component.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        bundle.getBundleContext().registerService(interfaces.toArray(new String[0]), new ServiceFactory<Object>() {

            @Override
            public Object getService(Bundle user, ServiceRegistration<Object> registration) {
                try {
                    return Class.forName(implementation).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot make the component " + implementation, e); //$NON-NLS-1$
                }
            }

            @Override
            public void ungetService(Bundle user, ServiceRegistration<Object> registration, Object service) {
                // the instance lives as long as the program
            }
        }, props);
    }
}
