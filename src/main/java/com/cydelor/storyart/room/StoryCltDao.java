/*
 * Declares listing, inserting, path lookup and path deletion for StoryEntity records.
 */
package com.cydelor.storyart.room;

import java.util.List;

public interface StoryCltDao {

    List<StoryEntity> getAll();

    void insert(StoryEntity... resourceModels);

    StoryEntity findByPath(String path);

    void deleteByPath(String path);
}
