/*
 * Starts three IxcXlets once for the whole class, two from a folder and one from a signed jar, and
 * checks the registry through calls made in them and through IxcRegistry, IxcRegistryImpl and
 * IxcRegistryExtension directly. Names exported through the xlets are looked up as /org/app/name
 * with the app id in hex, which path builds. The three managers and the registry are shared by
 * every test, so each test unbinds what it bound; the final empty list relies on that.
 */
package com.sun.dvb.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.apps.ApplicationsManager;
import com.sun.dvb.io.ixc.IxcRegistryExtension;
import com.sun.xlet.ixc.IxcRegistryImpl;

import java.io.File;
import java.nio.file.Files;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.util.Arrays;
import java.util.List;

import javax.microedition.xlet.ixc.StubException;
import javax.tv.xlet.XletContext;

import org.dvb.io.ixc.IxcRegistry;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Jars;
import testsupport.Xlets;
import xlets.IxcXlet;

/** Inter-xlet communication between running xlets, signed and unsigned. */
public class IxcTest {

    /**
     * Kept running across tests; only the cleanup test makes and destroys a manager of its own.
     */
    static XletManager a;
    static XletManager b;
    static XletManager signed;

    /**
     * Waiting for ACTIVE makes sure calls into the xlet find it started.
     */
    static XletManager started(File path) throws Exception {
        XletManager m = Xlets.create(path, IxcXlet.class);
        m.startXlet();
        Xlets.awaitState(m, ApplicationsManager.ACTIVE);
        return m;
    }

    @BeforeClass
    public static void xlets() throws Exception {
        Xlets.setUp();
        a = started(Xlets.folder(IxcXlet.class));
        b = started(Xlets.folder(IxcXlet.class));
        File jar = Jars.jar(Files.createTempDirectory("signed").resolve("ixc.jar").toFile(), IxcXlet.class);
        Jars.sign(jar);
        signed = started(jar);
    }

    static String path(XletManager m, String name) {
        // E.g. app id 0x4001 and svc give /1/4001/svc; the org part is fixed at 1.
        return "/1/" + Integer.toHexString(m.getAppID().getAID()) + "/" + name;
    }

    static Remote impl(XletManager m, String name) throws Exception {
        // Loading Impl through the xlet's own class loader makes an object of that xlet's class,
        // as the xlet itself would.
        return (Remote) m.getActualClass().getClassLoader().loadClass("xlets.IxcXlet$Impl")
            .getConstructor(String.class).newInstance(name);
    }

    @Test
    public void oneXletBindsAnotherLooksUp() throws Throwable {
        Remote svc = impl(a, "a");
        Xlets.call(a, "bind", "svc", svc);
        // The lookup returns the same instance that was bound.
        assertSame(svc, Xlets.call(b, "lookup", path(a, "svc")));
        assertTrue(Arrays.asList((String[]) Xlets.call(b, "list")).contains(path(a, "svc")));
        try {
            // A second bind of a live name fails; rebind below replaces it instead.
            Xlets.call(a, "bind", "svc", impl(a, "again"));
            fail();
        } catch (AlreadyBoundException e) {
            // bound already
        }

        Remote newer = impl(a, "newer");
        Xlets.call(a, "rebind", "svc", newer);
        assertSame(newer, Xlets.call(b, "lookup", path(a, "svc")));

        // After unbind both a lookup and a second unbind throw NotBoundException.
        Xlets.call(a, "unbind", "svc");
        try {
            Xlets.call(b, "lookup", path(a, "svc"));
            fail();
        } catch (NotBoundException e) {
            // gone
        }
        try {
            Xlets.call(a, "unbind", "svc");
            fail();
        } catch (NotBoundException e) {
            // not bound any more
        }
        // svc has no path at all, /1/svc lacks the app part and /x/1/svc has an org that is not
        // hex.
        for (String bad : new String[] {"svc", "/1/svc", "/x/1/svc"}) {
            try {
                Xlets.call(b, "lookup", bad);
                fail(bad);
            } catch (IllegalArgumentException e) {
                // not /org/app/name in hex
            }
        }
        try {
            IxcRegistry.lookup(null, "/1/1/svc");
            fail();
        } catch (NullPointerException e) {
            // a context is required
        }
    }

    @Test
    public void onlyRemoteInterfacesAndOwnNames() throws Throwable {
        // Plain has no remote interface, so both bind and rebind refuse it and no name is left
        // behind.
        Remote plain = (Remote) a.getActualClass().getClassLoader().loadClass("xlets.IxcXlet$Plain")
            .getConstructor().newInstance();
        for (String op : new String[] {"bind", "rebind"}) {
            try {
                Xlets.call(a, op, "plain", plain);
                fail(op);
            } catch (IllegalArgumentException e) {
                // refused, and the caller is told
            }
        }
        assertFalse(Arrays.asList((String[]) Xlets.call(b, "list")).contains(path(a, "plain")));

        XletContext ctxA = (XletContext) Xlets.field(a, "context");
        XletContext ctxB = (XletContext) Xlets.field(b, "context");
        // another context with the same ids may not replace or drop a's name
        XletContext twin = new XletContext() {
            public void notifyDestroyed() { }
            public void notifyPaused() { }
            public Object getXletProperty(String key) {
                return ctxA.getXletProperty(key);
            }
            public void resumeRequest() { }
        };
        Xlets.call(a, "bind", "shared", impl(a, "s"));
        try {
            IxcRegistry.rebind(twin, "shared", impl(a, "t"));
            fail();
        } catch (SecurityException e) {
            // a's name
        }
        try {
            IxcRegistry.unbind(twin, "shared");
            fail();
        } catch (SecurityException e) {
            // a's name
        }
        Xlets.call(a, "unbind", "shared");
        // At the IxcRegistryImpl level, another xlet's name gives AccessException and an object
        // with no remote interface gives StubException.
        IxcRegistryImpl.getIxcRegistryImpl(ctxA).bind("/own/name", impl(a, "x"));
        try {
            IxcRegistryImpl.getIxcRegistryImpl(ctxB).unbind("/own/name");
            fail();
        } catch (AccessException e) {
            // another xlet's name
        }
        try {
            IxcRegistryImpl.getIxcRegistryImpl(ctxB).rebind("/own/name", impl(b, "y"));
            fail();
        } catch (AccessException e) {
            // another xlet's name
        }
        try {
            IxcRegistryImpl.getIxcRegistryImpl(ctxA).bind("/plain", plain);
            fail();
        } catch (StubException e) {
            // no remote interface
        }
        // Drops the name so later tests see a registry without it.
        IxcRegistryImpl.getIxcRegistryImpl(ctxA).unbind("/own/name");
    }

    @Test
    public void unsignedXletsCannotReachSignedOnes() throws Throwable {
        Remote fromSigned = impl(signed, "signed");
        // An unsigned caller may not see a signed xlet's name, and the refusal comes as
        // NotBoundException with this message; a signed caller sees both unsigned names and its
        // own.
        Xlets.call(signed, "bind", "secure", fromSigned);
        try {
            Xlets.call(b, "lookup", path(signed, "secure"));
            fail();
        } catch (NotBoundException e) {
            assertEquals("Bound application is signed but caller application is unsigned", e.getMessage());
        }
        Remote fromUnsigned = impl(b, "open");
        Xlets.call(b, "bind", "open", fromUnsigned);
        assertSame(fromUnsigned, Xlets.call(signed, "lookup", path(b, "open")));
        assertSame(fromSigned, Xlets.call(signed, "lookup", path(signed, "secure")));
        Xlets.call(b, "unbind", "open");
        Xlets.call(signed, "unbind", "secure");
    }

    @Test
    public void namesGoWhenTheirXletIsCleanedUp() throws Throwable {
        // Destroying c and waiting for cleanup removes its names but leaves b's.
        XletManager c = started(Xlets.folder(IxcXlet.class));
        Xlets.call(c, "bind", "one", impl(c, "1"));
        Xlets.call(c, "bind", "two", impl(c, "2"));
        Xlets.call(b, "bind", "kept", impl(b, "k"));
        c.destroyXlet(true);
        c.waitUntilCleanedUp();
        List<String> names = Arrays.asList((String[]) Xlets.call(b, "list"));
        assertFalse(names.contains(path(c, "one")));
        assertTrue(names.contains(path(b, "kept")));

        // unbindAll clears b's names; the list is then empty only if a and signed have nothing
        // bound, which holds when the other tests have cleaned up.
        IxcRegistryExtension.unbindAll((XletContext) Xlets.field(b, "context"));
        assertArrayEquals(new String[0], (String[]) Xlets.call(b, "list"));
        try {
            IxcRegistryExtension.unbindAll(null);
            fail();
        } catch (NullPointerException e) {
            // a context is required
        }
    }
}
