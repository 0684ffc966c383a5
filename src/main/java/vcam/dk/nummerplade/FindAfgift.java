/*
 * Computes a yearly amount for a vehicle from its first-registration date, a fuel-use text and a
 * CO2 text, and returns it as a rounded whole-number string or a marker string. The one static
 * method runs in a fixed order. It picks a multiplier from the current calendar year, then turns
 * the DD-MM-YYYY date into a comparable YYYYMMDD integer to choose one of five tables (A1, A2, B1,
 * B2, C). It then parses the leading number of each text, finds the matching bracket and rounds.
 * The A and B tables are keyed on the fuel-use number and C on CO2. A case-sensitive "Diesel" in
 * fuelUse selects B1 or B2, whose brackets add an unscaled Saerydelser amount, and adds the same
 * kind of amount in C.
 */
package vcam.dk.nummerplade;

import java.util.Calendar;

/**
 * Holds no fields, so every value lives in get's locals. Apart from the three arguments, the only
 * input is the current year from the default Calendar, so the same arguments can give a different
 * amount in a different year.
 */
public class FindAfgift {
    /**
     * Returns the amount as a whole-number string, or one of three markers. "-" means a first
     * registration before 19970701. "N/A" means fuelUse or co2 held no space or text that
     * parseDouble rejects. "" means an empty firstRegistration or no matching bracket. A null
     * argument throws NullPointerException. A date not in DD-MM-YYYY form throws from split or
     * parseInt instead of returning "N/A".
     */
    public static String get(String firstRegistration, String fuelUse, String co2) {
        // Hvis feltet indeholder data
        if(!firstRegistration.equals("")){
            // Multiplier for every AfgiftPris term. Saerydelser is added after it and is never
            // scaled. 2021 and earlier leave AfgiftPris unscaled; years after 2026 keep 2026's
            // factor.
            Double euroTillæg = 0.0;
            // Vælger EURO-tillæg ud fra indeværende år
            if (Calendar.getInstance().get(Calendar.YEAR)<=2021){
                // With a factor of 1.0 the result is the table amount itself, e.g. 330 + 160 = 490
                // for B2 at 56.3 or more.
                euroTillæg=1.0;
            }else if (Calendar.getInstance().get(Calendar.YEAR)==2022){
                // Example for 2022: a 1570 base becomes 1570 * 1.030 = 1617.1, rounded to 1617 at
                // the end.
                euroTillæg=1.030;
            }else if (Calendar.getInstance().get(Calendar.YEAR)==2023){
                euroTillæg=1.097;
            }else if(Calendar.getInstance().get(Calendar.YEAR)==2024){
                // Example for 2024: 890 * 1.168 = 1039.52 before any Saerydelser is added.
                euroTillæg=1.168;
            }else if(Calendar.getInstance().get(Calendar.YEAR)==2025){
                euroTillæg=1.244;
            }else if (Calendar.getInstance().get(Calendar.YEAR)>=2026){
                // There is no upper year limit here, so from 2026 on 330 becomes 330 * 1.369 =
                // 451.77, rounded to 452.
                euroTillæg=1.369;
            }

            // Every path through the date tests below either sets one of the five codes or returns
            // "-", so the table chain further down never sees this empty value.
            String afgiftstype = "";
            // The split needs day, month and year as two, two and four digits. "05-03-2019" gives
            // 20190305, but "5-3-2019" gives 201935, which is below 19970701 and returns "-".
            String fr=firstRegistration;
            // DD-MM-ÅÅÅÅ vendes om til ÅÅÅÅMMDD, så datoen kan sammenlignes som et tal
            fr = fr.split("-")[2] + fr.split("-")[1] + fr.split("-")[0];
            // Read only by the A1, A2, B1 and B2 tables; stays 0.0 when fuelUse starts with "-".
            Double Emotor = 0.0;
            // Read only by the C table; stays 0.0 when co2 starts with "- g/km".
            Double CO2 = 0.0;
            // YYYYMMDD puts year before month before day, so integer order equals date order.
            // Plain >= tests against 20171003, 20210630 and 19970701 therefore decide the table.
            int firstReg = Integer.parseInt(fr);

            // Registrations on or after 20171003 use the newer tables A2, B2 or C; earlier ones
            // fall through to the 19970701 test.
            if (firstReg >= 20171003) {
                // The newest cut-off is tested inside the older one: 30-06-2021 (20210630) already
                // goes to C, while 29-06-2021 goes to B2 or A2.
                if (firstReg >= 20210630) {
                    // C is chosen without looking at fuelUse. Fuel matters again only inside the C
                    // brackets, where "Diesel" adds Saerydelser.
                    afgiftstype = "C";
                } else {
                    // Case-sensitive substring test on the fuelUse text. Any text without
                    // "Diesel" is taxed as A2.
                    if (fuelUse.contains("Diesel")) {
                        afgiftstype = "B2";
                    } else {
                        afgiftstype = "A2";
                    }
                }
            } else if (firstReg >= 19970701) {
                // Same case-sensitive substring test as in the newer branch, so "diesel" in lower
                // case is sent to A1.
                if (fuelUse.contains("Diesel")) {
                    afgiftstype = "B1";
                } else {
                    afgiftstype = "A1";
                }
            } else {
                // This return comes before fuelUse and co2 are read, so their format does not
                // matter for these dates.
                return "-";
            }

            // AfgiftPris is the base amount that gets multiplied by euroTillæg; each bracket below
            // assigns it before use.
            Double AfgiftPris = 0.0;
            // Stays 0.0 for A1 and A2, which never add it. B1 and B2 add it in every bracket, and
            // C adds it only when fuelUse contains "Diesel".
            Double Saerydelser = 0.0;
            // Forbliver null, hvis ingen af intervallerne rammer
            Double afgift = null;

            // fuelUse is parsed unless it starts with the "-" placeholder, as co2 is below.
            // Then Emotor stays 0.0, which falls into the lowest, most expensive bracket of A1,
            // A2, B1 and B2.
            if (!fuelUse.startsWith("-")) {
                // Takes the text before the first space and turns a decimal comma into a point,
                // e.g. "12,5 ..." gives 12.5. A text with no space (such as "") returns "N/A".
                try {
                    String str_fuelUse = fuelUse.substring(0, fuelUse.indexOf(' ')).replace(",", ".");
                    // parseDouble also accepts texts such as "NaN" and "Infinity". Infinity lands
                    // in the first, open-ended bracket of each A or B table. NaN fails every
                    // comparison below, leaves afgift null and ends in "".
                    Emotor = Double.parseDouble(str_fuelUse);
                } catch (Exception e) {
                    // This return also applies when the table is C, which never reads Emotor, so
                    // an unreadable fuelUse hides a result that CO2 alone could give.
                    return "N/A";
                }
            }
            // Only the exact prefix "- g/km" skips parsing; a bare "-" or "- " is parsed, fails
            // and returns "N/A".
            if (!co2.startsWith("- g/km")) {
                // Same rule as for fuelUse: the number before the first space, with a comma
                // read as the decimal point. A value with no space returns "N/A".
                try {
                    // For example "123 g/km" gives 123.0, and "98,5 g/km" gives 98.5 after the
                    // replace below.
                    String str_co2 = co2.substring(0, co2.indexOf(' '));
                    // The replace must come before parseDouble, which takes only a point as the
                    // decimal separator; "98,5" would otherwise throw and return "N/A".
                    str_co2 = str_co2.replace(",", ".");
                    CO2 = Double.parseDouble(str_co2);
                } catch (Exception e) {
                    // As with fuelUse, this also returns "N/A" for A1, A2, B1 and B2, which never
                    // read CO2.
                    return "N/A";
                }
            }

            // A1 ranges are half-open, [lower, upper), tested from the highest Emotor down, so a
            // higher Emotor gives a lower AfgiftPris. The ranges join with no gap, so any number
            // except NaN matches one. When moving a boundary, change one branch's lower bound and
            // the next branch's upper bound together.
            if (afgiftstype.equals("A1")) {
                AfgiftPris = 330.0;
                // Exactly 20.0 matches here and pays 330; 19.99 drops to the 640 branch.
                if (Emotor >= 20) {
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 18.2 && Emotor < 20) {
                    AfgiftPris = 640.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 16.7 && Emotor < 18.2) {
                    AfgiftPris = 940.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 15.4 && Emotor < 16.7) {
                    AfgiftPris = 1260.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 14.3 && Emotor < 15.4) {
                    AfgiftPris = 1570.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 13.3 && Emotor < 14.3) {
                    AfgiftPris = 1870.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 12.5 && Emotor < 13.3) {
                    AfgiftPris = 2180.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 11.8 && Emotor < 12.5) {
                    AfgiftPris = 2480.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 11.1 && Emotor < 11.8) {
                    AfgiftPris = 2790.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 10.5 && Emotor < 11.1) {
                    AfgiftPris = 3100.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 10.0 && Emotor < 10.5) {
                    AfgiftPris = 3410.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 9.1 && Emotor < 10.0) {
                    AfgiftPris = 4010.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 8.3 && Emotor < 9.1) {
                    AfgiftPris = 4650.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 7.7 && Emotor < 8.3) {
                    AfgiftPris = 5260.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 7.1 && Emotor < 7.7) {
                    AfgiftPris = 5870.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 6.7 && Emotor < 7.1) {
                    AfgiftPris = 6480.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 6.3 && Emotor < 6.7) {
                    AfgiftPris = 7110.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 5.9 && Emotor < 6.3) {
                    AfgiftPris = 7720.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 5.6 && Emotor < 5.9) {
                    AfgiftPris = 8330.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 5.3 && Emotor < 5.6) {
                    AfgiftPris = 8970.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 5.0 && Emotor < 5.3) {
                    AfgiftPris = 9580.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 4.8 && Emotor < 5.0) {
                    AfgiftPris = 10190.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 4.5 && Emotor < 4.8) {
                    AfgiftPris = 10800.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor < 4.5) {
                    // The largest A1 amount: in 2025 it becomes 11430 * 1.244 = 14218.92, returned
                    // as "14219".
                    AfgiftPris = 11430.0;
                    afgift = AfgiftPris * euroTillæg;
                }
            } else if (afgiftstype.equals("A2")) {
                // A2 uses the same boundaries as A1 below 20, with every amount 250 higher (1570
                // becomes 1820 for [14.3, 15.4)). It splits 20 and above into nine steps, from 580
                // down to 330 at 50 or more.
                if (Emotor >= 50.0) {
                    AfgiftPris = 330.0;
                    afgift = AfgiftPris * euroTillæg;

                } else if (Emotor >= 44.4 && Emotor < 50.0) {
                    AfgiftPris = 370.0;
                    afgift = AfgiftPris * euroTillæg;

                } else if (Emotor >= 40.0 && Emotor < 44.4) {
                    AfgiftPris = 390.0;
                    afgift = AfgiftPris * euroTillæg;

                } else if (Emotor >= 36.4 && Emotor < 40.0) {
                    AfgiftPris = 410.0;
                    afgift = AfgiftPris * euroTillæg;

                } else if (Emotor >= 33.3 && Emotor < 36.4) {
                    AfgiftPris = 430.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 28.6 && Emotor < 33.3) {
                    AfgiftPris = 460.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 25.0 && Emotor < 28.6) {
                    AfgiftPris = 500.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 22.2 && Emotor < 25.0) {
                    AfgiftPris = 540.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 20.0 && Emotor < 22.2) {
                    // Example: Emotor 21.0 in 2023 gives 580 * 1.097 = 636.26, returned as "636".
                    AfgiftPris = 580.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 18.2 && Emotor < 20) {
                    // Same range as A1's 640 branch, so Emotor 18.5 pays 890 here against 640
                    // there.
                    AfgiftPris = 890.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 16.7 && Emotor < 18.2) {
                    AfgiftPris = 1190.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 15.4 && Emotor < 16.7) {
                    AfgiftPris = 1510.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 14.3 && Emotor < 15.4) {
                    AfgiftPris = 1820.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 13.3 && Emotor < 14.3) {
                    AfgiftPris = 2120.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 12.5 && Emotor < 13.3) {
                    AfgiftPris = 2430.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 11.8 && Emotor < 12.5) {
                    AfgiftPris = 2730.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 11.1 && Emotor < 11.8) {
                    AfgiftPris = 3040.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 10.5 && Emotor < 11.1) {
                    AfgiftPris = 3350.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 10.0 && Emotor < 10.5) {
                    AfgiftPris = 3660.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 9.1 && Emotor < 10.0) {
                    AfgiftPris = 4260.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 8.3 && Emotor < 9.1) {
                    AfgiftPris = 4900.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 7.7 && Emotor < 8.3) {
                    AfgiftPris = 5510.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 7.1 && Emotor < 7.7) {
                    AfgiftPris = 6120.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 6.7 && Emotor < 7.1) {
                    AfgiftPris = 6730.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 6.3 && Emotor < 6.7) {
                    AfgiftPris = 7360.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 5.9 && Emotor < 6.3) {
                    AfgiftPris = 7970.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 5.6 && Emotor < 5.9) {
                    AfgiftPris = 8580.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 5.3 && Emotor < 5.6) {
                    AfgiftPris = 9220.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 5.0 && Emotor < 5.3) {
                    AfgiftPris = 9830.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 4.8 && Emotor < 5.0) {
                    AfgiftPris = 10440.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor >= 4.5 && Emotor < 4.8) {
                    AfgiftPris = 11050.0;
                    afgift = AfgiftPris * euroTillæg;
                } else if (Emotor < 4.5) {
                    // Same catch-all as A1 below 4.5, 250 above A1's 11430.
                    AfgiftPris = 11680.0;
                    afgift = AfgiftPris * euroTillæg;
                }
            } else if (afgiftstype.equals("B1")) {
                // B1 ranges follow A1's pattern but on their own boundaries, from 32.1 down to
                // 5.1. Each branch adds an unscaled Saerydelser to the scaled AfgiftPris. From
                // 25.0 up AfgiftPris is 0.0, so the result there is Saerydelser alone and the same
                // in every year.
                if (Emotor >= 32.1) {
                    AfgiftPris = 0.0;
                    Saerydelser = 160.0;
                    // Example: Emotor 35.0 gives 0.0 * factor + 160 = 160.
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 28.1 && Emotor < 32.1) {
                    AfgiftPris = 0.0;
                    Saerydelser = 740.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 25.0 && Emotor < 28.1) {
                    AfgiftPris = 0.0;
                    Saerydelser = 1320.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 22.5 && Emotor < 25.0) {
                    // Example for 2022 with Emotor 23.0: 330 * 1.030 + 1420 = 1759.9, returned as
                    // "1760".
                    AfgiftPris = 330.0;
                    Saerydelser = 1420.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 20.5 && Emotor < 22.5) {
                    AfgiftPris = 640.0;
                    Saerydelser = 1570.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 18.8 && Emotor < 20.5) {
                    AfgiftPris = 940.0;
                    Saerydelser = 1690.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 17.3 && Emotor < 18.8) {
                    AfgiftPris = 1260.0;
                    Saerydelser = 1820.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 16.1 && Emotor < 17.3) {
                    AfgiftPris = 1570.0;
                    Saerydelser = 1960.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 15.0 && Emotor < 16.1) {
                    AfgiftPris = 1870.0;
                    Saerydelser = 2100.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 14.1 && Emotor < 15.0) {
                    AfgiftPris = 2180.0;
                    Saerydelser = 2260.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 13.2 && Emotor < 14.1) {
                    AfgiftPris = 2480.0;
                    Saerydelser = 2400.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 12.5 && Emotor < 13.2) {
                    AfgiftPris = 2790.0;
                    Saerydelser = 2560.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 11.9 && Emotor < 12.5) {
                    AfgiftPris = 3100.0;
                    Saerydelser = 2680.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 11.3 && Emotor < 11.9) {
                    AfgiftPris = 3410.0;
                    Saerydelser = 2810.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 10.2 && Emotor < 11.3) {
                    AfgiftPris = 4010.0;
                    Saerydelser = 3110.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 9.4 && Emotor < 10.2) {
                    AfgiftPris = 4650.0;
                    Saerydelser = 3370.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 8.7 && Emotor < 9.4) {
                    AfgiftPris = 5260.0;
                    Saerydelser = 3630.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 8.1 && Emotor < 8.7) {
                    AfgiftPris = 5870.0;
                    Saerydelser = 3950.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 7.5 && Emotor < 8.1) {
                    AfgiftPris = 6480.0;
                    Saerydelser = 4180.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 7.0 && Emotor < 7.5) {
                    AfgiftPris = 7110.0;
                    Saerydelser = 4440.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 6.6 && Emotor < 7.0) {
                    AfgiftPris = 7720.0;
                    Saerydelser = 4770.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 6.2 && Emotor < 6.6) {
                    AfgiftPris = 8330.0;
                    Saerydelser = 5020.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 5.9 && Emotor < 6.2) {
                    AfgiftPris = 8970.0;
                    Saerydelser = 5290.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 5.6 && Emotor < 5.9) {
                    AfgiftPris = 9580.0;
                    Saerydelser = 5600.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 5.4 && Emotor < 5.6) {
                    AfgiftPris = 10190.0;
                    Saerydelser = 5880.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 5.1 && Emotor < 5.4) {
                    AfgiftPris = 10800.0;
                    Saerydelser = 6240.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor < 5.1) {
                    // Also receives the 0.0 from a fuelUse starting with "-"; in 2021 or earlier
                    // that gives 11430 + 6530 = 17960.
                    AfgiftPris = 11430.0;
                    Saerydelser = 6530.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                }
            } else if (afgiftstype.equals("B2")) {
                // B2 takes A2's sequence of AfgiftPris amounts. Below 32.1 it also uses B1's
                // boundaries and Saerydelser amounts bracket for bracket. From 32.1 up, six steps
                // keep Saerydelser at 160 while AfgiftPris falls from 460 to 330.
                if (Emotor >= 56.3) {
                    AfgiftPris = 330.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 50.0 && Emotor < 56.3) {
                    AfgiftPris = 370.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 45.0 && Emotor < 50.0) {
                    AfgiftPris = 390.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 41.0 && Emotor < 45.0) {
                    AfgiftPris = 410.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 37.6 && Emotor < 41.0) {
                    AfgiftPris = 430.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 32.1 && Emotor < 37.6) {
                    AfgiftPris = 460.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 28.1 && Emotor < 32.1) {
                    AfgiftPris = 500.0;
                    Saerydelser = 740.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 25.0 && Emotor < 28.1) {
                    AfgiftPris = 540.0;
                    Saerydelser = 1320.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 22.5 && Emotor < 25.0) {
                    AfgiftPris = 580.0;
                    Saerydelser = 1420.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 20.5 && Emotor < 22.5) {
                    AfgiftPris = 890.0;
                    Saerydelser = 1570.0;
                    // Example for 2024 with Emotor 21.0: 890 * 1.168 + 1570 = 2609.52, returned as
                    // "2610".
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 18.8 && Emotor < 20.5) {
                    AfgiftPris = 1190.0;
                    Saerydelser = 1690.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 17.3 && Emotor < 18.8) {
                    AfgiftPris = 1510.0;
                    Saerydelser = 1820.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 16.1 && Emotor < 17.3) {
                    AfgiftPris = 1820.0;
                    Saerydelser = 1960.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 15.0 && Emotor < 16.1) {
                    AfgiftPris = 2120.0;
                    Saerydelser = 2100.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 14.1 && Emotor < 15.0) {
                    AfgiftPris = 2430.0;
                    Saerydelser = 2260.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 13.2 && Emotor < 14.1) {
                    AfgiftPris = 2730.0;
                    Saerydelser = 2400.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 12.5 && Emotor < 13.2) {
                    AfgiftPris = 3040.0;
                    Saerydelser = 2560.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 11.9 && Emotor < 12.5) {
                    AfgiftPris = 3350.0;
                    Saerydelser = 2680.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 11.3 && Emotor < 11.9) {
                    AfgiftPris = 3660.0;
                    Saerydelser = 2810.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 10.2 && Emotor < 11.3) {
                    AfgiftPris = 4260.0;
                    Saerydelser = 3110.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 9.4 && Emotor < 10.2) {
                    AfgiftPris = 4900.0;
                    Saerydelser = 3370.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 8.7 && Emotor < 9.4) {
                    AfgiftPris = 5510.0;
                    Saerydelser = 3630.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 8.1 && Emotor < 8.7) {
                    AfgiftPris = 6120.0;
                    Saerydelser = 3950.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 7.5 && Emotor < 8.1) {
                    AfgiftPris = 6730.0;
                    Saerydelser = 4180.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 7.0 && Emotor < 7.5) {
                    AfgiftPris = 7360.0;
                    Saerydelser = 4440.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 6.6 && Emotor < 7.0) {
                    AfgiftPris = 7970.0;
                    Saerydelser = 4770.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 6.2 && Emotor < 6.6) {
                    AfgiftPris = 8580.0;
                    Saerydelser = 5020.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 5.9 && Emotor < 6.2) {
                    AfgiftPris = 9220.0;
                    Saerydelser = 5290.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 5.6 && Emotor < 5.9) {
                    AfgiftPris = 9830.0;
                    Saerydelser = 5600.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 5.4 && Emotor < 5.6) {
                    AfgiftPris = 10440.0;
                    Saerydelser = 5880.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor >= 5.1 && Emotor < 5.4) {
                    AfgiftPris = 11050.0;
                    Saerydelser = 6240.0;
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                } else if (Emotor < 5.1) {
                    AfgiftPris = 11680.0;
                    Saerydelser = 6530.0;
                    // The largest B2 result: from 2026 on it is 11680 * 1.369 + 6530 = 22519.92,
                    // returned as "22520".
                    afgift = AfgiftPris * euroTillæg + Saerydelser;
                }
            } else if (afgiftstype.equals("C")) {
                // C reuses B2's pairs of AfgiftPris and Saerydelser in the same order, but keyed
                // on CO2. Its ranges are (lower, upper], tested from the lowest value up, so more
                // CO2 costs more. This first branch also takes the 0.0 left by a "- g/km" text and
                // any negative number.
                if (CO2 <= 58) {
                    AfgiftPris = 330.0;
                    Saerydelser = 160.0;
                    // The scaled base is set first and replaced by the sum only when fuelUse
                    // contains "Diesel"; every C branch repeats this pattern.
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 58 && CO2 <= 65) {
                    AfgiftPris = 370.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 65 && CO2 <= 73) {
                    AfgiftPris = 390.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 73 && CO2 <= 80) {
                    AfgiftPris = 410.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 80 && CO2 <= 87) {
                    AfgiftPris = 430.0;
                    Saerydelser = 160.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 87 && CO2 <= 102) {
                    AfgiftPris = 460.0;
                    Saerydelser = 160.0;
                    // Example for 2023 with CO2 100: 460 * 1.097 = 504.62 gives "505". With
                    // "Diesel" it is 504.62 + 160 = 664.62, which gives "665".
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 102 && CO2 <= 116) {
                    AfgiftPris = 500.0;
                    Saerydelser = 740.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 116 && CO2 <= 131) {
                    AfgiftPris = 540.0;
                    Saerydelser = 1320.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 131 && CO2 <= 145) {
                    AfgiftPris = 580.0;
                    Saerydelser = 1420.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 145 && CO2 <= 160) {
                    AfgiftPris = 890.0;
                    Saerydelser = 1570.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 160 && CO2 <= 174) {
                    AfgiftPris = 1190.0;
                    Saerydelser = 1690.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 174 && CO2 <= 189) {
                    AfgiftPris = 1510.0;
                    Saerydelser = 1820.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 189 && CO2 <= 203) {
                    AfgiftPris = 1820.0;
                    Saerydelser = 1960.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 203 && CO2 <= 218) {
                    AfgiftPris = 2120.0;
                    Saerydelser = 2100.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 218 && CO2 <= 232) {
                    AfgiftPris = 2430.0;
                    Saerydelser = 2260.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 232 && CO2 <= 246) {
                    AfgiftPris = 2730.0;
                    Saerydelser = 2400.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 246 && CO2 <= 262) {
                    AfgiftPris = 3040.0;
                    Saerydelser = 2560.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 262 && CO2 <= 277) {
                    AfgiftPris = 3350.0;
                    Saerydelser = 2680.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 277 && CO2 <= 290) {
                    AfgiftPris = 3660.0;
                    Saerydelser = 2810.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 >= 290 && CO2 <= 319) {
                    AfgiftPris = 4260.0;
                    Saerydelser = 3110.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 319 && CO2 <= 350) {
                    AfgiftPris = 4900.0;
                    Saerydelser = 3370.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 350 && CO2 <= 377) {
                    AfgiftPris = 5510.0;
                    Saerydelser = 3630.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 377 && CO2 <= 409) {
                    AfgiftPris = 6120.0;
                    Saerydelser = 3950.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 409 && CO2 <= 433) {
                    AfgiftPris = 6730.0;
                    Saerydelser = 4180.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 433 && CO2 <= 461) {
                    AfgiftPris = 7360.0;
                    Saerydelser = 4440.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 461 && CO2 <= 492) {
                    AfgiftPris = 7970.0;
                    Saerydelser = 4770.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 492 && CO2 <= 519) {
                    AfgiftPris = 8580.0;
                    Saerydelser = 5020.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 519 && CO2 <= 548) {
                    AfgiftPris = 9220.0;
                    Saerydelser = 5290.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 548 && CO2 <= 581) {
                    AfgiftPris = 9830.0;
                    Saerydelser = 5600.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 581 && CO2 <= 605) {
                    AfgiftPris = 10440.0;
                    Saerydelser = 5880.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 605 && CO2 <= 645) {
                    AfgiftPris = 11050.0;
                    Saerydelser = 6240.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                } else if (CO2 > 645) {
                    AfgiftPris = 11680.0;
                    Saerydelser = 6530.0;
                    afgift = AfgiftPris * euroTillæg;
                    if (fuelUse.contains("Diesel")) {
                        afgift = AfgiftPris * euroTillæg + Saerydelser;
                    }
                }
            }
            // Every table's ranges are joined, so afgift is null here only when the number that
            // table reads is NaN.
            if (afgift == null) {
                return "";
            }
            // Math.round rounds halves up to a long, e.g. 2609.5 to 2610. The cast narrows it to
            // int, and appending "" gives plain digits with no separators.
            return (int) Math.round(afgift) + "";
        }
        // Reached only for an exactly empty firstRegistration; a blank text such as " " is not
        // empty and throws at the split instead.
        return "";
    }
}
