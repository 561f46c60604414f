/*
 * Prepares library archives and resources for a build that compiles Java without Gradle. main
 * first compares a fingerprint of its inputs with a stamp file and returns early when nothing
 * changed and the main outputs exist. Otherwise it unpacks each AAR's jars into class directories
 * and its resources into per-library folders, and has StableIds derive a stable-ids file from the
 * checked-in R sources. It then runs aapt2 compile and link, and LibraryR turns the linked symbol
 * table into one R class per library package. The stamp is written last, so a run that exits or
 * throws earlier does not write it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * java build/Aapt2Prep.java BASEDIR BUILDDIR FRAMEWORK_APK APP_R_JAVA EXTRA_PACKAGES
 *  - explodes classes.jar / libs/*.jar of BUILDDIR/aar/main/*.aar into BUILDDIR/classes (test-only AARs of
 *    BUILDDIR/aar/all into BUILDDIR/test-classes); extracts res/, R.txt, AndroidManifest.xml per AAR
 *  - writes BUILDDIR/aar/stable-ids.txt from the checked-in R.java (APP_R_JAVA, relative to src/main/java, plus
 *    androidx/recyclerview/R$*.java if present): type/name = id; styleable X_attr index constants -> attr ids
 *  - aapt2 compile per library res (4 threads) and app res; aapt2 link (binary apk) -> BUILDDIR/resources.ap_,
 *    R.java for the manifest package + EXTRA_PACKAGES (colon list) via --java, R.txt
 *  - R.java for every library package from its R.txt with the linked ids (the checked-in
 *    androidx/recyclerview/R$*.java pin their ids and stay out of javac)
 */
public class Aapt2Prep {
    /**
     * Only the first package="..." attribute in the manifest text is used; matchPackage applies it
     * as a plain regex, without parsing the XML.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path build = Paths.get(args[1]).toAbsolutePath();
        Path fw = Paths.get(args[2]);
        String appRJava = args[3];
        String extraPackages = args.length > 4 ? args[4] : "";
        Path mainDir = build.resolve("aar/main"), allDir = build.resolve("aar/all"), exploded = build.resolve("aar/exploded");
        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        long t0 = System.nanoTime();
        Path stamp = build.resolve("aar/.stamp");
        // The joined arguments are part of the fingerprint, so changing any argument alone forces
        // a full rerun.
        String inputs = fingerprint(base, build, mainDir, allDir, fw, String.join(" ", args));
        // A matching stamp is not enough: resources.ap_ and classes/androidx must also exist, so
        // deleting either output forces a rebuild.
        if (Files.isRegularFile(stamp) && Files.readString(stamp).equals(inputs)
                && Files.isRegularFile(build.resolve("resources.ap_")) && Files.isDirectory(classes.resolve("androidx"))) {
            System.out.println("[Aapt2Prep] up to date");
            return;
        }
        // explode only adds or overwrites files, so without this wipe classes from an AAR that was
        // removed would stay in the class directories.
        deleteTree(exploded);
        deleteTree(classes);
        deleteTree(testClasses);
        List<Path> mainAars = list(mainDir);
        // AARs in aar/all that share a file name with one in aar/main are skipped below, so their
        // classes do not also go to test-classes.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        List<Path> libDirs = new ArrayList<>();
        for (Path aar : mainAars) {
            // strip drops the ".aar" suffix, which list guarantees, e.g. core-1.0.aar becomes
            // aar/exploded/core-1.0.
            Path dir = exploded.resolve(strip(aar.getFileName().toString()));
            explode(aar, dir, classes);
            libDirs.add(dir);
        }
        // A null resource directory makes explode extract only the jars of these test-only AARs.
        for (Path aar : list(allDir)) if (!mainNames.contains(aar.getFileName().toString())) explode(aar, null, testClasses);
        System.out.printf("[Aapt2Prep] %d main AARs exploded (%d ms)%n", mainAars.size(), ms(t0));
        Path stableIds = build.resolve("aar/stable-ids.txt");
        String appPkg = matchPackage(base.resolve("src/main/AndroidManifest.xml"));
        // This must run before aapt2, because link reads this file through --stable-ids.
        int n = StableIds.write(base.resolve("src/main/java"), appRJava, appPkg, stableIds);
        System.out.printf("[Aapt2Prep] %d stable ids -> %s%n", n, stableIds);
        aapt2(base, build, libDirs, fw, stableIds, extraPackages);
        Files.writeString(stamp, inputs);
        System.out.printf("[Aapt2Prep] total %d ms%n", ms(t0));
    }

    /**
     * Elapsed nanoseconds since t, truncated to milliseconds, e.g. 2_700_000 ns gives 2.
     */
    static long ms(long t) { return (System.nanoTime() - t) / 1_000_000; }

    /**
     * Builds one line per input: path, size and, for files outside the build directory, the
     * modification time. The AARs live under the build directory, so they are compared by path and
     * size only. Missing res or assets directories are skipped, but src/main/java must exist
     * because Files.walk is called on it.
     */
    static String fingerprint(Path base, Path build, Path mainDir, Path allDir, Path fw, String args) throws IOException {
        StringBuilder sb = new StringBuilder(args).append('\n');
        List<Path> files = new ArrayList<>(list(mainDir));
        files.addAll(list(allDir));
        files.add(fw);
        files.add(base.resolve("src/main/AndroidManifest.xml"));
        files.add(base.resolve("build/Aapt2Prep.java"));
        for (String d : List.of("src/main/res", "src/main/assets")) {
            if (!Files.isDirectory(base.resolve(d))) continue;
            // Sorting keeps the line order fixed between runs, so equal inputs give an equal
            // string.
            try (Stream<Path> s = Files.walk(base.resolve(d))) { s.filter(Files::isRegularFile).sorted().forEach(files::add); }
        }
        try (Stream<Path> s = Files.walk(base.resolve("src/main/java"))) {
            // Matches R.java and R$type.java files such as R$attr.java, but not names like
            // Rx.java.
            s.filter(p -> p.getFileName().toString().matches("R(\\$\\w+)?\\.java")).sorted().forEach(files::add);
        }
        for (Path f : files) {
            sb.append(f).append(' ').append(Files.size(f)).append(' ');
            if (!f.startsWith(build)) sb.append(Files.getLastModifiedTime(f).toMillis());
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the .aar files directly inside dir in sorted order; a missing directory gives an
     * empty list instead of an error.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static String strip(String f) { return f.substring(0, f.length() - 4); }

    static void explode(Path aar, Path resOut, Path classesOut) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory() || n.contains("..")) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested jar is read as a stream from inside the AAR, without being
                    // written to disk first.
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            String cn = c.getName();
                            // Every jar has its own manifest and signature files, and in the
                            // merged tree they would overwrite one another, so they are dropped.
                            if (c.isDirectory() || cn.contains("..") || cn.equals("META-INF/MANIFEST.MF")
                                    || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                            copy(in, classesOut.resolve(cn));
                        }
                    }
                } else if (resOut != null && (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) {
                    // Keeps the entry's path relative to the AAR, so res/values/values.xml lands
                    // at resOut/res/values/values.xml.
                    try (InputStream in = zip.getInputStream(e)) { copy(in, resOut.resolve(n)); }
                }
            }
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Merges stderr into stdout and reads all output before waitFor, so the child cannot block on
     * a full pipe; out may be null to discard the text.
     */
    static int run(List<String> cmd, StringBuilder out) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String o = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        if (out != null) out.append(o);
        return rc;
    }

    static void aapt2(Path base, Path build, List<Path> libDirs, Path fw, Path stableIds, String extraPackages) throws Exception {
        Path compiled = build.resolve("aar/compiled");
        // Wiped so a library that is gone leaves no compiled zip behind for link to pick up.
        deleteTree(compiled);
        Files.createDirectories(compiled);
        long t0 = System.nanoTime();
        // Between one and four threads, e.g. 8 processors give 4, 2 give 2.
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors())));
        List<Path> zips = new ArrayList<>();
        List<Future<String>> jobs = new ArrayList<>();
        for (Path dir : libDirs) {
            // A library without a res directory gets no zip and is not passed to link.
            if (!Files.isDirectory(dir.resolve("res"))) continue;
            Path zip = compiled.resolve(dir.getFileName() + ".zip");
            zips.add(zip);
            // Each job returns an empty string on success or the exit code and output on failure,
            // so one failure does not hide the others.
            jobs.add(pool.submit(() -> {
                StringBuilder o = new StringBuilder();
                int rc = run(List.of("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", zip.toString()), o);
                return rc == 0 ? "" : "aapt2 compile " + dir.getFileName() + " exit " + rc + "\n" + o;
            }));
        }
        // The path is set even when the app has no res; link adds it only if the file was created.
        Path appZip = compiled.resolve("_app.zip");
        if (Files.isDirectory(base.resolve("src/main/res"))) {
            jobs.add(pool.submit(() -> {
                StringBuilder o = new StringBuilder();
                int rc = run(List.of("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString()), o);
                return rc == 0 ? "" : "aapt2 compile app exit " + rc + "\n" + o;
            }));
        }
        StringBuilder errors = new StringBuilder();
        try {
            // get is called in submission order and waits for every job; the finally shuts the
            // pool down even if get throws.
            for (Future<String> f : jobs) errors.append(f.get());
        } finally {
            pool.shutdown();
        }
        // Any failed compile prints every collected message and exits with status 1 before
        // linking.
        if (errors.length() > 0) { System.err.print(errors); System.exit(1); }
        System.out.printf("[Aapt2Prep] aapt2 compile: %d libraries + app (%d ms)%n", zips.size(), ms(t0));

        Path gen = build.resolve("generated-sources/aapt");
        // Wiped so R classes for packages that no longer exist do not stay among the generated
        // sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = build.resolve("aar/R.txt");
        // --non-final-ids makes the generated fields plain public static int, the form StableIds
        // reads back from checked-in R files; --output-text-symbols writes aar/R.txt, which
        // LibraryR reads.
        List<String> cmd = new ArrayList<>(List.of("aapt2", "link", "-o", build.resolve("resources.ap_").toString(),
                "-I", fw.toString(), "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--auto-add-overlay", "--stable-ids", stableIds.toString(),
                "--java", gen.toString(), "--non-final-ids", "--output-text-symbols", symbols.toString()));
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(extraPackages); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // Libraries are added in sorted order and the app last; with aapt2's overlay semantics a
        // later -R wins a conflict, so app resources override library ones.
        for (Path z : zips) { cmd.add("-R"); cmd.add(z.toString()); }
        if (Files.exists(appZip)) { cmd.add("-R"); cmd.add(appZip.toString()); }
        long t1 = System.nanoTime();
        StringBuilder o = new StringBuilder();
        int rc = run(cmd, o);
        System.out.printf("[Aapt2Prep] aapt2 link exit %d (%d ms)%s%n", rc, ms(t1), o.length() > 0 ? "\n" + o : "");
        // A failed link ends the JVM with aapt2's own exit code, leaving the stamp unwritten.
        if (rc != 0) System.exit(rc);
        // a Manifest class the project checks in is kept; aapt2's copy of it would clash
        try (Stream<Path> made = Files.walk(gen)) {
            for (Path m : made.filter(p -> p.getFileName().toString().equals("Manifest.java")).collect(Collectors.toList())) {
                // The path relative to gen maps to the same package path under src/main/java, e.g.
                // com/x/Manifest.java.
                if (Files.exists(base.resolve("src/main/java").resolve(gen.relativize(m)))) Files.delete(m);
            }
        }
        // Runs last because it needs the aar/R.txt that link has just written.
        LibraryR.write(base, build, libDirs, gen, extraPackages);
    }

    /**
     * Returns null when the manifest is missing or has no package attribute.
     */
    static String matchPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) return null;
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parent directories, so each directory
            // is empty when it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}

/** aapt2 --stable-ids file "pkg:type/name = 0xPPTTEEEE" from the checked-in R.java and R$type.java files. */
class StableIds {
    /**
     * Captures an inner class's name and body up to a newline, two spaces and "}", so it depends
     * on inner classes closing at two-space indentation.
     */
    static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n  \\}", Pattern.DOTALL);
    /**
     * Only non-final int fields with decimal values match; hex values or final fields are not
     * read.
     */
    static final Pattern INT = Pattern.compile("public static int (\\w+) = (\\d+);");
    static final Pattern ARRAY = Pattern.compile("public static int\\[\\] (\\w+) = \\{([^}]*)\\}");

    /**
     * ids maps "type/name" to its id. The app R.java is split into its inner classes, while each
     * androidx/recyclerview R$type.java file is read whole as one section, with the type taken
     * from the file name, e.g. R$attr.java gives "attr".
     */
    static int write(Path srcJava, String appRJava, String pkg, Path out) throws IOException {
        Map<String, Long> ids = new TreeMap<>();
        Path r = srcJava.resolve(appRJava);
        Matcher c = CLASS.matcher(Files.readString(r));
        while (c.find()) section(c.group(1), c.group(2), ids);
        Path rv = srcJava.resolve("androidx/recyclerview");
        if (Files.isDirectory(rv)) {
            try (Stream<Path> s = Files.list(rv)) {
                for (Path f : s.filter(p -> p.getFileName().toString().matches("R\\$\\w+\\.java")).sorted().collect(Collectors.toList())) {
                    String n = f.getFileName().toString();
                    section(n.substring(2, n.length() - 5), Files.readString(f), ids);
                }
            }
        }
        // Inverting the map makes the output sorted by id and rejects two names that share one id.
        Map<Long, String> byId = new TreeMap<>();
        for (var e : ids.entrySet()) {
            String prev = byId.put(e.getValue(), e.getKey());
            if (prev != null) throw new IllegalStateException("id " + Long.toHexString(e.getValue()) + " for " + prev + " and " + e.getKey());
        }
        StringBuilder sb = new StringBuilder();
        // Each line reads like pkg:string/app_name = 0x7f0f0001.
        for (var e : byId.entrySet()) sb.append(pkg).append(':').append(e.getValue()).append(String.format(" = 0x%08x%n", e.getKey()));
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb);
        // Counts distinct type/name keys, not lines read.
        return ids.size();
    }

    static void section(String type, String body, Map<String, Long> ids) {
        Matcher m = INT.matcher(body);
        if (!type.equals("styleable")) {
            while (m.find()) put(ids, type + "/" + (type.equals("style") ? m.group(1).replace('_', '.') : m.group(1)), Long.parseLong(m.group(2)));
            return;
        }
        Map<String, long[]> arrays = new HashMap<>();
        Matcher a = ARRAY.matcher(body);
        while (a.find()) {
            // An empty array body gives a zero-length array instead of a parse error.
            String[] parts = a.group(2).trim().isEmpty() ? new String[0] : a.group(2).trim().split("\\s*,\\s*");
            arrays.put(a.group(1), Arrays.stream(parts).mapToLong(Long::parseLong).toArray());
        }
        while (m.find()) {
            String field = m.group(1);
            int idx = Integer.parseInt(m.group(2));
            // The longest array name that prefixes the field wins: for ActionBar_Layout_gravity
            // with arrays ActionBar and ActionBar_Layout, the array is ActionBar_Layout and the
            // attr is gravity.
            String arr = arrays.keySet().stream().filter(k -> field.startsWith(k + "_"))
                    .max(Comparator.comparingInt(String::length)).orElse(null);
            if (arr == null) continue;
            String attr = field.substring(arr.length() + 1);
            long v = arrays.get(arr)[idx];
            // Keeps only attrs whose id has 0x7f as its top byte, e.g. 0x7f040001 >> 24 is 0x7f;
            // android_ fields are skipped.
            if (!attr.startsWith("android_") && (v >> 24) == 0x7f) put(ids, "attr/" + attr, v);
        }
    }

    /**
     * Seeing the same key again with the same id is accepted; a different id throws.
     */
    static void put(Map<String, Long> ids, String key, long v) {
        Long old = ids.put(key, v);
        if (old != null && old != v) throw new IllegalStateException(key + " has two ids " + old + " and " + v);
    }
}

/** R.java per library package from the library's R.txt and the linked table's R.txt (as AGP does for apps). */
class LibraryR {
    /**
     * Reads the linked R.txt into three maps. For example, "int string app_name 0x7f0f0001"
     * becomes values["string app_name"] = "int 0x7f0f0001", "int[] styleable Foo { ... }" becomes
     * arrays["Foo"], and "int styleable Foo_bar 1" becomes values["styleable Foo_bar"] = "1".
     */
    static void write(Path base, Path build, List<Path> libDirs, Path gen, String extraPackages) throws IOException {
        long t0 = System.nanoTime();
        Map<String, String> values = new HashMap<>();           // "type name" -> "int 0x7f..."
        Map<String, TreeMap<Long, String>> styleables = new HashMap<>(); // name -> id -> child
        Map<String, List<Long>> arrays = new HashMap<>();
        for (String line : Files.readAllLines(build.resolve("aar/R.txt"))) {
            // A limit of 4 keeps an array body, which contains spaces, as one field.
            String[] f = line.split(" ", 4);
            if (f.length != 4) continue;
            if (f[0].equals("int[]")) arrays.put(f[2], parseArray(f[3]));
            else if (f[1].equals("styleable")) {
                // child index -> resolved below
                values.put("styleable " + f[2], f[3]);
            } else values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        // styleable children from the linked R.txt: name_child index
        for (var e : arrays.entrySet()) styleables.put(e.getKey(), new TreeMap<>());
        // Turns each styleable index into the attr id at that position. The TreeMap keys children
        // by attr id, so they end up in ascending id order: with Foo = {0x7f040002, 0x7f040001}
        // and Foo_a = 1, the child a is keyed by 0x7f040001.
        for (var v : values.entrySet()) {
            if (!v.getKey().startsWith("styleable ")) continue;
            String field = v.getKey().substring(10);
            String arr = longestPrefix(arrays.keySet(), field);
            if (arr == null) continue;
            List<Long> ids = arrays.get(arr);
            int idx = Integer.parseInt(v.getValue());
            styleables.get(arr).put(ids.get(idx), field.substring(arr.length() + 1));
        }
        // Each library's symbol lines are kept in the order of libDirs.
        Map<Path, List<String[]>> libSymbols = new LinkedHashMap<>();
        for (Path dir : libDirs) {
            Path rTxt = dir.resolve("R.txt");
            if (!Files.isRegularFile(rTxt)) continue;
            List<String[]> syms = new ArrayList<>();
            for (String line : Files.readAllLines(rTxt)) {
                String[] f = line.split(" ", 4);
                if (f.length != 4) continue;
                syms.add(f);
            }
            libSymbols.put(dir, syms);
        }
        // The app package and the extra packages already get R.java from aapt2 --java, so they are
        // skipped here.
        Set<String> skipPkgs = new HashSet<>(Arrays.asList(extraPackages.split(":")));
        skipPkgs.add(Aapt2Prep.matchPackage(base.resolve("src/main/AndroidManifest.xml")));
        Map<String, Map<String, TreeMap<String, String>>> byPkg = new TreeMap<>();
        int missing = 0;
        for (var le : libSymbols.entrySet()) {
            // A library without a manifest or package attribute gets no R class.
            String pkg = Aapt2Prep.matchPackage(le.getKey().resolve("AndroidManifest.xml"));
            if (pkg == null || skipPkgs.contains(pkg)) continue;
            // Libraries that share a package merge into one R class; a symbol name seen twice
            // keeps the last line written.
            var classes = byPkg.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (String[] f : le.getValue()) {
                String line;
                if (f[0].equals("int[]")) {
                    TreeMap<Long, String> s = styleables.get(f[2]);
                    if (s == null) { missing++; continue; }
                    // The array is written in ascending attr id order from the TreeMap keys, e.g.
                    // { 0x7f040001, 0x7f040002 }.
                    line = "    public static int[] " + f[2] + " = { " + s.keySet().stream()
                            .map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ")) + " };\n";
                } else if (f[1].equals("styleable")) {
                    String arr = longestPrefix(styleables.keySet(), f[2]);
                    // The index is the child's position in that same ascending order, so it
                    // matches the array written above; -1 means the child is absent and the symbol
                    // is counted as missing.
                    int idx = arr == null ? -1 : new ArrayList<>(styleables.get(arr).values()).indexOf(f[2].substring(arr.length() + 1));
                    if (idx < 0) { missing++; continue; }
                    line = "    public static int " + f[2] + " = " + idx + ";\n";
                } else {
                    String v = values.get(f[1] + " " + f[2]);
                    if (v == null) { missing++; continue; }
                    // Type and value come from the linked table, not from the library's R.txt,
                    // e.g. public static int app_name = 0x7f0f0001;.
                    line = "    public static " + v.split(" ")[0] + " " + f[2] + " = " + v.split(" ")[1] + ";\n";
                }
                classes.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], line);
            }
        }
        int files = 0;
        // Writes one file per package, e.g. androidx.core goes to gen/androidx/core/R.java, with
        // inner classes sorted by type and fields by name.
        for (var pe : byPkg.entrySet()) {
            StringBuilder src = new StringBuilder("package " + pe.getKey() + ";\n\npublic final class R {\n");
            for (var te : pe.getValue().entrySet()) {
                src.append("  public static final class ").append(te.getKey()).append(" {\n");
                te.getValue().values().forEach(src::append);
                src.append("  }\n");
            }
            src.append("}\n");
            Path out = gen.resolve(pe.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
            files++;
        }
        System.out.printf("[Aapt2Prep] R.java for %d library packages from R.txt: %d symbols not in the table (%d ms)%n",
                files, missing, Aapt2Prep.ms(t0));
    }

    /**
     * Returns the longest name followed by "_" that starts field, or null if none does.
     */
    static String longestPrefix(Collection<String> arrays, String field) {
        String best = null;
        for (String a : arrays) if (field.startsWith(a + "_") && (best == null || a.length() > best.length())) best = a;
        return best;
    }

    /**
     * "{ 0x7f040001, 0x7f040002 }" gives two longs through Long.decode, which reads the 0x prefix;
     * "{ }" gives an empty list.
     */
    static List<Long> parseArray(String s) {
        String in = s.replace("{", "").replace("}", "").trim();
        List<Long> out = new ArrayList<>();
        if (in.isEmpty()) return out;
        for (String p : in.split("\\s*,\\s*")) out.add(Long.decode(p.trim()));
        return out;
    }
}
