package com.norrinex.mobilecommerce.Utils;

import com.norrinex.platformmodels.Address;

/**
 * Constants and conversions shared by the screens
 */
public class ConstantsApp {

    /**
     * Converts an address to one readable line, e.g.
     * "Rua Augusta, 1508 - Loja 2, Consolação, São Paulo - SP, 01304-001", skipping empty parts
     * @param address
     * @return the address line
     */
    public static String convertAddressToString(Address address) {
        String street = join(" - ", join(", ", address.getAddressLine1(), address.getNumber()), address.getAddressLine2());
        String city = join(" - ", address.getCity(), address.getState());
        return join(", ", street, address.getNeighborhood(), city, address.getPostalCode());
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Null, empty and blank parts are skipped, so separators never double. If every part
            // is empty the result is "".
            if (part != null && part.trim().length() > 0) {
                if (builder.length() > 0)
                    builder.append(separator);
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }
}
