/*
 * Runs the XletManager program in a separate JVM through Jars.runJava and checks its exit status
 * and what it prints. The tests read r[0] as the exit status and r[1] as the program's output, and
 * they pass r[1] as the assertion message so that a failure shows what the program printed.
 * ProgramXlet prints a line for each step it goes through, and the tests look for those lines in
 * the output.
 */
package com.sun.dvb.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import testsupport.Jars;
import testsupport.Xlets;
import xlets.ProgramXlet;

/** The program, run as its user runs it: java @jvm.args com.sun.dvb.application.XletManager ... */
public class XletManagerProgramTest {

    /**
     * Fixes the main class and passes args unchanged, so args[0] is the xlet class name, args[1]
     * the class path it is loaded from, and any further arguments reach the xlet's init.
     */
    static String[] run(String... args) throws Exception {
        return Jars.runJava("com.sun.dvb.application.XletManager", args);
    }

    @Test
    public void runsAnXletInTheFrameUntilItIsDestroyed() throws Exception {
        File dir = Xlets.folder(ProgramXlet.class);
        String[] r = run(ProgramXlet.class.getName(), dir.getPath(), "one", "two");
        assertEquals(r[1], "0", r[0]);
        assertTrue(r[1], r[1].contains("init one,two\n"));
        // shown in the display's frame
        assertTrue(r[1], r[1].contains("start java.awt.Frame frame0\n"));
        // The xlet asks for an app whose class does not exist; the failure is printed and the run
        // still ends with status 0.
        assertTrue(r[1], r[1].contains("createApp failed: Cannot find class xlets.Missing\n"));
        assertTrue(r[1], r[1].contains("apps 1 null\n"));

        // The class path starts with a folder that does not exist, so the xlet can only be found
        // in the jar after the path separator. With no further arguments the xlet's init prints an
        // empty argument list.
        File jar = Jars.jar(Files.createTempFile("program", ".jar").toFile(), ProgramXlet.class);
        r = run(ProgramXlet.class.getName(), "/nowhere" + File.pathSeparator + jar.getPath());
        assertEquals(r[1], "0", r[0]);
        assertTrue(r[1], r[1].contains("init \n"));
    }

    /** Under the security manager the program installs, with the remote-control layout. */
    @Test
    public void aRemoteControlXletHandsAKeyOnToTheMainApp() throws Exception {
        File dir = Xlets.folder(ProgramXlet.class);
        // A remote-control width of 300 puts the display into the remote-control layout, and the
        // arguments after the class name and folder go to ProgramXlet, which acts on with-remote.
        String[] r = Jars.runJava(new String[] {"-Dcom.sun.dvb.application.display.remoteControlWidth=300"},
                                  "com.sun.dvb.application.XletManager", ProgramXlet.class.getName(), dir.getPath(),
                                  "with-remote", dir.getPath());
        assertEquals(r[1], "0", r[0]);
        // the installed security manager was made with the first xlet's AppContext
        assertTrue(r[1], r[1].contains("event queue refused\n"));
        assertTrue(r[1], r[1].contains("init gives-focus\n"));
        assertTrue(r[1], r[1].contains("key Enter\n"));

        // a remote that hands a key on without holding the focus leaves the program able to end
        r = Jars.runJava(new String[] {"-Dcom.sun.dvb.application.display.remoteControlWidth=300"},
                         "com.sun.dvb.application.XletManager", ProgramXlet.class.getName(), dir.getPath(),
                         "with-remote", dir.getPath(), "without-focus");
        assertEquals(r[1], "0", r[0]);
        assertTrue(r[1], r[1].contains("init gives-focus,without-focus\n"));
    }

    @Test
    public void refusesWhatItCannotRun() throws Exception {
        // No arguments gives status 2 with the usage text, and a class that cannot be loaded gives
        // status 1; both differ from the 0 of a completed run.
        String[] r = run();
        assertEquals("2", r[0]);
        assertTrue(r[1], r[1].startsWith("usage: XletManager"));
        r = run("xlets.Missing", Xlets.folder(ProgramXlet.class).getPath());
        assertEquals("1", r[0]);
        assertTrue(r[1], r[1].contains("Cannot find class xlets.Missing"));
    }
}
