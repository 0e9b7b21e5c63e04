/*
 * Checks that a rebuild by aapt leaves the resource numbers in the checked-in R.java unchanged.
 * Both modes first parse R.java with read into a sorted map from type.name keys to hex numbers.
 * The check mode parses the generated R.java the same way and reports each shared key whose number
 * differs, exiting with 1 if any does. The pin mode collects the resources defined under
 * src/main/res and writes the R.java numbers of the ones found there as public.xml entries, which
 * aapt then assigns unchanged.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Keeps the resource numbers of the checked-in R.java.
 *
 * java tools/ResourceIds.java pin   : writes src/main/res/values/public.xml, pinning every resource
 *                                      that src/main/res defines to its number in R.java.
 * java tools/ResourceIds.java check GENERATED_R : fails when the R.java that aapt wrote gives a
 *                                      name of the checked-in R.java another number.
 */
public class ResourceIds {
    static final Path R_JAVA = Paths.get("src/main/java/com/highsoft/gzmobile/R.java");
    static final Path RES = Paths.get("src/main/res");
    /**
     * Matches the nested class lines of R.java, such as class drawable {, whose name becomes the
     * type part of each later key.
     */
    static final Pattern CLASS = Pattern.compile("class (\\w+) \\{");
    /**
     * Only lowercase hex numbers match, so a field written as 0x7F... is not read.
     */
    static final Pattern FIELD = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);");
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|attr|string-array|integer-array|array|item)\\s+(?:type=\"(\\w+)\"\\s+)?name=\"(\\w+)\"");

    public static void main(String[] args) throws IOException {
        Map<String, String> fixed = read(R_JAVA);
        if (args.length == 2 && args[0].equals("check")) {
            Map<String, String> made = read(Paths.get(args[1]));
            int bad = 0;
            for (Map.Entry<String, String> e : made.entrySet()) {
                String want = fixed.get(e.getKey());
                // A name that the checked-in R.java lacks gives a null want and is not counted, so
                // newly added resources pass.
                if (want != null && !want.equals(e.getValue())) {
                    System.err.println("R." + e.getKey() + " is " + e.getValue() + ", R.java says " + want);
                    bad++;
                }
            }
            if (bad > 0) System.exit(1);
            System.out.println("R: " + made.size() + " names, none renumbered");
        } else if (args.length == 1 && args[0].equals("pin")) {
            Map<String, String> defined = new TreeMap<>();
            try (Stream<Path> files = Files.walk(RES)) {
                for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    // Strips configuration qualifiers, so drawable-hdpi and values-zh count as
                    // drawable and values; the same name from several density folders becomes one
                    // key in the TreeMap.
                    String dir = p.getParent().getFileName().toString().replaceAll("-.*", "");
                    String name = p.getFileName().toString();
                    if (name.equals("public.xml")) continue;
                    if (!dir.equals("values")) {
                        // Outside values the resource name is the file name up to its first dot:
                        // btn.9.png in drawable-hdpi gives drawable.btn.
                        define(defined, fixed, dir, name.substring(0, name.indexOf('.')));
                        continue;
                    }
                    Matcher m = VALUE.matcher(Files.readString(p, StandardCharsets.UTF_8));
                    while (m.find()) {
                        // An explicit type attribute wins, as for item type="id"; otherwise tags
                        // ending in array map to array, so string-array name="cities" gives
                        // array.cities, and bare item tags such as style children are skipped.
                        String type = m.group(2) != null ? m.group(2) : m.group(1).replaceAll(".*array", "array");
                        if (!type.equals("item")) define(defined, fixed, type, m.group(3));
                    }
                }
            }
            StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<!-- Written by tools/ResourceIds.java pin: each resource keeps its number in R.java. -->\n<resources>\n");
            for (Map.Entry<String, String> e : defined.entrySet()) {
                String[] k = e.getKey().split("\\.");
                String name = k[1];
                out.append("    <public type=\"").append(k[0]).append("\" name=\"").append(name)
                        .append("\" id=\"").append(e.getValue()).append("\" />\n");
            }
            Files.writeString(RES.resolve("values/public.xml"), out.append("</resources>\n"), StandardCharsets.UTF_8);
            System.out.println("public.xml: " + defined.size() + " resources pinned");
        } else {
            System.err.println("usage: ResourceIds pin | check GENERATED_R");
            System.exit(2);
        }
    }

    static void define(Map<String, String> defined, Map<String, String> fixed, String type, String name) {
        String key = type + "." + name;
        // A resource that R.java does not list is only reported and gets no entry, so aapt numbers
        // it freely.
        if (fixed.containsKey(key)) defined.put(key, fixed.get(key));
        else System.err.println("not in R.java (left unpinned): " + key);
    }

    static Map<String, String> read(Path r) throws IOException {
        Map<String, String> out = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) type = c.group(1);
            // Spaces are dropped and the keyword gap restored, so public static final int  icon =
            // 0x7f020001; becomes public static final int icon=0x7f020001; and matches whatever
            // the spacing.
            Matcher f = FIELD.matcher(line.replace(" ", "").replace("publicstaticfinalint", "public static final int "));
            // A field seen before any class line has no type and is skipped.
            if (f.find() && type != null) out.put(type + "." + f.group(1), f.group(2));
        }
        return out;
    }
}
