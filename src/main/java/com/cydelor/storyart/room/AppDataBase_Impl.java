/*
 * Creates, drops, checks and watches for changes the two app tables, table_clt and
 * table_mystory_clt, and hands out one shared DAO per table. createOpenHelper wraps a
 * RoomOpenHelper delegate in the SQLite helper that Room opens. The delegate creates the tables
 * for a new database and drops them on a destructive migration. After a migration it compares the
 * real table layout with the expected one. The CREATE statements, the column maps in
 * onValidateSchema and the identity hash stored in room_master_table all describe the same schema,
 * so changing one without the others makes that check fail.
 */
package com.cydelor.storyart.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDataBase_Impl extends AppDataBase {
    /**
     * Created lazily by getItemCltDao; volatile so a reference written inside the lock is seen by
     * threads that read it on the unlocked fast path.
     */
    private volatile ItemCltDao itemCltDao;

    /**
     * Uses the same lazy, once-only scheme as itemCltDao and is filled by getStoryCltDao.
     */
    private volatile StoryCltDao storyCltDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no FTS shadow tables or database views need mapping to the
        // tables they depend on.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only writes to these two tables are tracked, so a table left out of this list would
        // never notify observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_clt","table_mystory_clt");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 3
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            // Runs for a brand-new database and again after dropAllTables during a destructive
            // migration; IF NOT EXISTS leaves an existing table untouched instead of failing.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // resourcePath is the only key and is NOT NULL, so each resource path can appear
                // in at most one row; the 22 cat_ columns are nullable and are repeated in
                // table_mystory_clt.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_clt` (`resourcePath` TEXT NOT NULL, `iconUrl` TEXT, `resourceType` INTEGER NOT NULL, `productId` TEXT, `id` TEXT, `eventTemplateName` TEXT, `dateTime` INTEGER, `cat_id` INTEGER, `cat_description` TEXT, `cat_iconUrl` TEXT, `cat_packageUrl` TEXT, `cat_tipType` INTEGER, `cat_subscriptType` INTEGER, `cat_packageSize` INTEGER, `cat_lockType` INTEGER, `cat_priority` INTEGER, `cat_isRecommend` INTEGER, `cat_category` INTEGER, `cat_strategy` INTEGER, `cat_status` INTEGER, `cat_appId` INTEGER, `cat_resourceType` INTEGER, `cat_fileName` TEXT, `cat_bgColor` TEXT, `cat_price` TEXT, `cat_hasPurchased` INTEGER, `cat_productId` TEXT, `cat_isLocalResource` INTEGER, `cat_videoRatio` TEXT, PRIMARY KEY(`resourcePath`))");
                // AUTOINCREMENT lets SQLite assign storyId and never reuse the id of a deleted
                // row; path, shcutImagePath, resourceType and oldEditMode must be supplied
                // non-null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_mystory_clt` (`storyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT NOT NULL, `shcutImagePath` TEXT NOT NULL, `dateTime` INTEGER, `resourceType` INTEGER NOT NULL, `oldEditMode` INTEGER NOT NULL, `cat_id` INTEGER, `cat_description` TEXT, `cat_iconUrl` TEXT, `cat_packageUrl` TEXT, `cat_tipType` INTEGER, `cat_subscriptType` INTEGER, `cat_packageSize` INTEGER, `cat_lockType` INTEGER, `cat_priority` INTEGER, `cat_isRecommend` INTEGER, `cat_category` INTEGER, `cat_strategy` INTEGER, `cat_status` INTEGER, `cat_appId` INTEGER, `cat_resourceType` INTEGER, `cat_fileName` TEXT, `cat_bgColor` TEXT, `cat_price` TEXT, `cat_hasPurchased` INTEGER, `cat_productId` TEXT, `cat_isLocalResource` INTEGER, `cat_videoRatio` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row under key 42 even when this runs again; the
                // hash must equal the identity hash given to RoomOpenHelper below, which compares
                // the two when the database opens.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8ea8fd3db44ff51df511da7e1476e93')");
            }

            // Drops only the two app tables; room_master_table stays, and its row is replaced by
            // the next createAllTables. Listeners hear about it through onDestructiveMigration
            // after the drop, and a null callback list means none were registered.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `table_clt`");
                _db.execSQL("DROP TABLE IF EXISTS `table_mystory_clt`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs once when the database is first created, after the tables exist, and only
            // forwards the event to the registered callbacks.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // mDatabase is set first because internalInitInvalidationTracker works on the open
            // database; both steps come before the callbacks, so listeners see a tracker that is
            // already set up.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing needs preparing before migrations run.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            // Drops the FTS content-sync triggers that migrations may leave behind; this schema
            // declares no FTS tables to rebuild them for.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares the expected table layouts with the ones found in the database
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 29 matches the column count: seven own columns plus 22 cat_ columns.
                // The Column arguments begin with name, type affinity, NOT NULL flag, primary-key
                // position and default value; resourcePath gets true and 1 because it is NOT NULL
                // and the first and only key column.
                final HashMap<String, TableInfo.Column> _columnsTableClt = new HashMap<String, TableInfo.Column>(29);
                _columnsTableClt.put("resourcePath", new TableInfo.Column("resourcePath", "TEXT", true, 1, null, 1));
                _columnsTableClt.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("resourceType", new TableInfo.Column("resourceType", "INTEGER", true, 0, null, 1));
                _columnsTableClt.put("productId", new TableInfo.Column("productId", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("eventTemplateName", new TableInfo.Column("eventTemplateName", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_id", new TableInfo.Column("cat_id", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_description", new TableInfo.Column("cat_description", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("cat_iconUrl", new TableInfo.Column("cat_iconUrl", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("cat_packageUrl", new TableInfo.Column("cat_packageUrl", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("cat_tipType", new TableInfo.Column("cat_tipType", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_subscriptType", new TableInfo.Column("cat_subscriptType", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_packageSize", new TableInfo.Column("cat_packageSize", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_lockType", new TableInfo.Column("cat_lockType", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_priority", new TableInfo.Column("cat_priority", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_isRecommend", new TableInfo.Column("cat_isRecommend", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_category", new TableInfo.Column("cat_category", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_strategy", new TableInfo.Column("cat_strategy", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_status", new TableInfo.Column("cat_status", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_appId", new TableInfo.Column("cat_appId", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_resourceType", new TableInfo.Column("cat_resourceType", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_fileName", new TableInfo.Column("cat_fileName", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("cat_bgColor", new TableInfo.Column("cat_bgColor", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("cat_price", new TableInfo.Column("cat_price", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("cat_hasPurchased", new TableInfo.Column("cat_hasPurchased", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_productId", new TableInfo.Column("cat_productId", "TEXT", false, 0, null, 1));
                _columnsTableClt.put("cat_isLocalResource", new TableInfo.Column("cat_isLocalResource", "INTEGER", false, 0, null, 1));
                _columnsTableClt.put("cat_videoRatio", new TableInfo.Column("cat_videoRatio", "TEXT", false, 0, null, 1));
                // Both sets are empty, so any foreign key or index found on the real table makes
                // the comparison fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableClt = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableClt = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTableClt = new TableInfo("table_clt", _columnsTableClt, _foreignKeysTableClt, _indicesTableClt);
                // Reads the live columns, keys and indices from SQLite; a missing table yields an
                // empty description that cannot match 29 expected columns.
                final TableInfo _existingTableClt = TableInfo.read(_db, "table_clt");
                // An added, missing or retyped column, or a changed NOT NULL flag or key position,
                // gives false here, and the database then fails to open with a message showing
                // both layouts.
                if (!_infoTableClt.equals(_existingTableClt)) {
                    return new RoomOpenHelper.ValidationResult(false, "table_clt(com.cydelor.storyart.room.ItemClt).\n"
                            + " Expected:\n" + _infoTableClt + "\n"
                            + " Found:\n" + _existingTableClt);
                }
                final HashMap<String, TableInfo.Column> _columnsTableMystoryClt = new HashMap<String, TableInfo.Column>(28);
                _columnsTableMystoryClt.put("storyId", new TableInfo.Column("storyId", "INTEGER", true, 1, null, 1));
                _columnsTableMystoryClt.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                _columnsTableMystoryClt.put("shcutImagePath", new TableInfo.Column("shcutImagePath", "TEXT", true, 0, null, 1));
                _columnsTableMystoryClt.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("resourceType", new TableInfo.Column("resourceType", "INTEGER", true, 0, null, 1));
                _columnsTableMystoryClt.put("oldEditMode", new TableInfo.Column("oldEditMode", "INTEGER", true, 0, null, 1));
                _columnsTableMystoryClt.put("cat_id", new TableInfo.Column("cat_id", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_description", new TableInfo.Column("cat_description", "TEXT", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_iconUrl", new TableInfo.Column("cat_iconUrl", "TEXT", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_packageUrl", new TableInfo.Column("cat_packageUrl", "TEXT", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_tipType", new TableInfo.Column("cat_tipType", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_subscriptType", new TableInfo.Column("cat_subscriptType", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_packageSize", new TableInfo.Column("cat_packageSize", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_lockType", new TableInfo.Column("cat_lockType", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_priority", new TableInfo.Column("cat_priority", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_isRecommend", new TableInfo.Column("cat_isRecommend", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_category", new TableInfo.Column("cat_category", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_strategy", new TableInfo.Column("cat_strategy", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_status", new TableInfo.Column("cat_status", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_appId", new TableInfo.Column("cat_appId", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_resourceType", new TableInfo.Column("cat_resourceType", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_fileName", new TableInfo.Column("cat_fileName", "TEXT", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_bgColor", new TableInfo.Column("cat_bgColor", "TEXT", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_price", new TableInfo.Column("cat_price", "TEXT", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_hasPurchased", new TableInfo.Column("cat_hasPurchased", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_productId", new TableInfo.Column("cat_productId", "TEXT", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_isLocalResource", new TableInfo.Column("cat_isLocalResource", "INTEGER", false, 0, null, 1));
                _columnsTableMystoryClt.put("cat_videoRatio", new TableInfo.Column("cat_videoRatio", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableMystoryClt = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableMystoryClt = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTableMystoryClt = new TableInfo("table_mystory_clt", _columnsTableMystoryClt, _foreignKeysTableMystoryClt, _indicesTableMystoryClt);
                final TableInfo _existingTableMystoryClt = TableInfo.read(_db, "table_mystory_clt");
                // Reached only when table_clt matched, so a failure message names only the first
                // table that differs.
                if (!_infoTableMystoryClt.equals(_existingTableMystoryClt)) {
                    return new RoomOpenHelper.ValidationResult(false, "table_mystory_clt(com.cydelor.storyart.room.StoryClt).\n"
                            + " Expected:\n" + _infoTableMystoryClt + "\n"
                            + " Found:\n" + _existingTableMystoryClt);
                }
                // Both tables matched exactly; a passing result carries a null message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a8ea8fd3db44ff51df511da7e1476e93", "60ad45a30b4b621f199662ad9e94489f");
        // The context, file name and open callback above are copied into the SQLite helper
        // configuration; the factory from the Room configuration decides which helper
        // implementation opens the file.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Double-checked locking: the unlocked read serves every call after the first. The second null
     * check inside the lock stops two threads that both saw null from each building a
     * CltResourceDao_Impl. Each database object therefore hands out one DAO, locked on the
     * database itself.
     */
    @Override
    public ItemCltDao getItemCltDao() {
        if (itemCltDao != null) {
            return itemCltDao;
        } else {
            synchronized(this) {
                if(itemCltDao == null) {
                    itemCltDao = new CltResourceDao_Impl(this);
                }
                return itemCltDao;
            }
        }
    }

    /**
     * Uses the same once-only creation as getItemCltDao, giving a single MyStoryDaoImpl per
     * database object.
     */
    @Override
    public StoryCltDao getStoryCltDao() {
        if (storyCltDao != null) {
            return storyCltDao;
        } else {
            synchronized(this) {
                if(storyCltDao == null) {
                    storyCltDao = new MyStoryDaoImpl(this);
                }
                return storyCltDao;
            }
        }
    }
}
