/*
 * Stores and reads rows of table_mystory_clt through a Room database, where each row is a
 * StoryEntity and its optional CateBean is flattened into the cat_-prefixed columns. Writes use a
 * prepared INSERT OR REPLACE whose bind step maps entity fields to 28 positional parameters.
 * Deletes reuse one shared statement keyed on path, and both kinds of write run in a transaction
 * that is ended in a finally block. findByPath and getAll both run a select *, look up every
 * column index by name, and rebuild the entity and its category field by field, turning integer
 * flags back into booleans and a nullable dateTime into a Long. All four public methods first
 * check that they are not inside a suspending transaction.
 */
package com.cydelor.storyart.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.cydelor.storyart.common.bean.CateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements StoryCltDao on top of one RoomDatabase. The constructor builds two statement holders
 * once, and every call reuses them.
 */
public final class MyStoryDaoImpl implements StoryCltDao {
  /**
   * Every query, statement and transaction in this class runs against this database.
   */
  private final RoomDatabase database;

  /**
   * Builds the INSERT OR REPLACE statement and binds one StoryEntity to it per row. A row that
   * conflicts on a key replaces the existing row instead of failing the insert.
   */
  private final androidx.room.EntityInsertionAdapter<StoryEntity> insertionAdapter;

  /**
   * A shared, reusable DELETE statement rather than an entity adapter. Callers must pair each
   * acquire with a release, as deleteByPath does in its finally block.
   */
  private final SharedSQLiteStatement deletionAdapter;

  /**
   * Only connects the two statement holders to the database. No SQL is run here.
   */
  public MyStoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<StoryEntity>(database) {
      @Override
      public String createQuery() {
        // The column list order sets the parameter indices that bind uses, 1 through 28. nullif(?,
        // 0) turns a storyId of 0 into NULL, so with an auto-assigned key a new row gets a fresh
        // id. A nonzero storyId is kept, and through OR REPLACE it overwrites the row that already
        // has that id.
        return "INSERT OR REPLACE INTO `table_mystory_clt` (`storyId`,`path`,`shcutImagePath`,`dateTime`,`resourceType`,`oldEditMode`,`cat_id`,`cat_description`,`cat_iconUrl`,`cat_packageUrl`,`cat_tipType`,`cat_subscriptType`,`cat_packageSize`,`cat_lockType`,`cat_priority`,`cat_isRecommend`,`cat_category`,`cat_strategy`,`cat_status`,`cat_appId`,`cat_resourceType`,`cat_fileName`,`cat_bgColor`,`cat_price`,`cat_hasPurchased`,`cat_productId`,`cat_isLocalResource`,`cat_videoRatio`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameters are 1-based and must follow the column list exactly. Example: storyId 0 goes to
      // index 1 and becomes NULL, path goes to 2, and videoRatio goes to 28. Adding a column means
      // changing both the query and this method.
      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, StoryEntity entity) {
        statement.bindLong(1, entity.getStoryId());
        // Any string field that may be null is bound as SQL NULL explicitly instead of through
        // bindString.
        if (entity.path == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.path);
        }
        if (entity.shcutImagePath == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.shcutImagePath);
        }
        // dateTime is a boxed Long, so null is stored as NULL. The read methods check for NULL
        // before getLong so that null comes back as null, not 0.
        if (entity.getDateTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getDateTime());
        }
        statement.bindLong(5, entity.getResourceType());
        final int _tmp;
        // Booleans are stored as 1 or 0. Both read methods treat any nonzero value as true.
        _tmp = entity.isOldEditMode() ? 1 : 0;
        statement.bindLong(6, _tmp);
        // Read once into a local so that the null check and all 22 bindings use the same category
        // object.
        final CateBean _tmpTbCategoryBean = entity.getCateBean();
        if (_tmpTbCategoryBean != null) {
          // A present category always writes a non-null integer cat_id. Such a row therefore never
          // looks all-null, and it reads back as a non-null CateBean.
          statement.bindLong(7, _tmpTbCategoryBean.getId());
          if (_tmpTbCategoryBean.getDescription() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, _tmpTbCategoryBean.getDescription());
          }
          if (_tmpTbCategoryBean.getIconUrl() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpTbCategoryBean.getIconUrl());
          }
          if (_tmpTbCategoryBean.getPackageUrl() == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmpTbCategoryBean.getPackageUrl());
          }
          statement.bindLong(11, _tmpTbCategoryBean.getTipType());
          statement.bindLong(12, _tmpTbCategoryBean.getSubscriptType());
          statement.bindLong(13, _tmpTbCategoryBean.getPackageSize());
          statement.bindLong(14, _tmpTbCategoryBean.getLockType());
          statement.bindLong(15, _tmpTbCategoryBean.getPriority());
          statement.bindLong(16, _tmpTbCategoryBean.getIsRecommend());
          statement.bindLong(17, _tmpTbCategoryBean.getCategory());
          statement.bindLong(18, _tmpTbCategoryBean.getStrategy());
          statement.bindLong(19, _tmpTbCategoryBean.getStatus());
          statement.bindLong(20, _tmpTbCategoryBean.getAppId());
          statement.bindLong(21, _tmpTbCategoryBean.getResourceType());
          if (_tmpTbCategoryBean.getFileName() == null) {
            statement.bindNull(22);
          } else {
            statement.bindString(22, _tmpTbCategoryBean.getFileName());
          }
          if (_tmpTbCategoryBean.getBgColor() == null) {
            statement.bindNull(23);
          } else {
            statement.bindString(23, _tmpTbCategoryBean.getBgColor());
          }
          if (_tmpTbCategoryBean.getPrice() == null) {
            statement.bindNull(24);
          } else {
            statement.bindString(24, _tmpTbCategoryBean.getPrice());
          }
          // hasPurchased is stored as 1 or 0, like oldEditMode.
          final int _tmp_1;
          _tmp_1 = _tmpTbCategoryBean.getHasPurchased() ? 1 : 0;
          statement.bindLong(25, _tmp_1);
          if (_tmpTbCategoryBean.getProductId() == null) {
            statement.bindNull(26);
          } else {
            statement.bindString(26, _tmpTbCategoryBean.getProductId());
          }
          // isLocalResource is stored as 1 or 0 in cat_isLocalResource.
          final int _tmp_2;
          _tmp_2 = _tmpTbCategoryBean.isLocalResource() ? 1 : 0;
          statement.bindLong(27, _tmp_2);
          if (_tmpTbCategoryBean.getVideoRatio() == null) {
            statement.bindNull(28);
          } else {
            statement.bindString(28, _tmpTbCategoryBean.getVideoRatio());
          }
        } else {
          // With no category, indices 7 to 28 (all 22 cat_ columns) are bound NULL. This all-null
          // state is exactly what the read methods test to restore a null CateBean, so leaving any
          // one of them non-null would produce an empty CateBean on read.
          statement.bindNull(7);
          statement.bindNull(8);
          statement.bindNull(9);
          statement.bindNull(10);
          statement.bindNull(11);
          statement.bindNull(12);
          statement.bindNull(13);
          statement.bindNull(14);
          statement.bindNull(15);
          statement.bindNull(16);
          statement.bindNull(17);
          statement.bindNull(18);
          statement.bindNull(19);
          statement.bindNull(20);
          statement.bindNull(21);
          statement.bindNull(22);
          statement.bindNull(23);
          statement.bindNull(24);
          statement.bindNull(25);
          statement.bindNull(26);
          statement.bindNull(27);
          statement.bindNull(28);
        }
      }
    };
    // Removes every row whose path equals the bound value, not only the first one.
    this.deletionAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from table_mystory_clt where path=?";
      }
    };
  }

  /**
   * Returns the first row the cursor yields for the given path, or null when none matches. There
   * is no ORDER BY, so if several rows share a path, which one comes back is not fixed.
   */
  @Override
  public StoryEntity findByPath(String path) {
    final String _sql = "select * from table_mystory_clt where path=?";
    // The query is taken from a pool with room for one bind argument, and it is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null path binds NULL. Because path=NULL is never true in SQL, nothing matches and the
    // method returns null.
    if (path == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, path);
    }
    // Fails fast if this blocking read is called from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Indices are found by name, so the code does not depend on the column order of select *. A
      // column missing from the table throws here, before any row is read.
      final int _cursorIndexOfStoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
      final int _cursorIndexOfPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfShcutImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "shcutImagePath");
      final int _cursorIndexOfDateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfResourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfOldEditMode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "oldEditMode");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_description");
      final int _cursorIndexOfIconUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_iconUrl");
      final int _cursorIndexOfPackageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_packageUrl");
      final int _cursorIndexOfTipType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_tipType");
      final int _cursorIndexOfSubscriptType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_subscriptType");
      final int _cursorIndexOfPackageSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_packageSize");
      final int _cursorIndexOfLockType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_lockType");
      final int _cursorIndexOfPriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_priority");
      final int _cursorIndexOfIsRecommend = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_isRecommend");
      final int _cursorIndexOfCategory = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_category");
      final int _cursorIndexOfStrategy = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_strategy");
      final int _cursorIndexOfStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_status");
      final int _cursorIndexOfAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_appId");
      // The _2 suffix keeps the category's cat_resourceType index apart from the story's own
      // resourceType index.
      final int _cursorIndexOfResourceType_2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_resourceType");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_fileName");
      final int _cursorIndexOfBgColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_bgColor");
      final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_price");
      final int _cursorIndexOfHasPurchased = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_hasPurchased");
      final int _cursorIndexOfProductId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_productId");
      final int _cursorIndexOfLocalResource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_isLocalResource");
      final int _cursorIndexOfVideoRatio = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_videoRatio");
      final StoryEntity _result;
      // moveToFirst is false on an empty result, which sends the method to the null return. At
      // most one row is turned into an entity.
      if (_cursor.moveToFirst()) {
        final CateBean _tmpTbCategoryBean;
        // The embedded category is absent when all of its columns are null
        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfIconUrl) && _cursor.isNull(_cursorIndexOfPackageUrl) && _cursor.isNull(_cursorIndexOfTipType) && _cursor.isNull(_cursorIndexOfSubscriptType) && _cursor.isNull(_cursorIndexOfPackageSize) && _cursor.isNull(_cursorIndexOfLockType) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfIsRecommend) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfStrategy) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfResourceType_2) && _cursor.isNull(_cursorIndexOfFileName) && _cursor.isNull(_cursorIndexOfBgColor) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfHasPurchased) && _cursor.isNull(_cursorIndexOfProductId) && _cursor.isNull(_cursorIndexOfLocalResource) && _cursor.isNull(_cursorIndexOfVideoRatio)) {
          _tmpTbCategoryBean = null;
        } else {
          // If even one cat_ column is non-null, a CateBean is built. Any NULL numeric column in
          // it is read by getInt as 0, and any NULL string stays null.
          _tmpTbCategoryBean = new CateBean();
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfId);
          _tmpTbCategoryBean.setId(_tmp);
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfDescription);
          _tmpTbCategoryBean.setDescription(_tmp_1);
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfIconUrl);
          _tmpTbCategoryBean.setIconUrl(_tmp_2);
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfPackageUrl);
          _tmpTbCategoryBean.setPackageUrl(_tmp_3);
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfTipType);
          _tmpTbCategoryBean.setTipType(_tmp_4);
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfSubscriptType);
          _tmpTbCategoryBean.setSubscriptType(_tmp_5);
          final int _tmp_6;
          _tmp_6 = _cursor.getInt(_cursorIndexOfPackageSize);
          _tmpTbCategoryBean.setPackageSize(_tmp_6);
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfLockType);
          _tmpTbCategoryBean.setLockType(_tmp_7);
          final int _tmp_8;
          _tmp_8 = _cursor.getInt(_cursorIndexOfPriority);
          _tmpTbCategoryBean.setPriority(_tmp_8);
          final int _tmp_9;
          _tmp_9 = _cursor.getInt(_cursorIndexOfIsRecommend);
          _tmpTbCategoryBean.setIsRecommend(_tmp_9);
          final int _tmp_10;
          _tmp_10 = _cursor.getInt(_cursorIndexOfCategory);
          _tmpTbCategoryBean.setCategory(_tmp_10);
          final int _tmp_11;
          _tmp_11 = _cursor.getInt(_cursorIndexOfStrategy);
          _tmpTbCategoryBean.setStrategy(_tmp_11);
          final int _tmp_12;
          _tmp_12 = _cursor.getInt(_cursorIndexOfStatus);
          _tmpTbCategoryBean.setStatus(_tmp_12);
          final int _tmp_13;
          _tmp_13 = _cursor.getInt(_cursorIndexOfAppId);
          _tmpTbCategoryBean.setAppId(_tmp_13);
          final int _tmp_14;
          _tmp_14 = _cursor.getInt(_cursorIndexOfResourceType_2);
          _tmpTbCategoryBean.setResourceType(_tmp_14);
          final String _tmp_15;
          _tmp_15 = _cursor.getString(_cursorIndexOfFileName);
          _tmpTbCategoryBean.setFileName(_tmp_15);
          final String _tmp_16;
          _tmp_16 = _cursor.getString(_cursorIndexOfBgColor);
          _tmpTbCategoryBean.setBgColor(_tmp_16);
          final String _tmp_17;
          _tmp_17 = _cursor.getString(_cursorIndexOfPrice);
          _tmpTbCategoryBean.setPrice(_tmp_17);
          final int _tmp_18;
          _tmp_18 = _cursor.getInt(_cursorIndexOfHasPurchased);
          // Any nonzero stored value counts as purchased. For example, 1 gives true and 0 or NULL
          // gives false.
          _tmpTbCategoryBean.setHasPurchased(_tmp_18 != 0);
          final String _tmp_19;
          _tmp_19 = _cursor.getString(_cursorIndexOfProductId);
          _tmpTbCategoryBean.setProductId(_tmp_19);
          final int _tmp_20;
          _tmp_20 = _cursor.getInt(_cursorIndexOfLocalResource);
          _tmpTbCategoryBean.setLocalResource(_tmp_20 != 0);
          final String _tmp_21;
          _tmp_21 = _cursor.getString(_cursorIndexOfVideoRatio);
          _tmpTbCategoryBean.setVideoRatio(_tmp_21);
        }
        _result = new StoryEntity();
        final int _tmpStoryId;
        // storyId is read as an int. A NULL storyId would arrive as 0.
        _tmpStoryId = _cursor.getInt(_cursorIndexOfStoryId);
        _result.setStoryId(_tmpStoryId);
        _result.path = _cursor.getString(_cursorIndexOfPath);
        _result.shcutImagePath = _cursor.getString(_cursorIndexOfShcutImagePath);
        final Long _tmpDateTime;
        // The NULL check comes first because getLong cannot return null. Without it, a missing
        // dateTime would come back as 0.
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        }
        _result.setDateTime(_tmpDateTime);
        final int _tmpResourceType;
        _tmpResourceType = _cursor.getInt(_cursorIndexOfResourceType);
        _result.setResourceType(_tmpResourceType);
        final boolean _tmpOldEditMode;
        final int _tmp_22;
        _tmp_22 = _cursor.getInt(_cursorIndexOfOldEditMode);
        // The integer is turned back into a boolean, so for example 1 gives true.
        _tmpOldEditMode = _tmp_22 != 0;
        _result.setOldEditMode(_tmpOldEditMode);
        // The category is attached last, and it may be null when all of its columns were NULL.
        _result.setCateBean(_tmpTbCategoryBean);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when reading throws. After
      // release, _statement must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes all rows with this path in one transaction. The count of deleted rows is thrown away,
   * so a path with no rows is a silent no-op.
   */
  @Override
  public void deleteByPath(String path) {
    database.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It must go back through release, which happens in the
    // finally block below.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deletionAdapter.acquire();
    if (path == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, path);
    }
    // The transaction starts after binding. setTransactionSuccessful is reached only if
    // executeUpdateDelete does not throw, so a failure ends the transaction without committing it.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      // endTransaction runs before the statement is released, on both the success path and the
      // failure path.
      database.endTransaction();
      deletionAdapter.release(_stmt);
    }
  }

  /**
   * All given entities are written in one transaction: either every row is stored, or, if an
   * exception occurs, none are. An empty array commits with nothing written.
   */
  @Override
  public void insert(StoryEntity... entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Each entity goes through the bind method above, and conflicts are resolved by OR REPLACE
      // rather than raising an error.
      insertionAdapter.insert(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns every row, newest dateTime first. SQLite sorts NULL below all values, so rows with no
   * dateTime come last in this descending order.
   */
  @Override
  public List<StoryEntity> getAll() {
    final String _sql = "select * from table_mystory_clt order by dateTime desc";
    // This query has no bind arguments, so the pooled query is taken with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfStoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
      final int _cursorIndexOfPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfShcutImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "shcutImagePath");
      final int _cursorIndexOfDateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfResourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfOldEditMode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "oldEditMode");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_description");
      final int _cursorIndexOfIconUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_iconUrl");
      final int _cursorIndexOfPackageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_packageUrl");
      final int _cursorIndexOfTipType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_tipType");
      final int _cursorIndexOfSubscriptType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_subscriptType");
      final int _cursorIndexOfPackageSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_packageSize");
      final int _cursorIndexOfLockType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_lockType");
      final int _cursorIndexOfPriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_priority");
      final int _cursorIndexOfIsRecommend = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_isRecommend");
      final int _cursorIndexOfCategory = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_category");
      final int _cursorIndexOfStrategy = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_strategy");
      final int _cursorIndexOfStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_status");
      final int _cursorIndexOfAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_appId");
      final int _cursorIndexOfResourceType_2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_resourceType");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_fileName");
      final int _cursorIndexOfBgColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_bgColor");
      final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_price");
      final int _cursorIndexOfHasPurchased = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_hasPurchased");
      final int _cursorIndexOfProductId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_productId");
      final int _cursorIndexOfLocalResource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_isLocalResource");
      final int _cursorIndexOfVideoRatio = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_videoRatio");
      // The list is sized to the row count. An empty table gives an empty list, never null.
      final List<StoryEntity> _result = new ArrayList<StoryEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once, in the ORDER
      // BY order.
      while(_cursor.moveToNext()) {
        final StoryEntity _item;
        final CateBean _tmpTbCategoryBean;
        // The embedded category is absent when all of its columns are null
        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfIconUrl) && _cursor.isNull(_cursorIndexOfPackageUrl) && _cursor.isNull(_cursorIndexOfTipType) && _cursor.isNull(_cursorIndexOfSubscriptType) && _cursor.isNull(_cursorIndexOfPackageSize) && _cursor.isNull(_cursorIndexOfLockType) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfIsRecommend) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfStrategy) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfResourceType_2) && _cursor.isNull(_cursorIndexOfFileName) && _cursor.isNull(_cursorIndexOfBgColor) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfHasPurchased) && _cursor.isNull(_cursorIndexOfProductId) && _cursor.isNull(_cursorIndexOfLocalResource) && _cursor.isNull(_cursorIndexOfVideoRatio)) {
          // Same rule as in findByPath: only a row whose 22 cat_ columns are all NULL gets a null
          // category.
          _tmpTbCategoryBean = null;
        } else {
          _tmpTbCategoryBean = new CateBean();
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfId);
          _tmpTbCategoryBean.setId(_tmp);
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfDescription);
          _tmpTbCategoryBean.setDescription(_tmp_1);
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfIconUrl);
          _tmpTbCategoryBean.setIconUrl(_tmp_2);
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfPackageUrl);
          _tmpTbCategoryBean.setPackageUrl(_tmp_3);
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfTipType);
          _tmpTbCategoryBean.setTipType(_tmp_4);
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfSubscriptType);
          _tmpTbCategoryBean.setSubscriptType(_tmp_5);
          final int _tmp_6;
          _tmp_6 = _cursor.getInt(_cursorIndexOfPackageSize);
          _tmpTbCategoryBean.setPackageSize(_tmp_6);
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfLockType);
          _tmpTbCategoryBean.setLockType(_tmp_7);
          final int _tmp_8;
          _tmp_8 = _cursor.getInt(_cursorIndexOfPriority);
          _tmpTbCategoryBean.setPriority(_tmp_8);
          final int _tmp_9;
          _tmp_9 = _cursor.getInt(_cursorIndexOfIsRecommend);
          _tmpTbCategoryBean.setIsRecommend(_tmp_9);
          final int _tmp_10;
          _tmp_10 = _cursor.getInt(_cursorIndexOfCategory);
          _tmpTbCategoryBean.setCategory(_tmp_10);
          final int _tmp_11;
          _tmp_11 = _cursor.getInt(_cursorIndexOfStrategy);
          _tmpTbCategoryBean.setStrategy(_tmp_11);
          final int _tmp_12;
          _tmp_12 = _cursor.getInt(_cursorIndexOfStatus);
          _tmpTbCategoryBean.setStatus(_tmp_12);
          final int _tmp_13;
          _tmp_13 = _cursor.getInt(_cursorIndexOfAppId);
          _tmpTbCategoryBean.setAppId(_tmp_13);
          final int _tmp_14;
          _tmp_14 = _cursor.getInt(_cursorIndexOfResourceType_2);
          _tmpTbCategoryBean.setResourceType(_tmp_14);
          final String _tmp_15;
          _tmp_15 = _cursor.getString(_cursorIndexOfFileName);
          _tmpTbCategoryBean.setFileName(_tmp_15);
          final String _tmp_16;
          _tmp_16 = _cursor.getString(_cursorIndexOfBgColor);
          _tmpTbCategoryBean.setBgColor(_tmp_16);
          final String _tmp_17;
          _tmp_17 = _cursor.getString(_cursorIndexOfPrice);
          _tmpTbCategoryBean.setPrice(_tmp_17);
          final int _tmp_18;
          _tmp_18 = _cursor.getInt(_cursorIndexOfHasPurchased);
          _tmpTbCategoryBean.setHasPurchased(_tmp_18 != 0);
          final String _tmp_19;
          _tmp_19 = _cursor.getString(_cursorIndexOfProductId);
          _tmpTbCategoryBean.setProductId(_tmp_19);
          final int _tmp_20;
          _tmp_20 = _cursor.getInt(_cursorIndexOfLocalResource);
          _tmpTbCategoryBean.setLocalResource(_tmp_20 != 0);
          final String _tmp_21;
          _tmp_21 = _cursor.getString(_cursorIndexOfVideoRatio);
          _tmpTbCategoryBean.setVideoRatio(_tmp_21);
        }
        _item = new StoryEntity();
        final int _tmpStoryId;
        _tmpStoryId = _cursor.getInt(_cursorIndexOfStoryId);
        _item.setStoryId(_tmpStoryId);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _item.shcutImagePath = _cursor.getString(_cursorIndexOfShcutImagePath);
        final Long _tmpDateTime;
        // As in findByPath, this NULL check keeps a missing dateTime as null instead of 0.
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        }
        _item.setDateTime(_tmpDateTime);
        final int _tmpResourceType;
        _tmpResourceType = _cursor.getInt(_cursorIndexOfResourceType);
        _item.setResourceType(_tmpResourceType);
        final boolean _tmpOldEditMode;
        final int _tmp_22;
        _tmp_22 = _cursor.getInt(_cursorIndexOfOldEditMode);
        _tmpOldEditMode = _tmp_22 != 0;
        _item.setOldEditMode(_tmpOldEditMode);
        _item.setCateBean(_tmpTbCategoryBean);
        // Items are added in cursor order, which keeps the newest-first sort.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if building an item throws.
      _cursor.close();
      _statement.release();
    }
  }
}
