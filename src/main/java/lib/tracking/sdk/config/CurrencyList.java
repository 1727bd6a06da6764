/*
 * Builds, once at class load, the set of every currency code the runtime's Currency data knows,
 * for membership checks.
 */
package lib.tracking.sdk.config;

import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

/**
 * ISO 4217 currency codes that purchases may be reported in.
 */
public class CurrencyList {
    public static final Set<String> currencies = new HashSet<>();

    static {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            currencies.add(currency.getCurrencyCode());
        }
    }
}
