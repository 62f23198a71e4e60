// Build step run by exec-maven-plugin (generate-sources): unpacks the AAR dependencies that Maven
// lists in target/aar/{compile,test}.txt (classes into target/classes or target/test-classes,
// resources beside them) and runs Debian's aapt once over the app's and the libraries' resources,
// making R for com.boldmeindia and each library package, and the resource apk Robolectric reads.
// androidx.lifecycle / androidx.arch.core classes are renamed back to android.arch.* on the way,
// since the support library 28 refers to them under those names. Further arguments name packages
// whose R the code uses although no library holds resources under them (R there has the app's ids).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class PrepareAndroid {
    /**
     * Maps class names in internal slash form: a name under either androidx prefix keeps its tail
     * under the android/arch prefix and any other name passes unchanged, e.g.
     * androidx/lifecycle/LiveData becomes android/arch/lifecycle/LiveData.
     */
    static final Remapper ARCH = new Remapper() {
        @Override public String map(String name) {
            // Both prefixes are 19 characters long, so substring(19) keeps exactly the part after
            // the trailing slash.
            if (name.startsWith("androidx/lifecycle/")) return "android/arch/lifecycle/" + name.substring(19);
            if (name.startsWith("androidx/arch/core/")) return "android/arch/core/" + name.substring(19);
            return name;
        }
    };

    /**
     * Needs the target directory and the framework resource path as the first two arguments; with
     * fewer, it fails with an ArrayIndexOutOfBoundsException before anything is written.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String frameworkRes = args[1];
        Path aarDir = target.resolve("aar");
        List<String> compile = readClasspath(aarDir.resolve("compile.txt"));
        List<String> test = new ArrayList<>(readClasspath(aarDir.resolve("test.txt")));
        // Drops entries that are also on the compile list, so a library on both lists is unpacked
        // once, into target/classes.
        test.removeAll(compile);
        List<String> resDirs = new ArrayList<>();
        // The TreeSet keeps package names sorted and unique, so the --extra-packages value is the
        // same on every run whatever order the libraries come in.
        Set<String> packages = new TreeSet<>();
        unpack(compile, target.resolve("classes"), aarDir, resDirs, packages);
        unpack(test, target.resolve("test-classes"), aarDir, resDirs, packages);
        for (int i = 2; i < args.length; i++) packages.add(args[i]);
        // The app's own package is taken out so it is not passed again as an extra package, even
        // when a library or an argument named it.
        packages.remove("com.boldmeindia");

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites earlier output, -m writes the sources into package directories under gen,
        // and --auto-add-overlay lets later -S directories add resources the first one lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes,
                "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        // aapt gives the leftmost -S directory precedence, so src/main/res overrides a library
        // resource of the same name.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(Paths.get("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // inheritIO sends aapt's messages to the build log; a nonzero exit stops the build, and
        // the message carries the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
    }

    /**
     * Returns an empty list when the file is absent; otherwise it splits the trimmed text on the
     * platform path separator and skips empty pieces, so "a.aar::b.jar" gives two entries and an
     * empty file gives none.
     */
    static List<String> readClasspath(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static void unpack(List<String> entries, Path classes, Path aarDir, List<String> resDirs, Set<String> packages)
            throws IOException {
        Files.createDirectories(classes);
        for (String entry : entries) {
            // Decided from the artifact's path, where the local repository lays out the group as
            // directories.
            boolean remap = entry.contains("/androidx/lifecycle/") || entry.contains("/androidx/arch/core/");
            if (entry.endsWith(".jar")) {
                // A plain jar is extracted only when its classes need renaming; all other jars are
                // skipped here.
                if (remap) extractClasses(new FileInputStream(entry), classes, true);
                continue;
            }
            if (!entry.endsWith(".aar")) continue;
            // Each library gets its own directory under target/aar, named after its file, e.g.
            // core-1.0.aar goes to target/aar/core-1.0.
            String name = Paths.get(entry).getFileName().toString().replace(".aar", "");
            Path out = aarDir.resolve(name);
            try (ZipFile zip = new ZipFile(entry)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Jars under libs/ are extracted like classes.jar; entries other than these,
                    // res, the manifest and R.txt are ignored.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        extractClasses(zip.getInputStream(e), classes, remap);
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path f = out.resolve(n);
                        Files.createDirectories(f.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
            // Only an archive that held res entries adds a -S directory.
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res").toString());
            Path rtxt = out.resolve("R.txt");
            // A package is listed only when the library has a non-empty R.txt and a manifest; the
            // first package attribute found in the manifest text is taken.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0 && Files.exists(out.resolve("AndroidManifest.xml"))) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
    }

    /**
     * Closing the ZipInputStream also closes the stream passed in, including the FileInputStream
     * opened for a plain jar.
     */
    static void extractClasses(InputStream jarStream, Path classes, boolean remap) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(jarStream)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // META-INF entries are left out, so no jar's manifest or signature files are
                // written among the classes.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                String n = e.getName();
                byte[] bytes = zin.readAllBytes();
                if (remap && n.endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    // Flags 0 copy max stack, locals and frames as read; renaming types changes no
                    // instruction, so they stay valid.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, ARCH), 0);
                    bytes = writer.toByteArray();
                    // The path is renamed too, so androidx/arch/core/Foo.class is written as
                    // android/arch/core/Foo.class and matches its new class name.
                    n = ARCH.map(n.substring(0, n.length() - 6)) + ".class";
                }
                Path f = classes.resolve(n);
                Files.createDirectories(f.getParent());
                // Files.write replaces an existing file, so when two jars hold the same entry, the
                // one extracted last is kept.
                Files.write(f, bytes);
            }
        }
    }
}
