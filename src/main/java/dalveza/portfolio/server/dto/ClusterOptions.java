package dalveza.portfolio.server.dto;

/**
 * Options for a clustering query; the stored query URI always ends with a count search type
 * parameter.
 */
public class ClusterOptions {
  private int    precision;
  private int    expansion_threshold;
  private String queryURI;

  /**
   * @return the precision
   */
  public int getPrecision() {
    return precision;
  }

  /**
   * @param value the precision to set
   */
  public void setPrecision(int value) {
    this.precision = value;
  }

  /**
   * @return the expansion_threshold
   */
  public int getExpansionThreshold() {
    return expansion_threshold;
  }

  /**
   * @param value the expansion_threshold to set
   */
  public void setExpansionThreshold(int value) {
    this.expansion_threshold = value;
  }

  /**
   * @return the queryURI
   */
  public String getQueryURI() {
    return queryURI;
  }

  /**
   * @param value the queryURI to set; a count search type parameter is appended
   */
  public void setQueryURI(String value) {
    // A null value throws NullPointerException.
    if (value.indexOf('?') >= 0) {
      this.queryURI = value + "&search_type=count";
    } else {
      this.queryURI = value + "?search_type=count";
    }
  }
}
