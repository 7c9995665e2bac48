/*
 * Implements VolumeProperty as a property that stores nothing: getValue always returns 0 and
 * setValue discards its argument.
 */
package jp.co.sellenix.advsys.advconfig.settings;

// 値を保持しないプロパティ
  class NoOpHandler implements VolumeProperty
  {
	final VolumeConfigItem owner;

    NoOpHandler(VolumeConfigItem owner) { this.owner= owner;}
    @Override
    public int getValue()
    {
      return 0;
    }
    @Override
    public void setValue(int value)
    {
    }
  }
