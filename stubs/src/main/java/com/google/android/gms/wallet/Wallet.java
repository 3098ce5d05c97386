// Stand-in for play-services-wallet (Google Pay, not served). As a billing stand-in it takes no
// payment: every payment request ends unpaid.
package com.google.android.gms.wallet;

import android.app.Activity;

/** Entry point of Google Pay: hands out the payments client. */
public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    /** Which Google Pay environment the client talks to. */
    public static final class WalletOptions {
        public final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
