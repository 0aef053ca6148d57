/*
 * Builds, from the AARs and the app's res/, the binary resources and R classes that Robolectric
 * tests need. The work folder links the steps: unpack writes each AAR there, and aapt's text
 * symbols go to work/R.txt, which writeR reads. So writeR runs only after aapt succeeds. Each run
 * clears work, rdir and gen, but not classes.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (JDK source launcher, no compile needed):
 *  1. unpacks every AAR in --aars: classes.jar and libs/*.jar go into --classes,
 *     res/ is kept (aapt2-only <id name=".."/> rewritten for aapt 1);
 *  2. runs aapt over the app's res/ plus the AARs' res/ into --apk (binary resources for Robolectric);
 *  3. writes each AAR's own R class (its R.txt symbols, the app's final ids) into --rdir and compiles it into --classes;
 *     and, given --test-res, the same with that res/ taking precedence into --test-apk (the tests' resources);
 *  4. leaves the app's own R.java, made by aapt, in --gen (compiled with the app's sources).
 */
public class AarPrep {
    /**
     * Options come in pairs, so "--aars dir" gives o["aars"] = dir, and an odd trailing argument
     * is dropped. A missing required option reaches Path.of(null) and throws NullPointerException.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Path aars = Path.of(o.get("aars")), work = Path.of(o.get("work")), classes = Path.of(o.get("classes"));
        Path rdir = Path.of(o.get("rdir")), apk = Path.of(o.get("apk"));
        // Clearing these keeps unpacked AARs and R sources left by an earlier run from leaking
        // into this one.
        deleteTree(work); deleteTree(rdir);
        Files.createDirectories(work); Files.createDirectories(classes); Files.createDirectories(rdir);
        Files.deleteIfExists(apk);
        List<String> resArgs = new ArrayList<>();
        Map<String, Path> libSymbols = new TreeMap<>();
        // Sorting fixes the unpack order and the order of the -S arguments. A missing folder gives
        // no libraries, and aapt still runs on the app's res/.
        List<Path> aarFiles = Files.exists(aars)
                ? Files.list(aars).filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())
                : List.of();
        for (Path aar : aarFiles) {
            // For example, lib-1.0.aar unpacks into work/lib-1.0.
            Path dir = work.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            unzip(aar, dir, n -> true);
            Path cj = dir.resolve("classes.jar");
            // Entries are copied with REPLACE_EXISTING, so a class in a later jar overwrites one
            // of the same name. Manifests are skipped.
            if (Files.exists(cj)) unzip(cj, classes, n -> !n.equals("META-INF/MANIFEST.MF"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs))
                for (Path j : Files.list(libs).filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()))
                    unzip(j, classes, n -> !n.equals("META-INF/MANIFEST.MF"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                try (Stream<Path> s = Files.walk(res)) {
                    // Only .xml files directly under a values* or layout* folder are read. For
                    // example, <attr format="color" name="android:textColor" becomes <attr
                    // name="android:textColor".
                    for (Path x : s.filter(p -> p.getParent().getFileName().toString().matches("(values|layout).*")
                            && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                        String t = Files.readString(x, StandardCharsets.UTF_8);
                        String u = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .replaceAll("\"@id/", "\"@+id/")
                                .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                        // A file is rewritten only if a replacement changed it.
                        if (!u.equals(t)) Files.writeString(x, u, StandardCharsets.UTF_8);
                    }
                }
                resArgs.add("-S"); resArgs.add(res.toString());
            }
            Path rtxt = dir.resolve("R.txt");
            // An empty R.txt is skipped. With an R.txt present, AndroidManifest.xml must exist, or
            // readString throws. Two AARs with one package leave only the later one's symbols in
            // libSymbols.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml"), StandardCharsets.UTF_8));
                if (m.find()) libSymbols.put(m.group(1), rtxt);
            }
        }
        Path gen = Path.of(o.get("gen"));
        deleteTree(gen); Files.createDirectories(gen);
        // The app's res/ comes first among the -S folders, and aapt 1 gives the first match
        // precedence. --output-text-symbols writes work/R.txt with the final ids.
        List<String> cmd = new ArrayList<>(List.of(o.getOrDefault("aapt", "aapt"), "package", "-f", "--auto-add-overlay",
                "-M", o.get("manifest"), "-I", o.get("framework"), "-F", apk.toString(),
                "-J", gen.toString(), "--output-text-symbols", work.toString(), "-S", o.get("res")));
        cmd.addAll(resArgs);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0 || !Files.exists(apk)) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        if (o.containsKey("test-res")) { // the tests' resources: the test res/ over the app's, into --test-apk
            // Elements 0 to 8 run from the aapt path to "-F". Cutting there drops -J and
            // --output-text-symbols, so this run leaves gen's R.java and work/R.txt alone.
            List<String> t = new ArrayList<>(cmd.subList(0, 9));
            t.addAll(List.of(o.get("test-apk"), "-S", o.get("test-res"), "-S", o.get("res")));
            t.addAll(resArgs);
            if (new ProcessBuilder(t).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", t));
        }
        // aapt 1 writes the app's R.java at the top of --gen; Kotlin finds a Java class only under its package's folder
        Path appR = gen.resolve("R.java");
        // If no package line is found, R.java stays at the top of gen. If aapt wrote no R.java,
        // readString throws.
        Matcher pkg = Pattern.compile("package ([\\w.]+);").matcher(Files.readString(appR, StandardCharsets.UTF_8));
        if (pkg.find()) {
            // For example, package com.example.app moves it to gen/com/example/app/R.java.
            Path dest = gen.resolve(pkg.group(1).replace('.', '/')).resolve("R.java");
            Files.createDirectories(dest.getParent());
            Files.move(appR, dest);
        }

        // Final ids of every symbol: "int color app_background 0x7f06001d" / "int[] styleable X { .. }"
        Map<String, String[]> ids = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            // The limit of 4 keeps an array's value whole. "int[] styleable X { 0x1, 0x2 }" gives
            // f[3] = "{ 0x1, 0x2 }", which is a valid Java initializer. Shorter lines are ignored.
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f);
        }
        List<String> javac = new ArrayList<>(List.of("--release", "17", "-nowarn", "-d", classes.toString()));
        for (Map.Entry<String, Path> lib : libSymbols.entrySet()) javac.add(writeR(lib.getKey(), lib.getValue(), ids, rdir).toString());
        // javac runs only if some AAR gave symbols.
        if (!libSymbols.isEmpty() && javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
            throw new IllegalStateException("javac failed on the library R classes in " + rdir);
        System.out.println("[aarprep] " + aarFiles.size() + " AARs, " + libSymbols.size() + " library R classes, apk " + apk);
    }

    /**
     * Each library symbol gets the app's final value and Java type, looked up by "type name". For
     * example, library "int color primary 0x7f010001" with app "int color primary 0x7f06001d"
     * yields "public static final int primary = 0x7f06001d;" in class color. Symbols absent from
     * the app's R.txt are dropped. The TreeMap sorts the nested classes by type.
     */
    static Path writeR(String pkg, Path rtxt, Map<String, String[]> ids, Path rdir) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String[] fin = ids.get(f[1] + " " + f[2]);
            if (fin == null) continue;
            String value = fin[3].trim();
            byType.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static final ").append(fin[0]).append(' ').append(f[2]).append(" = ")
                    .append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
        byType.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n    private ").append(t)
                .append("() {}\n").append(body).append("  }\n"));
        src.append("}\n");
        // For example, package a.b is written to rdir/a/b/R.java, which is also the path passed to
        // javac.
        Path out = rdir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.toString(), StandardCharsets.UTF_8);
        return out;
    }

    interface NameFilter { boolean take(String name); }

    /**
     * Directories and names the filter rejects are skipped. An entry whose normalized path leaves
     * the target, such as "../x", is also skipped. Files.copy reads only the current entry from
     * the stream.
     */
    static void unzip(Path zip, Path to, NameFilter keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.take(e.getName())) continue;
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse order puts each child before its parent, since a parent path is a prefix of its
     * children's and sorts first. This lets each folder be deleted once empty. A missing folder
     * does nothing.
     */
    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
