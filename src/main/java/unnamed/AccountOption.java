/*
 * Holds one choice for the account picker: a display name, an optional icon resource id and
 * account id, both null until set, and a selected flag.
 */
package unnamed;

public class AccountOption {
    public String name;
    public  Integer iconResId  = null;
    public  String accountId = null;
    public boolean selected = false;

    public AccountOption(String name) {
        this.name = name;
    }

    public AccountOption(String name, int resId) {
        this.name = name;
        this.iconResId = resId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
