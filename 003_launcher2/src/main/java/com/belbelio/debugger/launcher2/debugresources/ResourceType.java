/*
 * Lists the kinds of debug resources as enum constants, each carrying a display title from
 * ResourceMessages, a string id used for lookup, a mandatory flag and zero or more option keys.
 * The constructor stores these per constant, the getters expose them, and fromId maps a stored id
 * string back to its constant.
 */
package com.belbelio.debugger.launcher2.debugresources;

import static com.belbelio.debugger.launcher2.debugresources.ResourceMessages.*;

import java.util.ArrayList;
import java.util.List;

public enum ResourceType {

  SOURCE_DIR ( M_SOURCE_DIR, "SOURCE_DIR", false ),
  LIB_DIR (M_LIB_DIR, "LIB_DIR", false ),
  APP_ON_HOST_TO_DOWNLOAD (M_APP_ON_HOST_TO_DOWNLOAD, "APP_ON_HOST_TO_DOWNLOAD",
          true, "ON_DEMAND_LOAD", "ALSO_LOAD_SYMBOLS" ),
  OTHER_FILES_ON_HOST (M_OTHER_FILES_ON_HOST, "OTHER_FILES_ON_HOST", false ),
  TARGET_DOWNLOAD_DIR (M_TARGET_DOWNLOAD_DIR, "TARGET_DOWNLOAD_DIR", true),
  SYMBOLS_FILE( M_SYMBOLS_FILE, "SYMBOLS_FILE", false, "ON_DEMAND_LOAD"),
  APPLICATION_ON_TARGET( M_APPLICATION_ON_TARGET, "APPLICATION_ON_TARGET", true),
  TARGET_PID( M_TARGET_PID, "TARGET_PID", true),
  DIRECTORY_TO_DOWNLOAD( M_DIRECTORY_TO_DOWNLOAD, "DIRECTOR_TO_DOWNLOAD", false),
  TARGET_WORKING_DIR( M_TARGET_WORKING_DIR, "TARGET_WORKING_DIR", true),
  SYS_ROOT_DIR( M_SYS_ROOT_DIR, "SYS_ROOT_DIR", false ),
  ANDROID_PACKAGE( M_ANDROID_PACKAGE, "ANDROID_PACKAGE", false ),
  SFR_SEARCH_DIRS( M_SFR_SEARCH_DIRS, "SFR_SEARCH_DIRS", false );

  private String mTitle = null;
  private String mId = null;
  private List<String> mOptionKeys = null;
  private boolean mMandatory;

  /**
   * The varargs options are copied into a fresh list, so a constant declared without options gets
   * an empty list rather than null.
   */
  private ResourceType ( String title, String id, boolean mandatory, String ...options ) {
    mTitle = title;
    mId = id;
    mMandatory = mandatory;
    mOptionKeys = new ArrayList<String>();
    for (String option: options) {
      mOptionKeys.add(option);
    }
  }

  public String getTitle() {
    return mTitle;
  }

  public String getID() {
    return mId;
  }

  /**
   * Returns the stored list itself, so a caller that changes it changes what every later caller of
   * this constant sees.
   */
  public List<String> getOptionKeys() {
    return mOptionKeys;
  }

  public boolean isMandatory() {
    return mMandatory;
  }

  /**
   * Linear scan over all constants comparing each constant's id, not its enum name; an id that
   * matches nothing, including null, yields null.
   */
  public static ResourceType fromId( String typeId ) {
    for (ResourceType type : values()) {
      if (type.getID().equals(typeId))
        return type;
    }
    return null;
  }

}
