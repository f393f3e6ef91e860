// The site of a view opened in the start's window (no Eclipse workbench): answers the view's id, shell, part,
// selection provider and action bars (real JFace managers); there is no workbench page or window.
package host;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;

/**
 * Both proxies answer each call from values captured when create runs, and the selection provider
 * a view sets is kept in a one-slot array that later getSelectionProvider calls read.
 */
public final class HostViewSite {

    private HostViewSite() {
    }

    public static IViewSite create(IConfigurationElement element, IViewPart part, Shell shell) {
        MenuManager menu = new MenuManager();
        ToolBarManager toolBar = new ToolBarManager();
        StatusLineManager statusLine = new StatusLineManager();
        IActionBars bars = (IActionBars) Proxy.newProxyInstance(HostViewSite.class.getClassLoader(),
                new Class<?>[] { IActionBars.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getMenuManager": //$NON-NLS-1$
                        return menu;
                    case "getToolBarManager": //$NON-NLS-1$
                        return toolBar;
                    case "getStatusLineManager": //$NON-NLS-1$
                        return statusLine;
                    default:
                        return null;
                    }
                });
        ISelectionProvider[] selectionProvider = new ISelectionProvider[1];
        return (IViewSite) Proxy.newProxyInstance(HostViewSite.class.getClassLoader(), new Class<?>[] { IViewSite.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getId": //$NON-NLS-1$
                        return element == null ? null : element.getAttribute("id"); //$NON-NLS-1$
                    case "getPluginId": //$NON-NLS-1$
                        return element == null ? null : element.getContributor().getName();
                    case "getRegisteredName": //$NON-NLS-1$
                        return element == null ? null : element.getAttribute("name"); //$NON-NLS-1$
                    case "getSecondaryId": //$NON-NLS-1$
                        return null;
                    case "getShell": //$NON-NLS-1$
                        return shell;
                    case "getPart": //$NON-NLS-1$
                        return part;
                    case "getActionBars": //$NON-NLS-1$
                        return bars;
                    case "getSelectionProvider": //$NON-NLS-1$
                        return selectionProvider[0];
                    case "setSelectionProvider": //$NON-NLS-1$
                        selectionProvider[0] = (ISelectionProvider) args[0];
                        return null;
                    case "hasService": //$NON-NLS-1$
                        return false;
                    case "hashCode": //$NON-NLS-1$
                        return System.identityHashCode(proxy);
                    case "equals": //$NON-NLS-1$
                        return proxy == args[0];
                    case "toString": //$NON-NLS-1$
                        return "site of " + (element == null ? part : element.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
                    // Any other call, getPage, getWorkbenchWindow and getService among them, gives
                    // null here, while a workbench view site gives its page, window and services.
                    default:
                        return null;
                    }
                });
    }
}
