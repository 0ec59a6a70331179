/*
 * Groups string constants for two image media types and the matching file extensions, nested in
 * two interfaces.
 */
package com.syvitia.crm.common;

public class Constant {

    public interface FileMediaType {
        public static final String MEDIA_TYPE_JPEG = "image/jpeg";
        public static final String MEDIA_TYPE_PNG = "image/png";
    }

    public interface PictureFileType {
        public static final String JPG = "jpg";
        public static final String PNG = "png";
    }
}
