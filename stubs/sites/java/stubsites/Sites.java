/*
 * Stand-in for the smaller outside sites (remote config, the two debt sources, Castrol, carfolio),
 * used only by the tests through SiteServer. Tests call SiteServer.start(); by hand:
 *   javac -d /tmp/sites stubs/sites/java/stubsites/*.java && java -cp /tmp/sites stubsites.SiteServer
 */
package stubsites;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Handlers of www.banner-host.example, the debt sites, applications.castrol.com and www.carfolio.com. */
final class Sites {

    private static final Set<String> CASTROL_SESSIONS = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Sites() {
    }

    // ---- www.banner-host.example (http): remote config ----

    /** GET /BilInfoDialog&lt;version&gt;.php (also the Pro name): "&lt;Tag&gt;value&lt;end&gt;" lines. */
    static void banner(SiteServer.Req r, Data d) throws IOException {
        if (!r.path.matches("/BilInfoDialog[^/]*\\.php")) {
            r.notFound();
            return;
        }
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : SiteServer.config(d).entrySet()) {
            b.append('<').append(e.getKey()).append('>').append(e.getValue()).append("<end>\n");
        }
        r.ok("text/html", b.toString());
    }

    // ---- debt certificates ----

    /** The registration of a chassis number that carries the debt, else any registration of it. */
    private static Data.Rec debtVehicle(Data d, String vin) {
        List<Data.Rec> all = d.byVin(vin);
        for (Data.Rec v : all) {
            if (v.has("debt_principal")) {
                return v;
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    /** GET /bilbogen2.php?stelnr=CHASSIS: flat JSON, non-ASCII escaped like PHP's json_encode. */
    static void platesearch(SiteServer.Req r, Data d) throws IOException {
        if (!r.path.equals("/bilbogen2.php")) {
            r.notFound();
            return;
        }
        String vin = r.q("stelnr").trim();
        Data.Rec v = vin.isEmpty() ? null : debtVehicle(d, vin);
        boolean debt = v != null && v.has("debt_principal");
        String head = v == null ? "Stelnummeret blev ikke fundet i Bilbogen"
                : debt ? "Der er registreret tinglyst hæftelse på køretøjet"
                : "Der er ikke registreret tinglyste hæftelser på køretøjet";
        StringBuilder b = new StringBuilder("{");
        b.append("\"stelnr\":").append(Data.json(Data.norm(vin), true));
        b.append(",\"result_head\":").append(Data.json(head, true));
        b.append(",\"haeftelse\":").append(Data.json(debt ? v.get("debt_kind") : "", true));
        b.append(",\"hovedstol\":").append(Data.json(debt ? Data.thousands(v.num("debt_principal")) + " DKK" : "", true));
        b.append(",\"kreditorer\":").append(Data.json(debt ? v.get("debt_creditor") : "", true));
        b.append(",\"debitorer\":").append(Data.json(debt ? v.get("debt_debtor") : "", true));
        b.append(",\"cpr\":").append(Data.json(debt ? v.get("debt_cpr") : "", true));
        r.ok("text/html", b.append("}\n").toString());
    }

    /** GET /api/v2/tinglysning?chassisNumber=..&amp;registrationNumber=..: nested JSON, UTF-8. */
    static void tjekbil(SiteServer.Req r, Data d) throws IOException {
        if (!r.path.equals("/api/v2/tinglysning")) {
            r.notFound();
            return;
        }
        String vin = r.q("chassisNumber").trim();
        String plate = r.q("registrationNumber").trim();
        if (vin.isEmpty() && d.byPlate(plate) != null) {
            vin = d.byPlate(plate).get("vin");
        }
        Data.Rec v = vin.isEmpty() ? null : debtVehicle(d, vin);
        StringBuilder b = new StringBuilder("{");
        b.append("\"ChassisNumber\":").append(Data.json(Data.norm(vin), false));
        b.append(",\"RegistrationNumber\":").append(Data.json(Data.norm(plate), false));
        b.append(",\"Haeftelser\":[");
        if (v != null && v.has("debt_principal")) {
            b.append("{\"Type\":").append(Data.json(v.get("debt_kind"), false));
            b.append(",\"HovedStol\":").append(Data.json(Data.thousands(v.num("debt_principal")) + " DKK", false));
            b.append(",\"Kreditorer\":[{\"Navn\":").append(Data.json(v.get("debt_creditor"), false))
                    .append(",\"Cvr\":").append(Data.json(v.get("debt_creditor_cvr"), false)).append("}]");
            // The app shows FoedselsDato in the certificate's Cpr-nr. row and reads the age from
            // it as DDMMYY before the "-", so the birth date is given in that form.
            b.append(",\"Debitorer\":[{\"Navn\":").append(Data.json(v.get("debt_debtor"), false))
                    .append(",\"FoedselsDato\":").append(Data.json(v.get("debt_cpr"), false)).append("}]}");
        }
        r.ok("application/json", b.append("]}\n").toString());
    }

    // ---- applications.castrol.com: oil selector ----

    /**
     * GET /oilselector/da_da/c/search (sets the session cookie), then with that cookie
     * POST /oilselector/rest/license/getLicensePlate?...licensePlate=PLATE (the vehicle key) and
     * POST /oilselector/rest/recommendation/getRecommendationUsingDatabaseCode?...type=KEY.
     * Only registered vehicles are found by plate; the key is "T" + the vehicle id.
     */
    static void castrol(SiteServer.Req r, Data d) throws IOException {
        String p = r.path;
        if (p.equals("/oilselector/da_da/c/search")) {
            String id = Long.toHexString(RANDOM.nextLong());
            CASTROL_SESSIONS.add(id);
            r.setCookie("JSESSIONID=" + id + "; Path=/oilselector; Secure; HttpOnly");
            r.ok("text/html", "<!DOCTYPE html>\n<html lang=\"da\">\n<head><meta charset=\"utf-8\">"
                    + "<title>Castrol oliev&aelig;lger</title></head>\n<body>\n"
                    + "<h1>Find den rigtige olie til din bil</h1>\n"
                    + "<form action=\"/oilselector/da_da/c/search\" method=\"get\">\n"
                    + "<label for=\"plate\">Nummerplade</label> <input id=\"plate\" name=\"licensePlate\" type=\"text\"/>\n"
                    + "<button type=\"submit\">S&oslash;g</button>\n</form>\n</body>\n</html>\n");
            return;
        }
        boolean plateLookup = p.equals("/oilselector/rest/license/getLicensePlate");
        boolean recommendation = p.equals("/oilselector/rest/recommendation/getRecommendationUsingDatabaseCode");
        if (!plateLookup && !recommendation) {
            r.notFound();
            return;
        }
        if (!r.method.equals("POST")) {
            r.send(405, "application/json", "{\"status\":405,\"error\":\"Method Not Allowed\"}");
            return;
        }
        if (!CASTROL_SESSIONS.contains(r.cookies.getOrDefault("JSESSIONID", ""))) {
            r.send(403, "application/json", "{\"status\":403,\"error\":\"Forbidden\"}");
            return;
        }
        if (plateLookup) {
            String plate = Data.norm(r.q("licensePlate"));
            Data.Rec v = d.byPlate(plate);
            StringBuilder b = new StringBuilder("{\"licensePlate\":").append(Data.json(plate, false)).append(",\"vehicles\":[");
            if (v != null && v.get("status").equals("Registreret")) {
                b.append("{\"id\":\"T").append(v.get("vehicle_id")).append("\",\"make\":")
                        .append(Data.json(v.get("make"), false)).append(",\"model\":")
                        .append(Data.json(v.get("model") + " " + v.get("variant"), false)).append('}');
            }
            r.ok("application/json", b.append("]}\n").toString());
            return;
        }
        String key = r.q("type");
        Data.Rec v = null;
        for (Data.Rec x : d.vehicles) {
            if (("T" + x.get("vehicle_id")).equals(key)) {
                v = x;
            }
        }
        StringBuilder b = new StringBuilder("{\"type\":").append(Data.json(key, false)).append(",\"equipment\":[");
        if (v != null && v.has("oil")) {
            b.append("{\"name\":\"Motor\",\"vehicle\":").append(Data.json(v.get("make") + " " + v.get("model") + " " + v.get("variant"), false));
            b.append(",\"capacity\":").append(Data.json("Kapacitet " + v.get("oil_capacity") + " liter", false));
            b.append(",\"products\":[{\"name\":").append(Data.json(v.get("oil"), false)).append(",\"use\":\"Anbefalet\"}]");
            b.append(",\"intervals\":[");
            b.append("{\"name\":\"Forlænget service\",\"detail\":{\"text\":")
                    .append(Data.json("Skift " + v.get("service_extended"), false)).append("}},");
            b.append("{\"name\":\"Normal service\",\"detail\":{\"text\":")
                    .append(Data.json("Skift " + v.get("service_normal"), false)).append("}},");
            b.append("{\"name\":\"Kontrol\",\"detail\":{\"text\":\"Kontroller oliestanden jævnligt\"}}]}");
        }
        r.ok("application/json", b.append("]}\n").toString());
    }

    // ---- www.carfolio.com ----

    /** GET /search/?terms=Make%20Model and GET /specifications/models/car/?car=ID. */
    static void carfolio(SiteServer.Req r, Data d) throws IOException {
        if (r.path.equals("/search/")) {
            carSearch(r, d);
        } else if (r.path.equals("/specifications/models/car/")) {
            carSpec(r, d);
        } else {
            r.notFound();
        }
    }

    private static void carSearch(SiteServer.Req r, Data d) throws IOException {
        String terms = r.q("terms").trim();
        List<Data.Rec> found = new ArrayList<>();
        String[] words = terms.toLowerCase(Locale.ROOT).split("\\s+");
        for (Data.Rec c : d.cars) {
            String name = (c.get("make") + " " + c.get("model")).toLowerCase(Locale.ROOT);
            boolean all = !terms.isEmpty();
            for (String w : words) {
                all &= name.contains(w);
            }
            if (all) {
                found.add(c);
            }
        }
        StringBuilder b = new StringBuilder(carHead("Search results"));
        b.append("<h1>Search results</h1>\n");
        b.append("<p class=\"summary\">Your search for <em>").append(Data.html(terms)).append("</em> found <strong>")
                .append(found.size()).append(found.size() == 1 ? " car" : " cars").append("</strong>.</p>\n");
        if (found.isEmpty()) {
            b.append("<p>No cars matched your search. Try fewer or different words.</p>\n");
        }
        b.append("<div class=\"grid\">\n");
        for (Data.Rec c : found) {
            b.append("<div class=\"grid-card item car\">\n");
            b.append("<a href=\"/specifications/models/car/?car=").append(c.get("id")).append("\" class=\"addr\">")
                    .append("<span class=\"Y\" title=\"Year\">").append(c.get("year")).append("</span> ")
                    .append("<span class=\"manufacturer\" title=\"Manufacturer\">").append(Data.html(c.get("make"))).append("</span> ")
                    .append("<span class=\"model\" title=\"Model name\">").append(Data.html(c.get("model"))).append("</span></a>\n");
            b.append("<div class=\"rest\">")
                    .append("<span class=\"body\">").append(Data.html(c.get("body"))).append("</span> ")
                    .append("<span class=\"doors\">").append(c.get("doors")).append(" doors</span> ")
                    .append("<span class=\"volume\"><abbr title=\"cubic centimetres\">").append(c.get("cc")).append(" cm<sup>3</sup></abbr></span> ")
                    .append("<span class=\"power\"><abbr title=\"kilowatts\">").append(c.get("kw")).append(" kW</abbr></span> ")
                    .append("<span class=\"weight\"><abbr title=\"kilograms\">").append(c.get("weight")).append(" kg</abbr></span>")
                    .append("</div>\n");
            b.append("<div class=\"footer\"><small>Carfolio ID ").append(c.get("id")).append("</small></div>\n</div>\n");
        }
        b.append("</div>\n");
        r.ok("text/html", b.append(CAR_FOOT).toString());
    }

    private static void carSpec(SiteServer.Req r, Data d) throws IOException {
        Data.Rec c = null;
        for (Data.Rec x : d.cars) {
            if (x.get("id").equals(r.q("car"))) {
                c = x;
            }
        }
        if (c == null) {
            r.notFound();
            return;
        }
        String title = c.get("year") + " " + c.get("make") + " " + c.get("model");
        long kw = c.num("kw");
        StringBuilder b = new StringBuilder(carHead(title));
        b.append("<h1>").append(Data.html(title)).append("</h1>\n");
        b.append("<div class=\"ui card right attached\"><img src=\"/images/cars/").append(c.get("id"))
                .append(".jpg\" alt=\"").append(Data.html(title)).append("\"/><p class=\"header\">")
                .append(Data.html(title)).append("</p></div>\n");
        b.append("<table class=\"table is-striped is-hoverable specstable\">\n");
        specRow(b, "Manufacturer", c.get("make"));
        specRow(b, "Model", c.get("model"));
        specRow(b, "Year", c.get("year"));
        specRow(b, "Body type", c.get("body"));
        specRow(b, "Number of doors", c.get("doors"));
        specRow(b, "Engine displacement", c.get("cc") + " cm³");
        specRow(b, "Fuel", c.get("fuel"));
        specRow(b, "Maximum power", kw + " kW / " + Math.round(kw * 1.35962) + " PS / " + Math.round(kw * 1.34102) + " bhp");
        specRow(b, "Gearbox", c.get("gearbox"));
        specRow(b, "Kerb weight", c.get("weight") + " kg");
        b.append("</table>\n");
        r.ok("text/html", b.append(CAR_FOOT).toString());
    }

    private static void specRow(StringBuilder b, String name, String value) {
        b.append("<tr><th>").append(name).append("</th><td>").append(Data.html(value)).append("</td></tr>\n");
    }

    private static String carHead(String title) {
        return "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n<meta charset=\"utf-8\">\n<title>"
                + Data.html(title) + " | Carfolio.com</title>\n</head>\n<body>\n<div class=\"container\">\n";
    }

    private static final String CAR_FOOT = "</div>\n<p class=\"copyright\">Carfolio.com</p>\n</body>\n</html>\n";
}
