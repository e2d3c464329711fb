/*
 * Maps rows of the SQLite table `table_clt` to and from CltResource objects through Room. Each
 * resource row holds seven columns of its own and 22 `cat_`-prefixed columns that carry an
 * embedded CateBean. Writes go through adapters built once in the constructor and run inside a
 * transaction. Reads acquire a pooled query, bind its argument, walk the cursor, and rebuild a
 * CltResource with its CateBean from the row. A CateBean is set to null only when every one of its
 * columns is NULL. Every read and write is blocking and checks first that it is not running inside
 * a suspending transaction.
 */
package com.cydelor.storyart.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.cydelor.storyart.common.bean.CateBean;

import java.util.ArrayList;
import java.util.List;

public final class CltResourceDao_Impl implements CltResourceDao {
  /**
   * Database the adapters compile their statements against and the reads query. It also owns the
   * transactions that insert and delete open and close.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert, so the INSERT statement is prepared from createQuery and bound
   * through bind rather than rebuilt for each call.
   */
  private final EntityInsertionAdapter<CltResource> __insertionAdapterOfCltResource;

  /**
   * Deletes rows by matching resourcePath. It is reused for every delete call in the same way as
   * the insertion adapter.
   */
  private final EntityDeletionOrUpdateAdapter<CltResource> __deletionAdapterOfCltResource;

  /**
   * Only keeps the database and builds the statement adapters. No SQL runs here, since the
   * adapters prepare their statements when they are first used.
   */
  public CltResourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCltResource = new EntityInsertionAdapter<CltResource>(__db) {
      @Override
      public String createQuery() {
        // The 29 placeholders are the seven resource columns followed by the 22 embedded cat
        // columns, and bind fills them in exactly this order. A column added here needs a matching
        // bind call at the same index. OR REPLACE means a row that clashes with an existing one on
        // a unique or primary key replaces it rather than failing the insert.
        return "INSERT OR REPLACE INTO `table_clt` (`resourcePath`,`iconUrl`,`resourceType`,`productId`,`id`,`eventTemplateName`,`dateTime`"
            + ",`cat_id`,`cat_description`,`cat_iconUrl`,`cat_packageUrl`,`cat_tipType`,`cat_subscriptType`,`cat_packageSize`,`cat_lockType`,`cat_priority`,`cat_isRecommend`,`cat_category`,`cat_strategy`,`cat_status`,`cat_appId`,`cat_resourceType`,`cat_fileName`,`cat_bgColor`,`cat_price`,`cat_hasPurchased`,`cat_productId`,`cat_isLocalResource`,`cat_videoRatio`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 29 in the column order of the INSERT text. Each nullable string or
      // Long is checked first, because the binder takes NULL only through bindNull.
      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
          CltResource entity) {
        // resourcePath is read as a field, while the other values come through getters. This same
        // column is the one the delete statement matches on.
        if (entity.resourcePath == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.resourcePath);
        }
        if (entity.getIconUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getIconUrl());
        }
        // resourceType is bound straight through bindLong with no null check, so it can never be
        // stored as NULL from this path.
        statement.bindLong(3, entity.getResourceType());
        if (entity.getProductId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProductId());
        }
        if (entity.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getId());
        }
        if (entity.getEventTemplateName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEventTemplateName());
        }
        // dateTime is a nullable Long, and a null stays NULL in the column. getAll sorts on this
        // column, so a null value affects where the row appears in that list.
        if (entity.getDateTime() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getDateTime());
        }
        // A null cat makes every one of the 22 cat columns NULL. The readers rely on exactly this
        // pattern to tell that no CateBean was stored.
        final CateBean _tmpCat = entity.getCat();
        if (_tmpCat != null) {
          // cat_id is bound as a number whenever cat is present. Together with the flags and int
          // fields below, this means a stored CateBean always leaves some non-NULL cat column,
          // even if all its strings are null.
          statement.bindLong(8, _tmpCat.getId());
          if (_tmpCat.getDescription() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpCat.getDescription());
          }
          if (_tmpCat.getIconUrl() == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmpCat.getIconUrl());
          }
          if (_tmpCat.getPackageUrl() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, _tmpCat.getPackageUrl());
          }
          // The int-valued CateBean fields are bound without null checks, each to the index that
          // matches its column in the INSERT text (12 to 22).
          statement.bindLong(12, _tmpCat.getTipType());
          statement.bindLong(13, _tmpCat.getSubscriptType());
          statement.bindLong(14, _tmpCat.getPackageSize());
          statement.bindLong(15, _tmpCat.getLockType());
          statement.bindLong(16, _tmpCat.getPriority());
          statement.bindLong(17, _tmpCat.getIsRecommend());
          statement.bindLong(18, _tmpCat.getCategory());
          statement.bindLong(19, _tmpCat.getStrategy());
          statement.bindLong(20, _tmpCat.getStatus());
          statement.bindLong(21, _tmpCat.getAppId());
          statement.bindLong(22, _tmpCat.getResourceType());
          if (_tmpCat.getFileName() == null) {
            statement.bindNull(23);
          } else {
            statement.bindString(23, _tmpCat.getFileName());
          }
          if (_tmpCat.getBgColor() == null) {
            statement.bindNull(24);
          } else {
            statement.bindString(24, _tmpCat.getBgColor());
          }
          if (_tmpCat.getPrice() == null) {
            statement.bindNull(25);
          } else {
            statement.bindString(25, _tmpCat.getPrice());
          }
          final int _tmp;
          // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
          // readers turn any non-zero value back into true.
          _tmp = _tmpCat.getHasPurchased() ? 1 : 0;
          statement.bindLong(26, _tmp);
          if (_tmpCat.getProductId() == null) {
            statement.bindNull(27);
          } else {
            statement.bindString(27, _tmpCat.getProductId());
          }
          final int _tmp_1;
          // Stores the local-resource flag as 1 or 0 in the same way as hasPurchased. The readers
          // pass it to setLocalResource.
          _tmp_1 = _tmpCat.isLocalResource() ? 1 : 0;
          statement.bindLong(28, _tmp_1);
          if (_tmpCat.getVideoRatio() == null) {
            statement.bindNull(29);
          } else {
            statement.bindString(29, _tmpCat.getVideoRatio());
          }
        } else {
          // Covers indexes 8 to 29, which are all 22 cat columns. With this, a row inserted with a
          // null cat reads back with a null cat.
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
          statement.bindNull(29);
        }
      }
    };
    // Builds the adapter that removes rows for delete. Its statement has one placeholder, which
    // bind fills with the entity's resourcePath.
    this.__deletionAdapterOfCltResource = new EntityDeletionOrUpdateAdapter<CltResource>(__db) {
      @Override
      public String createQuery() {
        // Only resourcePath decides which rows go; the other fields of the passed entity are
        // ignored.
        return "DELETE FROM `table_clt` WHERE `resourcePath` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
          CltResource entity) {
        // If resourcePath is null, NULL is bound, and in SQL `resourcePath = NULL` is never true.
        // Such an entity therefore deletes nothing.
        if (entity.resourcePath == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.resourcePath);
        }
      }
    };
    // The update adapter is built but never kept.
    new EntityDeletionOrUpdateAdapter<CltResource>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `table_clt` SET `resourcePath` = ?,`iconUrl` = ?,`resourceType` = ?,`productId` = ?,`id` = ?,`eventTemplateName` = ?,`dateTime` = ?,`cat_id` = ?,`cat_description` = ?,`cat_iconUrl` = ?,`cat_packageUrl` = ?,`cat_tipType` = ?,`cat_subscriptType` = ?,`cat_packageSize` = ?,`cat_lockType` = ?,`cat_priority` = ?,`cat_isRecommend` = ?,`cat_category` = ?,`cat_strategy` = ?,`cat_status` = ?,`cat_appId` = ?,`cat_resourceType` = ?,`cat_fileName` = ?,`cat_bgColor` = ?,`cat_price` = ?,`cat_hasPurchased` = ?,`cat_productId` = ?,`cat_isLocalResource` = ?,`cat_videoRatio` = ? WHERE `resourcePath` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
          CltResource entity) {
        if (entity.resourcePath == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.resourcePath);
        }
        if (entity.getIconUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getIconUrl());
        }
        statement.bindLong(3, entity.getResourceType());
        if (entity.getProductId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProductId());
        }
        if (entity.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getId());
        }
        if (entity.getEventTemplateName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEventTemplateName());
        }
        if (entity.getDateTime() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getDateTime());
        }
        final CateBean _tmpCat = entity.getCat();
        if (_tmpCat != null) {
          statement.bindLong(8, _tmpCat.getId());
          if (_tmpCat.getDescription() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpCat.getDescription());
          }
          if (_tmpCat.getIconUrl() == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmpCat.getIconUrl());
          }
          if (_tmpCat.getPackageUrl() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, _tmpCat.getPackageUrl());
          }
          statement.bindLong(12, _tmpCat.getTipType());
          statement.bindLong(13, _tmpCat.getSubscriptType());
          statement.bindLong(14, _tmpCat.getPackageSize());
          statement.bindLong(15, _tmpCat.getLockType());
          statement.bindLong(16, _tmpCat.getPriority());
          statement.bindLong(17, _tmpCat.getIsRecommend());
          statement.bindLong(18, _tmpCat.getCategory());
          statement.bindLong(19, _tmpCat.getStrategy());
          statement.bindLong(20, _tmpCat.getStatus());
          statement.bindLong(21, _tmpCat.getAppId());
          statement.bindLong(22, _tmpCat.getResourceType());
          if (_tmpCat.getFileName() == null) {
            statement.bindNull(23);
          } else {
            statement.bindString(23, _tmpCat.getFileName());
          }
          if (_tmpCat.getBgColor() == null) {
            statement.bindNull(24);
          } else {
            statement.bindString(24, _tmpCat.getBgColor());
          }
          if (_tmpCat.getPrice() == null) {
            statement.bindNull(25);
          } else {
            statement.bindString(25, _tmpCat.getPrice());
          }
          final int _tmp;
          _tmp = _tmpCat.getHasPurchased() ? 1 : 0;
          statement.bindLong(26, _tmp);
          if (_tmpCat.getProductId() == null) {
            statement.bindNull(27);
          } else {
            statement.bindString(27, _tmpCat.getProductId());
          }
          final int _tmp_1;
          _tmp_1 = _tmpCat.isLocalResource() ? 1 : 0;
          statement.bindLong(28, _tmp_1);
          if (_tmpCat.getVideoRatio() == null) {
            statement.bindNull(29);
          } else {
            statement.bindString(29, _tmpCat.getVideoRatio());
          }
        } else {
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
          statement.bindNull(29);
        }
        if (entity.resourcePath == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.resourcePath);
        }
      }
    };
  }

  /**
   * Returns the first row whose resourcePath equals the argument, or null when none matches. The
   * result has its CateBean rebuilt from the cat columns.
   */
  @Override
  public CltResource findByResourcePath(String id) {
    // acquire takes a pooled statement sized for one argument, and the finally block hands it back
    // with release. Skipping that release would leak the pooled entry.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from table_clt where resourcePath = ?", 1);
    // A null argument binds NULL, and `resourcePath = NULL` matches no row. The method then
    // returns null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // Fails fast if called from inside a suspending transaction, because this blocking query would
    // otherwise run on the wrong connection.
    __db.assertNotSuspendingTransaction();
    // Runs the query on the database directly and returns the live cursor. The finally block below
    // always closes it.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, since `Select *` gives no fixed order. A missing
      // column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfResourcePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resourcePath");
      final int _cursorIndexOfIconUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfResourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfProductId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventTemplateName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eventTemplateName");
      final int _cursorIndexOfDateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      // Names ending in _1 tell the cat copy of a column apart from the top-level one with the
      // same field name. For example, `id` and `cat_id`, or `iconUrl` and `cat_iconUrl`.
      final int _cursorIndexOfId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_description");
      final int _cursorIndexOfIconUrl_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_iconUrl");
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
      final int _cursorIndexOfResourceType_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_resourceType");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_fileName");
      final int _cursorIndexOfBgColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_bgColor");
      final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_price");
      final int _cursorIndexOfHasPurchased = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_hasPurchased");
      final int _cursorIndexOfProductId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_productId");
      final int _cursorIndexOfIsLocalResource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_isLocalResource");
      final int _cursorIndexOfVideoRatio = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_videoRatio");
      final CltResource _result;
      // Only the first row is read. If several rows share the value, the others are ignored, and
      // an empty result leaves _result null.
      if(_cursor.moveToFirst()) {
        final CateBean _tmpCat;
        // cat is left null only when all 22 cat columns are NULL. For example, a row with cat_id =
        // 7 and every other cat column NULL still builds a CateBean with id 7 and null strings.
        if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfIconUrl_1) && _cursor.isNull(_cursorIndexOfPackageUrl) && _cursor.isNull(_cursorIndexOfTipType) && _cursor.isNull(_cursorIndexOfSubscriptType) && _cursor.isNull(_cursorIndexOfPackageSize) && _cursor.isNull(_cursorIndexOfLockType) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfIsRecommend) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfStrategy) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfResourceType_1) && _cursor.isNull(_cursorIndexOfFileName) && _cursor.isNull(_cursorIndexOfBgColor) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfHasPurchased) && _cursor.isNull(_cursorIndexOfProductId_1) && _cursor.isNull(_cursorIndexOfIsLocalResource) && _cursor.isNull(_cursorIndexOfVideoRatio)) {
          _tmpCat = null;
        } else {
          // Fills the CateBean from the cat_ columns, so its int fields come back from getInt and
          // its strings from getString.
          _tmpCat = new CateBean();
          _tmpCat.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpCat.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _tmpCat.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl_1));
          _tmpCat.setPackageUrl(_cursor.getString(_cursorIndexOfPackageUrl));
          _tmpCat.setTipType(_cursor.getInt(_cursorIndexOfTipType));
          _tmpCat.setSubscriptType(_cursor.getInt(_cursorIndexOfSubscriptType));
          _tmpCat.setPackageSize(_cursor.getInt(_cursorIndexOfPackageSize));
          _tmpCat.setLockType(_cursor.getInt(_cursorIndexOfLockType));
          _tmpCat.setPriority(_cursor.getInt(_cursorIndexOfPriority));
          _tmpCat.setIsRecommend(_cursor.getInt(_cursorIndexOfIsRecommend));
          _tmpCat.setCategory(_cursor.getInt(_cursorIndexOfCategory));
          _tmpCat.setStrategy(_cursor.getInt(_cursorIndexOfStrategy));
          _tmpCat.setStatus(_cursor.getInt(_cursorIndexOfStatus));
          _tmpCat.setAppId(_cursor.getInt(_cursorIndexOfAppId));
          _tmpCat.setResourceType(_cursor.getInt(_cursorIndexOfResourceType_1));
          _tmpCat.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _tmpCat.setBgColor(_cursor.getString(_cursorIndexOfBgColor));
          _tmpCat.setPrice(_cursor.getString(_cursorIndexOfPrice));
          final int _tmp;
          // Reverses the 0/1 storage used by the binder, so any non-zero value counts as
          // purchased.
          _tmp = _cursor.getInt(_cursorIndexOfHasPurchased);
          _tmpCat.setHasPurchased(_tmp != 0);
          _tmpCat.setProductId(_cursor.getString(_cursorIndexOfProductId_1));
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocalResource);
          _tmpCat.setLocalResource(_tmp_1 != 0);
          _tmpCat.setVideoRatio(_cursor.getString(_cursorIndexOfVideoRatio));
        }
        // Built only after the CateBean, so that setCat can attach it at the end. resourcePath is
        // set on the field directly, matching how the binder reads it.
        _result = new CltResource();
        _result.resourcePath = _cursor.getString(_cursorIndexOfResourcePath);
        _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _result.setResourceType(_cursor.getInt(_cursorIndexOfResourceType));
        _result.setProductId(_cursor.getString(_cursorIndexOfProductId));
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setEventTemplateName(_cursor.getString(_cursorIndexOfEventTemplateName));
        // isNull is checked before getLong so that a NULL dateTime stays null, instead of being
        // read as a number.
        final Long _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        }
         _result.setDateTime(_tmpDateTime);
        _result.setCat(_tmpCat);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Despite the method's name, the query filters on the `id` column, not `productId`. The row
   * mapping and the null-or-first-row behaviour are the same as in findByResourcePath.
   */
  @Override
  public CltResource findByProductId(String id) {
    // Filters on `id`. A null argument binds NULL, which matches no row, so the method returns
    // null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from table_clt where id=?", 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // Same guard as the other reads: no blocking query from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfResourcePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resourcePath");
      final int _cursorIndexOfIconUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfResourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfProductId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventTemplateName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eventTemplateName");
      final int _cursorIndexOfDateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_description");
      final int _cursorIndexOfIconUrl_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_iconUrl");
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
      final int _cursorIndexOfResourceType_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_resourceType");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_fileName");
      final int _cursorIndexOfBgColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_bgColor");
      final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_price");
      final int _cursorIndexOfHasPurchased = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_hasPurchased");
      final int _cursorIndexOfProductId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_productId");
      final int _cursorIndexOfIsLocalResource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_isLocalResource");
      final int _cursorIndexOfVideoRatio = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_videoRatio");
      final CltResource _result;
      if(_cursor.moveToFirst()) {
        final CateBean _tmpCat;
        // Same all-NULL test as findByResourcePath. One non-NULL cat column is enough to build a
        // CateBean.
        if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfIconUrl_1) && _cursor.isNull(_cursorIndexOfPackageUrl) && _cursor.isNull(_cursorIndexOfTipType) && _cursor.isNull(_cursorIndexOfSubscriptType) && _cursor.isNull(_cursorIndexOfPackageSize) && _cursor.isNull(_cursorIndexOfLockType) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfIsRecommend) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfStrategy) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfResourceType_1) && _cursor.isNull(_cursorIndexOfFileName) && _cursor.isNull(_cursorIndexOfBgColor) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfHasPurchased) && _cursor.isNull(_cursorIndexOfProductId_1) && _cursor.isNull(_cursorIndexOfIsLocalResource) && _cursor.isNull(_cursorIndexOfVideoRatio)) {
          _tmpCat = null;
        } else {
          _tmpCat = new CateBean();
          _tmpCat.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpCat.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _tmpCat.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl_1));
          _tmpCat.setPackageUrl(_cursor.getString(_cursorIndexOfPackageUrl));
          _tmpCat.setTipType(_cursor.getInt(_cursorIndexOfTipType));
          _tmpCat.setSubscriptType(_cursor.getInt(_cursorIndexOfSubscriptType));
          _tmpCat.setPackageSize(_cursor.getInt(_cursorIndexOfPackageSize));
          _tmpCat.setLockType(_cursor.getInt(_cursorIndexOfLockType));
          _tmpCat.setPriority(_cursor.getInt(_cursorIndexOfPriority));
          _tmpCat.setIsRecommend(_cursor.getInt(_cursorIndexOfIsRecommend));
          _tmpCat.setCategory(_cursor.getInt(_cursorIndexOfCategory));
          _tmpCat.setStrategy(_cursor.getInt(_cursorIndexOfStrategy));
          _tmpCat.setStatus(_cursor.getInt(_cursorIndexOfStatus));
          _tmpCat.setAppId(_cursor.getInt(_cursorIndexOfAppId));
          _tmpCat.setResourceType(_cursor.getInt(_cursorIndexOfResourceType_1));
          _tmpCat.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _tmpCat.setBgColor(_cursor.getString(_cursorIndexOfBgColor));
          _tmpCat.setPrice(_cursor.getString(_cursorIndexOfPrice));
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfHasPurchased);
          _tmpCat.setHasPurchased(_tmp != 0);
          _tmpCat.setProductId(_cursor.getString(_cursorIndexOfProductId_1));
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocalResource);
          _tmpCat.setLocalResource(_tmp_1 != 0);
          _tmpCat.setVideoRatio(_cursor.getString(_cursorIndexOfVideoRatio));
        }
        _result = new CltResource();
        // Maps the top-level columns the same way as findByResourcePath, including the
        // null-preserving dateTime read.
        _result.resourcePath = _cursor.getString(_cursorIndexOfResourcePath);
        _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _result.setResourceType(_cursor.getInt(_cursorIndexOfResourceType));
        _result.setProductId(_cursor.getString(_cursorIndexOfProductId));
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setEventTemplateName(_cursor.getString(_cursorIndexOfEventTemplateName));
        final Long _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        }
         _result.setDateTime(_tmpDateTime);
        _result.setCat(_tmpCat);
      } else {
        // No row has this `id`, so the caller gets null rather than an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes all given resources in one transaction. Each one goes through the INSERT OR REPLACE
   * adapter, so an existing clashing row is overwritten.
   */
  @Override
  public void insert(CltResource... resources) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any row fails, setTransactionSuccessful is skipped and endTransaction rolls back the
      // whole batch. An empty argument commits an empty transaction.
      __insertionAdapterOfCltResource.insert(resources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes each given resource by resourcePath inside a single transaction, so a failure part-way
   * undoes the deletions before it.
   */
  @Override
  public void delete(CltResource... resources) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity. The count of removed rows it returns is
      // not used, so passing rows that don't exist is silently a no-op.
      __deletionAdapterOfCltResource.handleMultiple(resources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row as a new list, newest dateTime first. It is empty rather than null when the
   * table has no rows.
   */
  @Override
  public List<CltResource> getAll() {
    // No arguments, so the pooled statement is acquired with zero slots. In SQLite, NULL sorts
    // below any value, so under DESC the rows with a null dateTime come last.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from table_clt order by dateTime Desc", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfResourcePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resourcePath");
      final int _cursorIndexOfIconUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfResourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
      final int _cursorIndexOfProductId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventTemplateName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "eventTemplateName");
      final int _cursorIndexOfDateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_description");
      final int _cursorIndexOfIconUrl_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_iconUrl");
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
      final int _cursorIndexOfResourceType_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_resourceType");
      final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_fileName");
      final int _cursorIndexOfBgColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_bgColor");
      final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_price");
      final int _cursorIndexOfHasPurchased = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_hasPurchased");
      final int _cursorIndexOfProductId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_productId");
      final int _cursorIndexOfIsLocalResource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_isLocalResource");
      final int _cursorIndexOfVideoRatio = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_videoRatio");
      // Sized from the cursor's row count, so adding the rows needs no resizing.
      final List<CltResource> _result = new ArrayList<CltResource>(_cursor.getCount());
      // moveToNext starts before the first row, so every row, including the first, is visited
      // exactly once.
      while(_cursor.moveToNext()) {
        final CltResource _item;
        final CateBean _tmpCat;
        // Decided again for each row, so rows with and without a stored cat can sit in the same
        // list.
        if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfIconUrl_1) && _cursor.isNull(_cursorIndexOfPackageUrl) && _cursor.isNull(_cursorIndexOfTipType) && _cursor.isNull(_cursorIndexOfSubscriptType) && _cursor.isNull(_cursorIndexOfPackageSize) && _cursor.isNull(_cursorIndexOfLockType) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfIsRecommend) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfStrategy) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfResourceType_1) && _cursor.isNull(_cursorIndexOfFileName) && _cursor.isNull(_cursorIndexOfBgColor) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfHasPurchased) && _cursor.isNull(_cursorIndexOfProductId_1) && _cursor.isNull(_cursorIndexOfIsLocalResource) && _cursor.isNull(_cursorIndexOfVideoRatio)) {
          _tmpCat = null;
        } else {
          _tmpCat = new CateBean();
          _tmpCat.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpCat.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _tmpCat.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl_1));
          _tmpCat.setPackageUrl(_cursor.getString(_cursorIndexOfPackageUrl));
          _tmpCat.setTipType(_cursor.getInt(_cursorIndexOfTipType));
          _tmpCat.setSubscriptType(_cursor.getInt(_cursorIndexOfSubscriptType));
          _tmpCat.setPackageSize(_cursor.getInt(_cursorIndexOfPackageSize));
          _tmpCat.setLockType(_cursor.getInt(_cursorIndexOfLockType));
          _tmpCat.setPriority(_cursor.getInt(_cursorIndexOfPriority));
          _tmpCat.setIsRecommend(_cursor.getInt(_cursorIndexOfIsRecommend));
          _tmpCat.setCategory(_cursor.getInt(_cursorIndexOfCategory));
          _tmpCat.setStrategy(_cursor.getInt(_cursorIndexOfStrategy));
          _tmpCat.setStatus(_cursor.getInt(_cursorIndexOfStatus));
          _tmpCat.setAppId(_cursor.getInt(_cursorIndexOfAppId));
          _tmpCat.setResourceType(_cursor.getInt(_cursorIndexOfResourceType_1));
          _tmpCat.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _tmpCat.setBgColor(_cursor.getString(_cursorIndexOfBgColor));
          _tmpCat.setPrice(_cursor.getString(_cursorIndexOfPrice));
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfHasPurchased);
          _tmpCat.setHasPurchased(_tmp != 0);
          _tmpCat.setProductId(_cursor.getString(_cursorIndexOfProductId_1));
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocalResource);
          _tmpCat.setLocalResource(_tmp_1 != 0);
          _tmpCat.setVideoRatio(_cursor.getString(_cursorIndexOfVideoRatio));
        }
        _item = new CltResource();
        _item.resourcePath = _cursor.getString(_cursorIndexOfResourcePath);
        _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        _item.setResourceType(_cursor.getInt(_cursorIndexOfResourceType));
        _item.setProductId(_cursor.getString(_cursorIndexOfProductId));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setEventTemplateName(_cursor.getString(_cursorIndexOfEventTemplateName));
        final Long _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        }
         _item.setDateTime(_tmpDateTime);
        _item.setCat(_tmpCat);
        // Rows are added in cursor order, so the list keeps the dateTime DESC order of the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is closed and the pooled statement is
      // released either way.
      _cursor.close();
      _statement.release();
    }
  }
}
