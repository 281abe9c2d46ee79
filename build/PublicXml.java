// Build step: writes res/values/public.xml so that aapt gives every resource that the res folders
// define the id that the committed R.java holds for it. View ids are all declared (as items too).
// Usage: java build/PublicXml.java R.java out/values/public.xml resDir...
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

/**
 * Generates a public.xml that pins each resource to the id a committed R.java gives it. It first
 * reads R.java line by line into a map from resource type to field name and hex id. It then walks
 * each res directory to collect the names every type defines. Finally it writes a public entry for
 * every R.id id, and one for each collected name that has an id in R.java. TreeMaps keep the
 * output sorted, so the same inputs always give the same file.
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        Map<String, Map<String, String>> ids = new TreeMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (0x[0-9a-f]+);");
        // A class line sets the current type, and each later hex int field is filed under that
        // type until the next class line; fields under styleable are left out.
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && !type.equals("styleable"))
                ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), f.group(2));
        }
        Map<String, Set<String>> defined = new TreeMap<>();
        Set<String> idItems = new HashSet<>();
        // Matches item elements with type="id" whichever of the two attributes comes first, so the
        // name lands in group 1 or in group 2.
        Pattern idItem = Pattern.compile("<item\\s[^>]*?name=\"(\\w+)\"[^>]*?type=\"id\"|<item\\s[^>]*?type=\"id\"[^>]*?name=\"(\\w+)\"");
        Pattern value = Pattern.compile("<(string|color|dimen|style|attr|array|string-array|integer-array|bool|integer|drawable)\\s[^>]*?name=\"([\\w.]+)\"");
        for (int i = 2; i < args.length; i++) {
            try (Stream<Path> files = Files.walk(Path.of(args[i]))) {
                for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    // Qualifiers are cut at the first dash, so drawable-hdpi counts as drawable
                    // and values-zh counts as values.
                    String dir = p.getParent().getFileName().toString().split("-")[0];
                    // Everything from the first dot on is dropped, so icon.9.png gives the name
                    // icon.
                    String name = p.getFileName().toString().replaceAll("\\..*$", "");
                    if (dir.equals("values")) {
                        Matcher m = value.matcher(Files.readString(p)), d = idItem.matcher(Files.readString(p));
                        while (d.find()) idItems.add(d.group(1) != null ? d.group(1) : d.group(2));
                        while (m.find()) {
                            // string-array and integer-array are filed under array, so all three
                            // are looked up in R.java's array class.
                            String t = m.group(1).endsWith("array") ? "array" : m.group(1);
                            if (!m.group(2).startsWith("android:")) defined.computeIfAbsent(t, k -> new TreeSet<>()).add(m.group(2));
                        }
                    } else {
                        // Outside values, the folder gives the type and the file gives the name:
                        // layout/main.xml defines layout main.
                        defined.computeIfAbsent(dir, k -> new TreeSet<>()).add(name);
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Generated from R.java by build/PublicXml.java -->\n<resources>\n");
        // The item line is skipped for ids that a values file already declares, so each id is
        // declared only once.
        ids.getOrDefault("id", Map.of()).forEach((n, v) -> out.append(idItems.contains(n) ? "" : "  <item type=\"id\" name=\"" + n + "\"/>\n")
                .append("  <public type=\"id\" name=\"").append(n).append("\" id=\"").append(v).append("\"/>\n"));
        defined.forEach((t, names) -> names.forEach(n -> {
            // R.java spells dots as underscores, so a style named Theme.App is looked up as
            // Theme_App.
            String v = ids.getOrDefault(t, Map.of()).get(n.replace('.', '_'));
            // A name that R.java has no id for gets no entry.
            if (v != null) out.append("  <public type=\"").append(t).append("\" name=\"").append(n).append("\" id=\"").append(v).append("\"/>\n");
        }));
        Path target = Path.of(args[1]);
        Files.createDirectories(target.getParent());
        Files.writeString(target, out.append("</resources>\n").toString());
    }
}
