/*
 * Account-chooser listener for the contact details screen: onAccountChecked passes the stored
 * number and the checked position to the activity's callPeer, while selection and toggle events go
 * to CallEventHelper together with this listener.
 */
package unnamed;

import tj.takom.salom.activities.ContactDetailsActivity;

public final class ContactDetailsCallback implements ActionCallbacks.ActionListener
{
    public final ContactDetailsActivity activity;
    public final String number;

    public ContactDetailsCallback(
            ContactDetailsActivity activity,
            String number)
    {
        this.activity = activity;
        this.number = number;
    }

    public final void onAccountChecked(int position)
    {
        this.activity.callPeer(this.number, position);
    }

    @Override
    public void onAccountSelected(int i, String s) {
        CallEventHelper.dispatchAccountSelected(this, i, s);
    }

    @Override
    public void onOptionToggled(String s, boolean b) {
        CallEventHelper.dispatchOptionToggled(this, s, b);
    }
}
