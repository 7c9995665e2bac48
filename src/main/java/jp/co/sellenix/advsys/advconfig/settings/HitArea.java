/*
 * Touch rectangle with inclusive edges, tested by the page execute loops, linking a page to the
 * ConfigPage task it starts.
 */
package jp.co.sellenix.advsys.advconfig.settings;

public class HitArea
{
    final TaskPageBase owner;

    public int      left   = 0;
    public int      top    = 0;
    public int      width  = 0;
    public int      height = 0;

    public ConfigPage task;

    protected HitArea(TaskPageBase owner)
    {
        this.owner = owner;
        task = null;
    }
}
