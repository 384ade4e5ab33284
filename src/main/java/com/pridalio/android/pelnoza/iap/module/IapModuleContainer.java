package com.pridalio.android.pelnoza.iap.module;

import com.cynovio.android.ServiceZone;
import com.pridalio.android.pelnoza.iap.PelnoZaIap;
import com.pridalio.android.pelnoza.iap.PelnoZaIapConfiguration;
import com.pridalio.android.pelnoza.iap.PelnoZaStoreCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import pelnoza.google.GoogleIapModule;
import pelnoza.stub.StubIapModule;

/**
 * The payment modules by store code: Google Play's for "GG", a {@link StubIapModule} for any
 * store whose module is not in the build.
 */
public final class IapModuleContainer {
    private final Map<String, IapModule> modules = new LinkedHashMap<>();

    private IapModuleContainer() {
    }

    public static IapModuleContainer create(PelnoZaIapConfiguration configuration) {
        IapModuleContainer container = new IapModuleContainer();
        ServiceZone zone = ServiceZone.valueOf(configuration.getServiceZone().name());
        for (String storeCode : configuration.getStoreCodes()) {
            IapModule module = PelnoZaStoreCode.GOOGLE_PLAY_STORE.equalsIgnoreCase(storeCode)
                    ? new GoogleIapModule(configuration.getContext(), configuration.getAppKey(), zone)
                    : new StubIapModule(storeCode);
            container.modules.put(key(storeCode), module);
        }
        return container;
    }

    private static String key(String storeCode) {
        return storeCode.toUpperCase(Locale.US);
    }

    /**
     * A store code that was not configured gets a stub, which answers that its module is not
     * supported.
     */
    public synchronized IapModule get(String storeCode) {
        IapModule module = modules.get(key(storeCode));
        if (module == null) {
            module = new StubIapModule(storeCode);
            module.setPurchasesUpdatedListener(PelnoZaIap.getPurchasesUpdatedListener());
            modules.put(key(storeCode), module);
        }
        return module;
    }

    public synchronized Collection<IapModule> getAll() {
        return new ArrayList<>(modules.values());
    }
}
