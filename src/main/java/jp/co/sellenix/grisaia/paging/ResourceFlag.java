/*
 * Caches whether a named resource is marked in a FlagBase. loadState reads the flag into loaded,
 * under altName when one was given and under name otherwise; markLoaded sets loaded directly
 * without touching the FlagBase.
 */
package jp.co.sellenix.grisaia.paging;

import jp.co.sellenix.advsys.flag.FlagBase;

public class ResourceFlag
{
  private String altName = null;
  private boolean loaded;
  private int priority;
  private String name;
  private int index;
  private int offset;
  private int group;
  
  /**
   * Builds an entry that is read through an alternate flag name; loaded starts false until
   * loadState runs.
   */
  public ResourceFlag(String paramString1, String paramString2)
  {
    this.name = paramString1;
    this.altName = paramString2;
    this.loaded = false;
    this.priority = -1;
    this.index = -1;
    this.offset = -1;
    this.group = -1;
  }
  
  /**
   * Builds an entry with a known loaded state and no alternate name, so loadState reads the flag
   * under the entry's own name.
   */
  public ResourceFlag(String paramString, boolean paramBoolean)
  {
    this.name = paramString;
    this.loaded = paramBoolean;
    this.altName = null;
    this.priority = -1;
    this.index = -1;
    this.offset = -1;
    this.group = -1;
  }
  
  public String getName() {
    return this.name;
  }
  public void loadState(FlagBase paramFlagBase) {
    if (this.altName != null) {
      this.loaded = paramFlagBase.isFlagSet(this.altName);
      return;
    }
    this.loaded = paramFlagBase.isFlagSet(this.name);
  }
  
  public boolean isLoaded() {
    return this.loaded;
  }
  
  public void markLoaded() {
    this.loaded = true;
  }
}
