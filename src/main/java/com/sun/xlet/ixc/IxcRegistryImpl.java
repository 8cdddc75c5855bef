/*
 * Keeps one registry object per xlet context and a single name table that all of them share.
 * Lookups and listings see every binding, whoever made it; unbinding or rebinding an existing name
 * succeeds only for the registry that bound it, and unbindAll drops just that registry's names.
 * Each access to the name table holds its lock, and each registry is made under the lock of the
 * registries map.
 */
package com.sun.xlet.ixc;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.xlet.ixc.StubException;
import javax.tv.xlet.XletContext;

/**
 * The registry of one xlet context over the namespace that all xlets share. Names are full names
 * (/org/app/name); each is owned by the registry that bound it.
 */
public class IxcRegistryImpl {

    /** Full name to its binding, shared by all registries; guarded by itself. */
    private static final Map bindings = new LinkedHashMap();

    /**
     * Weak keys: once a context is no longer referenced elsewhere its entry can go, but the
     * bindings its registry made stay in the shared table unless unbindAll ran.
     */
    private static final Map registries = new WeakHashMap();

    /**
     * Pairs the bound object with the registry that bound it; ownership is compared by identity.
     */
    private static final class Binding {
        final IxcRegistryImpl owner;
        final Remote object;

        Binding(IxcRegistryImpl owner, Remote object) {
            this.owner = owner;
            this.object = object;
        }
    }

    /**
     * Registries come only from getIxcRegistryImpl, one per context as the map's equals and
     * hashCode see it.
     */
    private IxcRegistryImpl() {
    }

    /** The registry of that context, made on first use. */
    public static IxcRegistryImpl getIxcRegistryImpl(XletContext ctx) {
        synchronized (registries) {
            IxcRegistryImpl registry = (IxcRegistryImpl) registries.get(ctx);
            if (registry == null) {
                registry = new IxcRegistryImpl();
                registries.put(ctx, registry);
            }
            return registry;
        }
    }

    /**
     * Returns the object even when another registry bound it; an unknown name throws
     * NotBoundException.
     */
    public Remote lookup(String name) throws NotBoundException, StubException {
        synchronized (bindings) {
            Binding b = (Binding) bindings.get(name);
            if (b == null) {
                throw new NotBoundException(name);
            }
            return b.object;
        }
    }

    public void bind(String name, Remote obj) throws AlreadyBoundException, StubException {
        // Checked before the lock, so a non-remote object fails with StubException without
        // touching the table; a name already bound by any registry, this one included, gives
        // AlreadyBoundException.
        checkRemote(obj);
        synchronized (bindings) {
            if (bindings.containsKey(name)) {
                throw new AlreadyBoundException(name);
            }
            bindings.put(name, new Binding(this, obj));
        }
    }

    public void unbind(String name) throws NotBoundException, AccessException {
        synchronized (bindings) {
            Binding b = (Binding) bindings.get(name);
            if (b == null) {
                throw new NotBoundException(name);
            }
            checkOwner(b, name);
            bindings.remove(name);
        }
    }

    public void rebind(String name, Remote obj) throws AccessException, StubException {
        // A new name is bound, a name this registry bound is replaced, and a name bound by another
        // registry throws AccessException and keeps its old binding; a replaced name keeps its
        // place in list order.
        checkRemote(obj);
        synchronized (bindings) {
            Binding b = (Binding) bindings.get(name);
            if (b != null) {
                checkOwner(b, name);
            }
            bindings.put(name, new Binding(this, obj));
        }
    }

    public String[] list() {
        synchronized (bindings) {
            // Every registry's names, in the order first bound, copied into a new array.
            return (String[]) bindings.keySet().toArray(new String[bindings.size()]);
        }
    }

    /** Drops every name this registry bound. */
    public void unbindAll() {
        synchronized (bindings) {
            // Removing through the values iterator changes the map safely while it is being
            // walked.
            for (Iterator i = bindings.values().iterator(); i.hasNext();) {
                if (((Binding) i.next()).owner == this) {
                    i.remove();
                }
            }
        }
    }

    private void checkOwner(Binding b, String name) throws AccessException {
        if (b.owner != this) {
            throw new AccessException(name + " is bound by another xlet");
        }
    }

    /** Only objects that implement an interface extending Remote can be exported. */
    private static void checkRemote(Remote obj) throws StubException {
        // Walks the class and each superclass, looking at the interfaces each declares directly: a
        // class whose superclass implements Foo, where Foo extends Remote, passes; a class that
        // implements only Remote fails.
        for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (interfaces[i] != Remote.class && Remote.class.isAssignableFrom(interfaces[i])) {
                    return;
                }
            }
        }
        throw new StubException(obj.getClass().getName() + " implements no remote interface");
    }
}
