/*
 * Stand-in for androidx.sqlite's SupportSQLiteOpenHelper (an AAR that Maven puts on no class
 * path): only the factory, configuration and callback types the project names.
 */
package androidx.sqlite.db;

public interface SupportSQLiteOpenHelper {
    String getDatabaseName();

    interface Factory {
        SupportSQLiteOpenHelper create(Configuration configuration);
    }

    abstract class Callback {
        public final int version;

        public Callback(int version) {
            this.version = version;
        }
    }

    final class Configuration {
        public final String name;
        public final Callback callback;

        public Configuration(String name, Callback callback) {
            this.name = name;
            this.callback = callback;
        }
    }
}
