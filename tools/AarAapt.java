/*
 * Unpacks each library archive in the aar directory: its jars go into the class output, and its
 * res tree goes into a scratch folder where values files are patched so that one aapt run accepts
 * them with the project's own resources. The aapt run writes R sources for the app package and for
 * each library package that ships an R.txt, plus a packaged resource file, and the properties file
 * points the test runner at the manifest, that file and the app package. A timestamp check skips
 * everything when no input is newer than the oldest output. The seenAttrs set is passed first to
 * collectAttrs and then to each patchValues call, in archive-name order, so the first definition
 * of an attr is the one kept.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): puts the classes of every AAR in target/aar
 * on the class path (target/classes), makes R with Debian's aapt from src/main/res plus the AARs' res,
 * and writes Robolectric's test_config.properties.
 */
public class AarAapt {
    /**
     * Passed to aapt with -I; it can be overridden with -Dframework.
     */
    static final String FRAMEWORK = System.getProperty("framework",
            "/usr/share/android-framework-res/framework-res.apk");
    /** Packages of this project's own sources that read their own R. */
    static final String[] OWN_PACKAGES = {"com.priroria.datepicker"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get("").toAbsolutePath();
        // The optional first argument relocates only the target tree; the source paths still
        // resolve against the working directory.
        Path target = args.length > 0 ? Paths.get(args[0]).toAbsolutePath() : base.resolve("target");
        Path aarDir = target.resolve("aar");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path classes = target.resolve("classes");
        Path genR = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");

        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(aarDir)) {
            try (Stream<Path> s = Files.list(aarDir)) {
                // Sorting by name makes the order repeatable, and that order decides which archive
                // wins a duplicate class file or attr definition.
                s.filter(p -> p.toString().endsWith(".aar")).sorted(Comparator.comparing(p -> p.getFileName().toString())).forEach(aars::add);
            }
        }
        List<Path> inputs = new ArrayList<>(aars);
        inputs.add(manifest);
        // The tool's own source counts as an input, so editing it forces regeneration.
        inputs.add(base.resolve("tools/AarAapt.java"));
        if (Files.isDirectory(res)) inputs.add(res);
        if (Files.isDirectory(assets)) inputs.add(assets);
        // genR is a directory, so its oldest file's time is the one compared.
        if (upToDate(inputs, List.of(apk, props, genR))) {
            System.out.println("AarAapt: up to date");
            return;
        }

        String appPackage = packageOf(Files.readString(manifest));
        Files.createDirectories(classes);
        Path aarRes = target.resolve("aar-res");
        // The scratch res tree is rebuilt from nothing so resources of removed archives do not
        // linger; classes is not cleared.
        deleteTree(aarRes);
        List<Path> resDirs = new ArrayList<>();
        // The project's own packages are always in the list, so R classes are generated under
        // those names too; LinkedHashSet keeps insertion order and drops duplicates.
        LinkedHashSet<String> extra = new LinkedHashSet<>(Arrays.asList(OWN_PACKAGES));
        Set<String> seenAttrs = new HashSet<>();
        // App attrs are recorded first so that every library copy of the same attr is stripped.
        if (Files.isDirectory(res)) collectAttrs(res, seenAttrs);

        for (Path aar : aars) {
            // For example, "lib-1.2.aar" gives the folder name "lib-1.2".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarRes.resolve(name);
            String rTxt = "";
            String aarManifest = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                    } else if (n.startsWith("res/")) {
                        // Entry names keep their "res/" prefix, which is why the tree is later
                        // found at out/res.
                        Path f = out.resolve(n);
                        Files.createDirectories(f.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
                    } else if (n.equals("R.txt")) {
                        // R.txt is only checked for being non-blank, as a sign that the library
                        // has resources that need their own R.
                        rTxt = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    } else if (n.equals("AndroidManifest.xml")) {
                        aarManifest = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    }
                }
            }
            Path r = out.resolve("res");
            if (Files.isDirectory(r)) {
                // This runs before the emptiness check and adds this archive's new attrs to
                // seenAttrs for the archives that follow.
                patchValues(r, seenAttrs);
                boolean any;
                try (Stream<Path> s = Files.walk(r)) { any = s.anyMatch(Files::isRegularFile); }
                // A res folder holding no regular files is not passed to aapt.
                if (any) resDirs.add(r);
            }
            if (aarManifest != null && !rTxt.isBlank()) extra.add(packageOf(aarManifest));
        }
        // The app package gets its R from the manifest, so listing it again as an extra package is
        // avoided.
        extra.remove(appPackage);

        deleteTree(genR);
        Files.createDirectories(genR);
        // -m creates package directories under the -J folder; --auto-add-overlay lets resources
        // that exist only in later -S folders be added.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", genR.toString(), "-F", apk.toString()));
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        // aapt takes the extra packages as one colon-separated argument.
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            // Deleting the apk makes upToDate return false, so the next build retries instead of
            // treating stale outputs as current.
            Files.deleteIfExists(apk);
            System.err.println("AarAapt: aapt failed with exit code " + rc);
            System.exit(rc);
        }

        Files.createDirectories(props.getParent());
        // The paths written here are absolute because base and target were made absolute.
        Files.writeString(props, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage + "\n");
        System.out.println("AarAapt: R for " + appPackage + " and " + extra.size() + " library packages");
    }

    static String packageOf(String manifest) {
        // For example, package="com.example.lib" yields com.example.lib; the first match anywhere
        // in the text is used.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(manifest);
        if (!m.find()) throw new IllegalStateException("manifest has no package");
        return m.group(1);
    }

    /**
     * Returns false if any output is missing. Otherwise every input's newest time must not exceed
     * the oldest output time; equal times count as up to date.
     */
    static boolean upToDate(List<Path> inputs, List<Path> outputs) throws IOException {
        long oldestOut = Long.MAX_VALUE;
        for (Path o : outputs) {
            if (!Files.exists(o)) return false;
            // For example, outputs at 100 and 120 give 100, so an input changed at 110 forces a
            // rebuild.
            oldestOut = Math.min(oldestOut, newest(o, false));
        }
        for (Path i : inputs) if (newest(i, true) > oldestOut) return false;
        return true;
    }

    /** Newest (or, for outputs, oldest) modification time of a file or the files in a tree. */
    static long newest(Path p, boolean newest) throws IOException {
        // A plain file returns its own time, and a missing path throws.
        if (!Files.isDirectory(p)) return Files.getLastModifiedTime(p).toMillis();
        try (Stream<Path> s = Files.walk(p)) {
            // The walk includes the directory itself. An unreadable file counts as 0, which for an
            // output makes the minimum 0 and forces a rebuild.
            LongStream times = s.mapToLong(f -> { try { return Files.getLastModifiedTime(f).toMillis(); } catch (IOException e) { return 0; } });
            return newest ? times.max().orElse(0) : times.min().orElse(0);
        }
    }

    /** Class path files written by unjar in this run: the first archive that has a file wins. */
    static final Set<Path> UNJARRED = new HashSet<>();

    /**
     * The caller owns and closes the stream. Files left by earlier runs are overwritten, because
     * UNJARRED only remembers the current run.
     */
    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // The jar manifest and module descriptors are left out so the merged class folder does
            // not carry them.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
            Path f = classes.resolve(n).normalize();
            // normalize plus startsWith drops entries such as "../x" that would land outside
            // classes; a failed add means an earlier archive already wrote this path.
            if (!f.startsWith(classes) || !UNJARRED.add(f)) continue;
            Files.createDirectories(f.getParent());
            Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // This matches XML files whose parent folder starts with "values", for example values
            // or values-v21; sorting fixes precedence within one tree.
            return s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
                    .sorted().collect(Collectors.toList());
        }
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // The default factory is not namespace-aware, so names such as "android:foo" stay plain
        // strings.
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    /**
     * An attr counts as a definition if it has a format or child elements such as enum or flag; a
     * bare attr is only a reference.
     */
    static boolean defines(Element attr) {
        if (!attr.getAttribute("format").isEmpty()) return true;
        NodeList kids = attr.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) if (kids.item(i) instanceof Element) return true;
        return false;
    }

    /** Attrs that the app's own res defines: they win over the libraries' definitions. */
    static void collectAttrs(Path res, Set<String> seen) throws Exception {
        for (Path f : valuesFiles(res)) {
            NodeList attrs = parse(f).getElementsByTagName("attr");
            for (int i = 0; i < attrs.getLength(); i++) {
                Element a = (Element) attrs.item(i);
                // Framework attrs, with the android: prefix, are never recorded.
                if (!a.getAttribute("name").startsWith("android:") && defines(a)) seen.add(a.getAttribute("name"));
            }
        }
    }

    /** aapt v1 patches: {@code <id>} tags become items, an attr defined again becomes a plain reference or goes. */
    static void patchValues(Path res, Set<String> seen) throws Exception {
        for (Path f : valuesFiles(res)) {
            Document doc = parse(f);
            boolean changed = false;
            Set<String> definedHere = new HashSet<>();
            NodeList ids = doc.getElementsByTagName("id");
            // getElementsByTagName returns a live list that shrinks as ids are replaced, so it is
            // copied first.
            for (Element id : elements(ids)) {
                Element item = doc.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", id.getAttribute("name"));
                // For example, an id tag named x becomes an item tag with type id and name x; any
                // other attributes are dropped.
                id.getParentNode().replaceChild(item, id);
                changed = true;
            }
            for (Element a : elements(doc.getElementsByTagName("attr"))) {
                String name = a.getAttribute("name");
                if (name.startsWith("android:") || !defines(a)) continue;
                if (seen.contains(name)) {
                    // A top-level duplicate is removed, while one inside a declare-styleable is
                    // emptied into a reference so the styleable still lists it.
                    if (a.getParentNode() == doc.getDocumentElement()) {
                        a.getParentNode().removeChild(a);
                    } else {
                        while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                        a.removeAttribute("format");
                    }
                    changed = true;
                } else {
                    definedHere.add(name);
                }
            }
            // New names are merged only after the file is done, so a second definition inside the
            // same file is not stripped.
            seen.addAll(definedHere);
            // Only changed files are rewritten.
            if (changed) {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.transform(new DOMSource(doc), new StreamResult(f.toFile()));
            }
        }
    }

    static List<Element> elements(NodeList nl) {
        List<Element> l = new ArrayList<>();
        // The cast holds because callers pass only getElementsByTagName results, which contain
        // only elements.
        for (int i = 0; i < nl.getLength(); i++) l.add((Element) nl.item(i));
        return l;
    }
}
