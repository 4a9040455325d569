/*
 * Prepares generated inputs for the app's build. main reads two path lists of AAR archives and
 * unpacks each one, collecting its resource folder and symbol file. It then runs aapt once over
 * the app's and the libraries' resources, and rebuilds an R class for each library package from
 * aapt's merged symbol table. A stamp file holding the inputs' state skips all work when it
 * matches. The stamp is written only after every step succeeds, so a failed run is repeated next
 * time; run throws on any nonzero exit.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by Maven (exec-maven-plugin) in generate-sources: unpacks the AAR libraries
 * (their classes into target/classes, test-only ones into target/test-classes), compiles the app's
 * and the libraries' resources with Debian's aapt into R classes and target/app-res.apk, and builds
 * the JNI stand-in of stubs/maksekure with gcc into target/native.
 * Arguments: the project's folder, framework-res.apk.
 */
public class AndroidBuild {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> allAars = readList(target.resolve("aars-all.txt"));
        Path stamp = target.resolve("android-build.stamp");
        // The state joins both lists with the newest modification time under the inputs; touching
        // any resource raises that number and forces a rebuild.
        String state = allAars + "|" + mainAars + "|" + newest(base.resolve("src/main/res"), base.resolve("src/main/assets"),
                base.resolve("src/main/AndroidManifest.xml"), base.resolve("stubs/maksekure"));
        if (Files.exists(stamp) && Files.readString(stamp).equals(state)) {
            return;
        }
        List<String> resDirs = new ArrayList<>(List.of(base.resolve("src/main/res").toString()));
        Map<String, List<Path>> libraryRTxts = new TreeMap<>();
        for (String aar : allAars) {
            Path dir = target.resolve("aars").resolve(Paths.get(aar).getFileName().toString());
            unzip(Paths.get(aar), dir);
            // AARs listed only in aars-all.txt are unpacked into test-classes, so their classes
            // stay off the main classpath.
            Path classesDir = target.resolve(mainAars.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    // Jars bundled under libs/ are unpacked next to classes.jar into the same
                    // folder.
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    unzip(jar, classesDir);
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                // The rewritten copy goes to res-aapt1 so the unpacked res/ stays untouched, and
                // that copy is what aapt reads.
                Path fixed = dir.resolve("res-aapt1");
                copyRes(dir.resolve("res"), fixed);
                resDirs.add(fixed.toString());
            }
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // The TreeMap groups R.txt files by manifest package, so several AARs sharing a
            // package produce one R class, in sorted package order.
            if (pkg.find() && Files.exists(dir.resolve("R.txt"))) {
                libraryRTxts.computeIfAbsent(pkg.group(1), k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Files.createDirectories(target.resolve("android"));
        // With -m, aapt places R.java under -J in package folders; --auto-add-overlay lets the
        // extra -S folders add resources, and --output-text-symbols writes R.txt into
        // target/android.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-J", rDir.toString(), "--output-text-symbols", target.resolve("android").toString(),
                "-F", target.resolve("app-res.apk").toString(), "-A", base.resolve("src/main/assets").toString()));
        // The app's res folder is always first, followed by the libraries' folders in aars-all.txt
        // order.
        for (String res : resDirs) {
            aapt.add("-S");
            aapt.add(res);
        }
        run(aapt);
        Map<String, String> merged = new LinkedHashMap<>();
        for (String line : Files.readAllLines(target.resolve("android/R.txt"))) {
            // A line such as "int string title 0x7f0b0001" gives the key "string title"; the split
            // limit of 4 keeps array values with spaces intact.
            String[] parts = line.split(" ", 4);
            merged.put(parts[1] + " " + parts[2], line);
        }
        // aapt already wrote R for the manifest's package, so writing it again here would
        // overwrite that file.
        String appPackage = "zenririo.player.video";
        for (Map.Entry<String, List<Path>> library : libraryRTxts.entrySet()) {
            if (!library.getKey().equals(appPackage)) {
                writeR(rDir, library.getKey(), library.getValue(), merged);
            }
        }
        Path nativeDir = target.resolve("native");
        Files.createDirectories(nativeDir);
        String javaHome = System.getProperty("java.home");
        // jni.h is looked up under java.home/include, so this needs a runtime that ships those
        // headers.
        run(List.of("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include", "-I" + javaHome + "/include/linux",
                base.resolve("stubs/maksekure/MakSekure.c").toString(), "-o", nativeDir.resolve("libMakSekure.so").toString()));
        Files.writeString(stamp, state);
    }

    private static List<String> readList(Path file) throws IOException {
        // A missing or blank list file yields an empty, modifiable list.
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(java.io.File.pathSeparator)));
    }

    /**
     * Every file and directory under each root counts, and Files.walk throws if a root does not
     * exist.
     */
    private static long newest(Path... roots) throws IOException {
        long newest = 0;
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
                }
            }
        }
        return newest;
    }

    private static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Normalizing first means an entry like "../x" resolves outside into and is
                // skipped; META-INF entries are skipped too, so jar manifests and signatures are
                // never copied.
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // REPLACE_EXISTING lets reruns and later jars overwrite files already unpacked
                    // under the same name.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Copies an AAR's res/ with the three rewrites aapt 1 needs. */
    private static void copyRes(Path res, Path fixed) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path out = fixed.resolve(res.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(out);
                } else if (p.toString().endsWith(".xml")) {
                    String xml = Files.readString(p);
                    // In values folders, <id name=...> becomes <item type="id" name=...>, and any
                    // <attr> tag naming an android: attribute loses its format; for example, <attr
                    // name="android:textColor" format="color"/> becomes <attr
                    // name="android:textColor"/>.
                    if (p.getParent().getFileName().toString().startsWith("values")) {
                        xml = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(
                                xml.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>"))
                                .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
                    } else {
                        // Outside values folders, each "@id/ reference becomes "@+id/, so the id
                        // is declared where it is used.
                        xml = xml.replace("\"@id/", "\"@+id/");
                    }
                    Files.writeString(out, xml);
                } else {
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** One R class for a library package: the symbols of its R.txt, with the merged table's values. */
    private static void writeR(Path rDir, String pkg, List<Path> rTxts, Map<String, String> merged) throws IOException {
        // Nested TreeMaps sort inner classes by type and fields by name; a symbol listed twice
        // keeps one field.
        Map<String, Map<String, String>> types = new TreeMap<>();
        for (Path rTxt : rTxts) {
            for (String line : Files.readAllLines(rTxt)) {
                String[] parts = line.split(" ", 4);
                // Lines with fewer than three parts, and symbols absent from the merged table, are
                // dropped.
                String value = parts.length < 3 ? null : merged.get(parts[1] + " " + parts[2]);
                if (value == null) {
                    continue;
                }
                String[] m = value.split(" ", 4);
                // The merged line supplies the final Java type and value; for example, "int[]
                // styleable Foo { 0x1, 0x2 }" becomes "public static final int[] Foo = { 0x1, 0x2
                // };".
                types.computeIfAbsent(m[1], k -> new TreeMap<>())
                        .put(m[2], "    public static final " + m[0] + ' ' + m[2] + " = " + m[3] + ";\n");
            }
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> java.append("  public static final class ").append(type).append(" {\n")
                .append(String.join("", fields.values())).append("  }\n"));
        java.append("}\n");
        // The package name maps to folders, so a.b gives rDir/a/b/R.java.
        Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.toString());
    }

    private static void run(List<String> command) throws IOException, InterruptedException {
        // inheritIO sends the tool's output to this process's console, and waitFor blocks until
        // the tool exits.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }
}
