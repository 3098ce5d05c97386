/*
 * Plain data classes describe the billing messages exchanged as WSObject instances: shared records
 * such as Balance, Usage, plans and Customer, nested request bodies, and constant holders for the
 * string and integer codes the fields carry. Each class under Request pairs a request body with an
 * inner Result class, and several Results inherit from BillingUpdate or Customer, so one response
 * shape is reused across requests. Every numeric and boolean field is a boxed type, so an absent
 * value is null, and unboxing it into a primitive throws NullPointerException.
 */
package app.utils.protocols;

import app.utils.protocols.WSObjects.WSObject;

import java.util.Map;

public class BillingMethods {

    /**
     * The same Balance shape is embedded in SalomPlan, CurrentPlan and RegisteredAccount, so a
     * change here alters all three payloads.
     */
    public static class Balance implements WSObject {
        @JsonRequired
        public Double current;
        @JsonRequired
        public Double credit;
        @JsonRequired
        public String currency;
    }

    public static class Usage implements WSObject {
        @JsonRequired
        public String name;
        @JsonRequired
        public Integer total;
        @JsonRequired
        public String type;
        @JsonRequired
        public Integer used;
    }

    /**
     * capabilities holds plain strings of the kind listed in Capabilities, and details carries one
     * PlanDescription per entry.
     */
    public static class PublicPlan implements WSObject  {
        @JsonRequired
        public Integer id;
        @JsonRequired
        public String country;
        @JsonRequired
        public String [] capabilities;
        @JsonRequired
        public PlanDescription [] details;
        @JsonRequired
        public String name;
    }

    public static class PlanDescription implements WSObject {
        @JsonRequired
        public Integer id;
        @JsonRequired
        public String title;
        public String description;
        @JsonRequired
        public String language;
        @JsonRequired
        public String backgroundImage;
        @JsonRequired
        public String logo;
        @JsonRequired
        public String name;
    }

    /**
     * balance, description and name are annotated, while usage, charges, options and phoneNumber
     * carry no annotation.
     */
    public static class SalomPlan implements WSObject {
        @JsonRequired
        public Balance balance;
        public Usage [] usage;
        public Charges [] charges;
        public String options;
        public String phoneNumber;
        @JsonRequired
        public String description;
        @JsonRequired
        public String name;
    }

    /**
     * planID is a String here, whereas RegisterPlan.planID and PublicPlan.id are Integers.
     */
    public static class Plan implements WSObject {
        @JsonRequired
        public String planID;
        @JsonRequired
        public String description;
        @JsonRequired
        public String commercialName;
        @JsonRequired
        public Double price;
        @JsonRequired
        public String currency;
        @JsonRequired
        public String priceName;

    }
    /**
     * Inside BillingMethods this name hides java.lang.Number, so a bare Number in this class
     * refers to this record.
     */
    public static class Number implements WSObject {
        @JsonRequired
        public String number;
        @JsonRequired
        public Double price;
    }

    /**
     * Each Result is a non-static inner class, so creating one through plain Java needs an
     * instance of its enclosing request class.
     */
    public static class Request {

        public static class GetAvailablePlans implements WSObject {
            public class Result implements WSObject {
                @JsonRequired
                public Map<String, Plan> plans;
            }
        }

        public static class GetAvailableNumbers implements WSObject {
            public class Result implements WSObject {
                /**
                 * Number here resolves to BillingMethods.Number, the number and price pair, not
                 * java.lang.Number.
                 */
                @JsonRequired
                public Map<String, Number> numbers;
            }
        }
        public static class GetBalance implements WSObject {
            /**
             * Inherits account, plan and state from BillingUpdate and adds the amount and currency
             * on top.
             */
            public class Result extends Notifications.BillingUpdate{
                @JsonRequired
                public Double amount;
                @JsonRequired
                public String currency;

            }
        }

        public static class SetForwarding implements WSObject {
            @JsonRequired
            public Boolean setForwarding;

            /**
             * Declaring this constructor removes the implicit no-argument constructor, so the
             * class can only be built with the flag.
             */
            public SetForwarding(Boolean setForwarding) {
                this.setForwarding = setForwarding;
            }

            /**
             * Empty result: the reply carries no fields of its own.
             */
            public class Result implements WSObject {

            }
        }

        public static class GetCurrentPlan implements WSObject {
            /**
             * Adds nothing, so the reply for the current plan has exactly the BillingUpdate
             * fields.
             */
            public class Result extends Notifications.BillingUpdate {}
        }

        public static class GetPlans implements WSObject{
            public class Result implements WSObject {
                @JsonRequired
                public PublicPlan [] plans;
            }
        }

        public static class RegisterPlan implements WSObject {
            @JsonRequired
            public Integer planID;

            public RegisterPlan(Integer planID) {
                this.planID = planID;
            }
            
            /**
             * The reply is a whole Customer, including the plans array.
             */
            public class Result extends Customer{}

            /**
             * Integer error codes grouped under RegisterPlan; no code here maps them to messages.
             */
            public static class Error {

                public static final int accountNotApproved = 700101;
                public static final int alreadyHavePlan = 700102;
            }
        }

        public static class GetCustomer implements WSObject {
            public class Result extends Customer{}
        }

        public static class CustomerPlanRemove implements WSObject {
            @JsonRequired
            public Integer registeredPlanID;

            /**
             * registeredPlanID has the type of RegisteredPlan.id, not RegisteredPlan.planID.
             */
            public CustomerPlanRemove(Integer registeredPlanID) {
                this.registeredPlanID = registeredPlanID;
            }

            public class Result extends Customer{}
        }

        public static class GetTopUpOptions implements WSObject {
            public class Result implements WSObject {
                public String billing_account_uuid;
                @JsonRequired
                public TopUpChoices [] options;
            }
        }

    }

    /**
     * No field is annotated, so any of them may be null, including the choices array and both
     * manual bounds.
     */
    public static class TopUpChoices implements WSObject {
        public Double default_choice;
        public String ident;
        public String choice_type;
        public String currency;
        public String cancel_url;
        public Integer order;
        public String url;
        public String confirm_url;
        public String method;
        public String note;
        public Double manual_max;
        public String manual_text;
        public Double[] choices;
        public Double manual_min;
    }

    /**
     * Carries the same name, options, phoneNumber, balance and description fields as SalomPlan,
     * without usage or charges.
     */
    public static class CurrentPlan implements WSObject {
        @JsonRequired
        public String name;
        public String options;
        public String phoneNumber;
        @JsonRequired
        public Balance balance;
        @JsonRequired
        public String description;
    }

    /**
     * All four fields are unannotated boxed values and may each be null.
     */
    public static class Charges implements WSObject {
        public Double weekly;
        public Double monthly;
        public Double daily;
        public Integer daysUntilCharge;
    }

    public static final class Currency {
        public static final String USD = "USD";
        public static final String TJS = "TJS";
        public static final String RUB = "RUB";
        public static final String EUR = "EUR";
        public static final String GBP = "GBP";
    }

    /**
     * Values are lowercase strings, unlike the uppercase Currency and RegisteredPlanState codes.
     */
    public static final class Capabilities {
        public static final String IN_SMS = "in_sms";
        public static final String OUT_SMS = "out_sms";
        public static final String IN_CALLS = "in_calls";
        public static final String OUT_CALLS = "out_calls";
    }

    public static final class UsageType {
        public static final String MINUTES = "minutes";
        public static final String SMS = "sms";
        public static final String DATA = "data";
    }

    public static class Notifications {

        /**
         * Base shape for plan and balance replies; only state is annotated, so account and plan
         * may be null.
         */
        public static class BillingUpdate implements WSObject {
            public RegisteredAccount account;
            public SalomPlan plan;
            @JsonRequired
            public Integer state;
        }

        /**
         * Adds nothing to Customer, so a customer notification has the same fields as a
         * GetCustomer reply.
         */
        public static class CustomerUpdate extends Customer {}

    }
    /**
     * Plain int codes, while the state field on BillingUpdate is a boxed Integer.
     */
    public static final class PlanState {
        public static final int notRegistered = 0; // SalomPlan not registered
        public static final int accountRegistered = 1; //Salom Account registered only
        public static final int planRegistered = 2;
        public static final int takomRegistered = 3;
    }

    public static final class PaymentMethod {
        public static final String CARD = "auth_card";
        public static final String GOOGLE_PAY = "auth_googlepay";
        public static final String WEB_VIEW = "webview";
    }

    /**
     * Two names differ from their values: NO_DOCS_REQUIRED holds "NO_DOCUMENTS_REQUIRED" and
     * FOR_REVIEW holds "SENT_FOR_REVIEW", so incoming strings match the value, not the constant
     * name.
     */
    public static final class RegisteredPlanState {
        public static final String NOT_SUBMITTED = "NOT_SUBMITTED";
        public static final String PENDING = "PENDING";
        public static final String DELETED = "DELETED";
        public static final String NO_DOCS_REQUIRED = "NO_DOCUMENTS_REQUIRED";
        public static final String APPROVED = "APPROVED";
        public static final String REJECTED = "REJECTED";
        public static final String FOR_REVIEW = "SENT_FOR_REVIEW";
        public static final String CANCELLED = "CANCELLED";
        public static final String UNKNOWN = "UNKNOWN";
    }

    /**
     * REQUEST_MORE_DOCS holds "REQUEST_MORE_DOCUMENTS"; PENDING, APPROVED and REJECTED reuse the
     * same strings as RegisteredPlanState.
     */
    public static final class CustomerStatus {
        public static final String NEW = "NEW";
        public static final String NONE = "NONE";
        public static final String PENDING = "PENDING";
        public static final String ELIGIBLE = "ELIGIBLE";
        public static final String REQUEST_MORE_DOCS = "REQUEST_MORE_DOCUMENTS";
        public static final String APPROVED = "APPROVED";
        public static final String APPROVED_NEED_REVIEW = "APPROVED_NEED_REVIEW";
        public static final String NOT_APPROVED_NEED_REVIEW = "NOT_APPROVED_NEED_REVIEW";
        public static final String REJECTED = "REJECTED";
    }

    /**
     * Base of RegisterPlan, GetCustomer and CustomerPlanRemove results and of CustomerUpdate, so a
     * field added here appears in all of them.
     */
    public static class Customer implements WSObject {
        @JsonRequired
        public String accountID;
        @JsonRequired
        public String status;
        public String applicationID;
        @JsonRequired
        public RegisteredPlan [] plans;
    }

    /**
     * id and planID are separate values: CustomerPlanRemove sends a registeredPlanID, while
     * RegisterPlan sends a planID.
     */
    public static class RegisteredPlan implements WSObject {
        @JsonRequired
        public Integer id;
        @JsonRequired
        public String number;
        @JsonRequired
        public String state;
        @JsonRequired
        public Double balance;
        @JsonRequired
        public Boolean forwarded;
        @JsonRequired
        public String currency;
        @JsonRequired
        public Integer planID;
        @JsonRequired
        public Double credit;
        /**
         * Holds a single Usage and a single Charges, whereas SalomPlan holds arrays of both.
         */
        public Usage usage;
        public Charges charges;
        public Double totalBalance;
    }

    /**
     * The forwarding flag is named isForwarded here but forwarded on RegisteredPlan.
     */
    public static class RegisteredAccount implements WSObject {
        public String applicationID;
        @JsonRequired
        public Balance balance;
        @JsonRequired
        public Boolean isForwarded;
        @JsonRequired
        public String number;
    }

}
