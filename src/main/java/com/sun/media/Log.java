package com.sun.media;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * Logger of the media plug-ins. Each logger belongs to the class that created it and prints the
 * messages whose level is at or below its threshold, read from the system property
 * "log.&lt;class name&gt;" or else "log.level" (default -1: nothing). It also keeps the static
 * entry points that JMF's own classes call.
 */
public class Log {

    /** Whether JMF's diagnostic messages are printed, from the property "jmf.log". */
    public static boolean isEnabled = Boolean.getBoolean("jmf.log");

    private static final PrintStream out = System.err;

    /** The indent of JMF's diagnostic messages. */
    private static int indent;

    /** The threshold of this logger. */
    public int level;

    private final String name;

    private Log(String name) {
        this.name = name;
        Integer global = Integer.getInteger("log.level", -1);
        level = Integer.getInteger("log." + name, global).intValue();
    }

    /** Creates the logger of the calling class. */
    public static Log create() {
        return new Log(new Throwable().getStackTrace()[1].getClassName());
    }

    /** Logs the calling method at this level. */
    public void log(int level) {
        if (level <= this.level) {
            out.println(caller() + "()");
        }
    }

    /** Logs a message at this level; {0}, {1}... stand for the arguments, as String.valueOf gives them. */
    public void log(int level, String msg, Object... args) {
        if (level <= this.level) {
            Object[] text = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                text[i] = String.valueOf(args[i]);
            }
            out.println(caller() + ": " + (args.length == 0 ? msg : MessageFormat.format(msg, text)));
        }
    }

    private String caller() {
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return name + "." + e.getMethodName();
    }

    public static synchronized void comment(Object msg) {
        write("## " + msg);
    }

    public static synchronized void warning(Object msg) {
        write("Warning: " + msg);
    }

    public static synchronized void profile(Object msg) {
        write(msg);
    }

    public static synchronized void error(Object msg) {
        out.println("Error: " + msg);
    }

    /** Prints a diagnostic message at the current indent. */
    public static synchronized void write(Object msg) {
        if (isEnabled) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < indent; i++) {
                line.append("    ");
            }
            out.println(line.append(msg));
        }
    }

    public static synchronized void setIndent(int indent) {
        Log.indent = indent;
    }

    public static synchronized void incrIndent() {
        indent++;
    }

    public static synchronized void decrIndent() {
        indent--;
    }

    public static int getIndent() {
        return indent;
    }

    public static synchronized void dumpStack(Throwable t) {
        t.printStackTrace(out);
    }
}
