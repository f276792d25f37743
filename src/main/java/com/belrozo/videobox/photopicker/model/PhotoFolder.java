/*
 * Groups the PhotoItem entries of one folder with its id, name, cover path and add date, and keeps
 * only entries whose file exists on disk, both when a whole list is set and when single photos are
 * added. Equality and hashing combine id and name, and getPhotoPaths turns the current list into
 * file paths.
 */
package com.belrozo.videobox.photopicker.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.util.FileUtils;

/**
 * 每个文件夹中照片集合
 */
public class PhotoFolder {
  private String            id;
  private String            coverPath;
  private String            name;
  private long              dateAdded;
  /**
   * Starts empty so the getters and addPhoto work before setPhotos is called.
   */
  private List<PhotoItem>   photos = new ArrayList<>();

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof PhotoFolder)) {
      return false;
    }

    PhotoFolder other = (PhotoFolder) o;

    // A folder with a null or empty id equals nothing but itself, even another folder with the
    // same name.
    boolean idSet = !TextUtils.isEmpty(id);
    boolean otherSet = !TextUtils.isEmpty(other.id);
    if (idSet && otherSet) {
      if (!TextUtils.equals(id, other.id)) {
        return false;
      } else {
        return TextUtils.equals(name, other.name);
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    if (TextUtils.isEmpty(id)) {
      if (TextUtils.isEmpty(name)) {
        return 0;
      } else {
        return name.hashCode();
      }
    } else {
      int result = id.hashCode();
      if (TextUtils.isEmpty(name)) {
        return result;
      } else {
        // Both strings are mixed with the usual 31 multiplier; with no id only the name hash is
        // used, and with neither it is 0.
        return 31 * result + name.hashCode();
      }
    }
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCoverPath() {
    return coverPath;
  }

  public void setCoverPath(String coverPath) {
    this.coverPath = coverPath;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  public List<PhotoItem> getPhotos() {
    return photos;
  }

  public void setPhotos(List<PhotoItem> photos) {
    // A null list leaves the current photos unchanged; otherwise the given list itself is filtered
    // in place and kept, not copied.
    if (photos == null) {
      return;
    }
    //防止外部调用本方法时加入已经被删除的图片,在此重新check一次
    PhotoItem item;
    if (!photos.isEmpty()) {
      int size = photos.size();
      for (int i = 0; i < size; i++) {
        item = photos.get(i);
        //FileUtils.isFileExist判断文件是否存在，若不存在则从容器中移除,注意不要影响容器的容量值
        if (item == null || !FileUtils.isFileExist(item.getPath())) {
          photos.remove(i);
          // Stepping i and size back re-checks the element that slid into slot i: for [a, missing,
          // b] the removal at 1 leaves b at index 1, which is checked next.
          i--;
          size--;
        }
      }
    }

    this.photos = photos;
  }

  public List<String> getPhotoPaths() {
    List<String> paths = new ArrayList<>(photos.size());

    for (PhotoItem p : photos) {
      paths.add(p.getPath());
    }

    return paths;
  }

  public void addPhoto(int id, String path) {
    //在添加的时候判断文件是否存在
    if (FileUtils.isFileExist(path)) {
      photos.add(new PhotoItem(id, path));
    }
  }

}
