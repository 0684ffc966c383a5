/*
 * Stand-in for the outside web sites used by the tests (see SiteServer): reads the small data
 * file stubs/sites/vehicles.txt that every page is computed from. Tests call SiteServer.start();
 * by hand: javac -d /tmp/sites stubs/sites/java/stubsites/*.java && java -cp /tmp/sites stubsites.SiteServer
 */
package stubsites;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The vehicles, inspection stations, carfolio cars and remote config of vehicles.txt. */
final class Data {

    /** One "[section]" of the file: repeated keys keep every value in order. */
    static final class Rec {
        final String id;
        final Map<String, List<String>> values = new LinkedHashMap<>();

        Rec(String id) {
            this.id = id;
        }

        String get(String key) {
            List<String> l = values.get(key);
            return l == null || l.isEmpty() ? "" : l.get(0);
        }

        List<String> all(String key) {
            List<String> l = values.get(key);
            return l == null ? Collections.emptyList() : l;
        }

        boolean has(String key) {
            return !get(key).isEmpty();
        }

        long num(String key) {
            return has(key) ? Long.parseLong(get(key)) : 0;
        }
    }

    /** One inspection of a vehicle, from an "inspection = a | b | ..." line. */
    static final class Inspection {
        String date, time, result, km, station, synsart, synstype, omsynsfrist;
        final List<String> faults = new ArrayList<>();

        /** The report id used in links: plate and date, e.g. AB12345-20240312. */
        String id(Rec vehicle) {
            String[] d = date.split("-");
            return vehicle.get("plate") + "-" + d[2] + d[1] + d[0];
        }
    }

    final Map<String, String> config = new LinkedHashMap<>();
    final Map<String, Rec> stations = new LinkedHashMap<>();
    final List<Rec> vehicles = new ArrayList<>();
    final List<Rec> cars = new ArrayList<>();

    /** Reads stubs/sites/vehicles.txt (or the file named by -Dstubsites.data) afresh. */
    static Data load() throws IOException {
        Path file = Paths.get(System.getProperty("stubsites.data", "stubs/sites/vehicles.txt"));
        Data d = new Data();
        Rec rec = null;
        String section = "";
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] head = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
                section = head[0];
                rec = new Rec(head.length > 1 ? head[1] : "");
                if (section.equals("station")) {
                    d.stations.put(rec.id, rec);
                } else if (section.equals("vehicle")) {
                    d.vehicles.add(rec);
                } else if (section.equals("car")) {
                    d.cars.add(rec);
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (section.equals("config")) {
                d.config.put(key, value);
            } else if (rec != null) {
                rec.values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return d;
    }

    /** Upper case without spaces, as plates and chassis numbers are compared. */
    static String norm(String s) {
        return s == null ? "" : s.replace(" ", "").toUpperCase(Locale.ROOT);
    }

    Rec byPlate(String plate) {
        for (Rec v : vehicles) {
            if (norm(v.get("plate")).equals(norm(plate))) {
                return v;
            }
        }
        return null;
    }

    List<Rec> byVin(String vin) {
        List<Rec> out = new ArrayList<>();
        for (Rec v : vehicles) {
            if (norm(v.get("vin")).equals(norm(vin))) {
                out.add(v);
            }
        }
        return out;
    }

    /** The current registration of a chassis number: the registered one, else the last one. */
    Rec currentByVin(String vin) {
        Rec last = null;
        for (Rec v : byVin(vin)) {
            if (v.get("status").equals("Registreret")) {
                return v;
            }
            last = v;
        }
        return last;
    }

    static List<Inspection> inspections(Rec v) {
        List<Inspection> out = new ArrayList<>();
        for (String line : v.all("inspection")) {
            String[] f = line.split("\\|", -1);
            Inspection i = new Inspection();
            i.date = f[0].trim();
            i.time = f[1].trim();
            i.result = f[2].trim();
            i.km = f[3].trim();
            i.station = f[4].trim();
            i.synsart = f[5].trim();
            i.synstype = f[6].trim();
            i.omsynsfrist = f[7].trim();
            if (f.length > 8) {
                for (String fault : f[8].split(";")) {
                    if (!fault.trim().isEmpty()) {
                        i.faults.add(fault.trim());
                    }
                }
            }
            out.add(i);
        }
        return out;
    }

    /** Danish amount: 2310 gives "2.310,00". */
    static String kr(long amount) {
        return String.format(Locale.ROOT, "%,d", amount).replace(',', '.') + ",00";
    }

    /** Danish whole number: 125000 gives "125.000". */
    static String thousands(long n) {
        return String.format(Locale.ROOT, "%,d", n).replace(',', '.');
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON string literal; asciiOnly escapes every other character as \\u00xx, as PHP does. */
    static String json(String s, boolean asciiOnly) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || (asciiOnly && c > 0x7e)) {
                b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
