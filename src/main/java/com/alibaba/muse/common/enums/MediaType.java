/*
 * Coarse media kind derived from a content-type string.
 */
package com.alibaba.muse.common.enums;

public enum MediaType {
    UNKNOWN,
    IMAGE,
    VIDEO,
   ;

   /**
    * Case-insensitive prefix test: "image/png" gives IMAGE, "text/plain" gives UNKNOWN; null
    * throws NullPointerException.
    */
   public static MediaType fromContentType(String contentType) {
       contentType = contentType.toUpperCase();
       if (contentType.startsWith("IMAGE")) {
           return IMAGE;
       }
       if (contentType.startsWith("VIDEO")) {
           return VIDEO;
       }
       return UNKNOWN;
   }
}
