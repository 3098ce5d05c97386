package unnamed;

import java.util.List;

/**
 * A payment method of the top-up screen: how to pay (type "webview", "auth_card",
 * "auth_googlepay"), where (url, with the pages that end the payment) and which amounts it takes.
 */
public class ChatEntry {
    public String ident;
    public String name;
    public String type;
    public String url;
    public String successUrl;
    public String cancelUrl;
    public String currency;
    public String amountMode;
    public String amountPrompt;
    public List<Double> amounts;
    public Double defaultAmount;
    public double minAmount;
    public double maxAmount;

    public String getIdent() { return ident; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getUrl() { return url; }
    public String getSuccessUrl() { return successUrl; }
    public String getCancelUrl() { return cancelUrl; }
    public String getCurrency() { return currency; }
    public String getAmountMode() { return amountMode; }
    public String getAmountPrompt() { return amountPrompt; }
    public List<Double> getAmounts() { return amounts; }
    public Double getDefaultAmount() { return defaultAmount; }
    public double getMinAmount() { return minAmount; }
    public double getMaxAmount() { return maxAmount; }
}
