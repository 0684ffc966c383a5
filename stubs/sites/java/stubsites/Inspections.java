/*
 * Stand-in for findsynsrapport.fstyr.dk (inspection results and reports), used only by the tests
 * through SiteServer. Tests call SiteServer.start(); by hand:
 *   javac -d /tmp/sites stubs/sites/java/stubsites/*.java && java -cp /tmp/sites stubsites.SiteServer
 */
package stubsites;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * /Sider/resultater.aspx?Reg=PLATE or ?Vin=CHASSIS (optionally both, as the chooser links are):
 * one vehicle with its inspections, "Flere køretøjer fundet" with one row per vehicle, or
 * "Ingen resultater". /Sider/synsrapport.aspx?Inspection=PLATE-YYYYMMDD: one inspection report.
 */
final class Inspections {

    private Inspections() {
    }

    /**
     * The path is lower-cased first, so "/Sider/Resultater.aspx" and "/sider/resultater.aspx" both
     * match; any other path gets notFound.
     */
    static void handle(SiteServer.Req r, Data d) throws IOException {
        String p = r.path.toLowerCase();
        if (p.equals("/sider/resultater.aspx")) {
            results(r, d);
        } else if (p.equals("/sider/synsrapport.aspx")) {
            report(r, d);
        } else {
            r.notFound();
        }
    }

    /**
     * Each of Reg and Vin that is given must match, after Data.norm has removed spaces and
     * upper-cased it. If both are empty, nothing matches, rather than every vehicle. A Vin shared
     * by two registrations gives the chooser table, and a chooser link that names both Vin and Reg
     * then narrows the result to one row.
     */
    private static void results(SiteServer.Req r, Data d) throws IOException {
        String reg = Data.norm(r.q("Reg"));
        String vin = Data.norm(r.q("Vin"));
        List<Data.Rec> found = new ArrayList<>();
        if (!reg.isEmpty() || !vin.isEmpty()) {
            for (Data.Rec v : d.vehicles) {
                if ((reg.isEmpty() || Data.norm(v.get("plate")).equals(reg))
                        && (vin.isEmpty() || Data.norm(v.get("vin")).equals(vin))) {
                    found.add(v);
                }
            }
        }
        StringBuilder b = new StringBuilder(head("Resultater"));
        if (found.isEmpty()) {
            b.append("<div class=\"noResults\">Ingen resultater</div>\n");
            b.append("<p>Kontroller registreringsnummeret eller stelnummeret og prøv igen.</p>\n");
        } else if (found.size() > 1) {
            b.append("<h2>Flere køretøjer fundet</h2>\n");
            b.append("<p>Vælg det køretøj du vil se synsrapporter for.</p>\n");
            b.append("<table class=\"vehicles\">\n");
            b.append("<tr><th>Mærke</th><th>Model</th><th>Reg.nr.</th><th>Første registrering</th></tr>\n");
            for (Data.Rec v : found) {
                // "&amp;" is used because the link is written into an HTML attribute.
                String link = "/Sider/resultater.aspx?Vin=" + v.get("vin") + "&amp;Reg=" + v.get("plate");
                // The URL is wrapped in &quot; so it can sit inside the double-quoted onclick
                // attribute.
                b.append("<tr onclick=\"location.href=&quot;").append(link).append("&quot;\">")
                        .append(td(v.get("make"))).append(td(v.get("model")))
                        .append(td(v.get("plate"))).append(td(v.get("first_registration")))
                        .append("</tr>\n");
            }
            b.append("</table>\n");
        } else {
            // Exactly one match, so its details and inspections are shown, in the order their
            // lines appear in the data file.
            Data.Rec v = found.get(0);
            b.append("<div class=\"vehicle\">\n");
            pair(b, "Mærke", v.get("make"));
            pair(b, "Model", v.get("model"));
            pair(b, "Stelnummer", v.get("vin"));
            pair(b, "Registreringsnummer", v.get("plate"));
            b.append("</div>\n");
            List<Data.Inspection> list = Data.inspections(v);
            if (list.isEmpty()) {
                b.append("<p>Der er ingen syn registreret for køretøjet.</p>\n");
            } else {
                b.append("<table class=\"inspections\">\n");
                b.append("<tr><th>Synsdato</th><th>Resultat</th><th>Km-stand</th><th>Reg.nr.</th></tr>\n");
                for (Data.Inspection i : list) {
                    // Data.Inspection.id builds the id from plate and reversed date, e.g. AB12345
                    // with date 12-03-2024 gives AB12345-20240312, which report() parses back.
                    String link = "/Sider/synsrapport.aspx?Inspection=" + i.id(v) + "&amp;Vin=" + v.get("vin");
                    b.append("<tr onclick=\"location.href=&quot;").append(link).append("&quot;\">")
                            .append(td(i.date)).append(td(i.result)).append(td(i.km)).append(td(v.get("plate")))
                            .append("</tr>\n");
                }
                b.append("</table>\n");
            }
        }
        r.ok("text/html", b.append(FOOT).toString());
    }

    /**
     * The id is split at its last dash, so the plate is everything before it, e.g.
     * "AB12345-20240312" gives plate AB12345. An id with no dash, or with a dash only at position
     * 0, gives notFound.
     */
    private static void report(SiteServer.Req r, Data d) throws IOException {
        String id = r.q("Inspection");
        Data.Rec vehicle = null;
        Data.Inspection inspection = null;
        int dash = id.lastIndexOf('-');
        Data.Rec v = dash > 0 ? d.byPlate(id.substring(0, dash)) : null;
        if (v != null) {
            for (Data.Inspection i : Data.inspections(v)) {
                // The match ignores case and the loop does not break, so if two inspections share
                // one date, the later one in the file is shown.
                if (i.id(v).equalsIgnoreCase(id)) {
                    vehicle = v;
                    inspection = i;
                }
            }
        }
        if (inspection == null) {
            r.notFound();
            return;
        }
        // The inspection's station field is the id from the file's "[station id]" header.
        Data.Rec station = d.stations.get(inspection.station);
        StringBuilder b = new StringBuilder(head("Synsrapport"));
        b.append("<h2>Synsrapport</h2>\n<div class=\"report\">\n");
        b.append("<div class=\"pair\"><div class=\"pairLabel\">Synsvirksomhed</div><div class=\"pairValue\">")
                .append("<a href=\"").append(Data.html(station.get("url"))).append("\" target=\"_blank\">")
                .append(Data.html(station.get("name"))).append("</a></div></div>\n");
        pair(b, "CVR-nr.", station.get("cvr"));
        // Street and town are escaped separately and joined with a line break.
        b.append("<div class=\"pair\"><div class=\"pairLabel\">Adresse</div><div class=\"pairValue\">")
                .append(Data.html(station.get("street"))).append("<br/>").append(Data.html(station.get("town")))
                .append("</div></div>\n");
        pair(b, "Mærke", vehicle.get("make"));
        pair(b, "Model", vehicle.get("model"));
        pair(b, "Køretøjsart", vehicle.get("kind"));
        pair(b, "Registreringsnummer", vehicle.get("plate"));
        pair(b, "Stelnummer", vehicle.get("vin"));
        pair(b, "Køretøjs-ID", vehicle.get("vehicle_id"));
        pair(b, "Synsart", inspection.synsart);
        pair(b, "Synstype", inspection.synstype);
        pair(b, "Synsdato", inspection.date);
        pair(b, "Sluttidspunkt", inspection.time);
        pair(b, "Km-stand", inspection.km);
        pair(b, "Resultat", inspection.result);
        pair(b, "Omsynsfrist", inspection.omsynsfrist);
        b.append("</div>\n<h3>Fejl og mangler</h3>\n");
        if (inspection.faults.isEmpty()) {
            // An inspection line with no ninth field, or only empty entries between the ';'
            // separators, has no faults and gets this sentence.
            b.append("<div class=\"errorList\">Trafikstyrelsen har ikke registreret fejl ved dette syn.</div>\n");
        } else {
            for (String fault : inspection.faults) {
                b.append("<div class=\"information\">").append(Data.html(fault)).append("</div>\n");
            }
        }
        r.ok("text/html", b.append(FOOT).toString());
    }

    private static String head(String title) {
        return "<!DOCTYPE html>\n<html lang=\"da\">\n<head>\n<meta charset=\"utf-8\">\n"
                + "<title>Find synsrapport - " + title + "</title>\n</head>\n<body>\n"
                + "<h1>Find synsrapport</h1>\n";
    }

    private static final String FOOT = "<p class=\"footer\">Færdselsstyrelsen</p>\n</body>\n</html>\n";

    /**
     * Only the value is HTML-escaped; labels are the literal strings passed by the callers here.
     */
    private static void pair(StringBuilder b, String label, String value) {
        b.append("<div class=\"pair\"><div class=\"pairLabel\">").append(label)
                .append("</div><div class=\"pairValue\">").append(Data.html(value)).append("</div></div>\n");
    }

    private static String td(String s) {
        return "<td>" + Data.html(s) + "</td>";
    }
}
