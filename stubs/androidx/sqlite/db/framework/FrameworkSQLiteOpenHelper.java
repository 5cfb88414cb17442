/*
 * Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper (an AAR that Maven puts on no class
 * path): remembers the database it was opened for.
 */
package androidx.sqlite.db.framework;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    private final String name;

    public FrameworkSQLiteOpenHelper(Context context, String name, Callback callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.name = name;
    }

    @Override
    public String getDatabaseName() {
        return name;
    }
}
