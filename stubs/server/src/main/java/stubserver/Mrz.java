// Stand-in for the messenger's back-end (not to be had here): its reading of a document photo's machine-readable zone.
package stubserver;

import static stubserver.State.o;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the machine-readable zone (ICAO 9303) of an uploaded document photo. The stand-in reads no printed text from
 * an image: it takes the MRZ lines from the JPEG's comment (COM) segments, two lines of 44 characters for a passport
 * (TD3) or three of 30 for an ID card (TD1), and answers the fields the app reads, with each check digit computed and
 * the valid flags set from them.
 */
final class Mrz {
    private static final int[] WEIGHTS = {7, 3, 1};

    private Mrz() {
    }

    /** The MRZ of the file as {passport} or {idcard}, or null when it carries no MRZ lines that can be read. */
    static JsonObject read(byte[] file) {
        List<String> lines = new ArrayList<>();
        for (String comment : comments(file)) {
            for (String line : comment.split("\\R")) {
                if (line.trim().matches("[A-Z0-9<]{44}|[A-Z0-9<]{30}")) {
                    lines.add(line.trim());
                }
            }
        }
        try {
            if (lines.size() == 2 && lines.get(0).length() == 44 && lines.get(1).length() == 44) {
                return o("passport", passport(lines.get(0), lines.get(1)));
            }
            if (lines.size() == 3 && lines.stream().allMatch(l -> l.length() == 30)) {
                return o("idcard", idCard(lines.get(0), lines.get(1), lines.get(2)));
            }
        } catch (RuntimeException e) {
            // a date that is no date: the zone can not be read
        }
        return null;
    }

    /** The text of the JPEG's comment segments, found by walking its segments up to the image data. */
    static List<String> comments(byte[] f) {
        List<String> found = new ArrayList<>();
        if (f == null || f.length < 4 || (f[0] & 0xff) != 0xFF || (f[1] & 0xff) != 0xD8) {
            return found;
        }
        for (int i = 2; i + 4 <= f.length && (f[i] & 0xff) == 0xFF && (f[i + 1] & 0xff) != 0xDA; ) {
            int length = (f[i + 2] & 0xff) << 8 | (f[i + 3] & 0xff);
            if ((f[i + 1] & 0xff) == 0xFE) {
                found.add(new String(f, i + 4, Math.max(0, Math.min(length - 2, f.length - i - 4)), StandardCharsets.ISO_8859_1));
            }
            i += 2 + length;
        }
        return found;
    }

    /** A passport's two lines (TD3) as the app's PassportMethods.Passport. */
    static JsonObject passport(String l1, String l2) {
        String number = l2.substring(0, 9), dob = l2.substring(13, 19), expiry = l2.substring(21, 27), personal = l2.substring(28, 42);
        boolean[] valid = {valid(number, l2.charAt(9)), valid(dob, l2.charAt(19)), valid(expiry, l2.charAt(27)), valid(personal, l2.charAt(42)),
                valid(l2.substring(0, 10) + l2.substring(13, 20) + l2.substring(21, 43), l2.charAt(43))};
        String[] names = names(l1.substring(5));
        return o("type", text(l1.substring(0, 2)), "country", text(l1.substring(2, 5)), "lastName", names[0], "names", names[1],
                "number", text(number), "nationality", text(l2.substring(10, 13)), "DOB", date(dob, true), "sex", sex(l2.charAt(20)),
                "expirationDate", date(expiry, false), "personalNumber", text(personal),
                "checkNumber", "" + l2.charAt(9), "checkDOB", "" + l2.charAt(19), "checkExpirationDate", "" + l2.charAt(27),
                "checkPersonalNumber", "" + l2.charAt(42), "checkComposite", "" + l2.charAt(43),
                "validNumber", valid[0], "validDateOfBirth", valid[1], "validExpirationDate", valid[2], "validPersonalNumber", valid[3],
                "validComposite", valid[4], "validScore", score(valid));
    }

    /** An ID card's three lines (TD1) as the app's PassportMethods.IDCard; the national ID is line 1's optional data. */
    static JsonObject idCard(String l1, String l2, String l3) {
        String number = l1.substring(5, 14), dob = l2.substring(0, 6), expiry = l2.substring(8, 14);
        boolean[] valid = {valid(number, l1.charAt(14)), valid(dob, l2.charAt(6)), valid(expiry, l2.charAt(14)),
                valid(l1.substring(5, 30) + l2.substring(0, 7) + l2.substring(8, 15) + l2.substring(18, 29), l2.charAt(29))};
        String[] names = names(l3);
        return o("type", text(l1.substring(0, 2)), "country", text(l1.substring(2, 5)), "lastName", names[0], "names", names[1],
                "number", text(number), "nationalID", text(l1.substring(15, 30)), "nationality", text(l2.substring(15, 18)),
                "DOB", date(dob, true), "sex", sex(l2.charAt(7)), "expirationDate", date(expiry, false),
                "checkNumber", "" + l1.charAt(14), "checkDOB", "" + l2.charAt(6), "checkExpirationDate", "" + l2.charAt(14),
                "checkComposite", "" + l2.charAt(29),
                "validNumber", valid[0], "validDOB", valid[1], "validExpirationDate", valid[2], "validComposite", valid[3],
                "validScore", score(valid));
    }

    /** The ICAO 9303 check digit of s: weights 7, 3, 1; digits count as themselves, A to Z as 10 to 35, '<' as 0. */
    static int check(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sum += (c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'Z' ? c - 'A' + 10 : 0) * WEIGHTS[i % 3];
        }
        return sum % 10;
    }

    /** Whether d, the check digit printed after s ('<' for 0), is the one computed. */
    static boolean valid(String s, char d) {
        return check(s) == (d == '<' ? 0 : d - '0');
    }

    /** The share of check digits that hold, in percent. */
    static int score(boolean[] valid) {
        int n = 0;
        for (boolean v : valid) {
            n += v ? 1 : 0;
        }
        return 100 * n / valid.length;
    }

    /** A field without its '<' fillers, inner ones read as spaces. */
    static String text(String field) {
        return field.replace('<', ' ').trim();
    }

    /** {last name, given names} of a name field "LAST<<GIVEN<NAMES<<<". */
    static String[] names(String field) {
        String[] parts = field.split("<<", 2);
        return new String[]{text(parts[0]), parts.length > 1 ? text(parts[1]) : ""};
    }

    /** "M", "F", or "Unknown" for '<'. */
    static String sex(char c) {
        return c == 'M' || c == 'F' ? String.valueOf(c) : "Unknown";
    }

    /**
     * A YYMMDD date as milliseconds at midnight UTC. An expiry date falls in this century; a birth date whose year is
     * still to come, in the last.
     */
    static long date(String yymmdd, boolean birth) {
        int year = 2000 + Integer.parseInt(yymmdd.substring(0, 2));
        if (birth && year > LocalDate.now(ZoneOffset.UTC).getYear()) {
            year -= 100;
        }
        return LocalDate.of(year, Integer.parseInt(yymmdd.substring(2, 4)), Integer.parseInt(yymmdd.substring(4, 6)))
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }
}
