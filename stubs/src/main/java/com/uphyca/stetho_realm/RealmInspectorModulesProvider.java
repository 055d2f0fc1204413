// Stand-in for stetho_realm (com.uphyca.stetho_realm), which no registry serves. The real one adds
// the Realm files to Stetho's database inspector; the in-memory Realm stand-in has no files, so this
// hands on Stetho's own default inspector modules.
package com.uphyca.stetho_realm;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.inspector.protocol.ChromeDevtoolsDomain;

public class RealmInspectorModulesProvider implements InspectorModulesProvider {
    private final Context context;

    private RealmInspectorModulesProvider(Context context) {
        this.context = context;
    }

    public static ProviderBuilder builder(Context context) {
        return new ProviderBuilder(context);
    }

    @Override
    public Iterable<ChromeDevtoolsDomain> get() {
        return new Stetho.DefaultInspectorModulesBuilder(context).finish();
    }

    public static class ProviderBuilder {
        private final Context context;

        ProviderBuilder(Context context) {
            this.context = context;
        }

        /** Nothing is migrated in memory, so there is nothing to delete. */
        public ProviderBuilder withDeleteIfMigrationNeeded(boolean delete) {
            return this;
        }

        public RealmInspectorModulesProvider build() {
            return new RealmInspectorModulesProvider(context);
        }
    }
}
