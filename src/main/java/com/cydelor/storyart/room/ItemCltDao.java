/*
 * Declares listing, inserting and deleting CltResource records, plus single-record lookup by
 * resource path or product id.
 */
package com.cydelor.storyart.room;

import java.util.List;

public interface ItemCltDao {

    List<CltResource> getAll();

    void insert(CltResource... players);

    void delete(CltResource... models);

    CltResource findByResourcePath(String resourcePath);

    CltResource findByProductId(String productId);
}
