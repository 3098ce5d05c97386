package unnamed;

import io.realm.RealmMigration;

/**
 * The migration handed to the Realm configuration. The store lives in memory and starts empty on
 * each run, so no stored schema is ever older than the code and there is nothing to move.
 */
public class DatabaseMigration implements RealmMigration {
}
