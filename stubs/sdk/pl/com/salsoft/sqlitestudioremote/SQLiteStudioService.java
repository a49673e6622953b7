// Stand-in for the database debugging server's SQLiteStudioService, which no registry serves: it
// remembers that it was started and opens no port.
package pl.com.salsoft.sqlitestudioremote;

import android.content.Context;

public class SQLiteStudioService {
    private static final SQLiteStudioService INSTANCE = new SQLiteStudioService();
    private Context context;

    public static SQLiteStudioService instance() {
        return INSTANCE;
    }

    public void start(Context context) {
        this.context = context;
    }
}
