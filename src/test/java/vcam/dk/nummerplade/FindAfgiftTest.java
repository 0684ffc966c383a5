package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * FindAfgift's tax estimate. Its AfgiftPris terms are scaled by a factor of the current year
 * (1 up to 2021, 2026's from 2026) and its diesel surcharge (Saerydelser) is not, so every check
 * here holds in any year: exact values only where AfgiftPris is 0 or the year is set, else
 * differences that leave the surcharge.
 */
public class FindAfgiftTest {

    /** The estimate for the Tjek tab's texts: "24,4 km/l - Diesel" and "106 g/km". */
    private static int tax(String firstRegistration, String kmPerLitre, String fuel, String co2) {
        return Integer.parseInt(FindAfgift.get(firstRegistration, kmPerLitre + " km/l - " + fuel, co2 + " g/km"));
    }

    @Test
    public void markersForNoDateTooOldAndUnreadableValues() {
        assertEquals("", FindAfgift.get("", "20,0 km/l - Benzin", "100 g/km"));
        assertEquals("-", FindAfgift.get("30-06-1997", "20,0 km/l - Benzin", "100 g/km"));
        assertEquals("N/A", FindAfgift.get("01-07-1997", "ukendt km/l - Benzin", "- g/km"));
        assertEquals("N/A", FindAfgift.get("30-06-2021", "20,0 km/l - Benzin", "ukendt g/km"));
    }

    @Test
    public void fuelFigureIsReadWithOrWithoutTheFuelTypeAfterIt() {
        assertEquals(FindAfgift.get("01-01-2010", "20,0 km/l - Benzin", "- g/km"), FindAfgift.get("01-01-2010", "20,0 km/l", "- g/km"));
        // From 30 June 2021 only CO2 counts, so a missing figure ("-") leaves the estimate as is.
        assertEquals(FindAfgift.get("30-06-2021", "24,4 km/l - Benzin", "106 g/km"), FindAfgift.get("30-06-2021", "- km/l - Benzin", "106 g/km"));
    }

    @Test
    public void yearsOutsideTheFactorTableStillScaleThePrice() {
        // The year is Calendar.getInstance()'s: a calendar that numbers the years past the table
        // (Buddhist era, 2569 in 2026) or before it (Japanese era, 8 in 2026) stands in for such
        // a year. A1 at 10,0 km/l costs 3410 before the factor.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("th-TH-u-ca-buddhist"));
            assertEquals(4668, tax("01-01-2010", "10,0", "Benzin", "-"));
            Locale.setDefault(Locale.forLanguageTag("ja-JP-u-ca-japanese"));
            assertEquals(3410, tax("01-01-2010", "10,0", "Benzin", "-"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void dieselsFromJuly1997ToOctober2017PayOnlyTheSurchargeInTheTopBrackets() {
        assertEquals(160, tax("01-07-1997", "32,1", "Diesel", "-"));
        assertEquals(740, tax("01-07-1997", "32,0", "Diesel", "-"));
        assertEquals(740, tax("02-10-2017", "28,1", "Diesel", "-"));
        assertEquals(1320, tax("02-10-2017", "28,0", "Diesel", "-"));
        assertEquals(1320, tax("02-10-2017", "25,0", "Diesel", "-"));
    }

    @Test
    public void registrationDatePicksTheTaxType() {
        // From 3 October 2017 (B2): a diesel pays the petrol (A2) price of its bracket plus the
        // surcharge. B2 at 30,0 km/l has A2's price at 26,0 km/l; at 24,4 km/l A2's at 20,0 km/l.
        assertEquals(740, tax("03-10-2017", "30,0", "Diesel", "106") - tax("03-10-2017", "26,0", "Benzin", "106"));
        assertEquals(1420, tax("29-06-2021", "24,4", "Diesel", "106") - tax("29-06-2021", "20,0", "Benzin", "106"));
        // From 30 June 2021 (C): CO2 decides, km/l does not; 106 g/km carries a 740 surcharge.
        assertEquals(tax("30-06-2021", "24,4", "Benzin", "106"), tax("30-06-2021", "10,0", "Benzin", "106"));
        assertEquals(740, tax("30-06-2021", "24,4", "Diesel", "106") - tax("30-06-2021", "24,4", "Benzin", "106"));
    }

    @Test
    public void dieselsFromJune2021PayTheSurchargeOfTheirCo2Bracket() {
        assertEquals(160, tax("01-01-2023", "24,4", "Diesel", "102") - tax("01-01-2023", "24,4", "Benzin", "102"));
        assertEquals(740, tax("01-01-2023", "24,4", "Diesel", "103") - tax("01-01-2023", "24,4", "Benzin", "103"));
        assertEquals(1320, tax("01-01-2023", "24,4", "Diesel", "117") - tax("01-01-2023", "24,4", "Benzin", "117"));
    }
}
