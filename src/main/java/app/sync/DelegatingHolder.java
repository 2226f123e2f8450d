package app.sync;

public class DelegatingHolder implements ClockHost
{
  private ClockHost source = null;
  private int    cachedValue;
  
    public DelegatingHolder()
    {

    }

  /**
   * Refreshes all label and title classes after a language change.
   */
  public static void initLabels()
  {
      UiLabels.reloadLabels();
      MenuTitles.reloadTitles();
      ActionLabels.reloadLabels();
      LabelStrings.reloadLabels();
       
  }
 
  public DelegatingHolder(ClockHost proxy) {
    source = proxy;
    // Reads the value once here; getValue asks the source again, and uses this copy only when
    // there is no source.
    cachedValue = source.getValue();
  }

  public int getValue() {
    return source == null ? cachedValue : source.getValue();
  }
}
