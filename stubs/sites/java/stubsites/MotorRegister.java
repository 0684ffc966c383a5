/*
 * Stand-in for motorregister.skat.dk (the motor register, DMR), used only by the tests through
 * SiteServer. Tests call SiteServer.start(); by hand:
 *   javac -d /tmp/sites stubs/sites/java/stubsites/*.java && java -cp /tmp/sites stubsites.SiteServer
 */
package stubsites;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A session-based search like the real register. All three address sets of the app are served:
 * <pre>
 *  set "1": GET  /dmr-front/appmanager/skat/dmr?...              search page
 *           POST /dmr-front/dmr.portal?...search...               search
 *           GET  /dmr-front/dmr.portal?...kerne_vis_koeretoejdmr_tabset_tab=N...
 *  set "2": GET  /dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/visKoeretoej/VisKoeretoejController.jpf
 *           POST /dmr-kerne/dk/skat/dmr/front/portlets/koeretoej/nested/fremsoegKoeretoej/search.do
 *           GET  /dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/nested/visKoeretoej/selectTab.do?dmr_tabset_tab=N
 *  other:   GET  /dmr-kerne/koeretoejdetaljer/visKoeretoej    302 to ?execution=eKs1 (search page)
 *           POST /dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=eKs1&_eventId=search
 *           GET  /dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=eKsM&_eventId=customPage&_pageIndex=N
 * </pre>
 * The search page sets the cookies JSESSIONID and dmr_lb and carries the form token; the search
 * and the tabs need both cookies back (and, in the flow set, the flow number K of the session).
 * The search fields are recognised by the end of their names (dmrFormToken, soegekriterie,
 * soegeord), so every set's field names work. Tabs: 0 vehicle (the search answer), 1 technical,
 * 2 inspections, 3 insurance, 4 taxes, 5 leasing.
 */
final class MotorRegister {

    private static final class Session {
        final String token;
        final int flow;
        String plate;

        Session(String token, int flow) {
            this.token = token;
            this.flow = flow;
        }
    }

    /**
     * Sessions here stay in memory for the life of the JVM and never time out, unlike the real
     * register, whose server sessions time out. In this stub a session counts as expired only when
     * the JSESSIONID or dmr_lb cookie is missing or wrong, or when the flow number in the request
     * differs from the session's.
     */
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger FLOWS = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern EXECUTION = Pattern.compile("e(\\d+)s(\\d+)");
    private static final String[] TABS = {"Køretøj", "Tekniske oplysninger", "Syn", "Forsikring", "Afgifter", "Leasing"};

    private MotorRegister() {
    }

    static void handle(SiteServer.Req r, Data d) throws IOException {
        String p = r.path;
        boolean flowPath = p.equals("/dmr-kerne/koeretoejdetaljer/visKoeretoej");
        boolean known = flowPath
                || p.equals("/dmr-front/appmanager/skat/dmr")
                || p.equals("/dmr-front/dmr.portal")
                || p.equals("/dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/visKoeretoej/VisKoeretoejController.jpf")
                || p.equals("/dmr-kerne/dk/skat/dmr/front/portlets/koeretoej/nested/fremsoegKoeretoej/search.do")
                || p.equals("/dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/nested/visKoeretoej/selectTab.do");
        if (!known) {
            r.notFound();
            return;
        }
        Matcher execution = EXECUTION.matcher(r.q("execution"));
        boolean hasExecution = execution.matches();
        if (flowPath && !hasExecution && r.method.equals("GET")) {
            // Start of a new flow: the browser is sent on to its first step.
            r.redirect("https://" + SiteServer.MOTOR_REGISTER + p + "?execution=e" + FLOWS.incrementAndGet() + "s1", 302);
            return;
        }
        Session s = session(r);
        if (s != null && hasExecution && Integer.parseInt(execution.group(1)) != s.flow) {
            s = null; // a flow of another session: it has expired here
        }
        String tab = r.param("dmr_tabset_tab");
        if (tab.isEmpty() && r.q("_eventId").equals("customPage")) {
            tab = r.q("_pageIndex");
        }
        if (r.method.equals("POST")) {
            search(r, d, s);
        } else if (!tab.isEmpty()) {
            Data.Rec v = s == null || s.plate == null ? null : d.byPlate(s.plate);
            if (v == null) {
                searchPage(r, hasExecution ? Integer.parseInt(execution.group(1)) : 0,
                        "Din session er udløbet. Fremsøg køretøjet igen.");
            } else {
                int n = Integer.parseInt(tab.trim());
                r.ok("text/html", vehiclePage(v, n < 0 || n > 5 ? 0 : n));
            }
        } else {
            searchPage(r, hasExecution ? Integer.parseInt(execution.group(1)) : 0, "");
        }
    }

    private static Session session(SiteServer.Req r) {
        String id = r.cookies.get("JSESSIONID");
        if (id == null || !"node1".equals(r.cookies.get("dmr_lb"))) {
            return null;
        }
        return SESSIONS.get(id);
    }

    /** The search form: a new session, its cookies and its form token. */
    private static void searchPage(SiteServer.Req r, int flow, String message) throws IOException {
        String id = hex(16);
        Session s = new Session(hex(12), flow);
        SESSIONS.put(id, s);
        r.setCookie("JSESSIONID=" + id + "; Path=/; Secure; HttpOnly");
        r.setCookie("dmr_lb=node1; Path=/; Secure");
        r.ok("text/html", formPage(s, message));
    }

    private static void search(SiteServer.Req r, Data d, Session s) throws IOException {
        if (s == null) {
            searchPage(r, 0, "Din session er udløbet. Fremsøg køretøjet igen.");
            return;
        }
        if (!r.param("dmrFormToken").equals(s.token)) {
            r.ok("text/html", formPage(s, "Formularen er udløbet. Prøv igen."));
            return;
        }
        String word = r.param("soegeord").trim();
        String kind = r.param("soegekriterie");
        boolean byVin = kind.isEmpty() ? word.length() > 9 : kind.equals("STELNUMMER");
        Data.Rec v = byVin ? d.currentByVin(word) : d.byPlate(word);
        if (v == null) {
            s.plate = null;
            r.ok("text/html", formPage(s, "Ingen køretøjer fundet."));
        } else {
            s.plate = v.get("plate");
            r.ok("text/html", vehiclePage(v, 0));
        }
    }

    private static String formPage(Session s, String message) {
        StringBuilder b = new StringBuilder(head());
        b.append("<h1>Fremsøg køretøj</h1>\n");
        b.append("<form method=\"post\" action=\"/dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=e")
                .append(s.flow).append("s1&amp;_eventId=search\">\n");
        b.append("<input type=\"hidden\" value=\"").append(s.token).append("\" name=\"dmrFormToken\"/>\n");
        b.append("<p>Søg efter:</p>\n");
        b.append("<label><input type=\"radio\" name=\"soegekriterie\" value=\"REGISTRERINGSNUMMER\" checked=\"checked\"/> Registreringsnummer</label>\n");
        b.append("<label><input type=\"radio\" name=\"soegekriterie\" value=\"STELNUMMER\"/> Stelnummer</label>\n");
        b.append("<input type=\"text\" name=\"soegeord\" value=\"\"/>\n");
        b.append("<input type=\"submit\" value=\"Søg\"/>\n</form>\n");
        if (!message.isEmpty()) {
            b.append("<p class=\"message\">").append(Data.html(message)).append("</p>\n");
        }
        return b.append(FOOT).toString();
    }

    private static String vehiclePage(Data.Rec v, int tab) {
        StringBuilder b = new StringBuilder(head());
        b.append("<h1>Vis køretøj</h1>\n");
        b.append("<h2>").append(Data.html(v.get("make") + " " + v.get("model") + " " + v.get("variant")))
                .append(" - ").append(Data.html(v.get("plate"))).append("</h2>\n");
        b.append("<div class=\"h-tab-btns\">\n");
        for (int i = 0; i < TABS.length; i++) {
            b.append("<a class=\"h-tab-btn").append(i == tab ? " selected" : "").append("\" href=\"#\">")
                    .append(TABS[i]).append("</a>\n");
        }
        b.append("</div>\n<div class='h-tab-content'>\n");
        switch (tab) {
            case 1:
                technical(b, v);
                break;
            case 2:
                inspections(b, v);
                break;
            case 3:
                insurance(b, v);
                break;
            case 4:
                taxes(b, v);
                break;
            case 5:
                leasing(b, v);
                break;
            default:
                vehicle(b, v);
                break;
        }
        b.append("</div>\n");
        b.append("<div class=\"h-tab-btns-bottom\"><a href=\"#\">Forrige</a> <a href=\"#\">Næste</a></div>\n");
        return b.append(FOOT).toString();
    }

    private static void vehicle(StringBuilder b, Data.Rec v) {
        b.append("<h3>Køretøj</h3>\n<div class=\"bluebox\">\n");
        keyValue(b, "Stelnummer:", v.get("vin"));
        keyValue(b, "Model:", v.get("model"));
        keyValue(b, "Mærke:", v.get("make"));
        keyValue(b, "Variant:", v.get("variant"));
        keyValue(b, "Art:", v.get("kind"));
        keyValue(b, "Registrerings&shy;nummer:", v.get("plate"));
        keyValue(b, "Køretøjs-ID:", v.get("vehicle_id"));
        keyValue(b, "Status:", v.get("status"));
        keyValue(b, "Første registrerings&shy;dato:", v.get("first_registration"));
        keyValue(b, "EF-Type-godkendelsenr.:", v.get("ef_type"));
        b.append("</div>\n");
    }

    private static void technical(StringBuilder b, Data.Rec v) {
        b.append("<h3>Vægt</h3>\n");
        line(b, "Teknisk totalvægt:", v.get("weight_total"), "kg");
        b.append("<h3>Tilkoblingsvægt</h3>\n");
        line(b, "Uden bremser:", v.get("weight_unbraked"), "kg");
        line(b, "Med bremser:", v.get("weight_braked"), "kg");
        b.append("<h3>Motor</h3>\n");
        line(b, "Drivkraft:", v.get("fuel"), "");
        line(b, "Største effekt:", v.get("kw") + ".0", "kW");
        b.append("<h3>Miljø</h3>\n");
        line(b, "Samlet beregnet brændstofforbrug:", v.get("km_per_l"), "km/l");
        line(b, "Samlet beregnet CO2-udslip:", v.get("co2"), "g/km");
        line(b, "Partikelfilter:", v.get("fuel").equals("Diesel") ? "Ja" : "Nej", "");
    }

    private static void inspections(StringBuilder b, Data.Rec v) {
        b.append("<h3>Syn</h3>\n<table class=\"syn\">\n<tr><th>Dato</th><th>Resultat</th><th>Km-stand</th></tr>\n");
        for (Data.Inspection i : Data.inspections(v)) {
            b.append("<tr><td class=\" \"><span>").append(i.date).append("</span></td><td class=\" \"><span>")
                    .append(Data.html(i.result)).append("</span></td><td class=\" \"><span>").append(i.km)
                    .append("</span></td></tr>\n");
        }
        b.append("</table>\n");
    }

    private static void insurance(StringBuilder b, Data.Rec v) {
        b.append("<h3>Forsikring</h3>\n<div class=\"bluebox\">\n");
        if (v.has("insurance_company")) {
            keyValue(b, "Selskab:", v.get("insurance_company"));
            keyValue(b, "Status:", v.get("insurance_status"));
            keyValue(b, "Oprettet:", v.get("insurance_created"));
        } else {
            b.append("<p>Der er ingen forsikring registreret.</p>\n");
        }
        b.append("</div>\n");
    }

    private static void taxes(StringBuilder b, Data.Rec v) {
        b.append("<h3>Periodiske afgifter</h3>\n<table class=\"afgifter\">\n");
        b.append("<tr><th>Afgiftstype</th><th>Periode</th><th>Beløb</th></tr>\n");
        long total = 0;
        if (v.has("tax_owner")) {
            taxRow(b, "Ejerafgift", v.get("tax_period"), v.num("tax_owner"));
            total += v.num("tax_owner");
        }
        if (v.has("tax_equalisation")) {
            taxRow(b, "Udligningsafgift", v.get("tax_period"), v.num("tax_equalisation"));
            total += v.num("tax_equalisation");
        }
        b.append("<tr><td class=\" \"><span>Sum</span></td><td class=\" \"></td>")
                .append("<td class=\" tableCellRightAlign\"><span>").append(Data.kr(total)).append("</span></td></tr>\n");
        b.append("</table>\n");
    }

    private static void taxRow(StringBuilder b, String name, String period, long amount) {
        b.append("<tr><td class=\" \"><span>").append(name).append("</span></td><td class=\" \"><span>")
                .append(Data.html(period)).append("</span></td><td class=\" tableCellRightAlign\"><span>")
                .append(Data.kr(amount)).append("</span></td></tr>\n");
    }

    private static void leasing(StringBuilder b, Data.Rec v) {
        b.append("<h3>Leasing</h3>\n<div class=\"bluebox\">\n");
        if (v.has("leasing")) {
            keyValue(b, "Leasingperiode:", v.get("leasing"));
        } else {
            b.append("<p>Der er ingen leasingoplysninger på køretøjet.</p>\n");
        }
        b.append("</div>\n");
    }

    /** key is HTML already (may hold &amp;shy;), value is plain text. */
    private static void keyValue(StringBuilder b, String key, String value) {
        b.append("<div class=\"keyvalue\"><span class=\"key\">").append(key).append("</span><span class=\"value\">")
                .append(Data.html(value)).append("</span></div>\n");
    }

    private static void line(StringBuilder b, String label, String value, String unit) {
        b.append("<div class=\"line\"><div class=\"colLabel\"><label>").append(label)
                .append("</label></div><div class=\"colValue\"><span class=\"\">").append(Data.html(value))
                .append("</span> <span class=\"valUnit\">").append(unit).append("</span></div></div>\n");
    }

    private static String head() {
        return "<!DOCTYPE html>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"da\" lang=\"da\">\n"
                + "<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n"
                + "<title>Motorregister</title>\n</head>\n<body>\n<div id=\"main\">\n";
    }

    private static final String FOOT = "</div>\n<p class=\"footer\">Motorstyrelsen</p>\n</body>\n</html>\n";

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
