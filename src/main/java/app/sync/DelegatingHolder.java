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
    // Reads the value once here, but getValue always asks the source again rather than using this
    // copy.
    cachedValue = source.getValue();
  }

  public int getValue() {
    return source.getValue();
  }
}
