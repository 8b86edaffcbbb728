// Run from the pom (antrun <exec>) as a JDK 11+ single-file program: java build/AndroidResources.java key=value ...
// 1. unzips the AARs that maven-dependency-plugin copied to target/aar-files (main) and target/aar-test-files (test only);
//    their classes.jar + libs/*.jar go into target/classes resp. target/test-classes (Maven puts no AAR on a class path);
// 2. copies app + AAR res dirs, rewriting three aapt2-only idioms that Debian's aapt (v1) rejects;
// 3. runs aapt package -> resources.ap_ (Robolectric's binary resources), app R.java, R.txt;
// 4. writes an R.java per library package with only the symbols of that AAR's R.txt, using the app's ids;
// 5. writes com/android/tools/test_config.properties (Robolectric's build-system API) into target/test-classes.
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * main drives one pass through the helpers, and A is filled from the arguments before anything
 * reads it.
 */
public class AndroidResources {
    /**
     * The keys read are target, classes, testClasses, res, assets, manifest, framework, gen, apk
     * and package. An absent key gives null, which Paths.get and List.of reject.
     */
    static final Map<String, String> A = new HashMap<>();
    static Path p(String k) { return Paths.get(A.get(k)); }

    public static void main(String[] args) throws Exception {
        // Splits at the first '=', so "apk=a=b" gives key apk and value "a=b".
        for (String a : args) A.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        Path t = p("target");
        // Stale unpacked AARs and res copies are removed first, since sanitizeCopy's Files.copy
        // fails on a file that already exists.
        for (String d : List.of("aar", "aar-test", "res-aapt")) deleteTree(t.resolve(d));
        // libs keeps file-name order, which sets the -S and -A order after the app's own dirs.
        List<Path> libs = unpack(list(t.resolve("aar-files")), t.resolve("aar"), p("classes"));
        Set<String> mainNames = list(t.resolve("aar-files")).stream().map(f -> f.getFileName().toString()).collect(Collectors.toSet());
        // A test AAR named like a main one is skipped, because its classes are already in classes.
        // Test AARs add no res and no R classes.
        unpack(list(t.resolve("aar-test-files")).stream().filter(f -> !mainNames.contains(f.getFileName().toString()))
            .collect(Collectors.toList()), t.resolve("aar-test"), p("testClasses"));

        // R.txt lands in target for the id table below. --auto-add-overlay lets later -S dirs add
        // new resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
            "-M", A.get("manifest"), "-I", A.get("framework"), "-J", A.get("gen"), "--output-text-symbols", t.toString(), "-F", A.get("apk")));
        List<Path> resDirs = new ArrayList<>(List.of(p("res")));  // app first: first -S wins
        libs.forEach(l -> resDirs.add(l.resolve("res")));
        int n = 0;
        for (Path res : resDirs) if (Files.isDirectory(res)) {
            // App res in src/main gives 00-main, and a following lib dir foo gives 01-foo. n
            // counts only the dirs that exist.
            Path copy = t.resolve("res-aapt").resolve(String.format("%02d-%s", n++, res.getParent().getFileName()));
            sanitizeCopy(res, copy);
            cmd.addAll(List.of("-S", copy.toString()));
        }
        List<Path> assetDirs = new ArrayList<>(List.of(p("assets")));
        libs.forEach(l -> assetDirs.add(l.resolve("assets")));
        for (Path as : assetDirs) if (Files.isDirectory(as)) cmd.addAll(List.of("-A", as.toString()));
        Files.createDirectories(p("gen"));
        // A non-zero exit stops the build, and the message names the full command.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

        Map<String, String[]> ids = new HashMap<>();  // "type name" -> {int|int[], type, name, value}
        // "int id title 0x7f080001" is stored under the key "id title". A styleable keeps its "{
        // ... }" list whole in the fourth field.
        for (String line : Files.readAllLines(t.resolve("R.txt"))) { String[] f = line.split(" ", 4); ids.put(f[1] + " " + f[2], f); }
        // Tree maps keep the output sorted and merge AARs that share a package.
        Map<String, TreeSet<String>> perPkg = new TreeMap<>();
        Map<String, Integer> missing = new TreeMap<>();
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt"), man = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(rtxt) || !Files.exists(man)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(man));
            // Takes the first package="..." in the manifest. A library whose package equals the
            // package argument gets no R file.
            if (!m.find() || m.group(1).equals(A.get("package"))) continue;
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4); if (f.length < 3) continue;
                // Only symbols in the app's R.txt are kept, so library fields take the app's ids.
                // The rest are counted in missing.
                if (ids.containsKey(f[1] + " " + f[2])) perPkg.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(f[1] + " " + f[2]);
                else missing.merge(m.group(1), 1, Integer::sum);
            }
        }
        for (Map.Entry<String, TreeSet<String>> e : perPkg.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            String open = null;
            for (String key : e.getValue()) {   // sorted by "type name", so each type is contiguous
                String[] f = ids.get(key);
                // Sorted keys "attr a", "attr b", "id c" give class attr { a, b } and then class
                // id { c }.
                if (!f[1].equals(open)) { if (open != null) sb.append("  }\n"); sb.append("  public static final class ").append(open = f[1]).append(" {\n"); }
                // An int[] value "{ 0x1, 0x2 }" becomes new int[]{ 0x1, 0x2 }.
                sb.append("    public static ").append(f[0]).append(' ').append(f[2]).append(" = ").append(f[0].equals("int[]") ? "new int[]" + f[3] : f[3]).append(";\n");
            }
            Path out = p("gen").resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            // Closes the last type class, which is open because each set is non-empty, and then
            // closes R.
            Files.writeString(out, sb.append("  }\n}\n"));
        }
        if (!missing.isEmpty()) System.out.println("R.txt symbols not in the merged resources (left out): " + missing);
        System.out.println("aapt: " + n + " res dirs; R classes for " + perPkg.size() + " library packages");

        Path cfg = p("testClasses").resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Absolute paths hold whatever directory the tests run from.
        Files.writeString(cfg, "android_resource_apk=" + p("apk").toAbsolutePath() + "\nandroid_merged_manifest="
            + p("manifest").toAbsolutePath() + "\nandroid_custom_package=" + A.get("package") + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Sorting makes the unpack and -S order repeat across runs. A missing dir gives an empty
        // list.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }
    static List<Path> unpack(List<Path> aars, Path to, Path classes) throws IOException {
        List<Path> out = new ArrayList<>();
        for (Path aar : aars) {
            // foo-1.0.aar unpacks to to/foo-1.0, which is the dir returned.
            Path dir = to.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            unzip(aar, dir, name -> true);
            try (Stream<Path> s = Files.walk(dir, 2)) {
                for (Path jar : s.filter(f -> f.getFileName().toString().equals("classes.jar")
                        || f.getParent().getFileName().toString().equals("libs") && f.toString().endsWith(".jar")).collect(Collectors.toList()))
                    unzip(jar, classes, name -> !name.startsWith("META-INF/"));
            }
            out.add(dir);
        }
        return out;
    }
    static void unzip(Path zip, Path dest, java.util.function.Predicate<String> want) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = dest.resolve(e.getName()).normalize();
                // Directory entries are skipped, since parents are created for each file. An entry
                // that normalizes outside dest, such as "../x", is dropped.
                if (e.isDirectory() || !want.test(e.getName()) || !f.startsWith(dest)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
    // aapt v1 rejects (aapt2 accepts): <id name="x"/> in values -> <item type="id" name="x"/>;
    // format= on <attr name="android:..."> inside a declare-styleable (re-declares a framework attr) -> dropped;
    // forward references "@id/x" in layouts etc. -> "@+id/x"
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>"), ATTR = Pattern.compile("<attr((?:\\s+[a-z]+=\"[^\"]*\")*)\\s*(/?)>");
    static void sanitizeCopy(Path src, Path dst) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            Path out = dst.resolve(src.relativize(f).toString());
            Files.createDirectories(out.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, out); continue; }
            String x = Files.readString(f);
            // values* folders (values-v21 too) get the id and attr rewrites. Other XML gets only
            // the reference rewrite, so "@id/title" becomes "@+id/title".
            if (f.getParent().getFileName().toString().startsWith("values")) {
                x = ID.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // <attr name="android:textColor" format="color"/> loses its format. An attr
                // without an android: name stays as matched.
                x = ATTR.matcher(x).replaceAll(r -> Matcher.quoteReplacement(!r.group(1).contains("name=\"android:") ? r.group()
                    : "<attr" + r.group(1).replaceAll("\\s+format=\"[^\"]*\"", "") + (r.group(2).isEmpty() ? ">" : "/>")));
            } else x = x.replace("\"@id/", "\"@+id/");
            Files.writeString(out, x);
        }
    }
    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse order puts children before parents, so each directory is empty when it is
        // deleted.
        try (Stream<Path> s = Files.walk(d)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
    }
}
