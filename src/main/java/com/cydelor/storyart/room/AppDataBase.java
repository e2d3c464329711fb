package com.cydelor.storyart.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The app's Room database (schema in AppDataBase_Impl): table_clt and table_mystory_clt.
 */
public abstract class AppDataBase extends RoomDatabase {
    public static final Companion Companion = new Companion();

    public abstract ItemCltDao getItemCltDao();

    public abstract StoryCltDao getStoryCltDao();

    public StoryCltDao storyCltDao() {
        return getStoryCltDao();
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // Both tables are emptied in one transaction, so a failure leaves neither
            // half-cleared.
            super.beginTransaction();
            db.execSQL("DELETE FROM `table_clt`");
            db.execSQL("DELETE FROM `table_mystory_clt`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Both steps run after the transaction has ended: a full WAL checkpoint, then VACUUM,
            // which SQLite refuses inside a transaction.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    public static final class Companion {
        private static volatile AppDataBase instance;

        /**
         * Double-checked locking. The volatile field makes the built instance visible to other
         * threads.
         */
        public AppDataBase getInstance(Context context) {
            if (instance == null) {
                synchronized (AppDataBase.class) {
                    if (instance == null) {
                        // The application context keeps the singleton from holding an activity.
                        // allowMainThreadQueries lets DAO calls run on the UI thread.
                        instance = Room.databaseBuilder(context.getApplicationContext(), AppDataBase.class, "story_art.db")
                                .allowMainThreadQueries().build();
                    }
                }
            }
            return instance;
        }
    }
}
