package misc.bluray.jvmbi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the resources that applications hold, each with its disposer and the thread group of the
 * application that registered it, so that they are disposed when that application is cleaned up.
 * Resources are held weakly.
 */
public class ResourceRegistry {

    private static final ResourceRegistry instance = new ResourceRegistry();

    /** Resource to its list of registrations. */
    private final Map resources = new WeakHashMap();

    private static final class Registration {
        final Disposer disposer;
        final ThreadGroup group;

        Registration(Disposer disposer, ThreadGroup group) {
            this.disposer = disposer;
            this.group = group;
        }
    }

    public static ResourceRegistry getInstance() {
        return instance;
    }

    /** Registers the resource for the application of the calling thread. */
    public synchronized void register(Object resource, Disposer disposer) {
        List list = (List) resources.get(resource);
        if (list == null) {
            list = new ArrayList(1);
            resources.put(resource, list);
        }
        list.add(new Registration(disposer, Thread.currentThread().getThreadGroup()));
    }

    public synchronized void unregister(Object resource, Disposer disposer) {
        List list = (List) resources.get(resource);
        if (list != null) {
            for (Iterator i = list.iterator(); i.hasNext();) {
                if (((Registration) i.next()).disposer == disposer) {
                    i.remove();
                }
            }
            if (list.isEmpty()) {
                resources.remove(resource);
            }
        }
    }

    /** Disposes, and forgets, every resource registered from that thread group or below it. */
    public void dispose(ThreadGroup appGroup) {
        List due = new ArrayList();
        synchronized (this) {
            for (Iterator i = resources.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                for (Iterator j = ((List) e.getValue()).iterator(); j.hasNext();) {
                    Registration r = (Registration) j.next();
                    if (appGroup.parentOf(r.group)) {
                        due.add(e.getKey());
                        due.add(r.disposer);
                        j.remove();
                    }
                }
                if (((List) e.getValue()).isEmpty()) {
                    i.remove();
                }
            }
        }
        for (Iterator i = due.iterator(); i.hasNext();) {
            Object resource = i.next();
            ((Disposer) i.next()).dispose(resource);
        }
    }
}
