package com.cydelor.storyart.room;

/**
 * The name CltResourceDao_Impl implements; the same DAO as ItemCltDao.
 */
public interface CltResourceDao extends ItemCltDao {
}
