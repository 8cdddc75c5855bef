package testsupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Folders and jars of test classes, and jars signed with the JDK's keytool and jarsigner. */
public final class Jars {

    private Jars() {
    }

    static String resource(Class<?> c) {
        return c.getName().replace('.', '/') + ".class";
    }

    /** Copies the classes (and their nested classes) into the folder, where no launcher loader sees them. */
    public static File folder(File dir, Class<?>... classes) throws IOException {
        for (Class<?> c : classes) {
            File from = new File(c.getProtectionDomain().getCodeSource().getLocation().getPath(), resource(c));
            for (File f : from.getParentFile().listFiles()) {
                String simple = c.getSimpleName();
                if (f.getName().equals(simple + ".class") || f.getName().startsWith(simple + "$")) {
                    File to = new File(dir, resource(c)).getParentFile();
                    to.mkdirs();
                    Files.copy(f.toPath(), new File(to, f.getName()).toPath());
                }
            }
        }
        return dir;
    }

    /** A jar with a manifest and the classes. */
    public static File jar(File jar, Class<?>... classes) throws IOException {
        File dir = Files.createTempDirectory("jar").toFile();
        folder(dir, classes);
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            add(out, dir, "");
        }
        return jar;
    }

    private static void add(JarOutputStream out, File dir, String prefix) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                add(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new JarEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }

    /** Signs the jar in place with a new RSA key of alias "signer"; returns the keystore. */
    public static File sign(File jar) throws Exception {
        File keystore = new File(jar.getParentFile(), jar.getName() + ".p12");
        String bin = System.getProperty("java.home") + "/bin/";
        run(bin + "keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "secret123",
            "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test Signer, O=Test",
            "-validity", "30");
        run(bin + "jarsigner", "-keystore", keystore.getPath(), "-storepass", "secret123", jar.getPath(), "signer");
        return keystore;
    }

    /** Runs java @jvm.args with the main class and arguments; gives the exit code and the output. */
    public static String[] runJava(String mainClass, String... args) throws Exception {
        return runJava(new String[0], mainClass, args);
    }

    /** The same with JVM options before the main class. */
    public static String[] runJava(String[] options, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "@jvm.args"));
        cmd.addAll(List.of(options));
        cmd.add(mainClass);
        cmd.addAll(List.of(args));
        // a program that has not ended after a minute is stopped
        File log = File.createTempFile("run", ".log");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        String code = p.waitFor(60, TimeUnit.SECONDS) ? String.valueOf(p.exitValue()) : "still running after 60 s";
        p.destroyForcibly();
        return new String[] {code, Files.readString(log.toPath())};
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", cmd) + ": " + out);
        }
    }
}
