/*
 * Defines payment payloads and their shared codes: int result codes 0–8, currency code strings,
 * and two request bodies. One body carries card details and the other a Google Pay token, and each
 * has a Result holding localized text and a response code. Constructors fill every request field,
 * and Notifications.PaymentUpdate carries no fields.
 */
package app.utils.protocols;

import java.math.BigInteger;

public class PaymentMethods {

    /**
     * Codes run from 0 to 8 without gaps. UNKNOWN is 0, the value an int field holds before
     * assignment.
     */
    public static final int UNKNOWN = 0;
    public static final int SUCCESS = 1;
    public static final int DECLINED = 2;
    public static final int INVALID_CARD_NUMBER = 3;
    public static final int INVALID_EXPIRATION_NUMBER = 4;
    public static final int CARD_EXPIRED = 5;
    public static final int CARD_NOT_ACCEPTED = 6;
    public static final int PAYMENT_NOT_ALLOWED = 7;
    public static final int SERVER_ERROR = 8;

    /**
     * Three-letter currency strings kept as plain Strings, not an enum.
     */
    public static final String TJK = "TJK";
    public static final String USD = "USD";
    public static final String RUB = "RUB";
    public static final String EUR = "EUR";

    // -- REQUEST METHODS ------------------------------------------------------------------------

    public static class Request {

        public static class CardPayment implements WSObjects.WSObject {
            @JsonRequired
            public String phoneNumber;
            /**
             * BigInteger holds any digit count. A 19-digit number such as 9999999999999999999
             * exceeds Long.MAX_VALUE (9223372036854775807) and would not fit in a long.
             */
            @JsonRequired
            public BigInteger cardNumber;
            @JsonRequired
            public String expirationDate;
            @JsonRequired
            public Integer cardCode;
            @JsonRequired
            public Double amount;
            @JsonRequired
            public String currency;

            public CardPayment(String phoneNumber, BigInteger cardNumber, String expirationDate, Integer cardCode, Double amount, String currency) {
                this.phoneNumber = phoneNumber;
                this.cardNumber = cardNumber;
                this.expirationDate = expirationDate;
                this.cardCode = cardCode;
                this.amount = amount;
                this.currency = currency;
            }

            public class Result implements WSObjects.WSObject {
                public String localizedDescription;
                @JsonRequired
                public Integer responseCodes;
            }
        }

        /**
         * Sends opaqueData instead of card fields, and unlike CardPayment it has no currency
         * field.
         */
        public static class GooglePayPayment implements WSObjects.WSObject {
            @JsonRequired
            public String phoneNumber;
            @JsonRequired
            public String opaqueData;
            @JsonRequired
            public Double amount;

            public GooglePayPayment(String phoneNumber, String opaqueData, Double amount) {
                this.phoneNumber = phoneNumber;
                this.opaqueData = opaqueData;
                this.amount = amount;
            }

            public class Result implements WSObjects.WSObject {
                public String localizedDescription;
                @JsonRequired
                public Integer responseCodes;
            }
        }
    }

    // -- NOTIFICATIONS --------------------------------------------------------------------------

    public static class Notifications implements WSObjects.WSObject {

        /**
         * Empty body, so the notification carries no fields of its own.
         */
        public static class PaymentUpdate implements WSObjects.WSObject {
        }

    }

}
