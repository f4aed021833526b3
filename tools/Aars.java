// Build step (run by exec-maven-plugin at generate-resources): Maven cannot put Android libraries (AARs) on a class path
// nor link their resources, so this does the part of the Android build the project needs:
//  1. each AAR's classes.jar and libs/*.jar go into target/classes (compile scope) or target/test-classes (the rest);
//  2. their res/ folders and the app's src/main/res are linked by aapt into target/app.ap_ (ids pinned by public.xml);
//  3. each library gets its R class with the linked ids, compiled into target/classes;
//  4. Robolectric is pointed at the linked resources through com/android/tools/test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

public class Aars {
    /**
     * Parses one R.txt line, such as "int id title 0x..." or "int[] styleable Bar { ... }": group
     * 1 is int or int[], 2 the resource type, 3 the name, 4 the value.
     */
    static final Pattern LINE = Pattern.compile("^(int|int\\[\\]) (\\w+) (\\w+) (.*)$");

    public static void main(String[] args) throws Exception {
        // args[0] is the Maven target folder; its parent is the project root that holds src/main.
        Path target = Paths.get(args[0]).toAbsolutePath(), root = target.getParent();
        Path main = target.resolve("aar/main"), all = target.resolve("aar/all"), resOut = target.resolve("aar-res");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Set<String> mainNames = new HashSet<>();
        // Only AARs whose file name also appears in aar/main count as compile scope; without that
        // folder every AAR goes to test-classes.
        if (Files.isDirectory(main)) try (var s = Files.list(main)) { s.forEach(p -> mainNames.add(p.getFileName().toString())); }
        List<Path> aars = new ArrayList<>();
        // Sorting fixes the order of the -S folders and of the unpacked classes, so each run
        // builds the same command and output.
        try (var s = Files.list(all)) { s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add); }
        // The app's own res is the first -S; -J and --output-text-symbols both write into
        // target/aapt, and the R.txt written there is read back below for the linked ids.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
            "-M", root.resolve("src/main/AndroidManifest.xml").toString(),
            "-I", "/usr/share/android-framework-res/framework-res.apk",
            "-F", target.resolve("app.ap_").toString(), "-J", target.resolve("aapt").toString(),
            "--output-text-symbols", target.resolve("aapt").toString(), "-S", root.resolve("src/main/res").toString()));
        List<String> symbols = new ArrayList<>(); // "package R.txt-line" of every library
        Files.createDirectories(target.resolve("aapt"));
        for (Path aar : aars) {
            String name = aar.getFileName().toString();
            // Classes from a compile-scope AAR go to target/classes, the rest to
            // target/test-classes.
            Path out = mainNames.contains(name) ? classes : testClasses;
            // For foo-1.0.aar this is target/aar-res/foo-1.0, and the entry res/values/x.xml lands
            // at target/aar-res/foo-1.0/res/values/x.xml.
            Path res = resOut.resolve(name.replace(".aar", ""));
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) { unjar(in, out); }
                    } else if (n.startsWith("res/")) {
                        Path dst = res.resolve(n);
                        Files.createDirectories(dst.getParent());
                        byte[] b = z.getInputStream(e).readAllBytes();
                        // Only XML passes through fixRes; images and other binary resources are
                        // copied byte for byte.
                        if (n.endsWith(".xml")) b = fixRes(new String(b, "UTF-8")).getBytes("UTF-8");
                        Files.write(dst, b);
                    } else if (n.equals("R.txt")) {
                        // Each line is tagged with the library's package so the R class built from
                        // it below goes into that package.
                        String pkg = readPkg(z);
                        new String(z.getInputStream(e).readAllBytes(), "UTF-8").lines().forEach(l -> symbols.add(pkg + " " + l));
                    }
                }
            }
            // A library with no res entries adds no -S folder but can still get an R class from
            // its R.txt.
            if (Files.isDirectory(res.resolve("res"))) { aapt.add("-S"); aapt.add(res.resolve("res").toString()); }
        }
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        // A failed link stops the build before any R class is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // final ids of every linked symbol
        Map<String, String[]> ids = new HashMap<>();
        for (String l : Files.readAllLines(target.resolve("aapt/R.txt"))) {
            Matcher m = LINE.matcher(l);
            // Keys are "type/name", so "int id title ..." is stored under "id/title" as {"int",
            // value}; lines that do not match, such as blanks, are skipped.
            if (m.matches()) ids.put(m.group(2) + "/" + m.group(3), new String[]{m.group(1), m.group(4)});
        }
        Map<String, TreeMap<String, TreeMap<String, String>>> byPkg = new TreeMap<>();
        for (String tagged : symbols) {
            int sp = tagged.indexOf(' ');
            String pkg = tagged.substring(0, sp);
            Matcher m = LINE.matcher(tagged.substring(sp + 1));
            if (!m.matches()) continue;
            // A library symbol that aapt did not link gets 0 or an empty array, so the generated R
            // class still compiles.
            String[] v = ids.get(m.group(2) + "/" + m.group(3));
            String decl = m.group(1).equals("int")
                ? "public static final int " + m.group(3) + " = " + (v != null ? v[1] : "0") + ";"
                : "public static int[] " + m.group(3) + " = new int[] " + (v != null ? v[1] : "{ }") + ";";
            // TreeMaps keep packages, types and names sorted for stable output; a name repeated
            // within one package keeps the last declaration.
            byPkg.computeIfAbsent(pkg, k -> new TreeMap<>()).computeIfAbsent(m.group(2), k -> new TreeMap<>()).put(m.group(3), decl);
        }
        Path gen = target.resolve("aapt/lib-r");
        List<String> files = new ArrayList<>();
        for (var e : byPkg.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
            for (var t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String d : t.getValue().values()) sb.append("    ").append(d).append('\n');
                sb.append("  }\n");
            }
            // The package androidx.core becomes target/aapt/lib-r/androidx/core/R.java.
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("}\n"));
            files.add(f.toString());
        }
        // The library R classes are compiled into target/classes, beside the unpacked library
        // classes that refer to them.
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", classes.toString()));
        javac.addAll(files);
        // Null streams make javac use the standard streams; a non-zero result means a compile
        // error.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
            throw new IllegalStateException("library R classes failed to compile");

        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Robolectric loads this file from the test class path; the custom package makes it use
        // the app's package for the linked resources.
        Files.writeString(cfg, "android_resource_apk=" + target.resolve("app.ap_") + "\n"
            + "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml") + "\n"
            + "android_custom_package=com.ixvonex.expensemanager\n");
    }

    static String readPkg(ZipFile z) throws IOException {
        // Takes the first package="..." in the library's text AndroidManifest.xml; if none is
        // found, the symbols go to a package named unknown.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8"));
        return m.find() ? m.group(1) : "unknown";
    }

    // aapt v1 rejects <id name="x"/> in values files and the attribute android:lStar (newer than its framework).
    static String fixRes(String s) {
        // Both the self-closing and the empty-body forms of <id> become the equivalent <item
        // type="id"> that aapt v1 accepts.
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Both uses of lStar are dropped: the attribute on elements, then its <attr> declaration
        // in styleables.
        s = s.replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
        s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
        return s;
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests and signature files are skipped, since every jar unpacks into the same
            // folder and they would overwrite each other there.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path dst = out.resolve(n);
            Files.createDirectories(dst.getParent());
            // A class present in two jars keeps the copy from the jar unpacked later instead of
            // raising FileAlreadyExistsException.
            Files.copy(z, dst, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
