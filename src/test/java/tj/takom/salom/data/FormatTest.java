package tj.takom.salom.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tj.takom.salom.app.AppController;
import unnamed.DateTimeUtils;
import unnamed.PhoneFormatter;

/** Phone numbers and dates as the sign-in, contacts, chat list and chat screens show them (device region US). */
@RunWith(RobolectricTestRunner.class)
public class FormatTest {

    @Test
    public void phoneNumbersNormalizeAndFormatForTheirRegion() {
        assertEquals("+12025550123", PhoneFormatter.normalizeNumber("+1 (202) 555-0123"));
        assertEquals("89271", PhoneFormatter.normalizeNumber("8 (927) 1"));
        assertEquals("+12025550123", PhoneFormatter.formatNumberForRegion("1 202 555 0123", true, "us"));
        assertEquals("12025550123", PhoneFormatter.formatNumber("+1 202 555 0123", false));
        assertEquals("+12", PhoneFormatter.formatNumber("12", true));
        assertEquals("2025550123", PhoneFormatter.getNationalNumber("+1 202-555-0123"));
        assertEquals("12", PhoneFormatter.getNationalNumber("12"));
        assertEquals("+1 202-555-0123", PhoneFormatter.formatInternational("12025550123"));
        assertEquals("12345", PhoneFormatter.formatInternational("12345"));
        assertEquals("+12025550123", PhoneFormatter.formatCallNumber("(202) 555-0123"));
        assertEquals("+79123456789", PhoneFormatter.formatCallNumber("7 912 345-67-89"));
        assertEquals("12025550123", PhoneFormatter.formatForExport("+1 202 555 0123", false));
        assertEquals("1 202-555-0123", PhoneFormatter.getDialNumber("+1 202 555 0123", false));
    }

    @Test
    public void countryComesFromTheNumbersCallingCode() {
        assertEquals("GB", PhoneFormatter.guessRegionCode("4412345"));
        Country tj = PhoneFormatter.getCountry("+992 93 555 1234");
        assertEquals("TJ", tj.getCode());
        assertEquals("+992", tj.getNumberCode());
        assertEquals("\uD83C\uDDF9\uD83C\uDDEF", tj.getFlag());
        assertEquals("+1", PhoneFormatter.getCountry("12").getNumberCode());
        assertEquals("Russia", PhoneFormatter.getCountryName("+7 912 345-67-89"));
    }

    @Test
    public void datesOfTheChatListAndScreens() {
        long now = System.currentTimeMillis();
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -2);
        assertEquals("", DateTimeUtils.formatMessageDate(0));
        assertEquals("just now", DateTimeUtils.formatMessageDate(now).toString());
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(old.getTime()), DateTimeUtils.formatMessageDate(old.getTimeInMillis()).toString());
        assertEquals("Today", DateTimeUtils.formatDayLabel(now));
        assertEquals(new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(old.getTime()), DateTimeUtils.formatDayLabel(old.getTimeInMillis()));
        AppController app = AppController.getInstance();
        assertEquals("1 hour 2 minutes 5 seconds", DateTimeUtils.formatDuration(app, 3725000));
        assertEquals("2 minutes", DateTimeUtils.formatDuration(app, 120000));
        assertEquals("0 seconds", DateTimeUtils.formatDuration(app, 0));
        assertEquals(1, DateTimeUtils.daysBetween(old.getTimeInMillis(), old.getTimeInMillis() + 86_400_000L));
    }
}
