/*
 * Callback that receives an address string together with its list of LocationAddress results.
 */
package unnamed;

import io.nlopez.smartlocation.geocoding.utils.LocationAddress;

import java.util.List;

public interface AddressCallback {
	void onAddressesFound(String address, List<LocationAddress> addressList);
}
