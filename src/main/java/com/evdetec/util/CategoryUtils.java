/*
 * Counts the selected categories and gathers their ids in list order.
 */
package com.evdetec.util;

import com.evdetec.api.datatype.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryUtils {
  public static int getSelectedCategoriesCount(List<Category> categories) {
    int selectedCategoriesCount = 0;

    for (Category category : categories) {
      if (category.isSelected()) {
        selectedCategoriesCount++;
      }
    }

    return selectedCategoriesCount;
  }

  public static ArrayList<Long> getIdsOfSelectedCategories(ArrayList<Category> mCategory) {
    // A first pass counts the selected entries so the id list is created at its exact final size.
    // This means the list is walked twice.
    ArrayList<Long> selectedCategoryIds = new ArrayList<>(getSelectedCategoriesCount(mCategory));
    for (Category category : mCategory) {
      if (category.isSelected()) {
        selectedCategoryIds.add(Long.valueOf(category.getId()));
      }
    }

    return selectedCategoryIds;
  }
}
