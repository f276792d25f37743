/*
 * Wraps a TipData list with a code and message; getData returns the list kept in the field named
 * object.
 */
package com.neusoft.snap.activities.im;

import java.util.List;

class TipListData {
   private List<TipData> object;
   private String code;
   private String msg;

   public List<TipData> getData() {
      return object;
   }

   @Override
   public String toString() {
      return "TipListData{" +
              "object=" + object +
              ", code='" + code + '\'' +
              ", msg='" + msg + '\'' +
              '}';
   }
}
