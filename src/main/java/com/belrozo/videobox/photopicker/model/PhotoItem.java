/*
 * Pairs an id with a file path; equality and hashing use the id alone, ignoring the path.
 */
package com.belrozo.videobox.photopicker.model;

/**
 * 每张照片的 model 类
 */
public class PhotoItem {
  private int id;
  private String path;

  public PhotoItem(int id, String path) {
    this.id = id;
    this.path = path;
  }

  public PhotoItem() {
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof PhotoItem)) {
      return false;
    }

    PhotoItem other = (PhotoItem) o;

    // Two items with the same id but different paths count as equal.
    return id == other.id;
  }

  @Override
  public int hashCode() {
    return id;
  }

  public String getPath() {
    return path;
  }
}
