// Build step run by the pom (maven-antrun-plugin, generate-sources) as a Java single-file program:
// it does what the Android Gradle plugin would do for this Maven build.
//  1. AARs: jetifies them (as enableJetifier would), extracts classes.jar and libs/*.jar into
//     target/classes (test-only AARs into target/test-classes); skipped when the AAR set is unchanged.
//  2. Rewrites the kotlin-android-extensions compiler plug-in for kotlin-maven-plugin's compiler.
//  3. Runs Debian's aapt on the app's res and every AAR's res: R classes (compiled into
//     target/classes) and target/android/resources.ap_, which Robolectric loads.
// Arguments: basedir, compile AAR list, test AAR list (class-path format).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

public class AndroidPrep {
    /**
     * jetifyAndExtract and aapt resolve their paths from these, so main must set them before
     * calling either.
     */
    static Path base, target, work;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = base.resolve("target");
        work = target.resolve("android");
        // Each list is sorted, so the stamp key below does not depend on class-path order;
        // removeAll keeps an AAR that is in both lists only in the compile set, so it is extracted
        // once, into target/classes.
        List<String> compile = aars(args[1]), test = aars(args[2]);
        test.removeAll(compile);
        Files.createDirectories(work);
        Path stamp = work.resolve("aars.stamp");
        // The key is the two lists' toString joined by "|", for example "[a.aar, b.aar]|[t.aar]".
        // Any added, removed or moved AAR changes it and forces extraction again.
        String key = compile + "|" + test;
        Path aarDir = work.resolve("aar");
        // The stamp is written only after both extractions finish, so a run that throws midway
        // repeats the work next time.
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(key)) {
            deleteTree(aarDir);
            jetifyAndExtract(compile, target.resolve("classes"));
            jetifyAndExtract(test, target.resolve("test-classes"));
            Files.writeString(stamp, key);
        }
        Path kae = work.resolve("kotlin-android-extensions.jar");
        // Only a missing jar triggers the rewrite; once written, it is reused by every later run.
        if (!Files.exists(kae)) rewriteKotlinAndroidExtensions(kae);
        // aapt runs on every build, but only over the compile AARs' directories, which this run or
        // an earlier run with the same stamp extracted.
        aapt(compile.stream().map(a -> aarDir.resolve(name(a))).collect(Collectors.toList()));
    }

    /**
     * A blank file gives an empty list, and the list is mutable because main calls removeAll on
     * it; entries not ending in ".aar", such as plain jars, are dropped.
     */
    static List<String> aars(String listFile) throws IOException {
        String text = Files.readString(Paths.get(listFile)).trim();
        if (text.isEmpty()) return new ArrayList<>();
        return Arrays.stream(text.split(File.pathSeparator)).filter(s -> s.endsWith(".aar")).sorted()
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Only a trailing ".aar" is removed, so "/repo/core-1.0.aar" gives "core-1.0", the name of its
     * directory under work/aar.
     */
    static String name(String aar) { return Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", ""); }

    static void jetifyAndExtract(List<String> aars, Path classes) throws Exception {
        if (aars.isEmpty()) return;
        Path jetified = work.resolve("jetified");
        Files.createDirectories(jetified);
        Set<Object> mappings = new HashSet<>();
        for (String a : aars)
            mappings.add(new com.android.tools.build.jetifier.processor.FileMapping(new File(a),
                    jetified.resolve(name(a) + ".aar").toFile()));
        var config = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig();
        var processor = com.android.tools.build.jetifier.processor.Processor.Companion.createProcessor3(
                config, false, false, true, false, false, null);
        @SuppressWarnings("unchecked")
        var set = (Set<com.android.tools.build.jetifier.processor.FileMapping>) (Set<?>) mappings;
        processor.transform(set, true);
        Files.createDirectories(classes);
        for (String a : aars) {
            Path dir = work.resolve("aar").resolve(name(a));
            // Every entry is kept, because the resources and manifest are needed beside the jars.
            unzip(jetified.resolve(name(a) + ".aar"), dir, e -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            // Only .class and .kotlin_module entries are copied; other files inside the jars are
            // left out.
            for (Path jar : jars)
                unzip(jar, classes, e -> e.endsWith(".class") || e.endsWith(".kotlin_module"));
        }
    }

    interface Filter { boolean keep(String entry); }

    static void unzip(Path zip, Path to, Filter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.keep(e.getName())) continue;
                // An entry whose normalized path leaves the target directory, such as
                // "../x.class", is skipped without an error.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads from the ZipInputStream only up to the end of the current
                // entry, so the loop can move on to the next one.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // The served jar is built for kotlin-compiler-embeddable (IntelliJ classes relocated under
    // org.jetbrains.kotlin.com.intellij); kotlin-maven-plugin runs the unrelocated compiler.
    static void rewriteKotlinAndroidExtensions(Path out) throws IOException {
        // The first entry of the running JVM's class path whose path contains
        // "kotlin-android-extensions" is used; if there is none, orElseThrow throws
        // NoSuchElementException.
        String jar = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(p -> p.contains("kotlin-android-extensions")).findFirst().orElseThrow();
        var remapper = new org.objectweb.asm.commons.Remapper() {
            @Override public String map(String type) {
                // For example, "org/jetbrains/kotlin/com/intellij/psi/PsiElement" becomes
                // "com/intellij/psi/PsiElement"; every other name is unchanged.
                return type.startsWith("org/jetbrains/kotlin/com/intellij/")
                        ? type.substring("org/jetbrains/kotlin/".length()) : type;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
             ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // With flags 0, frames and stack limits are copied as they were read, which
                    // renaming leaves valid, and no classes have to be loaded to recompute them.
                    var writer = new org.objectweb.asm.ClassWriter(0);
                    new org.objectweb.asm.ClassReader(bytes).accept(
                            new org.objectweb.asm.commons.ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // Non-class entries are written byte for byte; each new entry carries only its
                // name.
                zo.putNextEntry(new ZipEntry(e.getName()));
                zo.write(bytes);
                zo.closeEntry();
            }
        }
    }

    /**
     * The generated R sources are rebuilt from an empty r-src on each call, so R classes of
     * packages that are gone do not linger there.
     */
    static void aapt(List<Path> aarDirs) throws Exception {
        Path rSrc = work.resolve("r-src");
        deleteTree(rSrc);
        Files.createDirectories(rSrc);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", work.resolve("resources.ap_").toString(), "-J", rSrc.toString(),
                "--output-text-symbols", work.toString()));
        List<String> packages = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        if (Files.isDirectory(base.resolve("src/main/res"))) resDirs.add(base.resolve("src/main/res").toString());
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path dir : aarDirs) {
            Path rTxt = dir.resolve("R.txt");
            // Only an AAR with a non-empty R.txt adds its manifest package to --extra-packages, so
            // aapt writes an R class for that package as well. Each AAR's res directory is added
            // either way.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
        }
        // The packages are joined with colons, for example "androidx.core:androidx.appcompat".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // The app's res is the first -S directory. aapt lets the first directory that defines a
        // resource take precedence, so app resources override those of the AARs.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the build log, and a nonzero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        List<File> sources;
        try (Stream<Path> s = Files.walk(rSrc)) {
            sources = s.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
            // The R classes are compiled with --release 8 into target/classes, next to the
            // extracted AAR classes, and a failed compile stops the build.
            boolean ok = javac.getTask(null, fm, null,
                    List.of("--release", "8", "-nowarn", "-d", target.resolve("classes").toString()), null,
                    fm.getJavaFileObjectsFromFiles(sources)).call();
            if (!ok) throw new IllegalStateException("R classes failed to compile");
        }
    }

    /**
     * A missing directory is a no-op. Reverse path order deletes children before their parents,
     * and a failed delete is ignored rather than thrown.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
